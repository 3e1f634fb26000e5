/*
 * Plays Okey rounds at a table end to end through the Tischhilfe helpers: spiele sends script
 * lines and returns the output lines, aktion sends a table action, and warte runs until a
 * condition holds or its limit is used up, returning what it saw. Each test first stores its own
 * table position in tisch, which sicht and hand use to read the client's view and rack and stehAuf
 * uses to tear the table down after the test. Assertions check the output lines with hat, the open
 * screen's text with schirm, and the client view's fields.
 */
package de.solrora.okey;

import static de.solrora.okey.Tischhilfe.*;
import static de.solrora.okey.spiel.Stein.BLAU;
import static de.solrora.okey.spiel.Stein.GELB;
import static de.solrora.okey.spiel.Stein.ROT;
import static de.solrora.okey.spiel.Stein.SCHWARZ;
import static org.junit.jupiter.api.Assertions.*;

import de.solrora.okey.block.OkeyTischWesen;
import de.solrora.okey.block.Tischbasis;
import de.solrora.okey.client.Klientseite;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Tischsicht;
import de.solrora.okey.reg.Bloecke;
import de.solrora.okey.reg.Gegenstaende;
import de.solrora.okey.spiel.Partie;
import de.solrora.okey.spiel.Stein;
import de.solrora.okey.spiel.Steinsatz;
import de.solrora.okey.spiel.Tischspiel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 4: an Okey round at the table, with uncles, as the player plays it; issue 12: /okey aufraeumen
 * keeps tables in use, stakes drop with a dissolving table.
 */
class OkeyTischTest {

    /**
     * Table position of the running test; each test sets it first, so it must be assigned before
     * sicht, hand or stehAuf run.
     */
    private class_2338 tisch;

    @AfterEach
    void stehAuf() {
        // Runs after every test, so a failed test still removes its table before the next test
        // places one.
        aufraeumen(tisch);
        spiele(LEERE_HAND);
    }

    private Tischsicht sicht() {
        return Klientseite.sicht(tisch);
    }

    /** The tiles of the own rack as the client holds them. */
    private int[] hand() {
        // Entries below zero are dropped, so the length counts tiles rather than rack cells; the
        // hand-size assertions rely on this.
        return Arrays.stream(Klientseite.hand(tisch)).filter(s -> s >= 0).toArray();
    }

    /** Places the table, sits down and seats the uncles from the window. */
    static List<String> setzeMitOnkeln(class_2338 tisch, int onkel) {
        // Holds the table item, places it at the position facing north and uses it to open the
        // window; each uncle click is followed by a tick so it is handled before the next click.
        List<String> aus = new ArrayList<>(spiele("hold tarsokey:okey_tisch", "place " + ort(tisch) + " north",
                "use " + ort(tisch)));
        for (int i = 0; i < onkel; i++) aus.addAll(spiele("click Add uncle", "tick"));
        return aus;
    }

