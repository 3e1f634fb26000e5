/*
 * Scores a hand by how many of its stones fit into groups at most, without requiring a full split
 * and without rejecting invalid stones, which are skipped. gruppiert runs a memoised search over a
 * colour-by-number count table that allows stones to stay alone. gepaart counts possible pairs
 * directly. beste takes the larger of the two, and ohne and mit score the hand one stone smaller
 * or larger.
 */
package de.solrora.okey.spiel;

import java.util.HashMap;
import java.util.Map;

/**
 * Wie viele Steine einer Hand sich hoechstens in Gruppen oder Paaren unterbringen lassen - nicht
 * die Zerlegung selbst, sondern nur deren Hoechstwert.
 */
public final class Handwert {
    private static final int ALS_VIERZEHN = 14;

    private Handwert() {}

    public static int gruppiert(int[] hand, int okey) {
        // Invalid entries such as empty places are skipped, as are stones whose effective value is
        // invalid or a false okey, so partial hands can be scored.
        if (hand == null || hand.length == 0) return 0;
        int joker = 0;
        int[][] anzahl = new int[4][15];
        for (int stein : hand) {
            if (!Stein.gueltig(stein)) continue;
            if (Stein.istJoker(stein, okey)) joker++;
            else {
                int wert = Stein.wirkwert(stein, okey);
                if (Stein.gueltig(wert) && !Stein.falscherOkey(wert)) {
                    anzahl[Stein.farbe(wert)][Stein.zahl(wert)]++;
                }
            }
        }
        return suche(anzahl, joker, new HashMap<>());
    }

    public static int gepaart(int[] hand, int okey) {
        int joker = 0;
        int[] anzahl = new int[53];
        for (int stein : hand) {
            if (!Stein.gueltig(stein)) continue;
            if (Stein.istJoker(stein, okey)) joker++;
            else {
                int wert = Stein.wirkwert(stein, okey);
                if (Stein.gueltig(wert) && !Stein.falscherOkey(wert)) anzahl[wert]++;
            }
        }
        int paare = 0;
        int einzeln = 0;
        for (int wert : anzahl) {
            paare += wert / 2;
            einzeln += wert % 2;
        }
        int mitJoker = Math.min(joker, einzeln);
        paare += mitJoker;
        paare += (joker - mitJoker) / 2;
        // Example: 4 pairs, 3 single values and 2 jokers give 4 + 2 = 6 pairs with no jokers left,
        // which scores 12; the result is capped at 7 pairs, or 14.
        return Math.min(paare, 7) * 2;
    }

    public static int beste(int[] hand, int okey) {
        return Math.max(gruppiert(hand, okey), gepaart(hand, okey));
    }

    /** Wert der Hand ohne den Stein an der angegebenen Stelle. */
    public static int ohne(int[] hand, int stelle, int okey) {
        // stelle must be an index inside hand, otherwise the copy loop runs past the end of rest.
        int[] rest = new int[hand.length - 1];
        int k = 0;
        for (int i = 0; i < hand.length; i++) {
            if (i != stelle) rest[k++] = hand[i];
        }
        return beste(rest, okey);
    }

    /** Wert der Hand mit einem zusaetzlichen Stein. */
    public static int mit(int[] hand, int stein, int okey) {
        int[] mehr = new int[hand.length + 1];
        System.arraycopy(hand, 0, mehr, 0, hand.length);
        mehr[hand.length] = stein;
        return beste(mehr, okey);
    }

    /** Schluessel fuer die Merktabelle der Suche. */
    private record Zustand(long a, long b) {}

    /**
     * Returns the number of group places filled, joker places included; leftover jokers add
     * nothing, because the search stops once no real stone remains.
     */
    private static int suche(int[][] anzahl, int joker, Map<Zustand, Integer> bekannt) {
        int f0 = -1;
        int z0 = -1;
        for (int f = 0; f < 4; f++) {
            for (int z = 1; z <= 13; z++) {
                if (anzahl[f][z] > 0) {
                    f0 = f;
                    z0 = z;
                    break;
                }
            }
            if (f0 >= 0) break;
        }
        if (f0 < 0) return 0;

        Zustand schluessel = schluessel(anzahl, joker);
        Integer gemerkt = bekannt.get(schluessel);
        if (gemerkt != null) return gemerkt;

        // Dieser Stein bleibt allein Uebrig.
        anzahl[f0][z0]--;
        int bestes = suche(anzahl, joker, bekannt);
        anzahl[f0][z0]++;

        bestes = Math.max(bestes, besterPer(anzahl, joker, f0, z0, bekannt));
        bestes = Math.max(bestes, besteSeri(anzahl, joker, f0, z0, bekannt));

        // Unlike Handpruefer, every result is stored, successes included, because the search needs
        // the best value and not only whether one exists.
        bekannt.put(schluessel, bestes);
        return bestes;
    }

