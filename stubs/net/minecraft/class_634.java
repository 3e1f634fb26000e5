// Stand-in for the host (Minecraft): ClientPlayNetworkHandler, the client's end of the connection.
package net.minecraft;

public class class_634 {
    private final class_310 mc;

    /** Host side. */
    public class_634(class_310 mc) {
        this.mc = mc;
    }

    public class_310 klient() { return mc; }
}
