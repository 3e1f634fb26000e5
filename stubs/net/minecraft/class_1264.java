// Stand-in for the host (Minecraft): scatters item stacks into the world.
package net.minecraft;

public final class class_1264 {
    private class_1264() {}

    /** Drops the whole stack at x y z; the passed stack is used up. */
    public static void method_5449(class_1937 welt, double x, double y, double z, class_1799 stapel) {
        if (stapel.method_7960()) return;
        welt.wirfAb(x, y, z, stapel.method_7972());
        stapel.method_7939(0);
    }
}