    private static int besterPer(int[][] anzahl, int joker, int f0, int z0,
                                 Map<Zustand, Integer> bekannt) {
        int bestes = 0;
        // Same colour-mask scheme as Handpruefer.versuchePer, but with no rest limit, since stones
        // may stay ungrouped.
        for (int maske = 0; maske < 16; maske++) {
            if ((maske & (1 << f0)) == 0) continue;
            int groesse = Integer.bitCount(maske);
            if (groesse < 3) continue;
            int fehlend = 0;
            for (int f = 0; f < 4; f++) {
                if ((maske & (1 << f)) != 0 && anzahl[f][z0] == 0) fehlend++;
            }
            if (fehlend > joker) continue;

            // genommen records which colours were really taken, so only those are restored; joker
            // places were not taken.
            boolean[] genommen = new boolean[4];
            for (int f = 0; f < 4; f++) {
                if ((maske & (1 << f)) != 0 && anzahl[f][z0] > 0) {
                    anzahl[f][z0]--;
                    genommen[f] = true;
                }
            }
            bestes = Math.max(bestes, groesse + suche(anzahl, joker - fehlend, bekannt));
            for (int f = 0; f < 4; f++) {
                if (genommen[f]) anzahl[f][z0]++;
            }
        }
        return bestes;
    }

    private static int besteSeri(int[][] anzahl, int joker, int f0, int z0,
                                 Map<Zustand, Integer> bekannt) {
        int bestes = 0;
        for (int a = 1; a <= 13; a++) {
            for (int b = a + 2; b <= ALS_VIERZEHN; b++) {
                // keine Serie von 1 bis zur Vierzehn, vgl. Handpruefer.versucheSeri
                if (b == ALS_VIERZEHN && a < 2) continue;
                boolean drin = (z0 >= a && z0 <= Math.min(b, 13))
                        || (b == ALS_VIERZEHN && z0 == 1);
                if (!drin) continue;
                int laenge = b - a + 1;
                int fehlend = 0;
                for (int z = a; z <= b; z++) {
                    if (anzahl[f0][echt(z)] == 0) fehlend++;
                }
                if (fehlend > joker) continue;

                boolean[] genommen = new boolean[laenge];
                for (int z = a, i = 0; z <= b; z++, i++) {
                    if (anzahl[f0][echt(z)] > 0) {
                        anzahl[f0][echt(z)]--;
                        genommen[i] = true;
                    }
                }
                // laenge counts joker places too, so a run 5-6-7 with the 6 filled by a joker
                // scores 3.
                bestes = Math.max(bestes, laenge + suche(anzahl, joker - fehlend, bekannt));
                for (int z = a, i = 0; z <= b; z++, i++) {
                    if (genommen[i]) anzahl[f0][echt(z)]++;
                }
            }
        }
        return bestes;
    }

    private static int echt(int z) {
        return z == ALS_VIERZEHN ? 1 : z;
    }

    // wie in Handpruefer: 2 Bit je Farbe und Zahl, Jokerzahl ab Bit 42 in b
    private static Zustand schluessel(int[][] anzahl, int joker) {
        long a = 0;
        long b = 0;
        for (int f = 0; f < 4; f++) {
            for (int z = 1; z <= 13; z++) {
                int index = f * 13 + (z - 1);
                long wert = Math.min(anzahl[f][z], 3);
                if (index < 32) a |= wert << (2 * index);
                else b |= wert << (2 * (index - 32));
            }
        }
        b |= (long) Math.min(joker, 3) << 42;
        return new Zustand(a, b);
    }
}
