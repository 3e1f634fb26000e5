// Stand-in for the host (Minecraft): RenderTickCounter, the part of a tick that has passed at a frame.
package net.minecraft;

public interface class_9779 {
    float method_60637(boolean auchWennAngehalten);

    /** Host side: a counter that reports a fixed partial tick. */
    static class_9779 fest(float teilTick) {
        return angehalten -> teilTick;
    }
}
