/*
 * Checks the çay item, çay glasses on an Okey table, and the shisha by scripting the game and
 * reading the tagged lines that spiele and aktion return ([Wirkung], [Klang], [Partikel],
 * [Aktionsleiste]). Table actions go through aktion with an Aktionsart and a corner index. Each
 * such check is followed by a tick, and then the client's table view from Klientseite.sicht is
 * read. The shisha's glow is read from its block entity in both the server and the client world
 * after set numbers of ticks. Only the Okey test fills tisch, so stehAuf removes only that table.
 */
package de.solrora.okey;

import static de.solrora.okey.Tischhilfe.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solrora.okey.block.ShishaBlock;
import de.solrora.okey.block.ShishaWesen;
import de.solrora.okey.client.Klientseite;
import de.solrora.okey.netz.Aktionsart;

import java.util.List;

import net.minecraft.class_2338;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 8: tea (the cay item, glasses on an Okey table); job 9 and issue 7: the shisha. */
class CayShishaTest {

    private class_2338 tisch;

    @AfterEach
    void stehAuf() {
        aufraeumen(tisch);
        spiele(LEERE_HAND);
    }

    @Test
    void drinkingCayGivesSpeed() {
        // The player holds two glasses, looks in a fixed direction and presses and releases use to
        // drink; the effect is speed level 1 for 600 ticks.
        List<String> aus = spiele("hold tarsokey:cay 2", "look 0.5 20 -3", "press", "release");
        assertTrue(hat(aus, "[Wirkung] minecraft:speed 1 fuer 600 Ticks"), aus::toString);
    }

    @Test
    void aGlassOfCayOnTheOkeyTableAndDrunkFromIt() {
        tisch = new class_2338(4, 0, -5);
        spiele("hold tarsokey:okey_tisch", "place " + ort(tisch) + " north", "use " + ort(tisch),
                "key key.keyboard.escape", LEERE_HAND);
        // The hand is still empty here, so placing on corner 2 is refused with an action-bar
        // message and the corner stays empty.
        List<String> aus = aktion(tisch, Aktionsart.CAY_STELLEN, 2);
        assertTrue(hat(aus, "[Aktionsleiste] You need a glass of çay in your hand."), aus::toString);
        assertFalse(Klientseite.sicht(tisch).cay[2]);

        spiele("hold tarsokey:cay");
        aus = aktion(tisch, Aktionsart.CAY_STELLEN, 2);
        assertTrue(hat(aus, "[Klang] minecraft:"), aus::toString);
        // One tick lets the client view catch up before cay[2] is read.
        spiele("tick");
        assertTrue(Klientseite.sicht(tisch).cay[2], "the glass stands on corner 2");
        // a corner holds one glass
        aktion(tisch, Aktionsart.CAY_STELLEN, 2);
        // A second placement on the occupied corner must leave cay[2] set; the view holds one flag
        // per corner, so only that is checked.
        assertTrue(Klientseite.sicht(tisch).cay[2]);

        aus = aktion(tisch, Aktionsart.CAY_TRINKEN, 2);
        assertTrue(hat(aus, "[Wirkung] minecraft:speed 1 fuer 600 Ticks"), aus::toString);
        // Again a tick, so the view shows the glass removed after the drink.
        spiele("tick");
        assertFalse(Klientseite.sicht(tisch).cay[2], "the glass is empty and gone");
        aus = aktion(tisch, Aktionsart.CAY_TRINKEN, 2);
        // Drinking from the now empty corner must give no effect line at all.
        assertFalse(hat(aus, "[Wirkung]"), "nothing left to drink");
    }

    @Test
    void drawingOnTheShishaSmokesAndTheCoalGlowsForAWhile() {
        class_2338 shisha = new class_2338(6, 0, -3);
        spiele("hold tarsokey:shisha", "place " + ort(shisha) + " north");
        assertInstanceOf(ShishaBlock.class, Spielwelt.WIRT.welt.method_8320(shisha).method_26204());
        // The client's block entity is read from klientWelt; it must exist before the coal state
        // can be checked.
        ShishaWesen klient = (ShishaWesen) Spielwelt.WIRT.klientWelt.method_8321(shisha);
        assertNotNull(klient, "the client has the shisha's block entity");
        assertFalse(klient.raucht());

        // Using the shisha with an empty hand is the draw that lights the coal.
        List<String> aus = spiele(LEERE_HAND, "use " + ort(shisha));
        assertTrue(hat(aus, "[Klang] minecraft:block.fire.ambient"), aus::toString);
        assertTrue(hat(aus, "[Partikel] minecraft:campfire_cosy_smoke"), aus::toString);
        assertTrue(hat(aus, "[Partikel] minecraft:cloud"), "a puff around the player");
        // Fetched anew from the client world instead of reusing klient, so the check sees
        // whichever entity the client holds now.
        assertTrue(((ShishaWesen) Spielwelt.WIRT.klientWelt.method_8321(shisha)).raucht(), "issue 7: the coal glows on the client");

        aus = spiele("tick 200");
        // With no further draw, the smoke particle still appears in the 200-tick window, so the
        // coal keeps burning on its own.
        assertTrue(hat(aus, "[Partikel] minecraft:campfire_cosy_smoke x1"), "it keeps smoking by itself");
        assertTrue(((ShishaWesen) Spielwelt.WIRT.klientWelt.method_8321(shisha)).raucht());
        aus = spiele("tick 60");
        // After 260 ticks in all the coal is out on the server; together with the check at 200,
        // its glow ends somewhere between 200 and 260 ticks.
        assertFalse(((ShishaWesen) Spielwelt.WIRT.welt.method_8321(shisha)).raucht());
        assertFalse(((ShishaWesen) Spielwelt.WIRT.klientWelt.method_8321(shisha)).raucht(), "cold again on the client");
        // Twenty more ticks log no smoke particle, so the smoking stopped with the glow.
        assertFalse(hat(spiele("tick 20"), "campfire_cosy_smoke"), "no more smoke");
    }

    @Test
    void aShishaReloadedWhileGlowingGoesColdAfterwards() {
        class_2338 shisha = new class_2338(8, 0, -3);
        // 248 ticks left at the reload: the coal goes out between two puffs
        spiele("hold tarsokey:shisha", "place " + ort(shisha) + " north", LEERE_HAND, "use " + ort(shisha), "tick 2", "reload");
        // 250 ticks is more than the 248 left at the reload, so the reloaded shisha must have gone
        // out by then.
        spiele("tick 250");
        assertFalse(((ShishaWesen) Spielwelt.WIRT.klientWelt.method_8321(shisha)).raucht(), "cold again on the client");
    }
}
