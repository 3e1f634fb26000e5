// Stand-in for the host (Minecraft): who asks for a shape (an entity or nobody).
package net.minecraft;

public interface class_3726 {
    /** Nobody in particular. */
    static class_3726 method_16194() {
        return new class_3726() {};
    }
}
