package de.solrora.okey.spiel;

import java.util.Arrays;
import java.util.Random;

/**
 * Die Amcas — die computergesteuerten Onkel, gegen die man am Tisch antritt.
 * Sie entscheiden, ob sie von der Ablage nehmen, welchen Stein sie werfen
 * und mit welchem Stein sie die Partie beenden.
 */
public final class Amca {

    public enum Staerke {
        /** Wirft zufällig einen der drei schwächsten Steine. */
        LEICHT,
        /** Bewertet die sechs schwächsten Steine. */
        NORMAL,
        /** Bewertet alle Steine der Hand. */
        STARK
    }

    /** Namen der Onkel, nach Aussehen gewählt. */
    public static final String[] NAMEN = {"Mehmet Amca", "Kemal Amca", "Sabri Amca", "Orhan Amca"};

    private Amca() {
    }

    /** Der Name des Onkels zum Aussehen — deterministisch. */
    public static String name(int aussehen) {
        // floorMod keeps the index in 0..3 even for negative values. For example, -1 gives 3,
        // which is "Orhan Amca".
        return NAMEN[Math.floorMod(aussehen, NAMEN.length)];
    }

    /** Denkzeit, bis der Onkel zieht. Stärkere Onkel denken länger. */
    public static int denkzeit(Staerke staerke, Random zufall) {
        int grund = switch (staerke) {
            case LEICHT -> 16;
            case NORMAL -> 22;
            case STARK -> 28;
        };
        // nextInt(18) adds 0..17. The ranges are LEICHT 16..33, NORMAL 22..39 and STARK 28..45.
        return grund + zufall.nextInt(18);
    }

    /**
     * Greift der Onkel zur Ablage des Nachbarn?
     * Joker nimmt er immer; sonst entscheidet der Anschluss bzw. der Handwert.
     */
    public static boolean nimmtVomNachbarn(Partie partie, int platz, Staerke staerke, Random zufall) {
        if (!partie.darfVonAblage(platz)) {
            return false;
        }
        // Only the top tile of the previous seat's discard pile is on offer. If it is not a valid
        // tile, nothing is taken.
        int offen = partie.obersteAblage(partie.vorigerPlatz(platz));
        if (!Stein.gueltig(offen)) {
            return false;
        }
        int okey = partie.okey();
        int[] hand = partie.hand(platz);
        // This check comes before the strength check, so even LEICHT always takes a joker.
        if (Stein.istJoker(offen, okey)) {
            return true;
        }
        // The neighbour's tile is not in the hand yet; anschluss gets a hand that holds it, so
        // that it skips the tile itself and not an equal tile of the hand.
        int[] mitOffen = Arrays.copyOf(hand, hand.length + 1);
        mitOffen[hand.length] = offen;
        if (staerke == Staerke.LEICHT) {
            // A weak uncle needs a connection of at least 4, for example one same-colour
            // neighbour. Even then he takes the tile only 3 times in 4.
            return anschluss(mitOffen, offen, okey) >= 4 && zufall.nextInt(4) > 0;
        }
        // Hebt der Stein den besten Handwert?
        int vorher = Handwert.beste(hand, okey);
        int nachher = Handwert.mit(hand, offen, okey);
        // Only a strict gain counts; an equal hand value falls through to the STARK rule below.
        if (nachher > vorher) {
            return true;
        }
        // Der starke Onkel nimmt bei knappem Talon auch gut anschließende Steine.
        return staerke == Staerke.STARK && partie.talonRest() < 12 && anschluss(mitOffen, offen, okey) >= 5;
    }

    /**
     * Welchen Stein wirft der Onkel ab?
     * Kandidaten sind die Steine mit dem schwächsten Anschluss; Joker werden nicht geworfen,
     * solange ein anderer Kandidat da ist. Gibt -1 zurück, wenn die Hand leer ist.
     */
    public static int waehleWurf(Partie partie, int platz, Staerke staerke, Random zufall) {
        int[] hand = partie.hand(platz);
        if (hand.length == 0) {
            return -1;
        }
        int okey = partie.okey();
        // reihenfolge holds indices into hand, weakest connection first. Jokers score 99 and so
        // sort last.
        int[] reihenfolge = nachAnschluss(hand, okey);
        // genau is how many of the weakest candidates get evaluated, at most 6 for NORMAL.
        int genau = switch (staerke) {
            case LEICHT -> 1;
            case NORMAL -> Math.min(6, reihenfolge.length);
            case STARK -> reihenfolge.length;
        };
        if (staerke == Staerke.LEICHT) {
            // Zufällig einer der drei Schlechtesten.
            int stelle = reihenfolge[zufall.nextInt(Math.min(3, reihenfolge.length))];
            return hand[stelle];
        }
        // Bewertet die Kandidaten nach dem Handwert ohne den Stein, abzüglich seines Anschlusses.
        int besterStein = hand[reihenfolge[0]];
        int besterWert = Integer.MIN_VALUE;
        for (int k = 0; k < genau; k++) {
            int stelle = reihenfolge[k];
            if (Stein.istJoker(hand[stelle], okey)) {
                continue;
            }
            // The hand value is weighted by 8 so it dominates, and connection only separates close
            // cases. For example, value 10 and connection 6 give 74. The strict > keeps the
            // earlier, weaker candidate on ties.
            int wert = Handwert.ohne(hand, stelle, okey) * 8 - anschluss(hand, hand[stelle], okey);
            if (wert > besterWert) {
                besterWert = wert;
                besterStein = hand[stelle];
            }
        }
        return besterStein;
    }

