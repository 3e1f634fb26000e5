/*
 * Registers the entity type "sitz" under class_7924.field_41266. The builder gets SitzWesen::new,
 * the two 0.001F values, 10 and Integer.MAX_VALUE, and is finished with the string id
 * "tarsokey:sitz".
 */
package de.solrora.okey.reg;

import de.solrora.okey.block.SitzWesen;
import de.solrora.okey.plattform.Plattform;

import java.util.function.Supplier;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_7924;

/** Wesenstypen der Mod. */
public final class Wesen {

    public static final Supplier<class_1299<SitzWesen>> SITZ = Plattform.DIENST.registriere(
            class_7924.field_41266, "sitz",
            () -> class_1299.class_1300.method_5903(SitzWesen::new, class_1311.field_17715)
                    .method_17687(0.001F, 0.001F).method_5901().method_5904().method_27299(10)
                    .method_27300(Integer.MAX_VALUE).method_5905("tarsokey:sitz"));

    public static void init() {
    }

    private Wesen() {
    }
}
