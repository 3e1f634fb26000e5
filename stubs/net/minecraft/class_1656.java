// Stand-in for the host (Minecraft): what a player may do.
package net.minecraft;

public class class_1656 {
    /** Creative mode: nothing is used up, blocks break at once. */
    public boolean field_7477;
}
