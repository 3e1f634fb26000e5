/*
 * Decides whether a hand can be split entirely into groups and returns the groups found. pruefe
 * first tries seven pairs in suchePaare. If that fails, it builds a colour-by-number count table
 * and runs a backtracking search: loese, versuchePer and versucheSeri take and return counts in
 * the shared array, with a set of keys for states that already failed. anordnung then takes a
 * valid result and maps the real hand stones onto two rows of places, group by group.
 */
package de.solrora.okey.spiel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Prueft, ob sich eine Hand aus 14 Steinen vollstaendig aufteilen laesst: entweder in sieben Paare
 * oder in Pers und Serien, wobei Joker fehlende Steine vertreten.
 */
public final class Handpruefer {
    /**
     * Number 14 stands for a 1 placed after 13, so a run can end 12-13-1; echteZahl maps it back
     * to column 1.
     */
    private static final int ALS_VIERZEHN = 14;

    public enum Art {PER, SERI, PAAR}

    /**
     * Stellen mit {@code joker[i] == true} werden von einem Joker besetzt; {@code steine[i]} ist der
     * Wert, den er dort vertritt.
     */
    public record Gruppe(Art art, int[] steine, boolean[] joker) {}

    public record Ergebnis(boolean gueltig, boolean paare, List<Gruppe> gruppen) {
        /**
         * The common failure result: not valid, not pairs, no groups.
         */
        public static Ergebnis nein() {return new Ergebnis(false, false, List.of());}
    }

    /** Schluessel eines bereits gescheiterten Zustands, als zwei long-Werte. */
    private record Zustand(long a, long b) {}

    private Handpruefer() {}

    public static Ergebnis pruefe(int[] hand, int okey) {
        // A hand of the wrong length or with any invalid stone is rejected before any search.
        if (hand == null || hand.length != Partie.HANDGROESSE) return Ergebnis.nein();
        for (int stein : hand) if (!Stein.gueltig(stein)) return Ergebnis.nein();

        // When pairs succeed, the result is marked as pairs and the group search is skipped.
        List<Gruppe> paare = suchePaare(hand, okey);
        if (paare != null) return new Ergebnis(true, true, paare);

        int joker = 0;
        int[][] anzahl = new int[4][15];
        for (int stein : hand) {
            // Jokers are only counted here. Every other stone is counted under its effective
            // value, and an effective value that is invalid or a false okey rejects the hand.
            if (Stein.istJoker(stein, okey)) joker++;
            else {
                int wert = Stein.wirkwert(stein, okey);
                if (!Stein.gueltig(wert) || Stein.falscherOkey(wert)) return Ergebnis.nein();
                anzahl[Stein.farbe(wert)][Stein.zahl(wert)]++;
            }
        }

        List<Gruppe> gefunden = new ArrayList<>(5);
        // rest starts at the hand size and always equals remaining real stones plus remaining
        // jokers, so reaching 0 means every stone, jokers included, sits in a group.
        boolean ok = loese(anzahl, joker, Partie.HANDGROESSE, gefunden, new HashSet<>());
        return ok ? new Ergebnis(true, false, List.copyOf(gefunden)) : Ergebnis.nein();
    }

    private static List<Gruppe> suchePaare(int[] hand, int okey) {
        int joker = 0;
        int[] anzahl = new int[53];
        for (int stein : hand) {
            if (Stein.istJoker(stein, okey)) joker++;
            else {
                int wert = Stein.wirkwert(stein, okey);
                if (!Stein.gueltig(wert) || Stein.falscherOkey(wert)) return null;
                anzahl[wert]++;
            }
        }

        // jeder einzelne Stein braucht einen Joker, uebrige Joker muessen sich paaren lassen
        int einzeln = 0;
        for (int wert = 0; wert < anzahl.length; wert++) einzeln += anzahl[wert] % 2;
        // Example: 3 values with an odd count and 5 jokers leave 2 spare jokers for one joker
        // pair, so the hand passes; with 4 jokers, 1 joker would be left unpaired and it fails.
        if (einzeln > joker || (joker - einzeln & 1) != 0) return null;

        List<Gruppe> gruppen = new ArrayList<>(7);
        int freieJoker = joker;
        for (int wert = 0; wert < anzahl.length; wert++) {
            int voll = anzahl[wert] / 2;
            for (int i = 0; i < voll; i++) {
                gruppen.add(new Gruppe(Art.PAAR, new int[]{wert, wert}, new boolean[]{false, false}));
            }
            if (anzahl[wert] % 2 == 1) {
                // The joker takes the second place and stands for the same value as the single
                // stone.
                gruppen.add(new Gruppe(Art.PAAR, new int[]{wert, wert}, new boolean[]{false, true}));
                freieJoker--;
            }
        }
        while (freieJoker >= 2) {
            // A pair of two jokers records the okey as the value it stands for.
            gruppen.add(new Gruppe(Art.PAAR, new int[]{okey, okey}, new boolean[]{true, true}));
            freieJoker -= 2;
        }
        return gruppen.size() == 7 ? gruppen : null;
    }

