/*
 * Plays Tavla with dice fixed by wuerfleMit and checks the offered moves, the stones on points and
 * bar, and when the turn passes, then runs a staked Tavlaspiel set until a seat is left empty. A
 * Zug reads from, to, die, hit; ziehe gives the move made or null, and zunge counts red stones as
 * negative.
 */
package de.solrora.okey.spiel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import de.solrora.okey.spiel.Tavla.Zug;

import net.minecraft.class_1661;

import org.junit.jupiter.api.Test;

/**
 * Tavla: roll, legal moves, moving, hitting onto the bar, and a set that loses a player. White (0)
 * moves towards point 0.
 */
class TavlaTest {

    @Test
    void rollGivesTheLegalMovesAndTheTurnPassesWhenTheDiceAreUsed() {
        Tavla t = new Tavla();
        t.beginneMit(0);
        t.wuerfleMit(3, 1);
        assertEquals(List.of(3, 1), t.offeneWuerfel());
        // 12 -> 11 with the 1 is missing: red holds point 11 with five
        assertEquals(Set.of(new Zug(23, 20, 3, false), new Zug(12, 9, 3, false), new Zug(7, 4, 3, false),
                        new Zug(5, 2, 3, false), new Zug(23, 22, 1, false), new Zug(7, 6, 1, false),
                        new Zug(5, 4, 1, false)),
                Set.copyOf(t.moeglicheZuege()));

        assertNull(t.ziehe(1, 0, 3), "red is not on turn");
        // White moves down: 7 minus the 3 is 4, so the 3 is taken from the open dice and only the
        // 1 is left.
        assertEquals(new Zug(7, 4, 3, false), t.ziehe(0, 7, 4));
        assertEquals(List.of(1), t.offeneWuerfel());
        assertNull(t.ziehe(0, 12, 9), "the 3 is used up");
        assertEquals(0, t.amZug());

        // The last die hands the turn to seat 1 and goes back to rolling; point 4 holds both
        // arrivals, and point 7 has lost one of its three stones.
        t.ziehe(0, 5, 4);
        assertEquals(2, t.zunge(4));
        assertEquals(2, t.zunge(7));
        assertEquals(1, t.amZug());
        assertEquals(Tavla.Phase.WUERFELN, t.phase());
    }

    @Test
    void hitGoesToTheBarAndMustEnterFirst() {
        Tavla t = new Tavla();
        t.beginneMit(0);
        t.wuerfleMit(3, 1);
        t.ziehe(0, 7, 6); // leaves a single white stone on 6
        t.ziehe(0, 12, 9);

        t.wuerfleMit(6, 6); // a double: four dice for red
        assertEquals(List.of(6, 6, 6, 6), t.offeneWuerfel());
        // Red moves up, 0 plus 6 is 6, and lands on the lone white stone: that stone goes to seat
        // 0's bar, and the point now shows one red stone as -1.
        Zug schlag = t.ziehe(1, 0, 6);
        assertTrue(schlag.schlaegt());
        assertEquals(1, t.balken(0));
        assertEquals(-1, t.zunge(6));
        // The other three sixes take red from 11 to 17 three times; using the fourth die passes
        // the turn.
        for (int i = 0; i < 3; i++) t.ziehe(1, 11, 17);
        assertEquals(0, t.amZug());

        // White enters on 24 minus the die: 22 with the 2, 23 with the 1.
        t.wuerfleMit(2, 1);
        assertEquals(Set.of(new Zug(Tavla.BALKEN, 22, 2, false), new Zug(Tavla.BALKEN, 23, 1, false)),
                Set.copyOf(t.moeglicheZuege()), "with a stone on the bar only entering is allowed");
        t.ziehe(0, Tavla.BALKEN, 22);
        assertEquals(0, t.balken(0));
    }

    @Test
    void aSeatLeftEmptyAfterTheGameEndsTheSetAndRefundsTheStake() {
        UUID a = new UUID(0, 1);
        UUID b = new UUID(0, 2);
        Tavlaspiel spiel = new Tavlaspiel();
        spiel.platzNehmen(a, "A", 0);
        spiel.platzNehmen(b, "B", 1);
        class_1661 invA = Testchip.inventar(10);
        class_1661 invB = Testchip.inventar(10);
        Tavlaeinstellungen e = new Tavlaeinstellungen();
        e.setzeSatzSiege(3);
        e.setzeEinsatz(invA.method_5438(0), 5);
        spiel.setzeEinstellungen(a, e);
        spiel.setzeBereit(b, true);
        // starten gives null when it succeeds; A set up a first-to-three set with a stake of 5
        // chips.
        assertNull(spiel.starten(a, 0));
        spiel.einzahlen(a, invA, 1);
        spiel.einzahlen(b, invB, 2);
        assertEquals(Tavlaspiel.Zustand.LAEUFT, spiel.zustand());

        spiel.aufstehen(a); // the game goes to B, the set goes on
        assertEquals(Tavlaspiel.Zustand.PARTIEENDE, spiel.zustand());
        assertEquals(5, spiel.abholmenge(a));
        spiel.weiter(10);
        spiel.weiter(10 + Tavlaspiel.PARTIEPAUSE_TICKS);
        assertEquals(Tavlaspiel.Zustand.LOBBY, spiel.zustand(), "no game against an empty seat");
        assertEquals(5, spiel.abholmenge(b));
        // Both stakes came back, 5 to each, so nothing is left in the pot.
        assertEquals(0, spiel.topfMenge());
    }
}
