/*
 * Plays Yüzbir at a table through the player's clicks and actions and reads the results from the
 * client's Yuzbirsicht. It covers a two-hand set against three uncles, an opening from a seeded
 * deal, and a direct check of the game logic for a seat that opened with pairs. Seeded deals list
 * the wanted tiles first and then append what remains of Steinsatz.voll(), so the deck still has
 * every tile. Proposals of several rows go to the server as one flat array, with -1 between rows.
 */
package de.solrora.okey;

import static de.solrora.okey.Tischhilfe.*;
import static de.solrora.okey.spiel.Stein.BLAU;
import static de.solrora.okey.spiel.Stein.GELB;
import static de.solrora.okey.spiel.Stein.ROT;
import static de.solrora.okey.spiel.Stein.SCHWARZ;
import static org.junit.jupiter.api.Assertions.*;

import de.solrora.okey.block.YuzbirTischWesen;
import de.solrora.okey.client.Klientseite;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Yuzbirsicht;
import de.solrora.okey.spiel.Stein;
import de.solrora.okey.spiel.Steinsatz;
import de.solrora.okey.spiel.Yuzbir;
import de.solrora.okey.spiel.Yuzbirspiel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2338;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 6: Yüzbir (101) at the table with uncles, as the player plays it. */
class YuzbirTischTest {

    private class_2338 tisch;

    @AfterEach
    void stehAuf() {
        aufraeumen(tisch);
        spiele(LEERE_HAND);
    }

    private Yuzbirsicht sicht() {
        return Klientseite.yuzbirSicht(tisch);
    }

    /**
     * The player's rack without empty slots; negative entries in eigeneIstaka are dropped.
     */
    private int[] hand() {
        return Arrays.stream(sicht().eigeneIstaka).filter(s -> s >= 0).toArray();
    }

    /**
     * Short form of Stein.von for the tile lists below.
     */
    private static int s(int farbe, int zahl) {
        return Stein.von(farbe, zahl);
    }

    /**
     * Places and uses the table, which seats the player and opens the window, then adds the given
     * number of uncles; tisch must be set first.
     */
    private void setze(int onkel) {
        List<String> aus = spiele("hold tarsokey:yuzbir_tisch", "place " + ort(tisch) + " north", "use " + ort(tisch));
        assertTrue(hat(aus, "screen: open YuzbirScreen"), aus::toString);
        for (int i = 0; i < onkel; i++) spiele("click Add uncle", "tick");
    }

