/*
 * Static send helpers. anSpieler sends a server-to-client packet only if the connection is open
 * and the platform service accepts that packet for the player. anServer forwards client packets
 * without filtering. anTischumgebung sends a packet through anSpieler to every player of a world
 * near a table.
 */
package de.solrora.okey.netz;

import de.solrora.okey.plattform.Plattform;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class Netzwerk {
    private Netzwerk() {}

    public static boolean erreichbar(class_3222 spieler) {
        // Both checks must pass: the connection field must not be null, and its method_48106 must
        // return true. A null connection counts as unreachable.
        return spieler.field_13987 != null && spieler.field_13987.method_48106();
    }

    public static void anSpieler(class_3222 spieler, class_8710 paket) {
        if (erreichbar(spieler) && Plattform.DIENST.kannEmpfangen(spieler, paket)) {
            Plattform.DIENST.anSpieler(spieler, paket);
        }
    }

    /**
     * Client side: no reachability check here, the platform service sends directly.
     */
    public static void anServer(class_8710 paket) {
        Plattform.DIENST.anServer(paket);
    }

    /** Schickt ein Paket an alle, die in der Naehe des Tisches stehen. */
    public static void anTischumgebung(class_3218 welt, class_2338 ort, class_8710 paket) {
        class_243 mitte = class_243.method_24953(ort);
        for (class_3222 spieler : welt.method_18456()) {
            // 64 * 64 is compared against a squared distance, so the radius is 64 blocks around
            // the block center. A player 50 blocks away gives 2500 and receives the packet.
            if (spieler.method_5707(mitte) < 64 * 64) {
                anSpieler(spieler, paket);
            }
        }
    }
}
