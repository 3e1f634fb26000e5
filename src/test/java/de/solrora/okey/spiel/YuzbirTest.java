/*
 * Checks Yüzbir's scoring of laid sets, the 101 points needed to open, kafa, a forfeited turn, and
 * how a staked set pays out when players leave. Each deal is built by hand: the wanted tiles
 * first, then the rest of Steinsatz.voll. beginneMitSatz deals from that order, and seat 0 takes
 * the first 22 tiles. oeffne gives null when the opening is accepted and a message key when it is
 * refused.
 */
package de.solrora.okey.spiel;

import static de.solrora.okey.spiel.Stein.BLAU;
import static de.solrora.okey.spiel.Stein.GELB;
import static de.solrora.okey.spiel.Stein.ROT;
import static de.solrora.okey.spiel.Stein.SCHWARZ;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1661;

import org.junit.jupiter.api.Test;

/** Yüzbir: value of laid-out sets, the 101 needed to open, kafa, a forfeited turn and leaving a stake set. */
class YuzbirTest {

    static int s(int farbe, int zahl) {
        return Stein.von(farbe, zahl);
    }

    /**
     * Builds a run of one colour from von to bis inclusive: seri(ROT, 10, 13) is red 10, 11, 12,
     * 13.
     */
    static int[] seri(int farbe, int von, int bis) {
        int[] aus = new int[bis - von + 1];
        for (int i = 0; i < aus.length; i++) aus[i] = s(farbe, von + i);
        return aus;
    }

    @Test
    void valueOfARunAndOfASetCountsTheJokerAsWhatItStandsFor() {
        int okey = s(SCHWARZ, 1);
        // The okey is passed again so aus can tell which tile is the joker; between blue 5 and
        // blue 7 it stands for blue 6, giving 18.
        Yuzbirper seri = Yuzbirper.aus(new int[]{s(BLAU, 5), okey, s(BLAU, 7)}, okey);
        assertEquals(Yuzbirper.Art.SERI, seri.art());
        assertEquals(5 + 6 + 7, seri.wert(okey));

        // Red, yellow and blue 9 are there, so the okey stands for the fourth 9 and the set is
        // worth 36.
        Yuzbirper per = Yuzbirper.aus(new int[]{s(ROT, 9), okey, s(GELB, 9), s(BLAU, 9)}, okey);
        assertEquals(Yuzbirper.Art.PER, per.art());
        assertEquals(4 * 9, per.wert(okey));
    }

    @Test
    void openingBelow101IsRefusedAnd101IsAccepted() {
        List<Integer> satz = new ArrayList<>();
        for (int[] folge : List.of(seri(ROT, 10, 13), seri(SCHWARZ, 10, 13), seri(BLAU, 1, 4)))
            for (int stein : folge) satz.add(stein);
        for (int stein : new int[]{s(ROT, 1), s(ROT, 3), s(ROT, 5), s(ROT, 7), s(SCHWARZ, 2),
                s(SCHWARZ, 4), s(SCHWARZ, 6), s(BLAU, 8), s(BLAU, 12), s(GELB, 7)}) satz.add(stein);
        List<Integer> rest = new ArrayList<>();
        for (int stein : Steinsatz.voll()) rest.add(stein);
        // The loop variable is an Integer, so remove drops one equal tile rather than the element
        // at that index.
        for (Integer stein : satz) rest.remove(stein);
        satz.addAll(rest); // goesterge yellow 13, okey yellow 1: not in seat 0's hand

        Yuzbir y = new Yuzbir();
        y.beginneMitSatz(new boolean[]{true, true, false, false}, 0,
                satz.stream().mapToInt(Integer::intValue).toArray());
        assertEquals(22, y.handGroesse(0));

        // 46 + 46 + 6 = 98
        assertEquals("tarsokey.yuzbir.zu_wenig_punkte",
                y.oeffne(0, List.of(seri(ROT, 10, 13), seri(SCHWARZ, 10, 13), seri(BLAU, 1, 3))));
        assertFalse(y.offen(0));
        assertEquals(22, y.handGroesse(0));
        assertEquals(Yuzbir.STRAFE, y.strafpunkte(0));

        // 46 + 46 + 9 = 101
        assertNull(y.oeffne(0, List.of(seri(ROT, 10, 13), seri(SCHWARZ, 10, 13), seri(BLAU, 2, 4))));
        assertTrue(y.offen(0));
        // Three sets are on the table, and their 4 + 4 + 3 tiles have left the hand, taking it
        // from 22 down to 11.
        assertEquals(3, y.perZahl());
        assertEquals(11, y.handGroesse(0));
    }

