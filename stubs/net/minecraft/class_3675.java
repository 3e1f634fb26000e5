// Stand-in for the host (Minecraft): InputUtil; here only the kinds of input a key binding can have.
package net.minecraft;

public final class class_3675 {
    private class_3675() {}

    /** Input type: a keyboard key by key code, by scan code, or a mouse button. */
    public enum class_307 {
        field_1668,
        SCANCODE,
        MOUSE
    }
}
