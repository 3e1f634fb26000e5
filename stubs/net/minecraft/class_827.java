// Stand-in for the host (Minecraft): BlockEntityRenderer, draws one kind of block entity each frame.
package net.minecraft;

public interface class_827<T extends class_2586> {
    void method_3569(T wesen, float teilTick, class_4587 stapel, class_4597 puffer, int licht, int overlay);

    /** Whether it draws beyond its block, so it is not culled by the view. */
    default boolean method_3563(T wesen) { return false; }

    /** Blocks from the camera within which it is drawn. */
    default int method_33893() { return 64; }
}
