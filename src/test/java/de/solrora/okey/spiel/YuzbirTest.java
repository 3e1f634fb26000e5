package de.solrora.okey.spiel;

import static de.solrora.okey.spiel.Stein.BLAU;
import static de.solrora.okey.spiel.Stein.GELB;
import static de.solrora.okey.spiel.Stein.ROT;
import static de.solrora.okey.spiel.Stein.SCHWARZ;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Yüzbir: value of laid-out sets, the 101 needed to open and kafa. */
class YuzbirTest {

    static int s(int farbe, int zahl) {
        return Stein.von(farbe, zahl);
    }

    static int[] seri(int farbe, int von, int bis) {
        int[] aus = new int[bis - von + 1];
        for (int i = 0; i < aus.length; i++) aus[i] = s(farbe, von + i);
        return aus;
    }

    @Test
    void valueOfARunAndOfASetCountsTheJokerAsWhatItStandsFor() {
        int okey = s(SCHWARZ, 1);
        Yuzbirper seri = Yuzbirper.aus(new int[]{s(BLAU, 5), okey, s(BLAU, 7)}, okey);
        assertEquals(Yuzbirper.Art.SERI, seri.art());
        assertEquals(5 + 6 + 7, seri.wert(okey));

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
            int bisBlau = imSelbenZug ? 7 : 6;
            assertNull(y.oeffne(0, List.of(seri(ROT, 7, 13), seri(SCHWARZ, 7, 13), seri(BLAU, 1, bisBlau))));
            assertNull(y.wirf(0, s(GELB, 5)));
            if (!imSelbenZug) {
                y.ziehe(1, true);
                assertNull(y.wirf(1, y.hand(1)[0]));
                int gezogen = y.ziehe(0, true);
                assertNull(y.lege(0, s(BLAU, 7), 2));
                assertNull(y.wirf(0, gezogen));
            }
            assertEquals(Yuzbir.Ausgang.BEENDET, y.ausgang());
            assertEquals(0, y.sieger());
            assertEquals(imSelbenZug, y.kafa());
        }
    }
}
