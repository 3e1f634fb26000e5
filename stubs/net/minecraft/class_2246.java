// Stand-in for the host (Minecraft): the vanilla blocks the mod and the host use.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    public static final class_2248 field_10124 = melde("air", new class_2248(class_4970.class_2251.method_9637().luft()));
    public static final class_2248 field_10360 = melde("smooth_stone",
            new class_2248(class_4970.class_2251.method_9637().method_9629(2.0F, 6.0F)));

    private static class_2248 melde(String name, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(name), block);
    }
}