    @Test
    void aSetOfTwoHandsWithThreeUncles() {
        tisch = new class_2338(6, 0, -5);
        setze(3);
        // 4 -> 5 -> 6 -> 7 -> 8 -> 2 hands
        for (int h = 4; h <= 8; h++) spiele("click Hands: " + h, "tick");
        // Five clicks from 4 step through 8 and wrap around, leaving a set of two hands.
        assertTrue(schirm().contains("Hands: 2"));
        spiele("click Uncles: Normal", "tick");
        assertTrue(schirm().contains("Strong"), "the strength button sets the uncles");
        List<String> aus = spiele("click Start", "tick 2");
        assertTrue(hat(aus, "screen: closed YuzbirScreen"), aus::toString);
        assertEquals(Yuzbirspiel.Zustand.LAEUFT, sicht().zustand);
        int meiner = sicht().eigenerPlatz;
        // The starting seat holds HAND_MAX tiles and the others HANDGROESSE, so the expected rack
        // size depends on who starts.
        assertEquals(sicht().anfaenger == meiner ? Yuzbir.HAND_MAX : Yuzbir.HANDGROESSE, hand().length);

        // the player draws and throws; once he tries to open with a single tile and pays for it
        boolean falschGeoeffnet = false;
        List<String> handenden = new ArrayList<>();
        // HANDENDE keeps the loop going so the second hand is played too; it ends on SATZENDE or
        // any other state.
        while (sicht().zustand == Yuzbirspiel.Zustand.LAEUFT || sicht().zustand == Yuzbirspiel.Zustand.HANDENDE) {
            // 4000 ticks leave room for three uncles' turns and for the pause after a hand.
            warte("Zug des Spielers oder Hand-/Satzende", 4000,
                    () -> sicht().binDran() || sicht().zustand != Yuzbirspiel.Zustand.LAEUFT);
            if (sicht().zustand == Yuzbirspiel.Zustand.HANDENDE) {
                warte("Fenster zum Handende", 40, () -> Spielwelt.WIRT.mc.field_1755 != null);
                handenden.add(schirm());
                if (handenden.size() == 1) {
                    // never opened: 202 for the closed hand, plus the 101 for the wrong opening
                    assertTrue(sicht().plaetze[meiner].punkte >= Yuzbir.NICHT_GEOEFFNET + Yuzbir.STRAFE,
                            "points after the first hand: " + sicht().plaetze[meiner].punkte);
                }
                // Waits for the next deal; continue skips the turn code, since no turn is open
                // during the pause.
                warte("naechste Hand", 400, () -> sicht().zustand != Yuzbirspiel.Zustand.HANDENDE);
                continue;
            }
            if (!sicht().binDran()) continue;
            if (sicht().phase == Yuzbir.Phase.ZIEHEN) {
                // Drawing from the talon fills the rack to HAND_MAX; if the draw ended the turn,
                // the loop starts over.
                aus = aktion(tisch, Aktionsart.ZIEHEN_TALON, 0);
                assertTrue(hat(aus, "sound tarsokey:stein_ziehen"), aus::toString);
                if (!sicht().binDran()) continue;
                assertEquals(Yuzbir.HAND_MAX, hand().length);
            }
            if (!falschGeoeffnet) {
                int strafe = sicht().plaetze[meiner].strafe;
                // A single tile is never a valid row; the refusal raises strafe by exactly
                // Yuzbir.STRAFE, e.g. from 0 to 101 on the first try.
                aus = aktion(tisch, Aktionsart.YUZBIR_OEFFNEN, 0, hand()[0]);
                assertTrue(hat(aus, "[Aktionsleiste] That is not a valid row."), aus::toString);
                assertEquals(strafe + Yuzbir.STRAFE, sicht().plaetze[meiner].strafe, "a wrong opening costs 101");
                falschGeoeffnet = true;
            }
            // Throws the last tile in the rack; while the hand goes on, the rack drops back to
            // HANDGROESSE and that tile tops the player's discard pile.
            int wurf = hand()[hand().length - 1];
            aus = aktion(tisch, Aktionsart.YUZBIR_WERFEN, wurf);
            assertTrue(hat(aus, "sound tarsokey:stein_legen"), aus::toString);
            if (sicht().zustand == Yuzbirspiel.Zustand.LAEUFT) {
                assertEquals(Yuzbir.HANDGROESSE, hand().length);
                assertEquals(wurf, sicht().plaetze[meiner].obersteAblage);
            }
        }
        assertTrue(falschGeoeffnet);
        assertEquals(2, handenden.size(), "a result after each hand");
        assertTrue(handenden.get(0).contains("Hand over"), handenden.get(0));
        assertTrue(handenden.get(1).contains("Hand over"), handenden.get(1));
        assertEquals(Yuzbirspiel.Zustand.SATZENDE, sicht().zustand);
        // Two closed hands plus one wrong opening: at least 2 * 202 + 101 = 505.
        assertTrue(sicht().plaetze[meiner].punkte >= 2 * Yuzbir.NICHT_GEOEFFNET + Yuzbir.STRAFE,
                "points after the set: " + sicht().plaetze[meiner].punkte);

        warte("Satzfenster", 40, () -> Spielwelt.WIRT.mc.field_1755 != null);
        String ergebnis = schirm();
        int sieger = sicht().satzSieger;
        assertTrue(ergebnis.contains(sicht().plaetze[sieger].name + " wins the set with "), ergebnis);
        // With that many points the player cannot be the set winner, so an uncle must be.
        assertNotEquals(meiner, sieger);
        spiele("click Back to the lobby", "tick 2");
        assertEquals(Yuzbirspiel.Zustand.LOBBY, sicht().zustand);
    }

