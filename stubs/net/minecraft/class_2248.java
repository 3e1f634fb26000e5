// Stand-in for the host (Minecraft): a block type.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

public class class_2248 extends class_4970 implements class_1935 {
    private static final MapCodec<class_2248> CODEC = method_54094(class_2248::new);

    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 standard;
    private final Set<class_6862<class_2248>> tags = new HashSet<>();

    public class_2248(class_4970.class_2251 einstellungen) {
        super(einstellungen);
        class_2689.class_2690<class_2248, class_2680> bauer = new class_2689.class_2690<>(this);
        method_9515(bauer);
        this.field_10647 = bauer.baue(class_2680::new);
        method_9590(field_10647.method_11664());
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    /** A codec that builds the block from its settings. */
    public static <B extends class_2248> MapCodec<B> method_54094(Function<class_4970.class_2251, B> fabrik) {
        return MapCodec.aus(class_4970.class_2251.class, fabrik);
    }

    /** A box given in sixteenths of a block. */
    public static class_265 method_9541(double x0, double y0, double z0, double x1, double y1, double z1) {
        return class_259.method_1081(x0 / 16.0, y0 / 16.0, z0 / 16.0, x1 / 16.0, y1 / 16.0, z1 / 16.0);
    }

    /** Drops the stack at the block (server only). */
    public static void method_9577(class_1937 welt, class_2338 pos, class_1799 stapel) {
        if (welt.field_9236 || stapel.method_7960()) return;
        welt.wirfAb(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, stapel);
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> bauer) {
    }

    public final class_2680 method_9564() {
        return standard;
    }

    protected final void method_9590(class_2680 zustand) {
        this.standard = zustand;
    }

    /** The state to place; null when it cannot be placed. */
    public class_2680 method_9605(class_1750 umstand) {
        return method_9564();
    }

    /** The stack for picking this block. */
    public class_1799 method_9574(class_4538 welt, class_2338 pos, class_2680 zustand) {
        return new class_1799(this);
    }

    /** The item that places this block, looked up in the item registry; null if none. */
    @Override
    public class_1792 method_8389() {
        for (class_1792 item : class_7923.field_41178.eintraege().values()) {
            if (item instanceof class_1747 bi && bi.method_7711() == this) return item;
        }
        return null;
    }

    /** Host side: the tags this block is in. */
    public Set<class_6862<class_2248>> tags() {
        return tags;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return id == null ? "Block{?}" : id.toString();
    }
}
