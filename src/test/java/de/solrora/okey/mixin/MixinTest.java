/*
 * Runs the world control flows of Steuerablauf through the mixin-aware loader and checks the int
 * arrays they return: an Okey talon draw followed by grabbing a tile and attacking, a Tavla roll
 * and move, and a Yüzbir table camera and talon draw. The two Okey flows must run in this order,
 * because steinAnfassenUndAngreifen places no table and works on the game that vomTalonZiehen left
 * running.
 */
package de.solrora.okey.mixin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.fabricmc.loader.launch.MixinLader;

import org.junit.jupiter.api.Test;

/**
 * Der Starter lädt die Spielklassen durch sponge-mixin (tarsokey.mixins.json): ein Benutzen-Klick
 * am Okey-Tisch wird von der Tischsteuerung genommen.
 */
class MixinTest {

    /**
     * The class is looked up by name through MixinLader.lader(), so its code runs as that loader
     * defines it; the public no-argument static method is invoked with a null receiver and its
     * result is cast back to int[].
     */
    private static int[] ablauf(String methode) throws Exception {
        return (int[]) MixinLader.lader().loadClass("de.solrora.okey.client.Steuerablauf").getMethod(methode).invoke(null);
    }

    @Test
    void klickAmTalonZiehtEinenSteinUndAngriffLaesstIhnFallen() throws Exception {
        int[] ziehen = ablauf("vomTalonZiehen");
        assertEquals(14, ziehen[0]);
        assertEquals(15, ziehen[1], "der Klick auf den Talon muss ziehen");
        // Angriff mit angefasstem Stein: nichts abgelegt, weiter in der Ablegephase
        assertArrayEquals(new int[]{15, 15, 1}, ablauf("steinAnfassenUndAngreifen"));
    }

    @Test
    void tavlaWuerfelnUndZiehenAmTisch() throws Exception {
        int[] r = ablauf("tavlaWuerfelnUndZiehen");
        assertEquals(1, r[0], "der Klick auf die Wuerfel muss wuerfeln");
        assertEquals(r[1] - 1, r[2], "der Zug muss einen Stein vom Ausgangspunkt nehmen");
    }

    @Test
    void yuzbirTischkameraOhneRahmenUndZiehen() throws Exception {
        int[] r = ablauf("yuzbirKameraUndZiehen");
        assertEquals(1, r[0], "die Kamera muss am Tisch haengen");
        assertEquals(0, r[1], "am Tisch wird kein Blockrahmen gezeichnet");
        assertEquals(r[2] + 1, r[3], "der Klick auf den Talon muss ziehen");
    }
}
