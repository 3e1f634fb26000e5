// Stand-in for the host (Minecraft): a block that keeps a block entity.
package net.minecraft;

public interface class_2343 {
    class_2586 method_10123(class_2338 pos, class_2680 zustand);

    /** The ticker for this block entity type, or null for none. */
    default <T extends class_2586> class_5558<T> method_31645(class_1937 welt, class_2680 zustand, class_2591<T> typ) {
        return null;
    }
}
