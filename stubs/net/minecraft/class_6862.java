// Stand-in for the host (Minecraft): a tag key, a named group of registry entries.
package net.minecraft;

public record class_6862<T>(class_5321<? extends class_2378<T>> register, class_2960 id) {
}
