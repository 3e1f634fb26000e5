/*
 * Finds the highest-scoring set of non-overlapping combinations a hand can lay out for 101 by
 * depth-first backtracking over a sorted copy of the hand. `gehe` takes the first free non-joker
 * tile and tries every Per and Seri candidate built from it by `sammlePer` and `sammleSeri`; each
 * candidate must pass `Yuzbirper.aus` before its points are added. It also tries leaving that tile
 * unused. The recursion shares the `belegt` marks, the `laufend` stack and the best result, and it
 * stops early through the `restwert` bound and a step limit. `paare` is a separate static helper
 * that pairs equal tiles and fills leftovers with jokers.
 */
package de.solrora.okey.spiel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Findet die beste Auslage einer Hand für 101 ("El aç").
 *
 * <p>Die Suche bewertet genau die `Yuzbirper`-Formen, die das Spiel anbietet:
 * Per aus gleichen Zahlen verschiedener Farben und Seri aus einer Farbe.
 */
public final class Yuzbirsuche {

    /** Längste Seri, die gesucht wird. */
    private static final int SERI_MAX = 6;
    /** Obergrenze der Suchschritte gegen pathologische Hände. */
    private static final int SCHRITTE_MAX = 300_000;

    /** Beste gefundene 101-Auslage. */
    public record Auslage(List<int[]> kombinationen, int wert) {
        /**
         * Compares the summed combination points with the game's opening minimum.
         */
        public boolean reicht() { return wert >= Yuzbir.OEFFNEN_MIN; }
    }

    private final int okey;
    /**
     * Every index in candidates, `belegt` and `freieJoker` refers to this sorted array, not to the
     * caller's hand.
     */
    private final int[] steine;
    /**
     * Marks tiles used on the current search path; each branch sets its marks before recursing and
     * clears them afterwards.
     */
    private final boolean[] belegt;
    /**
     * Holds tile values, not indices, because `gehe` pushes value arrays; it is replaced by a deep
     * copy so later pops and pushes on `laufend` cannot change it.
     */
    private List<int[]> besteWahl = new ArrayList<>();
    private int besterWert;
    private final List<int[]> laufend = new ArrayList<>();
    /**
     * Counts calls to `gehe`; past `SCHRITTE_MAX` the search returns and keeps the best result
     * found so far.
     */
    private int schritte;

    private Yuzbirsuche(int[] hand, int okey) {
        this.okey = okey;
        this.steine = sortiert(hand, okey);
        this.belegt = new boolean[steine.length];
    }

    private static int[] sortiert(int[] hand, int okey) {
        Integer[] h = new Integer[hand.length];
        for (int i = 0; i < hand.length; i++) h[i] = hand[i];
        // Jokers sort after every non-joker, so any free joker sits at or after `erster` and
        // `restwert(erster)` still counts it.
        Arrays.sort(h, (a, b) -> {
            boolean ja = Stein.istJoker(a, okey), jb = Stein.istJoker(b, okey);
            if (ja != jb) return ja ? 1 : -1;
            int wa = Stein.wirkwert(a, okey), wb = Stein.wirkwert(b, okey);
            return Integer.compare(wa, wb);
        });
        int[] aus = new int[hand.length];
        for (int i = 0; i < aus.length; i++) aus[i] = h[i];
        return aus;
    }

    /** Bildet Paare aus gleichen Steinen; übrige Steine werden mit Jokern ergänzt. */
    public static List<int[]> paare(int[] hand, int okey) {
        List<int[]> aus = new ArrayList<>();
        if (hand == null) return aus;
        // Jokers are held back so that real pairs are formed first, and each remaining joker can
        // then complete one leftover tile.
        List<Integer> vorrat = new ArrayList<>(), joker = new ArrayList<>();
        for (int s : hand) {
            if (Stein.istJoker(s, okey)) joker.add(s); else vorrat.add(s);
        }
        vorrat.sort((a, b) -> Integer.compare(Stein.wirkwert(a, okey), Stein.wirkwert(b, okey)));
        boolean[] belegt = new boolean[vorrat.size()];
        for (int i = 0; i < vorrat.size(); i++) {
            if (belegt[i]) continue;
            // Greedy: each unpaired tile takes the first later unpaired match; for example three
            // equal tiles give one pair and one leftover.
            for (int j = i + 1; j < vorrat.size(); j++) {
                if (!belegt[j]
                        && Stein.gleichesPaar(vorrat.get(i), vorrat.get(j), okey)) {
                    aus.add(new int[]{vorrat.get(i), vorrat.get(j)});
                    belegt[i] = belegt[j] = true;
                    break;
                }
            }
        }
        // Übrige Steine werden, solange Joker da sind, mit einem Joker zum Paar ergänzt.
        for (int i = 0; i < vorrat.size() && !joker.isEmpty(); i++) {
            if (!belegt[i]) {
                // The joker goes first in the pair; leftovers beyond the joker count stay unpaired
                // and are not returned.
                aus.add(new int[]{joker.remove(0), vorrat.get(i)});
                belegt[i] = true;
            }
        }
        return aus;
    }