    @Test
    void openingAndGoingOutInTheSameTurnIsKafaButNotInALaterTurn() {
        for (boolean imSelbenZug : new boolean[]{true, false}) {
            List<Integer> satz = new ArrayList<>();
            for (int[] folge : List.of(seri(ROT, 7, 13), seri(SCHWARZ, 7, 13), seri(BLAU, 1, 7)))
                for (int stein : folge) satz.add(stein);
            satz.add(s(GELB, 5));
            List<Integer> rest = new ArrayList<>();
            for (int stein : Steinsatz.voll()) rest.add(stein);
            for (Integer stein : satz) rest.remove(stein);
            satz.addAll(rest); // okey yellow 1

            Yuzbir y = new Yuzbir();
            y.beginneMitSatz(new boolean[]{true, true, false, false}, 0,
                    satz.stream().mapToInt(Integer::intValue).toArray());
            // Both openings pass 101 (70 + 70 + 21 with blue up to 6). When blue 7 is laid too,
            // throwing yellow 5 empties the hand in the opening turn; otherwise blue 7 waits for a
            // later turn.
            int bisBlau = imSelbenZug ? 7 : 6;
            assertNull(y.oeffne(0, List.of(seri(ROT, 7, 13), seri(SCHWARZ, 7, 13), seri(BLAU, 1, bisBlau))));
            assertNull(y.wirf(0, s(GELB, 5)));
            if (!imSelbenZug) {
                y.ziehe(1, true);
                assertNull(y.wirf(1, y.hand(1)[0]));
                // Seat 0 draws, lays blue 7 onto set 2, the blue run, and throws the drawn tile,
                // so its hand ends empty one turn after opening.
                int gezogen = y.ziehe(0, true);
                assertNull(y.lege(0, s(BLAU, 7), 2));
                assertNull(y.wirf(0, gezogen));
            }
            assertEquals(Yuzbir.Ausgang.BEENDET, y.ausgang());
            assertEquals(0, y.sieger());
            // kafa is true only in the case where opening and going out fell in the same turn.
            assertEquals(imSelbenZug, y.kafa());
        }
    }

    @Test
    void aForfeitedTurnAfterLayingOffTheTakenTileThrowsATileFromTheHand() {
        List<Integer> satz = new ArrayList<>();
        for (int[] folge : List.of(seri(ROT, 7, 13), seri(SCHWARZ, 7, 13), seri(BLAU, 1, 7)))
            for (int stein : folge) satz.add(stein);
        satz.add(s(GELB, 5));
        satz.add(s(ROT, 6)); // in seat 1's hand
        List<Integer> rest = new ArrayList<>();
        for (int stein : Steinsatz.voll()) rest.add(stein);
        for (Integer stein : satz) rest.remove(stein);
        satz.addAll(rest);

        Yuzbir y = new Yuzbir();
        y.beginneMitSatz(new boolean[]{true, true, false, false}, 0,
                satz.stream().mapToInt(Integer::intValue).toArray());
        // Opens with the red and black runs only, 140 points, and keeps blue 1-7 and yellow 5:
        // eight tiles.
        assertNull(y.oeffne(0, List.of(seri(ROT, 7, 13), seri(SCHWARZ, 7, 13))));
        assertNull(y.wirf(0, s(GELB, 5)));
        y.ziehe(1, true);
        assertNull(y.wirf(1, s(ROT, 6)));
        // With false, seat 0 gets red 6, the tile seat 1 has just thrown.
        assertEquals(s(ROT, 6), y.ziehe(0, false));
        assertNull(y.lege(0, s(ROT, 6), 0));
        // Hand count: 8 after opening, 7 after yellow 5, 8 with red 6, 7 once red 6 is laid, and 6
        // after the forfeit throws blue 1 from the hand.
        y.zugVerfallen();
        assertEquals(6, y.handGroesse(0));
        assertEquals(s(BLAU, 1), y.obersteAblage(0), "red 6 lies on the run, not on the discard too");
    }

    @Test
    void leavingAStakeSetPaysTheOneLeftOrRefundsWhenNobodyStays() {
        for (boolean beideGehen : new boolean[]{false, true}) {
            UUID a = new UUID(0, 1);
            UUID b = new UUID(0, 2);
            Yuzbirspiel spiel = new Yuzbirspiel();
            spiel.platzNehmen(a, "A", 0);
            spiel.platzNehmen(b, "B", 1);
            class_1661 invA = Testchip.inventar(10);
            Yuzbireinstellungen e = new Yuzbireinstellungen();
            e.setzeEinsatz(invA.method_5438(0), 5);
            spiel.setzeEinstellungen(a, e);
            spiel.setzeBereit(b, true);
            assertNull(spiel.starten(a, 0));
            spiel.einzahlen(a, invA, 1);
            spiel.einzahlen(b, Testchip.inventar(10), 2);
            spiel.weiter(3);
            assertEquals(Yuzbirspiel.Zustand.LAEUFT, spiel.zustand());

            spiel.aufstehen(a);
            if (beideGehen) {
                // With nobody staying, each stake of 5 goes back to its owner.
                spiel.aufstehen(b);
                assertEquals(5, spiel.abholmenge(a));
                assertEquals(5, spiel.abholmenge(b));
            } else {
                spiel.weiter(4);
                // B alone cannot start a hand; once ERGEBNIS_TICKS have passed from tick 4, the
                // set ends and B collects both stakes, 10 chips.
                spiel.weiter(4 + Yuzbirspiel.ERGEBNIS_TICKS);
                assertEquals(Yuzbirspiel.Zustand.SATZENDE, spiel.zustand(), "no hand for one seat");
                assertEquals(10, spiel.abholmenge(b));
            }
            assertEquals(0, spiel.topfMenge());
        }
    }
}