    /**
     * Three uncles play against the player, who only ever discards his first tile and never
     * finishes, so the round ends with an uncle's win or a draw.
     */
    @Test
    void aRoundWithThreeUnclesFromStartToTheLobby() {
        tisch = new class_2338(-6, 0, -5);
        setzeMitOnkeln(tisch, 3);
        String lobby = schirm();
        assertTrue(lobby.contains("Mehmet Amca") && lobby.contains("Kemal Amca") && lobby.contains("Sabri Amca"), lobby);
        // the strength button makes all uncles strong
        spiele("click Uncles: Normal", "tick");
        // A strength of 2 is what this test counts as strong; every seat marked npc must have it
        // after the single click.
        assertTrue(Arrays.stream(sicht().plaetze).filter(p -> p.npc).allMatch(p -> p.staerke == 2), "all uncles strong");

        List<String> aus = spiele("click Start", "tick 2");
        assertTrue(hat(aus, "sound tarsokey:austeilen"), aus::toString);
        assertTrue(hat(aus, "screen: closed OkeyScreen"), aus::toString);
        assertTrue(String.join("\n", spiele("hud")).contains("Gösterge"));
        int meiner = sicht().eigenerPlatz;
        assertEquals(Tischspiel.Zustand.LAEUFT, sicht().zustand);
        // The starting seat holds HAND_MAX tiles and skips drawing on its first turn; every other
        // seat holds HANDGROESSE.
        assertEquals(sicht().anfaenger == meiner ? Partie.HAND_MAX : Partie.HANDGROESSE, hand().length);

        // the uncles play until the player's turn; then he draws and discards, round after round
        boolean vonDerAblage = false;
        int ziehzuege = 0;
        List<String> gesehen = new ArrayList<>();
        // Each pass waits for the player's turn, draws once if the phase is ZIEHEN, then discards;
        // the starter's first turn skips the draw block because it already holds HAND_MAX.
        while (sicht().zustand == Tischspiel.Zustand.LAEUFT) {
            gesehen.addAll(warte("Zug des Spielers oder Rundenende", 3000,
                    () -> sicht().binDran() || sicht().zustand != Tischspiel.Zustand.LAEUFT));
            // The round can end during the uncles' turns, in which case there is nothing left to
            // play.
            if (sicht().zustand != Tischspiel.Zustand.LAEUFT) break;
            if (sicht().phase == Partie.Phase.ZIEHEN) {
                ziehzuege++;
                // The top discard of the seat before the player, or a negative value when that
                // pile is empty; only the first draw takes it, all later draws come from the
                // talon.
                int oben = sicht().obersteAblage(sicht().vorigerPlatz(meiner));
                if (!vonDerAblage && oben >= 0) {
                    aktion(tisch, Aktionsart.ZIEHEN_ABLAGE, 0);
                    vonDerAblage = true;
                    assertTrue(Arrays.stream(hand()).anyMatch(s -> s == oben), "the neighbour's tile is on the rack");
                } else {
                    aktion(tisch, Aktionsart.ZIEHEN_TALON, 0);
                }
                // A draw can end the round, so the rack size is only checked while it still runs.
                if (sicht().zustand != Tischspiel.Zustand.LAEUFT) break;
                assertEquals(Partie.HAND_MAX, hand().length);
            }
            int wurf = hand()[0];
            aktion(tisch, Aktionsart.ABLEGEN, wurf);
            // Once the discard ends the round the rack may be replaced, so sizes and the own pile
            // are checked only while the round runs or a game is still shown.
            if (sicht().zustand == Tischspiel.Zustand.LAEUFT || sicht().partieDa) {
                assertEquals(Partie.HANDGROESSE, hand().length);
                assertEquals(wurf, sicht().obersteAblage(meiner));
            }
        }
        // the neighbour discards before each of the player's draws, so once he takes that tile
        assertEquals(ziehzuege > 0, vonDerAblage);
        assertTrue(hat(gesehen, "sound tarsokey:stein_ziehen") && hat(gesehen, "sound tarsokey:stein_legen"),
                "the uncles drew and discarded");
        assertEquals(Tischspiel.Zustand.RUNDENENDE, sicht().zustand);

        // the result: a draw shows the window at once, an uncle's win first its hand
        warte("Ergebnisfenster", 200, () -> Spielwelt.WIRT.mc.field_1755 != null);
        String ergebnis = schirm();
        assertTrue(ergebnis.contains("Round over"), ergebnis);
        // A winner seat of 0 or more must be an uncle, since the player never calls BEENDEN here;
        // a negative value means a draw.
        assertTrue(sicht().letzterSieger >= 0 ? ergebnis.contains("Amca wins") : ergebnis.contains("Draw: nobody won"),
                ergebnis);
        spiele("click Back to the lobby", "tick 2");
        assertEquals(Tischspiel.Zustand.LOBBY, sicht().zustand);
        String zurueck = schirm();
        assertTrue(zurueck.contains("Lobby") && zurueck.contains("Start"), zurueck);
    }

