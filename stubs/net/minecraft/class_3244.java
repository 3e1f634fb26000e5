// Stand-in for the host (Minecraft): the server's connection to one player.
package net.minecraft;

public class class_3244 {
    private boolean offen = true;

    public class_3244(class_3222 spieler) {
    }

    public boolean method_48106() { return offen; }

    /** Host side: closes the connection. */
    public void trenne() { offen = false; }
}
