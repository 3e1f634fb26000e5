/*
 * Checks stakes: tile sets (OKEY_STEINSATZ) are moved through the stake menu into per-seat
 * compartments (spiel.fach), locked when a game starts and paid out to the winner. A second
 * player, gast, exists only on the server; gastTut feeds his actions straight to
 * PaketAktion.behandle as his client would. ohneSteinsaetze runs before and after each test, so
 * menge of the main player's inventory starts at 0. menueFach and fachVon find the menu slot of
 * the first tile-set stack for quick moves. The Yüzbir and Tavla test checks who may decline the
 * stake round, and the Tavla test checks a one-row menu.
 */
package de.solrora.okey;

import static de.solrora.okey.Tischhilfe.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;

import de.solrora.okey.block.EinsatzMenue;
import de.solrora.okey.block.OkeyTischWesen;
import de.solrora.okey.block.TavlaTischWesen;
import de.solrora.okey.block.YuzbirTischWesen;
import de.solrora.okey.client.Klientseite;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.PaketAktion;
import de.solrora.okey.reg.Gegenstaende;
import de.solrora.okey.spiel.Tischspiel;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 7: stakes in the seat compartments, locked by the start, paid out to the winner. */
class EinsatzTest {

    /** A second player on the server (he has his own client elsewhere; this process shows only ours). */
    private static class_3222 gast;

    /**
     * Position of the table the running test placed, for stehAuf; the loop test reassigns it and
     * clears each table itself.
     */
    private class_2338 tisch;

    /**
     * Running before as well as after each test also covers a test that failed before it could
     * clean up.
     */
    @BeforeEach
    @AfterEach
    void ohneSteinsaetze() {
        // no tile sets left over in the inventory, before and after
        class_1661 inventar = Spielwelt.WIRT.spieler.method_31548();
        for (int i = 0; i < inventar.method_5439(); i++) {
            // Every slot holding tile sets is cleared, whatever the stack size.
            if (inventar.method_5438(i).method_31574(Gegenstaende.OKEY_STEINSATZ.get())) inventar.method_5447(i, class_1799.field_8037);
        }
    }

    @AfterEach
    void stehAuf() {
        aufraeumen(tisch);
        spiele(LEERE_HAND);
    }

    private static class_3222 gast(double x, double z) {
        // Created once, then kept in the static field for all tests; the UUID comes from the
        // name's bytes, so the same guest has the same id each time.
        if (gast == null) {
            gast = new class_3222(Spielwelt.WIRT.server, Spielwelt.WIRT.welt,
                    new GameProfile(UUID.nameUUIDFromBytes("Gast".getBytes(StandardCharsets.UTF_8)), "Gast"));
            // Joining the player list happens only on creation; later calls just move him to x,
            // height 0, z.
            Spielwelt.WIRT.server.method_3760().betritt(gast);
        }
        gast.method_5814(x, 0, z);
        return gast;
    }

    /** What the guest's client sends. */
    private static void gastTut(class_2338 tisch, Aktionsart art, int wert) {
        // No network is involved: the packet is handled at once with the guest as its sender.
        PaketAktion.behandle(new PaketAktion(tisch, art, wert), gast);
    }

    /**
     * Sums the sizes of all tile-set stacks, for example 10 before staking and 0 after.
     */
    private static int menge(class_1661 inventar) {
        int n = 0;
        for (int i = 0; i < inventar.method_5439(); i++) {
            class_1799 s = inventar.method_5438(i);
            if (s.method_31574(Gegenstaende.OKEY_STEINSATZ.get())) n += s.method_7947();
        }
        return n;
    }

    private static int fachVon(class_1661 inventar) {
        for (int i = 0; i < inventar.method_5439(); i++) {
            if (inventar.method_5438(i).method_31574(Gegenstaende.OKEY_STEINSATZ.get())) return i;
        }
        // fail throws, so the int return exists only to satisfy the compiler's return check.
        return fail("no tile sets in the inventory");
    }

    /** The stake menu's slot of an inventory slot: main inventory after the four rows, the hotbar last. */
    private static int menueFach(int inventarFach) {
        // Hotbar slot 0 maps to INV_START + 27, main slot 9 to INV_START, and main slot 35 to
        // INV_START + 26.
        return inventarFach < 9 ? EinsatzMenue.INV_START + 27 + inventarFach : EinsatzMenue.INV_START + inventarFach - 9;
    }

