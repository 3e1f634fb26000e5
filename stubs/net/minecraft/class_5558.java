// Stand-in for the host (Minecraft): what a block entity does every tick.
package net.minecraft;

@FunctionalInterface
public interface class_5558<T extends class_2586> {
    void tick(class_1937 welt, class_2338 pos, class_2680 zustand, T wesen);
}