    /** Beste Auslage der Hand; leer bei ungültiger oder zu kleiner Hand. */
    public static Auslage beste(int[] hand, int okey) {
        // Fewer than three tiles cannot form any Per or Seri, so the result is empty with value 0.
        if (hand == null || hand.length < 3 || !Stein.gueltig(okey)) {
            return new Auslage(new ArrayList<>(), 0);
        }
        Yuzbirsuche suche = new Yuzbirsuche(hand, okey);
        suche.gehe(0, 0);
        return new Auslage(suche.besteWahl, suche.besterWert);
    }

    private void gehe(int ab, int wert) {
        if (schritte++ > SCHRITTE_MAX) return;
        // Checked on entry, so every node, including one reached by skipping tiles, can become the
        // best.
        if (wert > besterWert) {
            besterWert = wert;
            besteWahl = tiefeKopie(laufend);
        }
        int erster = -1;
        for (int i = ab; i < steine.length; i++) {
            if (!belegt[i] && !Stein.istJoker(steine[i], okey)) {
                erster = i;
                break;
            }
        }
        // Prune when even using every remaining free tile at full value could not beat the best;
        // `<=` also drops ties.
        if (erster < 0 || wert + restwert(erster) <= besterWert) return;
        for (int[] a : kandidaten(erster)) {
            for (int i : a) belegt[i] = true;
            int[] folge = new int[a.length];
            for (int i = 0; i < folge.length; i++) folge[i] = steine[a[i]];
            // A null result rejects the candidate, so its points are never added.
            Yuzbirper per = Yuzbirper.aus(folge, okey);
            if (per != null) {
                laufend.add(folge);
                gehe(erster + 1, wert + per.wert(okey));
                laufend.remove(laufend.size() - 1);
            }
            for (int i : a) belegt[i] = false;
        }
        // Skip branch: `erster` is marked as used without a combination, so deeper levels move
        // past it.
        belegt[erster] = true;
        gehe(erster + 1, wert);
        belegt[erster] = false;
    }

    /** Obere Schranke der noch erreichbaren Punkte; schneidet aussichtslose Suchzweige ab. */
    private int restwert(int ab) {
        int summe = 0;
        for (int i = ab; i < steine.length; i++) {
            if (!belegt[i]) {
                // A joker is bounded at 13 points; a real tile counts its number, and an invalid
                // tile counts 0.
                if (Stein.istJoker(steine[i], okey)) summe += 13;
                else {
                    int w = Stein.wirkwert(steine[i], okey);
                    summe += Stein.gueltig(w) ? Stein.zahl(w) : 0;
                }
            }
        }
        return summe;
    }

    private static List<int[]> tiefeKopie(List<int[]> liste) {
        List<int[]> aus = new ArrayList<>(liste.size());
        for (int[] eins : liste) aus.add(eins.clone());
        return aus;
    }

    private List<int[]> kandidaten(int erster) {
        List<int[]> aus = new ArrayList<>();
        int w = Stein.wirkwert(steine[erster], okey);
        // Without candidates only the skip branch in `gehe` remains for this tile.
        if (!Stein.gueltig(w) || Stein.falscherOkey(w)) return aus;
        sammlePer(erster, Stein.zahl(w), aus);
        sammleSeri(erster, Stein.farbe(w), Stein.zahl(w), aus);
        return aus;
    }

