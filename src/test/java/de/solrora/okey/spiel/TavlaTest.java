package de.solrora.okey.spiel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import de.solrora.okey.spiel.Tavla.Zug;

import org.junit.jupiter.api.Test;

/** Tavla: roll, legal moves, moving, hitting onto the bar. White (0) moves towards point 0. */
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
        assertEquals(new Zug(7, 4, 3, false), t.ziehe(0, 7, 4));
        assertEquals(List.of(1), t.offeneWuerfel());
        assertNull(t.ziehe(0, 12, 9), "the 3 is used up");
        assertEquals(0, t.amZug());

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
        Zug schlag = t.ziehe(1, 0, 6);
        assertTrue(schlag.schlaegt());
        assertEquals(1, t.balken(0));
        assertEquals(-1, t.zunge(6));
        for (int i = 0; i < 3; i++) t.ziehe(1, 11, 17);
        assertEquals(0, t.amZug());

        t.wuerfleMit(2, 1);
        assertEquals(Set.of(new Zug(Tavla.BALKEN, 22, 2, false), new Zug(Tavla.BALKEN, 23, 1, false)),
                Set.copyOf(t.moeglicheZuege()), "with a stone on the bar only entering is allowed");
        t.ziehe(0, Tavla.BALKEN, 22);
        assertEquals(0, t.balken(0));
    }
}
