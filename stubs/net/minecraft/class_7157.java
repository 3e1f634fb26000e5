// Stand-in for the host (Minecraft): registry access handed to command registration.
package net.minecraft;

public interface class_7157 {
    /** Host side: the static registries serve every lookup. */
    class_7157 ALLE = new class_7157() {};
}