    private void sammlePer(int erster, int zahl, List<int[]> aus) {
        List<Integer> passend = new ArrayList<>();
        boolean[] farbeSchon = new boolean[4];
        // The own colour is pre-marked; afterwards at most one tile per other colour, the first
        // found, is kept.
        farbeSchon[Stein.farbe(Stein.wirkwert(steine[erster], okey))] = true;
        for (int i = erster + 1; i < steine.length; i++) {
            if (belegt[i] || Stein.istJoker(steine[i], okey)) continue;
            int w = Stein.wirkwert(steine[i], okey);
            if (!Stein.gueltig(w) || Stein.falscherOkey(w) || Stein.zahl(w) != zahl) continue;
            int farbe = Stein.farbe(w);
            if (!farbeSchon[farbe]) {
                farbeSchon[farbe] = true;
                passend.add(i);
            }
        }
        List<Integer> joker = freieJoker();
        int max = Math.min(passend.size(), 3);
        for (int echte = max; echte >= 0; echte--) {
            // Jokers needed to reach three tiles; with three real partners the value is negative
            // and never blocks.
            int gebraucht = 2 - echte;
            if (gebraucht > joker.size()) continue;
            teilmengen(passend, echte, gewaehlt -> {
                List<Integer> drei = new ArrayList<>();
                drei.add(erster);
                drei.addAll(gewaehlt);
                // Jokers fill up to three tiles in total; with three real partners none are added
                // and a four-tile Per results.
                for (int j = 0; j < 2 - gewaehlt.size() && j < joker.size(); j++) drei.add(joker.get(j));
                if (drei.size() >= 3) aus.add(alsFeld(drei));
                // Mit einem weiteren passenden Stein zusätzlich als Vierer-Per.
                if (drei.size() == 3) {
                    for (int weitere : passend) {
                        if (drei.contains(weitere)) continue;
                        List<Integer> vier = new ArrayList<>(drei);
                        vier.add(weitere);
                        aus.add(alsFeld(vier));
                        break;
                    }
                }
            });
        }
    }

    private void sammleSeri(int erster, int farbe, int zahl, List<int[]> aus) {
        for (int länge = Yuzbirper.SERI_MIN; länge <= SERI_MAX; länge++) {
            // Tries each window of this length that contains `zahl`; for red 5 with length 3 these
            // are 3–5, 4–6 and 5–7.
            int früh = Math.max(1, zahl - länge + 1);
            for (int anfang = früh; anfang <= zahl; anfang++) {
                int ende = anfang + länge - 1;
                if (ende > 13) continue;
                // Refetched per window because nothing is marked during collection; each window
                // may reuse the same jokers.
                List<Integer> joker = freieJoker();
                List<Integer> gewaehlt = new ArrayList<>();
                boolean geht = true;
                for (int n = anfang; n <= ende && geht; n++) {
                    // The starting tile fills its own number, so that number is never searched
                    // for.
                    if (n == zahl) {
                        gewaehlt.add(erster);
                        continue;
                    }
                    int gefunden = sucheStein(farbe, n, gewaehlt, erster);
                    if (gefunden >= 0) gewaehlt.add(gefunden);
                    else if (!joker.isEmpty()) gewaehlt.add(joker.remove(0));
                    else geht = false;
                }
                // Only complete windows are kept; a missing number with no joker left drops the
                // whole window.
                if (geht && gewaehlt.size() == länge) aus.add(alsFeld(gewaehlt));
            }
        }
    }

    private int sucheStein(int farbe, int zahl, List<Integer> schon, int erster) {
        // Returns the first free real tile of this colour and number that is not already chosen,
        // or -1.
        for (int i = 0; i < steine.length; i++) {
            if (belegt[i] || i == erster || schon.contains(i)
                    || Stein.istJoker(steine[i], okey)) continue;
            int w = Stein.wirkwert(steine[i], okey);
            if (Stein.gueltig(w) && !Stein.falscherOkey(w)
                    && Stein.farbe(w) == farbe && Stein.zahl(w) == zahl) {
                return i;
            }
        }
        return -1;
    }

    private List<Integer> freieJoker() {
        List<Integer> aus = new ArrayList<>();
        for (int i = 0; i < steine.length; i++) {
            if (!belegt[i] && Stein.istJoker(steine[i], okey)) aus.add(i);
        }
        return aus;
    }

    private static int[] alsFeld(List<Integer> liste) {
        int[] aus = new int[liste.size()];
        for (int i = 0; i < aus.length; i++) aus[i] = liste.get(i);
        return aus;
    }

    /**
     * Calls `was` with each subset of `groesse` elements in lexicographic index order; size 0
     * yields one empty list, and a size larger than the pool yields none.
     */
    private static void teilmengen(List<Integer> vorrat, int groesse, Consumer<List<Integer>> was) {
        if (groesse == 0) {
            was.accept(new ArrayList<>());
            return;
        }
        if (groesse > vorrat.size()) return;
        int[] index = new int[groesse];
        for (int i = 0; i < groesse; i++) index[i] = i;
        while (true) {
            List<Integer> wahl = new ArrayList<>(groesse);
            for (int i : index) wahl.add(vorrat.get(i));
            was.accept(wahl);
            // Finds the rightmost index not yet at its maximum `n - groesse + stelle`, raises it
            // and resets the later ones; for n=3, k=2: [0,1], [0,2], [1,2].
            int stelle = groesse - 1;
            while (stelle >= 0 && index[stelle] == vorrat.size() - groesse + stelle) stelle--;
            if (stelle < 0) return;
            index[stelle]++;
            for (int i = stelle + 1; i < groesse; i++) index[i] = index[i - 1] + 1;
        }
    }
}