    private static boolean loese(int[][] anzahl, int joker, int rest,
                                 List<Gruppe> gefunden, Set<Zustand> gescheitert) {
        if (rest == 0) return true;

        // The first stone in colour-then-number order must end up in some group, so only groups
        // that contain it are tried; this keeps the search from building the same split twice in
        // different orders.
        int f0 = -1;
        int z0 = -1;
        for (int f = 0; f < 4; f++) {
            for (int z = 1; z <= 13; z++) {
                if (anzahl[f][z] > 0) { f0 = f; z0 = z; break; }
            }
            if (f0 >= 0) break;
        }
        // Only jokers remain while rest is still positive; jokers never form a group on their own,
        // so this branch fails.
        if (f0 < 0) return false;

        // Only failures are stored, because a success returns straight up the call chain.
        Zustand schluessel = schluessel(anzahl, joker);
        if (gescheitert.contains(schluessel)) return false;

        // Both tries change anzahl in place and restore it before returning false, so the caller
        // sees its table unchanged.
        if (versuchePer(anzahl, joker, rest, f0, z0, gefunden, gescheitert)
                || versucheSeri(anzahl, joker, rest, f0, z0, gefunden, gescheitert)) return true;

        gescheitert.add(schluessel);
        return false;
    }

    private static boolean versuchePer(int[][] anzahl, int joker, int rest, int f0, int z0,
                                       List<Gruppe> gefunden, Set<Zustand> gescheitert) {
        // Bit f of the mask puts colour f at number z0 into the group. The mask must contain f0
        // and 3 or 4 colours; for f0 = 0 that leaves 0b0111, 0b1011, 0b1101 and 0b1111.
        for (int maske = 0; maske < 16; maske++) {
            if ((maske & (1 << f0)) == 0) continue;
            int groesse = Integer.bitCount(maske);
            if (groesse < 3 || groesse > rest) continue;
            int fehlend = 0;
            for (int f = 0; f < 4; f++) {
                if ((maske & (1 << f)) != 0 && anzahl[f][z0] == 0) fehlend++;
            }
            // Each chosen colour that is missing from the hand needs one joker.
            if (fehlend > joker) continue;

            int[] steine = new int[groesse];
            boolean[] jokerplatz = new boolean[groesse];
            int i = 0;
            for (int f = 0; f < 4; f++) {
                if ((maske & (1 << f)) == 0) continue;
                steine[i] = Stein.von(f, z0);
                if (anzahl[f][z0] > 0) anzahl[f][z0]--;
                else jokerplatz[i] = true;
                i++;
            }
            gefunden.add(new Gruppe(Art.PER, steine, jokerplatz));
            if (loese(anzahl, joker - fehlend, rest - groesse, gefunden, gescheitert)) return true;
            gefunden.remove(gefunden.size() - 1);
            // Only real stones go back into the table; joker places were never taken from it.
            for (int k = 0; k < groesse; k++) {
                if (!jokerplatz[k]) anzahl[Stein.farbe(steine[k])][z0]++;
            }
        }
        return false;
    }

    private static boolean versucheSeri(int[][] anzahl, int joker, int rest, int f0, int z0,
                                        List<Gruppe> gefunden, Set<Zustand> gescheitert) {
        // Tries every run a..b of length at least 3 in colour f0, with b up to 14 for the wrapped
        // 1.
        for (int a = 1; a <= 13; a++) {
            for (int b = a + 2; b <= ALS_VIERZEHN; b++) {
                // keine Serie von 1 bis zur Vierzehn, die wieder als 1 zaehlt
                if (b == ALS_VIERZEHN && a < 2) continue;
                // The run must contain the starting stone. Example: z0 = 1 is found in runs
                // starting at 1 and also in runs such as 12-13-14, where 14 is the wrapped 1.
                boolean enthaeltStart = (z0 >= a && z0 <= Math.min(b, 13))
                        || (b == ALS_VIERZEHN && z0 == 1);
                if (!enthaeltStart) continue;

                int laenge = b - a + 1;
                if (laenge > rest) continue;

                int fehlend = 0;
                for (int z = a; z <= b; z++) {
                    // Place 14 looks up the count of number 1 through echteZahl.
                    if (anzahl[f0][echteZahl(z)] == 0) fehlend++;
                }
                if (fehlend > joker) continue;

                int[] steine = new int[laenge];
                boolean[] jokerplatz = new boolean[laenge];
                int i = 0;
                for (int z = a; z <= b; z++, i++) {
                    int echt = echteZahl(z);
                    steine[i] = Stein.von(f0, echt);
                    if (anzahl[f0][echt] > 0) anzahl[f0][echt]--;
                    else jokerplatz[i] = true;
                }
                gefunden.add(new Gruppe(Art.SERI, steine, jokerplatz));
                if (loese(anzahl, joker - fehlend, rest - laenge, gefunden, gescheitert)) return true;
                gefunden.remove(gefunden.size() - 1);
                for (int k = 0; k < laenge; k++) {
                    if (!jokerplatz[k]) anzahl[f0][Stein.zahl(steine[k])]++;
                }
            }
        }
        return false;
    }