    /**
     * A rigged deal lets the player finish with a valid hand after one rejected attempt.
     */
    @Test
    void finishingWithAWinningHandEndsTheRound() {
        tisch = new class_2338(-4, 0, -5);
        setzeMitOnkeln(tisch, 3);
        spiele("click Start", "tick");
        int meiner = sicht().eigenerPlatz;
        // seeded deal: the player starts with 12-13-1 red, 1-2-3 black, 4-5-6 blue, 7..11 yellow and yellow 13
        int[] meine = {s(ROT, 12), s(ROT, 13), s(ROT, 1), s(SCHWARZ, 1), s(SCHWARZ, 2), s(SCHWARZ, 3),
                s(BLAU, 4), s(BLAU, 5), s(BLAU, 6), s(GELB, 7), s(GELB, 8), s(GELB, 9), s(GELB, 10), s(GELB, 11),
                s(GELB, 13)};
        // Builds a full tile set with the player's 15 tiles in front; remove(Integer) drops only
        // one occurrence per tile, so satz keeps the length of Steinsatz.voll().
        List<Integer> rest = new ArrayList<>(Arrays.stream(Steinsatz.voll()).boxed().toList());
        for (int st : meine) rest.remove(Integer.valueOf(st));
        int[] satz = new int[meine.length + rest.size()];
        System.arraycopy(meine, 0, satz, 0, meine.length);
        for (int i = 0; i < rest.size(); i++) satz[meine.length + i] = rest.get(i);
        Partie partie = OkeyTischWesen.finde(Spielwelt.WIRT.welt, tisch).spiel().partie();
        // Restarts the game from satz with the player's seat as the starter, so he is dealt
        // exactly the first 15 tiles and is on turn.
        partie.beginneMitSatz(partie.reihenfolge(), meiner, satz);
        List<String> aus = spiele("use " + ort(tisch), "tick");
        assertTrue(hat(aus, "The game is running: play right here at the table."), aus::toString);
        assertEquals(15, hand().length);
        assertTrue(sicht().binDran());

        // Finishing on red 12 would leave red 13 and 1 without 12, so the hand is refused and the
        // round keeps running.
        aus = aktion(tisch, Aktionsart.BEENDEN, s(ROT, 12));
        assertTrue(hat(aus, "[Aktionsleiste] Your hand isn't finished yet."), aus::toString);
        assertEquals(Tischspiel.Zustand.LAEUFT, sicht().zustand);

        // the window is open when the round ends: it closes for the winner's hand and comes back
        spiele("key key.tarsokey.fenster", "tick");
        assertNotNull(Spielwelt.WIRT.mc.field_1755);
        // Finishing on yellow 13 leaves red 12-13-1, black 1-2-3, blue 4-5-6 and yellow 7..11,
        // which the server accepts as a winning hand.
        aus = aktion(tisch, Aktionsart.BEENDEN, s(GELB, 13));
        aus.addAll(spiele("tick"));
        assertTrue(hat(aus, "screen: closed OkeyScreen"), aus::toString);
        assertTrue(hat(aus, "sound tarsokey:gewinn"), aus::toString);
        assertEquals(Tischspiel.Zustand.RUNDENENDE, sicht().zustand);
        assertEquals(meiner, sicht().letzterSieger);
        assertTrue(String.join("\n", spiele("hud")).contains("Spieler wins!"));

        // after the winning hand was shown, the window comes with the result
        warte("Ergebnisfenster", 200, () -> Spielwelt.WIRT.mc.field_1755 != null);
        String ergebnis = schirm();
        assertTrue(ergebnis.contains("Spieler wins (normal finish)"), ergebnis);
        spiele("click Back to the lobby", "tick 2");
        assertEquals(Tischspiel.Zustand.LOBBY, sicht().zustand);
    }

