// Stand-in for the host (Minecraft): the status effects the mod names.
package net.minecraft;

public final class class_1294 {
    private class_1294() {}

    /** Speed. */
    public static final String field_5904 = "minecraft:speed";
}
