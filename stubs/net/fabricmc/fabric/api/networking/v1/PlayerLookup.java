// Stand-in for the host (Fabric API): finds players.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {
    /** The host's view distance in blocks. */
    private static final double SICHTWEITE = 10 * 16;

    private PlayerLookup() {}

    /** The players of the world that see the position (within the view distance, by x and z). */
    public static Collection<class_3222> tracking(class_3218 welt, class_2338 ort) {
        List<class_3222> raus = new ArrayList<>();
        for (class_3222 spieler : welt.method_18456()) {
            double dx = spieler.method_23317() - (ort.method_10263() + 0.5);
            double dz = spieler.method_23321() - (ort.method_10260() + 0.5);
            if (Math.abs(dx) <= SICHTWEITE && Math.abs(dz) <= SICHTWEITE) raus.add(spieler);
        }
        return raus;
    }
}