    @Test
    void stakesAreLockedByTheStartAndTheWinnerCollectsThem() {
        tisch = new class_2338(2, 0, -5);
        spiele("hold tarsokey:okey_tisch", "place " + ort(tisch) + " north", "give tarsokey:okey_steinsatz 10",
                "use " + ort(tisch), "tick");
        Tischspiel spiel = OkeyTischWesen.finde(Spielwelt.WIRT.welt, tisch).spiel();
        int meiner = Klientseite.sicht(tisch).eigenerPlatz;

        List<String> aus = spiele("click My stake (0)");
        assertTrue(hat(aus, "screen: open EinsatzBildschirm \"Stakes\""), aus::toString);
        // A quick move of the first tile-set stack sends all 10 into the own compartment; the
        // client view must show 10 as well.
        spiele("slot " + menueFach(fachVon(Spielwelt.WIRT.spieler.method_31548())) + " quick", "tick");
        assertEquals(10, spiel.fach(meiner).menge(), "the tiles went into the own compartment");
        assertEquals(0, menge(Spielwelt.WIRT.spieler.method_31548()));
        assertEquals(10, Klientseite.sicht(tisch).plaetze[meiner].einsatz);
        String menue = schirm();
        assertTrue(menue.contains("Your stake") && menue.contains("Okey Tile Set x10"), menue);
        spiele("key key.keyboard.escape");

        // a second player sits down, puts 4 tile sets in his compartment and is ready
        class_3222 g = gast(2.5, -7.5);
        Spielwelt.WIRT.welt.benutzeBlock(g, new class_3965(class_243.method_24953(tisch), class_2350.field_11036, tisch, false));
        int seiner = spiel.platzVon(g.method_5667());
        // The guest must get a valid seat that is not the player's.
        assertTrue(seiner >= 0 && seiner != meiner);
        g.method_31548().method_7394(new class_1799(Gegenstaende.OKEY_STEINSATZ.get(), 4));
        gastTut(tisch, Aktionsart.EINSATZ_OEFFNEN, 0);
        assertInstanceOf(EinsatzMenue.class, g.field_7512);
        // The guest's menu is clicked server-side with quick move set, then dropped from his open
        // menu field so nothing stays open for him.
        g.field_7512.klick(menueFach(fachVon(g.method_31548())), true, g);
        g.field_7512 = null;
        assertEquals(4, spiel.fach(seiner).menge());

        aus = spiele("key key.tarsokey.fenster", "tick");
        assertTrue(hat(aus, "screen: open OkeyScreen"), aus::toString);
        aus = spiele("click Start");
        // Start is refused while the guest is not ready.
        assertTrue(hat(aus, "[Aktionsleiste] Not all players are ready."), aus::toString);
        gastTut(tisch, Aktionsart.BEREIT, 1);
        String lobby = schirm();
        assertTrue(lobby.contains("Gast") && lobby.contains("ready"), lobby);
        aus = spiele("click Start", "tick 2");
        assertEquals(Tischspiel.Zustand.LAEUFT, spiel.zustand(), aus::toString);
        // Once the game runs, the player's compartment reports itself closed.
        assertFalse(spiel.fach(meiner).offen(), "the start locks the compartments");

        // during the game the player looks at the stakes: locked, nothing comes out
        spiele("key key.tarsokey.fenster", "tick");
        // 14 is the 10 of the player plus the 4 of the guest.
        assertTrue(schirm().contains("Stakes (14)"));
        aus = spiele("click Stakes (14)");
        assertTrue(hat(aus, "[Aktionsleiste] Your stake is locked while the game runs."), aus::toString);
        assertTrue(hat(aus, "screen: open EinsatzBildschirm"), aus::toString);
        // A quick move out of the own compartment's first slot changes nothing: 10 stay inside and
        // the inventory stays at 0.
        spiele("slot " + EinsatzMenue.EIGEN_START + " quick", "tick");
        assertEquals(10, spiel.fach(meiner).menge());
        assertEquals(0, menge(Spielwelt.WIRT.spieler.method_31548()));
        spiele("key key.keyboard.escape");

        // the other player gives up: the player is left alone and wins both compartments
        gastTut(tisch, Aktionsart.AUFSTEHEN, 0);
        // With the guest gone the round ends at once, and the payout then arrives within 40 ticks.
        assertEquals(Tischspiel.Zustand.RUNDENENDE, spiel.zustand());
        aus = warte("Auslieferung", 40, () -> menge(Spielwelt.WIRT.spieler.method_31548()) > 0);
        aus.addAll(spiele("tick"));
        assertTrue(hat(aus, "[Aktionsleiste] You received 14 items of winnings."), aus::toString);
        assertEquals(14, menge(Spielwelt.WIRT.spieler.method_31548()));
        // Both compartments are empty and nothing is left in abholung.
        assertTrue(spiel.fach(meiner).method_5442() && spiel.fach(seiner).method_5442());
        assertTrue(spiel.abholung().isEmpty());
    }