    @Test
    void openingWith101ThenLayingOffAndThrowing() {
        tisch = new class_2338(-4, 0, -7);
        setze(1);
        // One uncle at this table; the pairs button starts at On, and one click turns pairs off.
        spiele("click Pairs: On", "tick");
        assertTrue(schirm().contains("Pairs: Off"));
        spiele("click Start", "tick");
        int meiner = sicht().eigenerPlatz;
        // seeded deal: the player starts with three runs worth 122, a red 9 to lay off and ten loose tiles
        int[] rotLauf = {s(ROT, 10), s(ROT, 11), s(ROT, 12), s(ROT, 13)};
        int[] schwarzLauf = {s(SCHWARZ, 10), s(SCHWARZ, 11), s(SCHWARZ, 12), s(SCHWARZ, 13)};
        int[] blauLauf = {s(BLAU, 9), s(BLAU, 10), s(BLAU, 11)};
        int[] lose = {s(ROT, 9), s(GELB, 3), s(GELB, 5), s(GELB, 7), s(BLAU, 1), s(BLAU, 3), s(BLAU, 5),
                s(SCHWARZ, 1), s(SCHWARZ, 3), s(SCHWARZ, 5), s(ROT, 3)};
        // Each wanted tile is removed once from the full set and the rest appended, so the deck
        // keeps the full set's size and its duplicates.
        List<Integer> satz = new ArrayList<>();
        for (int[] teil : new int[][]{rotLauf, schwarzLauf, blauLauf, lose}) for (int st : teil) satz.add(st);
        List<Integer> rest = new ArrayList<>(Arrays.stream(Steinsatz.voll()).boxed().toList());
        for (int st : satz) rest.remove(Integer.valueOf(st));
        satz.addAll(rest);
        // Restarts the running hand from this deck: mit marks the seats taking part in the hand,
        // and the player's seat is passed as the starting seat.
        Yuzbir hand = YuzbirTischWesen.class.cast(Spielwelt.WIRT.welt.method_8321(tisch)).spiel().hand();
        boolean[] mit = new boolean[4];
        for (int p : hand.reihenfolge()) mit[p] = true;
        hand.beginneMitSatz(mit, meiner, satz.stream().mapToInt(Integer::intValue).toArray());
        // A use and a tick bring the new deal to the client's view.
        spiele("use " + ort(tisch), "tick");
        assertTrue(sicht().binDran());
        // The player holds the 22 tiles listed first.
        assertEquals(Yuzbir.HAND_MAX, hand().length);

        // pairs are switched off at this table
        List<String> aus = aktion(tisch, Aktionsart.YUZBIR_OEFFNEN_PAARE, 0, reihen(new int[]{s(ROT, 10), s(ROT, 10)}));
        assertTrue(hat(aus, "[Aktionsleiste] Pairs are not allowed here."), aus::toString);
        assertEquals(0, sicht().plaetze[meiner].strafe);

        // two runs make only 92: refused, and it costs a penalty
        aus = aktion(tisch, Aktionsart.YUZBIR_OEFFNEN, 0, reihen(rotLauf, schwarzLauf));
        assertTrue(hat(aus, "[Aktionsleiste] You need at least 101 points to open."), aus::toString);
        // The refused opening costs one STRAFE.
        assertEquals(Yuzbir.STRAFE, sicht().plaetze[meiner].strafe);
        assertFalse(sicht().binOffen());

        // All three runs make 122, enough for 101: three rows on the table and 22 - 11 tiles left.
        aktion(tisch, Aktionsart.YUZBIR_OEFFNEN, 0, reihen(rotLauf, schwarzLauf, blauLauf));
        assertTrue(sicht().binOffen());
        assertEquals(3, sicht().tisch.size());
        assertEquals(22 - 11, hand().length);
        // The red run is found by its first tile; laying off needs its nummer.
        Yuzbirsicht.Persicht rot = sicht().tisch.stream().filter(p -> p.steine[0] == s(ROT, 10)).findFirst().orElseThrow();
        assertEquals(meiner, rot.besitzer);

        // Red 9 goes onto the red run 10 to 13 at its low end, making five tiles.
        aktion(tisch, Aktionsart.YUZBIR_ANLEGEN, s(ROT, 9), rot.nummer);
        Yuzbirsicht.Persicht angelegt = sicht().tisch.stream().filter(p -> p.nummer == rot.nummer).findFirst().orElseThrow();
        assertEquals(5, angelegt.steine.length, Arrays.toString(angelegt.steine));
        assertEquals(10, hand().length);

        // Throwing ends the turn; strafe stays at the one earlier STRAFE.
        aktion(tisch, Aktionsart.YUZBIR_WERFEN, s(GELB, 7));
        assertFalse(sicht().binDran());
        assertEquals(9, hand().length);
        assertEquals(s(GELB, 7), sicht().plaetze[meiner].obersteAblage);
        assertEquals(Yuzbir.STRAFE, sicht().plaetze[meiner].strafe, "a clean throw costs nothing");
    }

