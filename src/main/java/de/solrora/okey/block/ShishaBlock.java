/*
 * Defines a rotatable block with a fixed outline and a ShishaWesen entity. Placement stores a
 * facing, server-side ticks are forwarded to the entity's ticke, and a use on the server calls
 * zieheDaran with the acting player.
 */
package de.solrora.okey.block;

import com.mojang.serialization.MapCodec;

import de.solrora.okey.reg.Blockwesen;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

/**
 * Die Shisha: ein drehbarer Block mit eigenem Wesen. Rechtsklick zieht
 * daran; das Wesen tickt nur auf dem Server.
 */
public class ShishaBlock extends class_2383 implements class_2343 {

    public static final MapCodec<ShishaBlock> CODEC = method_54094(ShishaBlock::new);

    @Override protected MapCodec<? extends class_2383> method_53969() { return CODEC; }

    public static final class_2753 FACING = class_2741.field_12481;

    /**
     * The outline is three stacked boxes in sixteenths of a block, from a 12 by 12 base one unit
     * high to a thin column reaching the top; method_9530 returns it for every state, so FACING
     * never changes it.
     */
    private static final class_265 FORM = class_259.method_17786(
            class_2248.method_9541(2, 0, 2, 14, 1, 14),       // Sockel
            class_2248.method_9541(4.5, 1, 4.5, 11.5, 7, 11.5), // Körper
            class_2248.method_9541(6.5, 7, 6.5, 9.5, 16, 9.5)   // Säule
    );

    public ShishaBlock(final class_4970.class_2251 eigenschaften) {
        super(eigenschaften);
        this.method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected void method_9515(final class_2689.class_2690<class_2248, class_2680> bauer) {
        bauer.method_11667(FACING);
    }

    @Nullable
    @Override
    public class_2680 method_9605(final class_1750 umstand) {
        // The facing is the reverse, via method_10153, of the placement context's method_8042
        // direction.
        return this.method_9564().method_11657(FACING, umstand.method_8042().method_10153());
    }

    @Override
    public class_265 method_9530(final class_2680 zustand, final class_1922 welt, final class_2338 ort,
                                 final class_3726 umstand) {
        return FORM;
    }

    @Nullable
    @Override
    public class_2586 method_10123(final class_2338 ort, final class_2680 zustand) {
        return new ShishaWesen(ort, zustand);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(final class_1937 welt, final class_2680 zustand,
                                                           final class_2591<T> art) {
        // No ticker is returned when field_9236 is set on the world or the type is not the
        // registered shisha type; the ticker ignores entities of any other class.
        if (welt.field_9236 || art != Blockwesen.SHISHA.get()) return null;
        return (taktWelt, taktOrt, taktZustand, wesen) -> {
            if (wesen instanceof ShishaWesen shisha) shisha.ticke();
        };
    }

    @Override
    protected class_1269 method_55766(final class_2680 zustand, final class_1937 welt, final class_2338 ort,
                                      final class_1657 spieler, final class_3965 treffer) {
        // With field_9236 set this returns field_5812 without touching the entity; only the other
        // side calls zieheDaran.
        if (welt.field_9236) return class_1269.field_5812;
        if (welt.method_8321(ort) instanceof ShishaWesen shisha) {
            shisha.zieheDaran(spieler);
            return class_1269.field_21466;
        }
        // field_5811 when no ShishaWesen sits at the position.
        return class_1269.field_5811;
    }
}