    @Test
    void onlyASeatedPlayerDeclinesTheStakeAtYuzbirAndTavla() {
        // The stranger never joins the player list and holds no seat at either table.
        class_3222 fremder = new class_3222(Spielwelt.WIRT.server, Spielwelt.WIRT.welt,
                new GameProfile(UUID.nameUUIDFromBytes("Fremder".getBytes(StandardCharsets.UTF_8)), "Fremder"));
        for (String art : List.of("yuzbir_tisch", "tavla_tisch")) {
            // Yüzbir at 12 0 -6 and Tavla at 12 0 -2, one after the other in the same loop.
            tisch = new class_2338(12, 0, art.equals("yuzbir_tisch") ? -6 : -2);
            spiele("hold tarsokey:" + art, "place " + ort(tisch) + " north", "give tarsokey:okey_steinsatz 2",
                    "use " + ort(tisch), "tick");
            Spielwelt.WIRT.welt.benutzeBlock(gast(12.5, tisch.method_10260() - 1.5),
                    new class_3965(class_243.method_24953(tisch), class_2350.field_11036, tisch, false));
            aktion(tisch, Aktionsart.EINSATZ_SETZEN, 2, fachVon(Spielwelt.WIRT.spieler.method_31548()));
            gastTut(tisch, Aktionsart.BEREIT, 1);
            aktion(tisch, Aktionsart.STARTEN, 0);
            // With a stake set and the guest ready, start leads to the EINSATZ state, not straight
            // into the game.
            assertEquals("EINSATZ", zustand(), art);
            // one who holds no seat cannot call the stake round off; the seated guest can
            fremder.method_5814(12.5, 0, tisch.method_10260() + 1.5);
            PaketAktion.behandle(new PaketAktion(tisch, Aktionsart.EINSATZ_ABLEHNEN, 0), fremder);
            // The stranger stands at the table but holds no seat, so his decline leaves the state
            // unchanged.
            assertEquals("EINSATZ", zustand(), art);
            gastTut(tisch, Aktionsart.EINSATZ_ABLEHNEN, 0);
            assertEquals("LOBBY", zustand(), art);
            gastTut(tisch, Aktionsart.AUFSTEHEN, 0);
            // Each table is cleared inside the loop, since tisch is overwritten and stehAuf sees
            // only the last one.
            aufraeumen(tisch);
        }
    }

    private String zustand() {
        // Reads the state name of whichever game the block entity at tisch holds; anything other
        // than Yüzbir is cast to Tavla.
        return Spielwelt.WIRT.welt.method_8321(tisch) instanceof YuzbirTischWesen y ? y.spiel().zustand().name()
                : ((TavlaTischWesen) Spielwelt.WIRT.welt.method_8321(tisch)).spiel().zustand().name();
    }

    @Test
    void theTavlaStakeIsOneChestRow() {
        tisch = new class_2338(4, 0, -3);
        spiele("hold tarsokey:tavla_tisch", "place " + ort(tisch) + " north", "give tarsokey:okey_steinsatz 6",
                "use " + ort(tisch), "tick");
        TavlaTischWesen wesen = (TavlaTischWesen) Spielwelt.WIRT.welt.method_8321(tisch);
        int meiner = Klientseite.tavlaSicht(tisch).eigenerPlatz;
        List<String> aus = spiele("click My stake (0)");
        assertTrue(hat(aus, "\"Stakes\""), aus::toString);
        // 45 slots: nine for the compartments, then the 36 of the inventory.
        assertEquals(9 + 36, Spielwelt.WIRT.spieler.field_7512.field_7761.size(), "one row of nine, then the inventory");

        int inv = fachVon(Spielwelt.WIRT.spieler.method_31548());
        // Hotbar slot 0 maps to menu slot 36; a main slot such as 12 keeps its number, since 9 +
        // (12 - 9) = 12.
        spiele("slot " + (inv < 9 ? 9 + 27 + inv : inv) + " quick", "tick");
        assertEquals(6, wesen.spiel().fach(meiner).menge());
        assertEquals(6, Klientseite.tavlaSicht(tisch).plaetze[meiner].einsatz);
        assertEquals(0, menge(Spielwelt.WIRT.spieler.method_31548()));

        // and back out again while the table is in the lobby
        spiele("slot 0 quick", "tick");
        assertEquals(0, wesen.spiel().fach(meiner).menge());
        assertEquals(6, menge(Spielwelt.WIRT.spieler.method_31548()));
    }
}
