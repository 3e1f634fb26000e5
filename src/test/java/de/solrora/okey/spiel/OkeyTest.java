/*
 * Tests the Okey rules and the table around them. Handpruefer.pruefe judges a hand against a given
 * okey joker, Partie deals, draws and discards in seat order, and Tischspiel wraps a Partie with
 * seats, chip stakes, compartments and saving. Tiles are int codes built by Stein.von(colour,
 * number). Hands are written out by hand or, for a fixed deal, come from gewinnSatz through
 * beginneMitSatz. Seeded Random values and setzeZufall keep the deals repeatable.
 */
package de.solrora.okey.spiel;

import static de.solrora.okey.spiel.Stein.BLAU;
import static de.solrora.okey.spiel.Stein.GELB;
import static de.solrora.okey.spiel.Stein.ROT;
import static de.solrora.okey.spiel.Stein.SCHWARZ;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

import org.junit.jupiter.api.Test;

/** Okey: hand check, deal, turn order, stakes and saving (Handpruefer, Partie, Tischspiel). */
class OkeyTest {

    static int s(int farbe, int zahl) {
        return Stein.von(farbe, zahl);
    }

    /** Red a-b-c, black 1-2-3, blue 4-5-6, yellow 7..11: valid exactly when a-b-c is a run. */
    static int[] hand(int a, int b, int c) {
        // Black 1-2-3, blue 4-5-6 and yellow 7 to 11 already form valid groups, so the result
        // depends only on the red triple a, b, c.
        return new int[]{s(ROT, a), s(ROT, b), s(ROT, c), s(SCHWARZ, 1), s(SCHWARZ, 2), s(SCHWARZ, 3),
                s(BLAU, 4), s(BLAU, 5), s(BLAU, 6), s(GELB, 7), s(GELB, 8), s(GELB, 9), s(GELB, 10), s(GELB, 11)};
    }

    @Test
    void runTwelveThirteenOneIsValid() {
        // Yellow 13 is passed as the okey but is not in the hand, so no joker can help and the
        // tiles must stand on their own.
        Handpruefer.Ergebnis e = Handpruefer.pruefe(hand(12, 13, 1), s(GELB, 13));
        assertTrue(e.gueltig());
        assertFalse(e.paare());
        // The group must be reported as SERI, with its tiles in the order 12, 13, 1, so a run may
        // wrap from 13 to 1.
        assertTrue(e.gruppen().stream().anyMatch(g -> g.art() == Handpruefer.Art.SERI
                && java.util.Arrays.equals(g.steine(), new int[]{s(ROT, 12), s(ROT, 13), s(ROT, 1)})));
    }

    @Test
    void runThirteenOneTwoIsInvalid() {
        // Wrapping past 1 is not allowed, so 13-1-2 leaves red unusable.
        assertFalse(Handpruefer.pruefe(hand(13, 1, 2), s(GELB, 13)).gueltig());
    }

    @Test
    void sevenPairsWithTheOkeyAsJoker() {
        // Blue 13 is both in the hand and the okey, so it acts as a joker and pairs with the
        // single red 11 to make the seventh pair.
        int okey = s(BLAU, 13);
        int[] hand = {s(ROT, 1), s(ROT, 1), s(ROT, 5), s(ROT, 5), s(SCHWARZ, 3), s(SCHWARZ, 3),
                s(BLAU, 7), s(BLAU, 7), s(GELB, 9), s(GELB, 9), s(GELB, 2), s(GELB, 2), s(ROT, 11), okey};
        Handpruefer.Ergebnis e = Handpruefer.pruefe(hand, okey);
        assertTrue(e.gueltig());
        assertTrue(e.paare());
        // the same tiles without the joker leave red 11 and blue 13 single
        assertFalse(Handpruefer.pruefe(hand, s(GELB, 13)).gueltig());
    }