    @Test
    void aSeatOpenedWithPairsDoesNotTakeTheDiscard() {
        // it could not lay the tile off and so could never throw: an uncle stuck there stopped the table
        int[] a = {s(ROT, 10), s(ROT, 11), s(ROT, 12), s(ROT, 13), s(SCHWARZ, 10), s(SCHWARZ, 11), s(SCHWARZ, 12),
                s(SCHWARZ, 13), s(BLAU, 9), s(BLAU, 10), s(BLAU, 11), s(ROT, 9), s(SCHWARZ, 9), s(ROT, 2), s(ROT, 4),
                s(ROT, 6), s(SCHWARZ, 3), s(SCHWARZ, 5), s(SCHWARZ, 7), s(GELB, 3), s(GELB, 5), s(GELB, 7)};
        // The deck lists a's 22 tiles (three runs worth 122 plus red 9 and black 9 to lay off),
        // then the five pairs and bRest, 10 + 11 = 21 tiles.
        int[][] paare = {{s(GELB, 2), s(GELB, 2)}, {s(GELB, 4), s(GELB, 4)}, {s(GELB, 6), s(GELB, 6)},
                {s(BLAU, 2), s(BLAU, 2)}, {s(BLAU, 6), s(BLAU, 6)}};
        int[] bRest = {s(ROT, 1), s(ROT, 3), s(ROT, 5), s(SCHWARZ, 2), s(SCHWARZ, 4), s(SCHWARZ, 6), s(BLAU, 4),
                s(BLAU, 8), s(GELB, 8), s(GELB, 10), s(GELB, 12)};
        List<Integer> satz = new ArrayList<>();
        for (int st : a) satz.add(st);
        for (int[] p : paare) for (int st : p) satz.add(st);
        for (int st : bRest) satz.add(st);
        List<Integer> rest = new ArrayList<>(Arrays.stream(Steinsatz.voll()).boxed().toList());
        for (int st : satz) rest.remove(Integer.valueOf(st));
        satz.addAll(rest);
        // A bare Yuzbir with only seats 0 and 3 in play and seat 0 starting, with no table or
        // world involved.
        Yuzbir hand = new Yuzbir();
        hand.beginneMitSatz(new boolean[]{true, false, false, true}, 0, satz.stream().mapToInt(Integer::intValue).toArray());

        // Seat 0 opens with its three runs and throws red 9; null from these calls means the move
        // was accepted.
        assertNull(hand.oeffne(0, List.of(new int[]{s(ROT, 10), s(ROT, 11), s(ROT, 12), s(ROT, 13)},
                new int[]{s(SCHWARZ, 10), s(SCHWARZ, 11), s(SCHWARZ, 12), s(SCHWARZ, 13)},
                new int[]{s(BLAU, 9), s(BLAU, 10), s(BLAU, 11)})));
        assertNull(hand.wirf(0, s(ROT, 9)));
        // ziehe(seat, true) draws from the talon and returns a non-negative value on success; seat
        // 3 then opens with its five pairs and throws.
        assertTrue(hand.ziehe(3, true) >= 0);
        assertNull(hand.oeffneMitPaaren(3, Arrays.asList(paare)));
        assertNull(hand.wirf(3, s(BLAU, 4)));
        assertTrue(hand.ziehe(0, true) >= 0);
        // Seat 0 throws black 9, a tile that fits its own black run.
        assertNull(hand.wirf(0, s(SCHWARZ, 9)));

        assertTrue(hand.passtAnEinPer(s(SCHWARZ, 9)), "black 9 fits the black run");
        // Having opened with pairs, seat 3 may not take that discard: darfVonAblage is false,
        // ziehe(3, false) returns -1, and only the talon draw works.
        assertFalse(hand.darfVonAblage(3));
        assertEquals(-1, hand.ziehe(3, false));
        assertTrue(hand.ziehe(3, true) >= 0, "the talon it is");
    }

    /** Rows as the client sends a proposal: tiles, with -1 between the rows. */
    private static int[] reihen(int[]... reihen) {
        List<Integer> feld = new ArrayList<>();
        for (int[] r : reihen) {
            // A -1 goes only between rows, e.g. {a,b} and {c} become {a,b,-1,c}; a single row gets
            // none.
            if (!feld.isEmpty()) feld.add(-1);
            for (int st : r) feld.add(st);
        }
        return feld.stream().mapToInt(Integer::intValue).toArray();
    }
}
