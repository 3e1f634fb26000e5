// Stand-in for the host (Minecraft): an NBT element.
package net.minecraft;

public interface class_2520 {
    /** Host side: a deep copy. */
    class_2520 kopie();
}
