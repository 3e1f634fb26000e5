/*
 * Registers seven sounds under class_7924.field_41225 through the single helper melde, one static
 * field per sound, in declaration order when the class initializes.
 */
package de.solrora.okey.reg;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.plattform.Plattform;

import java.util.function.Supplier;

import net.minecraft.class_3414;
import net.minecraft.class_7924;

/** Klänge der Mod. */
public final class Klaenge {

    public static final Supplier<class_3414> STEIN_LEGEN = melde("stein_legen");
    public static final Supplier<class_3414> STEIN_ZIEHEN = melde("stein_ziehen");
    public static final Supplier<class_3414> MISCHEN = melde("mischen");
    public static final Supplier<class_3414> AUSTEILEN = melde("austeilen");
    public static final Supplier<class_3414> WUERFELN = melde("wuerfeln");
    public static final Supplier<class_3414> GEWINN = melde("gewinn");
    public static final Supplier<class_3414> FEHLER = melde("fehler");

    /**
     * The same name is both the registry name and the argument to OkeyMod.ort, which builds the
     * sound's location, so the two can never drift apart.
     */
    private static Supplier<class_3414> melde(String name) {
        return Plattform.DIENST.registriere(class_7924.field_41225, name,
                () -> class_3414.method_47908(OkeyMod.ort(name)));
    }

    public static void init() {
    }

    private Klaenge() {
    }
}