    /**
     * Legt die Steine der Hand gruppenweise auf zwei Reihen zu je 11 Plaetzen, Serien vor Pers vor
     * Paaren. Eine Gruppe wird nur umgebrochen, wenn sie allein laenger als eine Reihe ist.
     *
     * @param hand die Steine der Hand, -1 an freien Stellen erlaubt
     * @return der Stein je Platz, -1 fuer leere Plaetze; null, wenn die Anordnung nicht aufgeht
     */
    public static int[] anordnung(int[] hand, Ergebnis ergebnis, int okey) {
        if (hand == null || ergebnis == null || !ergebnis.gueltig()
                || ergebnis.gruppen().isEmpty()) return null;

        List<Integer> uebrig = new ArrayList<>();
        // Empty places are dropped; each remaining stone must be used exactly once by nimm.
        for (int stein : hand) if (stein != Stein.KEIN) uebrig.add(stein);

        List<Gruppe> gruppen = new ArrayList<>(ergebnis.gruppen());
        // Series come first, then pers, then pairs; inside one kind the group with the lower first
        // value comes first.
        gruppen.sort((a, b) -> {
            int art = rang(a.art()) - rang(b.art());
            return art != 0 ? art : a.steine()[0] - b.steine()[0];
        });

        int reihe = Tischlayout.REIHE_PLAETZE;
        int[] platz = new int[2 * reihe];
        Arrays.fill(platz, -1);
        int zeile = 0;
        int spalte = 0;
        for (Gruppe g : gruppen) {
            int n = g.steine().length;
            if (spalte > 0 && spalte + n > reihe) {
                zeile++;
                spalte = 0;
            }
            for (int i = 0; i < n; i++) {
                if (spalte >= reihe) {
                    zeile++;
                    spalte = 0;
                }
                // A third row would be needed, so the layout fails.
                if (zeile >= 2) return null;

                // A joker place takes the first joker left in hand order; any other place takes
                // the first non-joker whose effective value matches.
                int stein = nimm(uebrig, g.steine()[i], g.joker()[i], okey);
                if (stein == -1) return null;

                platz[zeile * reihe + spalte++] = stein;
            }
            // Because of this gap, a group of 3 placed at column 0 lets the next group start at
            // column 4.
            spalte++; // Luecke zwischen den Gruppen
        }
        // Stones left unplaced mean the groups do not match the hand, so no layout is returned.
        return uebrig.isEmpty() ? platz : null;
    }

    private static int rang(Art art) {
        return switch (art) {case SERI -> 0; case PER -> 1; case PAAR -> 2;};
    }

    private static int nimm(List<Integer> uebrig, int wert, boolean joker, int okey) {
        for (int i = 0; i < uebrig.size(); i++) {
            int stein = uebrig.get(i);
            boolean passt = joker
                    ? Stein.istJoker(stein, okey)
                    : !Stein.istJoker(stein, okey) && Stein.wirkwert(stein, okey) == wert;
            if (passt) {
                uebrig.remove(i);
                return stein;
            }
        }
        return -1;
    }

    private static int echteZahl(int z) {
        return z == ALS_VIERZEHN ? 1 : z;
    }

    // 2 Bit je Farbe und Zahl (Anzahl auf 3 begrenzt); die ersten 32 in "a",
    // der Rest in "b", dazu die Jokerzahl ab Bit 42
    private static Zustand schluessel(int[][] anzahl, int joker) {
        long a = 0;
        long b = 0;
        for (int f = 0; f < 4; f++) {
            for (int z = 1; z <= 13; z++) {
                // index runs from 0 to 51 at 2 bits each. Indexes 0-31 fill all 64 bits of a, and
                // 32-51 use bits 0-39 of b; for example colour 2, number 7 gives index 32, which
                // is bit 0 of b.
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
