// Stand-in for the host (Minecraft): spawn groups of entity types.
package net.minecraft;

public enum class_1311 {
    field_17715 // MISC
}