    @Test
    void dealGivesFifteenFourteenFourteenFourteenAndATalonOf48() {
        int[] plaetze = {0, 1, 2, 3};
        int anfaenger = Partie.anfaengerNach(2, plaetze);
        assertEquals(1, anfaenger); // play runs 3, 2, 1, 0: after dealer 2 comes 1
        Partie p = new Partie();
        p.beginne(plaetze, anfaenger, new Random(42));

        // Counts each tile code across the four hands and the indicator; no count may exceed two.
        int[] anzahl = new int[53];
        for (int platz : plaetze) {
            // Seat 1 starts and gets 15 tiles and the others 14 each, so 57 tiles are dealt; with
            // the indicator drawn out, 48 remain in the talon.
            assertEquals(platz == 1 ? 15 : 14, p.handGroesse(platz));
            for (int stein : p.hand(platz)) anzahl[stein]++;
        }
        assertEquals(48, p.talonRest());
        assertEquals(Stein.okeyZu(p.goesterge()), p.okey());
        anzahl[p.goesterge()]++;
        for (int n : anzahl) assertTrue(n <= 2, "no tile is dealt more than twice");
        assertEquals(Partie.Phase.ABLEGEN, p.phase());
    }

    @Test
    void drawAndDiscardPassTheTurn() {
        Partie p = new Partie();
        p.beginne(new int[]{0, 1, 2, 3}, 1, new Random(7));
        assertEquals(-1, p.ziehe(1, true), "the starter holds 15 and must discard first");

        int wurf = p.hand(1)[0];
        assertTrue(p.lege(1, wurf));
        assertEquals(0, p.amZug());
        assertEquals(Partie.Phase.ZIEHEN, p.phase());
        assertFalse(p.lege(0, p.hand(0)[0]), "no discard before drawing");

        // With false, ziehe takes the previous seat's top discard and returns that tile code.
        assertEquals(wurf, p.ziehe(0, false)); // takes the neighbour's discard
        assertEquals(15, p.handGroesse(0));
        assertTrue(p.lege(0, p.hand(0)[3]));
        assertEquals(3, p.amZug());

        int talon = p.talonRest();
        assertNotEquals(-1, p.ziehe(3, true));
        assertEquals(talon - 1, p.talonRest());
        assertEquals(15, p.handGroesse(3));
    }

    /** The first 15 tiles form red/black/blue 1-2-3 + yellow 2..6 and a red 10 to throw; the rest follows. */
    static int[] gewinnSatz() {
        List<Integer> vorne = new ArrayList<>();
        for (int farbe : new int[]{ROT, SCHWARZ, BLAU}) for (int z = 1; z <= 3; z++) vorne.add(s(farbe, z));
        for (int z = 2; z <= 6; z++) vorne.add(s(GELB, z));
        vorne.add(s(ROT, 10));
        List<Integer> rest = new ArrayList<>();
        for (int stein : Steinsatz.voll()) rest.add(stein);
        // Because stein is an Integer, remove(Object) is called rather than remove(int index), and
        // it drops only the first copy, so the second copy of each front tile stays in the rest.
        for (Integer stein : vorne) rest.remove(stein);
        vorne.addAll(rest); // goesterge yellow 13, okey yellow 1: not in the winning hand
        return vorne.stream().mapToInt(Integer::intValue).toArray();
    }

