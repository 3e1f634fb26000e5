/*
 * Tests the table blocks in the world as the player meets them: the four-cell Okey layout, and no
 * placement when a cell is blocked. It covers sitting on a seat entity and standing up with a
 * sneak-use, break protection while seated and whole removal when free, a lone core repairing
 * itself or dropping as an item when a cell is blocked, and the games kept across a reload. Checks
 * read the server world through Spielwelt.WIRT.welt and compare with klientWelt where the client
 * must agree. Each test keeps its table position in tisch so that stehAuf can stand the player up
 * and empty his hand.
 */
package de.solrora.okey;

import static de.solrora.okey.Tischhilfe.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solrora.okey.block.OkeyTischBlock;
import de.solrora.okey.block.OkeyTischWesen;
import de.solrora.okey.block.SitzWesen;
import de.solrora.okey.block.Tischbasis;
import de.solrora.okey.block.Tischteil;
import de.solrora.okey.block.TavlaTischWesen;
import de.solrora.okey.block.YuzbirTischWesen;
import de.solrora.okey.client.Klientseite;
import de.solrora.okey.netz.Tischsicht;
import de.solrora.okey.reg.Bloecke;
import de.solrora.okey.reg.Gegenstaende;
import de.solrora.okey.spiel.Einsatzfach;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 2, 3 and 10: placing a table, sitting down and standing up, break protection and removal; job 13:
 * the games survive quitting and starting again.
 */
class TischTest {

    private class_2338 tisch;

    @AfterEach
    void stehAuf() {
        aufraeumen(tisch);
        spiele(LEERE_HAND);
    }

    /**
     * False for any block other than the Okey table, and for a table block whose TEIL property
     * names another part.
     */
    private static boolean okeyTeil(class_2338 pos, Tischteil teil) {
        class_2680 z = Spielwelt.WIRT.welt.method_8320(pos);
        return z.method_26204() instanceof OkeyTischBlock && z.method_11654(Tischbasis.TEIL) == teil;
    }

    /**
     * Used to check that a cell was left empty or has been emptied.
     */
    private static boolean luft(class_2338 pos) {
        return Spielwelt.WIRT.welt.method_8320(pos).method_26215();
    }

    @Test
    void placesTheOkeyTableOnFourCellsAndNothingWhereACellIsBlocked() {
        tisch = new class_2338(-8, 0, -3);
        spiele("hold tarsokey:okey_tisch", "place " + ort(tisch) + " north");
        // north: one cell forward is -z, one to the right is +x
        assertTrue(okeyTeil(tisch, Tischteil.KERN));
        // Core (-8,0,-3): forward gives (-8,0,-4) as VORN, right gives (-7,0,-3) as RECHTS, and
        // both together give (-7,0,-4) as ECK.
        assertTrue(okeyTeil(new class_2338(-8, 0, -4), Tischteil.VORN));
        assertTrue(okeyTeil(new class_2338(-7, 0, -3), Tischteil.RECHTS));
        assertTrue(okeyTeil(new class_2338(-7, 0, -4), Tischteil.ECK));
        // The client world must receive the parts as well, checked here on the corner cell.
        assertTrue(Spielwelt.WIRT.klientWelt.method_8320(new class_2338(-7, 0, -4)).method_26204() instanceof OkeyTischBlock,
                "the client sees the parts too");

        // facing west from (-6,0,-4) the forward cell (-7,0,-4) is the first table's: nothing is placed
        spiele("hold tarsokey:okey_tisch", "place -6 0 -4 west");
        // Facing west, the second table's core would be (-6,0,-4) and its corner (-7,0,-5); both
        // stay empty and the first table's corner is unchanged.
        assertTrue(luft(new class_2338(-6, 0, -4)));
        assertTrue(luft(new class_2338(-7, 0, -5)));
        assertTrue(okeyTeil(new class_2338(-7, 0, -4), Tischteil.ECK));
        // No placement took place, so the single item is still in the hand.
        assertEquals(1, Spielwelt.WIRT.spieler.method_6047().method_7947(), "the item stays in the hand");
    }

