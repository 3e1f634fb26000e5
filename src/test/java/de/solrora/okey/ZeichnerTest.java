package de.solrora.okey;

import static de.solrora.okey.Tischhilfe.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solrora.okey.block.OkeyTischWesen;
import de.solrora.okey.block.SitzWesen;
import de.solrora.okey.client.Klientseite;
import de.solrora.okey.spiel.Tischspiel;

import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_2338;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 25: the renderers run for each table every frame. The meshes are blank placeholders (zero
 * quads), so what a frame shows of them is which renderer ran, its vertices (the aim frame drawn
 * as lines) and a balanced matrix stack.
 */
class ZeichnerTest {

    private class_2338 tisch;

    @AfterEach
    void stehAuf() {
        aufraeumen(tisch);
    }

    /** What the last frame's world renderer reported about this renderer at this place. */
    private static String bericht(String zeichner, class_2338 ort) {
        List<String> bericht = Spielwelt.WIRT.mc.weltZeichner().bericht();
        String wer = "block entity " + zeichner + " at " + ort.method_10263() + "," + ort.method_10264() + "," + ort.method_10260() + ": ";
        for (String zeile : bericht) {
            assertFalse(zeile.contains("ERROR") || zeile.startsWith("matrix stack"), zeile);
            if (zeile.startsWith(wer)) return zeile.substring(wer.length());
        }
        return fail(zeichner + " did not run at " + ort + ": " + bericht);
    }

    @Test
    void eachTableIsDrawnEveryFrameAndTheAimGetsItsFrame() {
        class_2338 tavla = new class_2338(-8, 0, 3);
        class_2338 yuzbir = new class_2338(7, 0, 8);
        class_2338 shisha = new class_2338(-1, 0, 6);
        tisch = new class_2338(-2, 0, 8);
        spiele("hold tarsokey:tavla_tisch", "place " + ort(tavla) + " north", "hold tarsokey:yuzbir_tisch",
                "place " + ort(yuzbir) + " north", "hold tarsokey:shisha", "place " + ort(shisha) + " north",
                "hold tarsokey:okey_tisch", "place " + ort(tisch) + " north", LEERE_HAND);
        // sitting on the table's south side, looking north over it to the shisha
        double x = tisch.method_10263() + 1.0, z = tisch.method_10260() + 1.6;
        Spielwelt.WIRT.klientSpieler.method_5814(x, 0, z);
        Spielwelt.WIRT.spieler.method_5814(x, 0, z);
        spiele("use " + ort(tisch), "tick", "click Add uncle", "tick", "click Start", "tick 2");
        assertEquals(Tischspiel.Zustand.LAEUFT, Klientseite.sicht(tisch).zustand);

        class_243 mitte = ((OkeyTischWesen) Spielwelt.WIRT.klientWelt.method_8321(tisch)).tischMitte();
        spiele("look " + mitte.field_1352 + " 0.8 " + mitte.field_1350, "tick");
        // the middle stack under the crosshair gets its frame: twelve edges, two vertices each
        assertEquals("24 vertices", bericht("OkeyTischZeichner", tisch));
        assertEquals("0 vertices", bericht("TavlaTischZeichner", tavla));
        assertEquals("0 vertices", bericht("YuzbirTischZeichner", yuzbir));
        assertEquals("0 vertices", bericht("ShishaZeichner", shisha));
        // the seat the player sits on is never drawn
        assertInstanceOf(SitzWesen.class, Spielwelt.WIRT.klientSpieler.method_5854());
        assertTrue(Spielwelt.WIRT.mc.weltZeichner().bericht().stream().noneMatch(zeile -> zeile.contains("SitzZeichner")));

        spiele("look " + mitte.field_1352 + " 30 " + mitte.field_1350, "tick");
        assertEquals("0 vertices", bericht("OkeyTischZeichner", tisch));
    }
}