    /**
     * Mit welchem Stein beendet der Onkel die Partie?
     * Gesucht wird ein Stein, nach dessen Abwurf die übrigen 14 eine gültige Hand bilden.
     * Ein Joker wird bevorzugt, sonst der erste passende; -1, wenn keiner passt
     * oder die Hand nicht 15 Steine hat.
     */
    public static int beendeStein(Partie partie, int platz) {
        int[] hand = partie.hand(platz);
        // Finishing means discarding one tile and keeping exactly 14, so any other hand size gives
        // -1.
        if (hand.length != Partie.HAND_MAX) {
            return -1;
        }
        int okey = partie.okey();
        int ersatz = -1;
        for (int stelle = 0; stelle < hand.length; stelle++) {
            // This is a copy of the hand without position stelle; hand itself is not changed.
            int[] rest = new int[Partie.HANDGROESSE];
            for (int i = 0, k = 0; i < hand.length; i++) {
                if (i != stelle) {
                    rest[k++] = hand[i];
                }
            }
            if (Handpruefer.pruefe(rest, okey).gueltig()) {
                // A finishing joker returns at once; otherwise the first fitting tile is
                // remembered.
                if (Stein.istJoker(hand[stelle], okey)) {
                    return hand[stelle];
                }
                if (ersatz == -1) {
                    ersatz = hand[stelle];
                }
            }
        }
        return ersatz;
    }

    /** Die Stellen der Hand, schlechteste zuerst. */
    private static int[] nachAnschluss(int[] hand, int okey) {
        // The indices are boxed so a comparator can be used. Arrays.sort on objects is stable, so
        // tiles with equal scores keep their hand order.
        Integer[] stellen = new Integer[hand.length];
        for (int i = 0; i < hand.length; i++) {
            stellen[i] = i;
        }
        Arrays.sort(stellen, (stelleA, stelleB) -> {
            int wa = anschluss(hand, hand[stelleA], okey);
            int wb = anschluss(hand, hand[stelleB], okey);
            return Integer.compare(wa, wb);
        });
        int[] erg = new int[hand.length];
        for (int i = 0; i < hand.length; i++) {
            erg[i] = stellen[i];
        }
        return erg;
    }

    /**
     * Anschlusswert: wieviel ein Stein an der Hand noch verspricht.
     * Gleiche Zahl zählt 3 (gleiche Farbe) bzw. 2, gleiche Farbe mit Abstand 1 zählt 4,
     * mit Abstand 2 zählt 2; jeder Joker in der Hand zählt 2. Joker selbst erhalten 99.
     */
    public static int anschluss(int[] hand, int stein, int okey) {
        if (Stein.istJoker(stein, okey)) {
            // 99 lies above any normal score and sorts jokers last in nachAnschluss.
            return 99; // Joker bleiben stets in der Hand
        }
        int wert = Stein.wirkwert(stein, okey);
        if (!Stein.gueltig(wert) || Stein.falscherOkey(wert)) {
            return 0;
        }
        int farbe = Stein.farbe(wert);
        int zahl = Stein.zahl(wert);
        int punkte = 0;
        boolean selbstGesehen = false;
        for (int anderer : hand) {
            if (!Stein.gueltig(anderer)) {
                continue;
            }
            // Only the first equal tile is skipped as the tile itself. A duplicate of the same
            // tile then scores 3 as same number, same colour.
            if (anderer == stein && !selbstGesehen) {
                selbstGesehen = true; // den eigenen Stein nicht zählen
                continue;
            }
            if (Stein.istJoker(anderer, okey)) {
                punkte += 2; // trägt jede Verbindung
                continue;
            }
            int anderWert = Stein.wirkwert(anderer, okey);
            if (!Stein.gueltig(anderWert) || Stein.falscherOkey(anderWert)) {
                continue;
            }
            if (Stein.zahl(anderWert) == zahl) {
                punkte += Stein.farbe(anderWert) == farbe ? 3 : 2;
            } else if (Stein.farbe(anderWert) == farbe) {
                int abstand = Math.abs(Stein.zahl(anderWert) - zahl);
                if (abstand > 6 && Math.min(zahl, Stein.zahl(anderWert)) == 1) {
                    // Distance wraps past 13 with the 1 as 14, as in 12-13-1. For example, 1 and
                    // 13 give raw distance 12, which becomes 1, and 1 and 12 give 11, which
                    // becomes 2 (one gap), while 2 and 13 stay at 11 and score nothing.
                    abstand = 13 - abstand; // Abstand über die 13 hinweg
                }
                if (abstand == 1) {
                    punkte += 4; // direkt daneben
                } else if (abstand == 2) {
                    punkte += 2; // eine Lücke
                }
            }
        }
        return punkte;
    }
}
