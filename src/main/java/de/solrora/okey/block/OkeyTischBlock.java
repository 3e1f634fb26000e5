package de.solrora.okey.block;

import com.mojang.serialization.MapCodec;

import de.solrora.okey.reg.Blockwesen;
import de.solrora.okey.reg.Gegenstaende;

import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2383;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * Der Okey-Tisch aus vier Feldern. Form und Aufbau übernimmt
 * {@link Tischbasis}; hier steht nur, was diesen Tisch ausmacht:
 * Plattenhöhe, Wesen ({@link OkeyTischWesen}) und Gegenstand.
 */
public class OkeyTischBlock extends Tischbasis {

    public static final MapCodec<OkeyTischBlock> CODEC = method_54094(OkeyTischBlock::new);

    public OkeyTischBlock(final class_4970.class_2251 eigenschaften) { super(eigenschaften); }

    @Override
    protected MapCodec<? extends class_2383> method_53969() { return CODEC; }

    @Override
    public Tischteil[] teile() { return Tischteil.ALLE; }

    /** Höhe der Tischplatte in Sechzehnteln eines Blocks. */
    @Override
    protected double platteUnten() { return 11.8; }

    @Override
    protected double platteOben() { return 13.0; }

    @Override
    protected class_2586 neuesWesen(class_2338 ort, class_2680 zustand) {
        return new OkeyTischWesen(ort, zustand);
    }

    @Override
    protected class_2591<?> wesenTyp() { return Blockwesen.OKEY_TISCH.get(); }

    @Override
    protected class_1799 alsGegenstand() { return new class_1799(Gegenstaende.OKEY_TISCH.get()); }

    /** Das Wesen zum Tisch an {@code ort}, über den Kern gefunden;
     *  {@code null}, wenn dort keins ist. */
    @Nullable
    public static OkeyTischWesen kernWesen(final class_1922 welt, final class_2338 ort, final class_2680 zustand) {
        // Returns null for a missing entity or one of another type.
        return tischWesen(welt, ort, zustand) instanceof OkeyTischWesen tisch ? tisch : null;
    }
}