    @Test
    void sittingDownRidesASeatAndOpensTheWindowSneakingStandsUp() {
        tisch = new class_2338(-4, 0, -3);
        // The first use both seats the player and opens the Okey window.
        List<String> aus = spiele("hold tarsokey:okey_tisch", "place " + ort(tisch) + " north", "use " + ort(tisch));
        assertTrue(hat(aus, "[Aktionsleiste] You took a seat."), aus::toString);
        assertTrue(hat(aus, "screen: open OkeyScreen"), aus::toString);
        // Server and client player both ride a SitzWesen.
        assertInstanceOf(SitzWesen.class, Spielwelt.WIRT.spieler.method_5854());
        assertInstanceOf(SitzWesen.class, Spielwelt.WIRT.klientSpieler.method_5854(), "the client rides the seat too");

        // One tick lets the table state reach the client before Klientseite.sicht is read.
        spiele("tick");
        Tischsicht sicht = Klientseite.sicht(tisch);
        assertNotNull(sicht, "the table state reached the client");
        assertTrue(sicht.eigenerPlatz >= 0);
        assertEquals("Spieler", sicht.plaetze[sicht.eigenerPlatz].name);
        assertEquals(sicht.eigenerPlatz, sicht.gastgeberPlatz, "the first to sit is the host");
        assertTrue(schirm().contains("Spieler"));

        spiele("key key.keyboard.escape");
        // The seat is kept before standing up so it can be checked afterwards.
        SitzWesen sitz = (SitzWesen) Spielwelt.WIRT.spieler.method_5854();
        aus = spiele(LEERE_HAND, "sneakuse " + ort(tisch), "tick 2");
        assertTrue(hat(aus, "[Aktionsleiste] You left your seat."), aus::toString);
        assertFalse(Spielwelt.WIRT.spieler.method_5765());
        assertFalse(Spielwelt.WIRT.klientSpieler.method_5765());
        assertTrue(sitz.method_31481(), "the seat is gone");
        // An eigenerPlatz of -1 in the client's view means the player holds no seat at this table.
        assertEquals(-1, Klientseite.sicht(tisch).eigenerPlatz);
    }

    @Test
    void aTableInUseWithstandsBreakingAFreeOneBreaksWhole() {
        // Escape only closes the window; the player stays seated, so the table counts as in use.
        tisch = new class_2338(-2, 0, -3);
        spiele("hold tarsokey:okey_tisch", "place " + ort(tisch) + " north", "use " + ort(tisch),
                "key key.keyboard.escape");
        // Breaking the corner cell rather than the core is refused as well, and both cells stay.
        List<String> aus = spiele("break -1 0 -4");
        assertTrue(hat(aus, "[Aktionsleiste] This table is in use."), aus::toString);
        assertTrue(okeyTeil(new class_2338(-1, 0, -4), Tischteil.ECK));
        assertTrue(okeyTeil(tisch, Tischteil.KERN));

        // Standing up frees the table; now the same break on the corner removes all four cells on
        // server and client, and the block entity at the core.
        spiele(LEERE_HAND, "sneakuse " + ort(tisch), "tick");
        aus = spiele("break -1 0 -4");
        assertFalse(hat(aus, "in use"), aus::toString);
        for (class_2338 pos : List.of(tisch, new class_2338(-2, 0, -4), new class_2338(-1, 0, -3), new class_2338(-1, 0, -4))) {
            assertTrue(luft(pos), "gone: " + pos);
            assertTrue(Spielwelt.WIRT.klientWelt.method_8320(pos).method_26215(), "gone on the client: " + pos);
        }
        assertNull(Spielwelt.WIRT.welt.method_8321(tisch), "the table entity went with it");
    }

    @Test
    void aDamagedOkeyTableFillsItsMissingCells() {
        tisch = new class_2338(0, 0, -3);
        // only the core is left, as after a lost chunk section: within a second the table mends itself
        class_2680 kern = Bloecke.OKEY_TISCH.get().method_9564()
                .method_11657(Tischbasis.FACING, class_2350.field_11043);
        // The core alone, facing north, so (1,0,-4) is still empty before any tick.
        Spielwelt.WIRT.welt.method_8652(tisch, kern, 3);
        assertTrue(luft(new class_2338(1, 0, -4)));
        spiele("tick 21");
        assertTrue(okeyTeil(new class_2338(0, 0, -4), Tischteil.VORN));
        assertTrue(okeyTeil(new class_2338(1, 0, -3), Tischteil.RECHTS));
        assertTrue(okeyTeil(new class_2338(1, 0, -4), Tischteil.ECK));
        assertTrue(Spielwelt.WIRT.klientWelt.method_8320(new class_2338(1, 0, -4)).method_26204() instanceof OkeyTischBlock);

        // a lone core with something solid in a missing cell: the table dissolves and drops as an item
        class_2338 zweiter = new class_2338(0, 0, -7);
        // (0,0,-8) is the forward cell of a north-facing core at (0,0,-7); a block is put there
        // before the core so the repair cannot fill it.
        Spielwelt.WIRT.welt.method_8652(new class_2338(0, 0, -8), class_2246.field_10360.method_9564(), 3);
        Spielwelt.WIRT.welt.method_8652(zweiter, kern, 3);
        List<String> aus = spiele("tick 21");
        assertTrue(luft(zweiter), aus::toString);
        // The table turns into one dropped item rather than simply vanishing, and the blocking
        // block is kept.
        assertTrue(hat(aus, "[Abwurf] 1 tarsokey:okey_tisch"), aus::toString);
        assertFalse(Spielwelt.WIRT.welt.method_8320(new class_2338(0, 0, -8)).method_26215(), "the foreign block stays");
        // The blocking cell is set again because the world stays shared with all later tests.
        Spielwelt.WIRT.welt.method_8652(new class_2338(0, 0, -8), class_2246.field_10124.method_9564(), 3);
    }