    /**
     * The turn time is set to 30 s, and the player then lets his turn run out.
     */
    @Test
    void aTurnRunsOutAfterTheTurnTime() {
        tisch = new class_2338(-2, 0, -5);
        setzeMitOnkeln(tisch, 3);
        // 60 s -> 120 s -> off -> 30 s
        spiele("click Turn time: 60 s", "tick", "click Turn time: 120 s", "tick", "click Turn time: aus", "tick");
        assertTrue(schirm().contains("Turn time: 30 s"));
        spiele("click Start", "tick");
        int meiner = sicht().eigenerPlatz;
        warte("Zug des Spielers", 3000, () -> sicht().binDran());
        // The talon count before the timeout shows whether a tile was drawn for the player.
        int talon = sicht().talonRest;

        // the player does nothing: after 30 s the turn is played for him and passes on
        List<String> aus = warte("Zugverfall", 30 * 20 + 40, () -> !sicht().binDran());
        assertTrue(hat(aus, "actionbar: Time's up: the turn was lost."), aus::toString);
        assertEquals(Tischspiel.Zustand.LAEUFT, sicht().zustand);
        assertNotEquals(meiner, sicht().amZug);
        assertEquals(Partie.HANDGROESSE, hand().length);
        assertTrue(sicht().ablageZahl[meiner] > 0, "a tile went onto the player's pile");
        // A drawn tile shrinks the talon, and the only other accepted outcome is that play now
        // stands in a draw phase.
        assertTrue(sicht().talonRest < talon || sicht().phase == Partie.Phase.ZIEHEN);
    }

    /**
     * Two tables lie 3 blocks apart; only the empty one is removed, and the one with a seated
     * player and a stake stays.
     */
    @Test
    void aufraeumenKeepsATableInUseAndADissolvingTableDropsItsStakes() {
        tisch = new class_2338(-8, 0, 20);
        class_2338 leer = new class_2338(-5, 0, 20);
        spiele("hold tarsokey:okey_tisch", "place " + ort(leer) + " north");
        setzeMitOnkeln(tisch, 0);
        OkeyTischWesen wesen = OkeyTischWesen.finde(Spielwelt.WIRT.welt, tisch);
        // Ten stake items in the player's compartment mark this table as in use.
        wesen.spiel().fach(sicht().eigenerPlatz).method_5447(0, new class_1799(Gegenstaende.OKEY_STEINSATZ.get(), 10));
        List<String> aus = spiele("/okey aufraeumen 3", "tick");
        // Radius 3 reaches both tables: leer is removed and tisch is kept.
        assertTrue(hat(aus, "[Chat] Removed 1 free Okey tables within 3 blocks."), aus::toString);
        assertTrue(hat(aus, "[Chat] Kept 1 tables"), aus::toString);
        assertTrue(Spielwelt.WIRT.welt.method_8320(leer).method_26215(), "the empty table is gone");
        assertSame(wesen, OkeyTischWesen.finde(Spielwelt.WIRT.welt, tisch));
        assertTrue(Spielwelt.WIRT.spieler.method_5765(), "the player sits on");

        // Empties the player's compartment before the second check.
        wesen.spiel().fach(sicht().eigenerPlatz).leere();

        // a lone core whose front cell is blocked dissolves, and its compartments' items drop
        class_2338 kern = new class_2338(-1, 0, 20);
        // The cell one step north of kern is filled first, so the table that faces north has a
        // blocked front cell once it is placed.
        Spielwelt.WIRT.welt.method_8652(kern.method_10069(0, 0, -1), class_2246.field_10360.method_9564(), 3);
        Spielwelt.WIRT.welt.method_8652(kern, Bloecke.OKEY_TISCH.get().method_9564()
                .method_11657(Tischbasis.FACING, class_2350.field_11043), 3);
        // Ten çay go into compartment 2 of the lone table; after 21 ticks they must drop together
        // with the table item.
        OkeyTischWesen.finde(Spielwelt.WIRT.welt, kern).spiel().fach(2).method_5447(0, new class_1799(Gegenstaende.CAY.get(), 10));
        aus = spiele("tick 21");
        assertTrue(hat(aus, "[Abwurf] 1 tarsokey:okey_tisch") && hat(aus, "[Abwurf] 10 tarsokey:cay"), aus::toString);
        // Sets the blocking cell to another block state, so later tests in the shared world don't
        // find the first one there.
        Spielwelt.WIRT.welt.method_8652(kern.method_10069(0, 0, -1), class_2246.field_10124.method_9564(), 3);
    }

    /**
     * Short form of Stein.von, used to write the rigged hand as colour and number pairs.
     */
    private static int s(int farbe, int zahl) {
        return Stein.von(farbe, zahl);
    }
}
