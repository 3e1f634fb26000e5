package de.solrora.okey.spiel;

import java.util.Random;

/** Der Okey-Steinsatz: jede der 52 Sorten zweimal, dazu zwei falsche Okeys (52). */
public final class Steinsatz {

    private Steinsatz() {}

    /** Alle 106 Steine, ungemischt: zweimal die Sorten 0–51, dann die beiden falschen Okeys. */
    public static int[] voll() {
        // Two passes of the 52 sorts fill indexes 0–103, so the two false Okeys land on 104 and
        // 105 of the 106 places.
        int[] satz = new int[Stein.SATZGROESSE];
        int i = 0;
        for (int durchgang = 0; durchgang < 2; durchgang++) {
            for (int karte = 0; karte < Stein.SORTEN; karte++) satz[i++] = karte;
        }
        satz[i++] = Stein.FALSCHER_OKEY;
        satz[i] = Stein.FALSCHER_OKEY;
        return satz;
    }

    /** Fisher-Yates-Mischen an Ort und Stelle. */
    public static void mische(int[] steine, Random zufall) {
        for (int i = steine.length - 1; i > 0; i--) {
            // The bound i + 1 lets a stone stay in place. The loop runs down to 1, so index 0 is
            // only ever swapped by earlier steps.
            int j = zufall.nextInt(i + 1);
            int t = steine[i]; steine[i] = steine[j]; steine[j] = t;
        }
    }

    /** Stelle des letzten Steins in [von, bis), der kein falscher Okey ist; -1, wenn es keinen gibt. */
    public static int findeGoesterge(int[] steine, int von, int bis) {
        for (int i = bis - 1; i >= von; i--) {
            if (!Stein.falscherOkey(steine[i])) return i;
        }
        return -1;
    }

    /** Hand sortieren: nach Farbe, dann Zahl. Falsche Okeys dahinter, leere Plätze (-1) ganz ans Ende. */
    public static void sortiere(int[] hand, int laenge) {
        for (int i = 1; i < laenge; i++) {
            int wert = hand[i];
            int j = i - 1;
            // The strict greater-than keeps equal stones in their old order. Empty places (-1)
            // rank last, and false Okeys rank just before them.
            while (j >= 0 && ordnung(hand[j]) > ordnung(wert)) {
                hand[j + 1] = hand[j];
                j--;
            }
            hand[j + 1] = wert;
        }
    }

    private static int ordnung(int stein) {
        if (stein == Stein.KEIN) return Integer.MAX_VALUE;
        if (Stein.falscherOkey(stein)) return Integer.MAX_VALUE - 1;
        // Colour 1, number 7 gives rank 107. Colours stay apart only while zahl is below 100.
        return Stein.farbe(stein) * 100 + Stein.zahl(stein);
    }
}