    /** The player's own stake compartment at the table, on the server. */
    private static Einsatzfach eigenesFach(class_2338 tisch) {
        // Asks the game at this position for the compartment of the player's seat; anything that
        // is neither an Okey nor a Tavla entity is cast to the Yüzbir one, so any other entity
        // fails with ClassCastException.
        UUID ich = Spielwelt.WIRT.spieler.method_5667();
        class_2586 wesen = Spielwelt.WIRT.welt.method_8321(tisch);
        if (wesen instanceof OkeyTischWesen o) return o.spiel().fach(o.spiel().platzVon(ich));
        if (wesen instanceof TavlaTischWesen t) return t.spiel().fach(t.spiel().platzVon(ich));
        YuzbirTischWesen y = (YuzbirTischWesen) wesen;
        return y.spiel().fach(y.spiel().platzVon(ich));
    }

    @Test
    void reloadKeepsTheRunningGamesAndTheTableSeatsThePlayerAgain() {
        // Three tables along z = 17 at x = -8, -4 and 0, four cells apart, so even the four-cell
        // Okey table does not reach the next one.
        int x = -8;
        for (String art : List.of("okey_tisch", "tavla_tisch", "yuzbir_tisch")) {
            tisch = new class_2338(x, 0, 17);
            x += 4;
            spiele("hold tarsokey:" + art, "place " + ort(tisch) + " north", LEERE_HAND, "use " + ort(tisch), "tick");
            // Puts four OKEY_STEINSATZ into the player's compartment at index 0 on the server;
            // they must be there again after the reload.
            eigenesFach(tisch).method_5447(0, new class_1799(Gegenstaende.OKEY_STEINSATZ.get(), 4));
            // Tavla has one seat for an uncle
            for (int i = 0; i < 3; i++) spiele("click Add uncle", "tick");
            // For each kind of table the game runs once the Start click has closed the window.
            assertTrue(hat(spiele("click Start", "tick 5"), "screen: closed"), art + ": the game runs");
            class_2586 alt = Spielwelt.WIRT.welt.method_8321(tisch);
            class_2586 altImKlienten = Spielwelt.WIRT.klientWelt.method_8321(tisch);
            // The server entity's saved data before the reload, compared below with what the
            // reloaded entity writes.
            class_2487 vorher = alt.speichere(class_7225.class_7874.ALLE);

            spiele("reload");
            class_2586 neu = Spielwelt.WIRT.welt.method_8321(tisch);
            // Both worlds must hold new entity objects, so the comparison below really tests
            // loaded data and not the same instance.
            assertNotSame(alt, neu, art);
            assertNotSame(altImKlienten, Spielwelt.WIRT.klientWelt.method_8321(tisch), art);
            // uncles, hands, whose turn and the stakes: the loaded game writes the same data
            assertEquals(vorher, neu.speichere(class_7225.class_7874.ALLE), art);
            assertEquals(4, eigenesFach(tisch).menge(), art);
            // The reload leaves the player standing, although the compartment still holds his
            // stake.
            assertFalse(Spielwelt.WIRT.spieler.method_5765(), art + ": off his seat after the restart");

            // Using the table again must seat him on both sides, with the stake still at 4.
            List<String> aus = spiele("use " + ort(tisch), "tick");
            assertTrue(Spielwelt.WIRT.spieler.method_5765() && Spielwelt.WIRT.klientSpieler.method_5765(), art + aus);
            assertEquals(4, eigenesFach(tisch).menge(), art);
            // Cleanup inside the loop: tisch is overwritten by the next kind, and stehAuf only
            // sees the last position.
            aufraeumen(tisch);
        }
    }
}
