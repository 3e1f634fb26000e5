// Stand-in for the host (Minecraft): block tags. Members are kept on the blocks (class_2248).
package net.minecraft;

public final class class_3481 {
    private class_3481() {}

    /** Blocks the ender dragon does not break. */
    public static final class_6862<class_2248> field_17753 =
            new class_6862<>(class_7924.field_41254, class_2960.method_60656("dragon_immune"));
}
