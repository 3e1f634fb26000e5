/*
 * Tests one turn of the computer seat (uncle) in Okey, Tavla and Yüzbir. Each test seats a guest
 * at 0, puts an uncle at 1 with npcSetzen, starts the game and then calls the uncle step with
 * rising time values. In Okey and Yüzbir, a call made shortly after the last action returns null,
 * while one made much later performs a single action: a draw, then a discard. In Tavla, the first
 * call rolls the dice and each call 20 later plays one move until the step reports beendet.
 */
package de.solrora.okey.spiel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** One uncle turn in each game, driven by the tick calls the table entities make. */
class OnkelTest {

    private static final UUID GAST = new UUID(0, 1);

    @Test
    void okeyUncleDrawsAndDiscards() {
        Tischspiel spiel = new Tischspiel();
        spiel.setzeZufall(11);
        spiel.platzNehmen(GAST, "A", 0);
        assertNull(spiel.npcSetzen(GAST, 1, Amca.Staerke.NORMAL));
        assertNull(spiel.starten(GAST, 0));
        Partie p = spiel.partie();
        // Deals again to seats 0 and 1 with seat 0 starting, so the human holds 15 tiles and can
        // discard before the uncle's turn.
        p.beginne(new int[]{0, 1}, 0, new Random(11)); // deal again so that the human begins
        int wurfMensch = p.hand(0)[0];
        assertTrue(p.lege(0, wurfMensch));

        assertNull(spiel.onkelzug(100), "first the uncle thinks");
        Tischspiel.Onkelzug zug = spiel.onkelzug(1000);
        assertTrue(zug.gezogen());
        assertEquals(15, p.handGroesse(1));
        assertTrue(p.stelleVon(1, zug.stein()) >= 0);
        // If the uncle did not draw from the talon, it took the discard, and that must be the tile
        // the human just threw.
        if (!zug.vomTalon()) assertEquals(wurfMensch, zug.stein());

        assertNull(spiel.onkelzug(1001));
        Tischspiel.Onkelzug wurf = spiel.onkelzug(2000);
        assertFalse(wurf.gezogen());
        assertFalse(wurf.beendet());
        assertEquals(14, p.handGroesse(1));
        assertEquals(wurf.stein(), p.obersteAblage(1));
        assertEquals(0, p.amZug());
        assertEquals(Partie.Phase.ZIEHEN, p.phase());
    }

    @Test
    void tavlaUncleRollsAndPlaysTheWholeRoll() {
        Tavlaspiel spiel = new Tavlaspiel();
        spiel.setzeZufall(4);
        spiel.platzNehmen(GAST, "A", 0);
        assertNull(spiel.npcSetzen(GAST, 1, Amca.Staerke.NORMAL));
        assertNull(spiel.starten(GAST, 0));
        Tavla t = spiel.partie();
        t.beginneMit(1); // the uncle (red) begins
        int pips = t.pips(1);

        Tavlaspiel.Amcazug wurf = spiel.amcazug(100);
        assertTrue(wurf.gewuerfelt());
        int[] bild = t.wuerfelbild();
        // Doubles are played four times, so 3-3 gives 12 pips and 5-2 gives 7.
        int augen = bild[0] == bild[1] ? 4 * bild[0] : bild[0] + bild[1];

        long jetzt = 100;
        Tavlaspiel.Amcazug zug;
        do {
            jetzt += 20;
            // The legal moves are read before the step so that each move is checked against the
            // position it was made from.
            List<Tavla.Zug> erlaubt = t.moeglicheZuege();
            zug = spiel.amcazug(jetzt);
            Tavlaspiel.Amcazug z = zug;
            assertTrue(erlaubt.stream().anyMatch(e -> e.von() == z.von() && e.nach() == z.nach()),
                    "the uncle plays a legal move");
        } while (!zug.beendet());

        assertEquals(0, spiel.amZug());
        // The uncle's pip count must fall by exactly the pips rolled, so every die was used.
        assertEquals(pips - augen, t.pips(1), "every die of the roll is played");
    }

    @Test
    void yuzbirUncleDrawsAndThrows() {
        Yuzbirspiel spiel = new Yuzbirspiel();
        spiel.setzeZufall(9);
        spiel.platzNehmen(GAST, "A", 0);
        assertNull(spiel.npcSetzen(GAST, 1, Amca.Staerke.NORMAL));
        assertNull(spiel.starten(GAST, 0));
        Yuzbir y = spiel.hand();
        // The human at seat 0 throws at time 10, which passes the turn to the uncle; the call at
        // time 20 then comes too soon to act.
        assertNull(spiel.werfen(0, y.hand(0)[0], 10)); // seat 0 begins
        assertEquals(1, y.amZug());
        int talon = y.talonRest();

        assertNull(spiel.amcazug(20), "first the uncle thinks");
        Yuzbirspiel.Amcazug zug = spiel.amcazug(1000);
        assertTrue(zug.gezogen());
        assertTrue(zug.vomTalon(), "an uncle who has not opened may not take the discard");
        assertEquals(talon - 1, y.talonRest());
        assertEquals(22, y.handGroesse(1));

        assertNull(spiel.amcazug(1001));
        Yuzbirspiel.Amcazug wurf = spiel.amcazug(2000);
        assertEquals(wurf.stein(), y.obersteAblage(1));
        assertEquals(0, y.amZug());
        int ausgelegt = 0;
        // Tiles that seat 1 laid out in melds (per) count together with its hand, so the total of
        // 21 holds whether or not the uncle opened during its throw step.
        for (int i = 0; i < y.perZahl(); i++) if (y.perBesitzer(i) == 1) ausgelegt += y.per(i).groesse();
        assertEquals(21, y.handGroesse(1) + ausgelegt, "22 after drawing, one thrown");
    }
}
