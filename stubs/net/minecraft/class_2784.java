// Stand-in for the host (Minecraft): the world border, a square around 0 0.
package net.minecraft;

public class class_2784 {
    private final double halbeBreite = 29999984.0;

    public boolean method_11952(class_2338 pos) {
        return pos.method_10263() + 1 > -halbeBreite && pos.method_10263() < halbeBreite
                && pos.method_10260() + 1 > -halbeBreite && pos.method_10260() < halbeBreite;
    }
}
