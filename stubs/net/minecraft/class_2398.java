// Stand-in for the host (Minecraft): the particle types the mod uses.
package net.minecraft;

public final class class_2398 {
    private class_2398() {}

    public static final class_2400 field_17430 = new class_2400("campfire_cosy_smoke");
    public static final class_2400 field_11251 = new class_2400("cloud");
}
