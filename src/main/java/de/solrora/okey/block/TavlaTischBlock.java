/*
 * Defines a two-part Tavla table on top of Tischbasis, supplying its parts, plate heights, block
 * entity, entity type and item, plus a typed lookup of the table's block entity.
 */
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

/** Ein Tavla-Tisch aus zwei Teilen. */
public class TavlaTischBlock extends Tischbasis {

    public static final MapCodec<TavlaTischBlock> CODEC = method_54094(TavlaTischBlock::new);

    public TavlaTischBlock(class_4970.class_2251 eigenschaften) {
        super(eigenschaften);
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    /**
     * The same shared array is returned by every call to teile(), so a caller that changes it
     * changes it for all Tavla tables.
     */
    public static final Tischteil[] TEILE = {Tischteil.KERN, Tischteil.RECHTS};

    @Override
    public Tischteil[] teile() {
        return TEILE;
    }

    @Override
    protected double platteUnten() {
        // A float literal widened to double, so the value is about 11.3999996 rather than exactly
        // 11.4; with platteOben the plate is 1.2 thick.
        return 11.4f;
    }

    @Override
    protected double platteOben() {
        return 12.6f;
    }

    @Override
    protected class_2586 neuesWesen(class_2338 ort, class_2680 zustand) {
        return new TavlaTischWesen(ort, zustand);
    }

    @Override
    protected class_2591<?> wesenTyp() {
        return Blockwesen.TAVLA_TISCH.get();
    }

    @Override
    protected class_1799 alsGegenstand() {
        return new class_1799(Gegenstaende.TAVLA_TISCH.get());
    }

    /**
     * Yields null when tischWesen returns null or an entity of another type, because instanceof is
     * false in both cases.
     */
    @Nullable
    public static TavlaTischWesen kernWesen(class_1922 welt, class_2338 irgendein, class_2680 zustand) {
        return tischWesen(welt, irgendein, zustand) instanceof TavlaTischWesen tisch ? tisch : null;
    }
}
