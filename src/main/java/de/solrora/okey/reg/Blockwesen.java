/*
 * Registers four types, one per block in Bloecke, under class_7924.field_41255 and keeps the
 * Supplier that Plattform.DIENST.registriere returns for each. Each factory hands a constructor
 * reference and the matching block to Plattform.DIENST.blockwesenTyp.
 */
package de.solrora.okey.reg;

import de.solrora.okey.block.OkeyTischWesen;
import de.solrora.okey.block.ShishaWesen;
import de.solrora.okey.block.TavlaTischWesen;
import de.solrora.okey.block.YuzbirTischWesen;
import de.solrora.okey.plattform.Plattform;

import java.util.function.Supplier;

import net.minecraft.class_2591;
import net.minecraft.class_7924;

/**
 * Blockwesen-Typen der Mod. Der Typ selbst wird plattformseitig gebaut.
 */
public final class Blockwesen {

    /**
     * Bloecke.OKEY_TISCH.get() is called only when this factory lambda runs, not while this field
     * is set, so the block supplier must deliver by then.
     */
    public static final Supplier<class_2591<OkeyTischWesen>> OKEY_TISCH = Plattform.DIENST.registriere(
            class_7924.field_41255, "okey_tisch",
            () -> Plattform.DIENST.blockwesenTyp(OkeyTischWesen::new, Bloecke.OKEY_TISCH.get()));

    public static final Supplier<class_2591<TavlaTischWesen>> TAVLA_TISCH = Plattform.DIENST.registriere(
            class_7924.field_41255, "tavla_tisch",
            () -> Plattform.DIENST.blockwesenTyp(TavlaTischWesen::new, Bloecke.TAVLA_TISCH.get()));

    public static final Supplier<class_2591<YuzbirTischWesen>> YUZBIR_TISCH = Plattform.DIENST.registriere(
            class_7924.field_41255, "yuzbir_tisch",
            () -> Plattform.DIENST.blockwesenTyp(YuzbirTischWesen::new, Bloecke.YUZBIR_TISCH.get()));

    public static final Supplier<class_2591<ShishaWesen>> SHISHA = Plattform.DIENST.registriere(
            class_7924.field_41255, "shisha",
            () -> Plattform.DIENST.blockwesenTyp(ShishaWesen::new, Bloecke.SHISHA.get()));

    /**
     * The body is empty. Calling it makes Java initialize the class, which runs the four
     * registrations above in declaration order.
     */
    public static void init() {
    }

    private Blockwesen() {
    }
}
