// Stand-in for the host (Minecraft): the shared block state properties.
package net.minecraft;

public final class class_2741 {
    private class_2741() {}

    /** "facing": the four horizontal directions. */
    public static final class_2753 field_12481 = class_2753.aus("facing", class_2350.class_2353.field_11062);
}
