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
 * Der Yüzbir-Tisch als zusammengesetzter Block aus allen vier Teilen; das Mitspielen
 * lebt im {@link YuzbirTischWesen} am Kernteil.
 *
 * Entfernverfahren und Form leben in {@link Tischbasis}.
 */
public class YuzbirTischBlock extends Tischbasis {

    public static final MapCodec<YuzbirTischBlock> CODEC = method_54094(YuzbirTischBlock::new);

    public YuzbirTischBlock(class_4970.class_2251 eigenschaften) {
        super(eigenschaften);
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    public Tischteil[] teile() {
        // All four parts are used, so the table covers a 2×2 area and each part gets one leg at
        // its outer corner.
        return Tischteil.ALLE;
    }

    /** Unterkante der Tischplatte. */
    @Override
    protected double platteUnten() {
        // With 12.6 as the top, the slab is 1.2 px thick and the legs are 11.4 px tall.
        return 11.4;
    }

    /** Oberkante der Tischplatte. */
    @Override
    protected double platteOben() {
        return 12.6;
    }

    @Override
    protected class_2586 neuesWesen(class_2338 pos, class_2680 state) {
        return new YuzbirTischWesen(pos, state);
    }

    @Override
    protected class_2591<?> wesenTyp() {
        // The ticker compares against this value by identity, so every call must return the same
        // registered type.
        return Blockwesen.YUZBIR_TISCH.get();
    }

    @Override
    protected class_1799 alsGegenstand() {
        return new class_1799(Gegenstaende.YUZBIR_TISCH.get());
    }

    /* ──────────────── Zugriff von außen ──────────────── */

    /** Das Yüzbir-Wesen von irgendeinem Teil des Tisches aus. */
    @Nullable
    public static YuzbirTischWesen kernWesen(class_1922 welt, class_2338 pos, class_2680 state) {
        // The result is also null when the core holds an entity of another table type.
        return tischWesen(welt, pos, state) instanceof YuzbirTischWesen tisch ? tisch : null;
    }
}