    @Test
    void stakesFromInventoryAndCompartmentGoToTheWinner() {
        UUID a = new UUID(0, 1);
        UUID b = new UUID(0, 2);
        Tischspiel spiel = new Tischspiel();
        spiel.setzeZufall(3);
        assertTrue(spiel.platzNehmen(a, "A", 0));
        assertTrue(spiel.platzNehmen(b, "B", 1));
        class_1661 invA = Testchip.inventar(10);
        class_1661 invB = Testchip.inventar(10);
        spiel.einstellungen().setzeEinsatz(invA.method_5438(0), 5); // the host's chips, 5 each
        spiel.fach(1).method_5447(0, invB.method_5434(0, 3));    // B puts 3 chips in his compartment
        spiel.setzeBereit(b, true);

        assertNull(spiel.starten(a, 0));
        assertEquals(Tischspiel.Zustand.EINSATZ, spiel.zustand());
        assertFalse(spiel.fach(1).offen(), "compartments are locked during the game");
        assertEquals("tarsokey.hinweis.einsatz_fehlt", spiel.einzahlen(b, new class_1661(null), 5));
        assertNull(spiel.einzahlen(a, invA, 10));
        assertEquals(Tischspiel.Zustand.EINSATZ, spiel.zustand());
        // B asks for up to 20 but pays only the stake of 5: invB held 7 after 3 chips went into
        // the compartment, so 2 remain. The pot is 5 + 5 = 10, and the second deposit moves the
        // state to LAEUFT.
        assertNull(spiel.einzahlen(b, invB, 20));
        assertEquals(Tischspiel.Zustand.LAEUFT, spiel.zustand());
        assertEquals(10, spiel.topfMenge());
        assertEquals(5, Testchip.zaehle(invA));
        assertEquals(2, Testchip.zaehle(invB));

        // deal a known set so the starter holds a finished hand, then finish as the entity does
        Partie p = spiel.partie();
        int sieger = p.anfaenger();
        // Deals gewinnSatz in the existing seat order with the starter first, so the starter's 15
        // tiles are the front ones; ending by discarding red 10 leaves the 14 tiles that form the
        // winning hand.
        p.beginneMitSatz(p.reihenfolge(), sieger, gewinnSatz());
        assertTrue(p.beende(sieger, s(ROT, 10)).gueltig());
        spiel.rundeAuswerten();

        UUID gewinner = sieger == 0 ? a : b;
        UUID verlierer = sieger == 0 ? b : a;
        class_1661 invGewinner = sieger == 0 ? invA : invB;
        int vorher = Testchip.zaehle(invGewinner);
        assertEquals(0, spiel.topfMenge());
        assertEquals(13, spiel.abholmenge(gewinner), "pot of 10 and the compartment's 3");
        assertEquals(0, spiel.abholmenge(verlierer));
        assertEquals(13, spiel.abholen(gewinner, invGewinner));
        assertEquals(vorher + 13, Testchip.zaehle(invGewinner));
    }

    @Test
    void cancelledStakeRefundsAndReopensTheCompartments() {
        UUID a = new UUID(0, 1);
        UUID b = new UUID(0, 2);
        Tischspiel spiel = new Tischspiel();
        spiel.platzNehmen(a, "A", 0);
        spiel.platzNehmen(b, "B", 1);
        class_1661 invA = Testchip.inventar(10);
        spiel.einstellungen().setzeEinsatz(invA.method_5438(0), 5);
        spiel.setzeBereit(b, true);
        assertNull(spiel.starten(a, 0));
        assertNull(spiel.einzahlen(a, invA, 10));
        // Cancelling after only A has paid returns the table to LOBBY, leaves A's 5 chips ready
        // for pickup and unlocks both compartments.
        spiel.einsatzAbbrechen(); // the deposit window passed
        assertEquals(Tischspiel.Zustand.LOBBY, spiel.zustand());
        assertEquals(5, spiel.abholmenge(a));
        assertTrue(spiel.fach(0).offen() && spiel.fach(1).offen());
    }

    @Test
    void savedRunningGameLoadsWithTheSameHands() {
        UUID a = new UUID(0, 1);
        UUID b = new UUID(0, 2);
        Tischspiel spiel = new Tischspiel();
        spiel.setzeZufall(5);
        spiel.platzNehmen(a, "A", 0);
        spiel.platzNehmen(b, "B", 2);
        spiel.setzeBereit(b, true);
        assertNull(spiel.starten(a, 0));
        Partie p = spiel.partie();
        int anf = p.anfaenger();
        // Discarding first is allowed because the starter holds 15 tiles; taking slot 2 leaves an
        // empty slot that the saved istaka must keep.
        assertTrue(p.lege(anf, p.hand(anf)[2])); // leaves a gap on the istaka

        class_2487 tag = spiel.speichere(class_7225.class_7874.ALLE);
        int[][] haende = {p.istaka(0), p.istaka(2)};
        int amZug = p.amZug();
        int talon = p.talonRest();
        int gezogen = p.ziehe(amZug, true); // the original plays on after saving

        Tischspiel geladen = Tischspiel.lade(tag, class_7225.class_7874.ALLE);
        Partie q = geladen.partie();
        assertTrue(geladen.laufendePartie());
        assertArrayEquals(haende[0], q.istaka(0));
        assertArrayEquals(haende[1], q.istaka(2));
        assertEquals(p.okey(), q.okey());
        assertEquals(amZug, q.amZug());
        assertEquals(talon, q.talonRest());
        assertEquals(p.ablage(anf), q.ablage(anf));
        assertEquals(gezogen, q.ziehe(amZug, true), "the talon keeps its order");
    }
}
