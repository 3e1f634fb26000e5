/*
 * Plays one whole Tavla set as the player against a single uncle, using only clicks and the
 * actions the client sends, and reads every result from the client's Tavlasicht for the table. The
 * loop waits until it is the player's turn or the game has stopped running. It rolls in the
 * WUERFELN phase and otherwise plays the first move that the client-side copy of the game allows,
 * after trying one refused move once. After the set it checks the result window and the return to
 * the lobby.
 */
package de.solrora.okey;

import static de.solrora.okey.Tischhilfe.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solrora.okey.block.TavlaTischBlock;
import de.solrora.okey.client.Klientseite;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Tavlasicht;
import de.solrora.okey.spiel.Tavla;
import de.solrora.okey.spiel.Tavlaspiel;

import java.util.List;

import net.minecraft.class_2338;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 5: a Tavla set against an uncle, as the player plays it. */
class TavlaTischTest {

    private class_2338 tisch;

    @AfterEach
    void stehAuf() {
        aufraeumen(tisch);
        spiele(LEERE_HAND);
    }

    private Tavlasicht sicht() {
        return Klientseite.tavlaSicht(tisch);
    }

    /**
     * All three must hold: a running game, a game present, and the turn at the player's own seat.
     * The loop uses this both to wait and to decide whether to act.
     */
    private boolean binDran() {
        Tavlasicht s = sicht();
        return s.zustand == Tavlaspiel.Zustand.LAEUFT && s.partieDa && s.amZug == s.eigenerPlatz;
    }

    @Test
    void aSetOfOneWinAgainstAnUncle() {
        tisch = new class_2338(2, 0, -3);
        List<String> aus = spiele("hold tarsokey:tavla_tisch", "place " + ort(tisch) + " north", "use " + ort(tisch));
        assertTrue(hat(aus, "screen: open TavlaScreen"), aus::toString);
        // Facing north, the table fills its own cell and the one at +x, while the cell at -z stays
        // empty, unlike the Okey table's four cells.
        assertTrue(Spielwelt.WIRT.welt.method_8320(new class_2338(3, 0, -3)).method_26204() instanceof TavlaTischBlock,
                "the Tavla table takes two cells");
        assertTrue(Spielwelt.WIRT.welt.method_8320(new class_2338(2, 0, -4)).method_26215());

        spiele("click Add uncle", "tick");
        spiele("click Uncles: Normal", "tick");
        // With one uncle the two seats are the player's and 1 - eigenerPlatz; one click on the
        // strength button gives that uncle strength 2.
        assertEquals(2, sicht().plaetze[1 - sicht().eigenerPlatz].staerke, "the strength button sets the uncle");
        // 5 -> 6 -> 7 -> 1 win
        spiele("click Set: 5 wins", "tick", "click Set: 6 wins", "tick", "click Set: 7 wins", "tick");
        String lobby = schirm();
        // A set of one win ends after a single game, which keeps the loop below short.
        assertTrue(lobby.contains("Set: 1 wins") && lobby.contains("Amca"), lobby);

        // Starting closes the window, so from here on the test acts only through actions.
        aus = spiele("click Start", "tick 2");
        assertTrue(hat(aus, "screen: closed TavlaScreen"), aus::toString);
        assertEquals(Tavlaspiel.Zustand.LAEUFT, sicht().zustand);
        int meiner = sicht().eigenerPlatz;

        boolean falschVersucht = false;
        int wuerfe = 0;
        int zuege = 0;
        while (sicht().zustand == Tavlaspiel.Zustand.LAEUFT) {
            // Up to 2000 ticks for the uncle's turns; the break below handles the case where the
            // game ended instead of the player's turn coming.
            warte("Zug des Spielers oder Ende", 2000, () -> binDran() || sicht().zustand != Tavlaspiel.Zustand.LAEUFT);
            if (!binDran()) break;
            if (sicht().phase == Tavla.Phase.WUERFELN) {
                aktion(tisch, Aktionsart.TAVLA_WUERFELN, 0);
                wuerfe++;
                continue;
            }
            // Moves come from the client's copy of the game, so they follow the dice and board the
            // client sees.
            List<Tavla.Zug> moeglich = sicht().alsPartie().moeglicheZuege();
            assertFalse(moeglich.isEmpty(), "with no move the turn passes by itself");
            if (!falschVersucht) {
                // a point without own checkers: refused
                int leer = 0;
                while (sicht().eigene(meiner, leer) > 0) leer++;
                // Counts up from point 0 to the first point without the player's checkers; the
                // target (leer + 1) % 24 stays on the board, e.g. 23 wraps to 0.
                aus = aktion(tisch, Aktionsart.TAVLA_ZIEHEN, 0, leer, (leer + 1) % 24);
                assertTrue(hat(aus, "[Aktionsleiste] That move isn't allowed."), aus::toString);
                falschVersucht = true;
            }
            Tavla.Zug zug = moeglich.get(0);
            int vorher = sicht().offeneWuerfel.length;
            aktion(tisch, Aktionsart.TAVLA_ZIEHEN, 0, zug.von(), zug.nach());
            zuege++;
            // A move must use a die: either the turn passed, the phase left ZIEHEN, or fewer dice
            // are open than before, e.g. 2 before and 1 after.
            assertTrue(!binDran() || sicht().phase != Tavla.Phase.ZIEHEN || sicht().offeneWuerfel.length < vorher,
                    "the move used a die");
        }
        assertTrue(wuerfe > 0 && zuege > 0, wuerfe + " Wuerfe, " + zuege + " Zuege");
        assertEquals(Tavlaspiel.Zustand.SATZENDE, sicht().zustand);
        int sieger = sicht().satzSieger;
        assertTrue(sieger == 0 || sieger == 1);
        // The set ends by bearing off, so the winner's abgetragen count must be all 15 checkers.
        assertEquals(15, sicht().abgetragen[sieger], "the winner bore all checkers off");

        // the set result comes up in the window; the host takes the table back to the lobby
        warte("Satzfenster", 40, () -> Spielwelt.WIRT.mc.field_1755 != null);
        String ergebnis = schirm();
        // The result text names the winner by the seat name in the client's view.
        assertTrue(ergebnis.contains(sicht().plaetze[sieger].name + " wins the set!"), ergebnis);
        spiele("click Back to the lobby", "tick 2");
        // Back in the lobby the window offers Start again, ready for a new set.
        assertEquals(Tavlaspiel.Zustand.LOBBY, sicht().zustand);
        assertTrue(schirm().contains("Start"));
    }
}
