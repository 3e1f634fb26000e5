package de.solrora.okey.spiel;

import java.util.ArrayList;
import java.util.List;

/**
 * Zielgeometrie für Picken und Abwerfen.
 *
 * Wie sich eine Hand am Tisch verteilt, liegt in {@link Yuzbirlayout}. Hier entsteht
 * daraus je klickbarem Ziel ein Kasten.
 */
public final class Yuzbirziele {

    private Yuzbirziele() {
    }

    /** Welche Art Ziel hinter einem Kasten steckt. */
    public enum Art { EIGENER_STEIN, TALON, ABLAGE, ABWURF, PER, FREIE_ZELLE, GOESTERGE, CAY }

    /** Halbe Breite eines Steins. */
    public static final double STEIN_HALB_X = 0.04325;

    /** Halbe Tiefe eines Steins. */
    public static final double STEIN_HALB_Z = 0.032;

    /** Höhe eines um 13° gekippten Steins. */
    public static final double STEIN_HOCH = Yuzbirlayout.STEIN_H * Math.cos(Math.toRadians(Yuzbirlayout.STEIN_NEIGUNG));

    /** Halbe Kantenlänge einer Ablage. */
    public static final double ABLAGE_HALB = 0.075;

    /**
     * 0.112 × cos 13° ≈ 0.1091, so GREIFHOEHE ≈ 0.078 + 0.1091 = 0.1871.
     */
    public static final double GREIFHOEHE = 0.078 + STEIN_HOCH;

    public static final double LIEGEHOEHE = 0.03;

    public static final double STAPELHOEHE = 0.14;

    // ---------------------------------------------------------------------
    //   Die Kästen
    // ---------------------------------------------------------------------

    /**
     * Ein klickbarer Quader.
     *
     * @param wert  Gestellplatz, Sitzplatz oder Feldnummer – Deutung ergibt sich aus der {@link Art}.
     */
    public record Kasten(Art art, int wert, double x0, double y0, double z0, double x1, double y1, double z1) {

        public double mitteX() { return (x0 + x1) / 2; }

        public double mitteY() { return (y0 + y1) / 2; }

        public double mitteZ() { return (z0 + z1) / 2; }

        /** Gleiche Art und gleicher Wert? */
        public boolean gleich(Kasten anderer) {
            return anderer != null && anderer.art == art && anderer.wert == wert;
        }
    }

    /**
     * Alle klickbaren Kästen dieses Moments.
     *
     * @param eigenerPlatz Platz des Spielers, oder -1 wenn er nicht mitspielt.
     * @param eigeneIstaka 22 Plätze seines Gestells; -1 = leer.
     * @param talonRest    Steine im Talon; 0 = leer.
     * @param ablageHoch   für jeden Platz die Zahl der liegenden Steine.
     * @param perLaenge    für jede Feldnummer die Länge des dort liegenden Per oder 0.
     * @param goestergeDa  liegt der Gösterge auf seinem Feld?
     * @param allePlaetze  auch freie Plätze als Ziele liefern; Talon und Gösterge entfallen dann.
     * @param reihenfolge  Spielreihenfolge der Plätze, oder {@code null} für die übliche.
     */
    public static List<Kasten> kaesten(int eigenerPlatz, int[] eigeneIstaka, int talonRest,
                                       int[] ablageHoch, int[] perLaenge, boolean goestergeDa,
                                       boolean allePlaetze, int[] reihenfolge) {
        List<Kasten> liste = new ArrayList<>();
        // Without an own place (-1) no rack boxes are made. A slot counts as taken only if the
        // array reaches it and holds something other than -1, so a short or null array means empty
        // slots.
        if (eigenerPlatz >= 0) {
            for (int slot = 0; slot < Yuzbir.PLAETZE; slot++) {
                boolean belegt = eigeneIstaka != null && slot < eigeneIstaka.length && eigeneIstaka[slot] != Stein.KEIN;
                if (belegt || allePlaetze) liste.add(steinkasten(eigenerPlatz, slot));
            }
        }
        // allePlaetze drops the pick targets, talon and gösterge, in favour of drop targets.
        if (talonRest > 0 && !allePlaetze) liste.add(talonkasten(talonRest));
        if (ablageHoch != null) {
            // ablageHoch needs at least 4 entries, and eigenerPlatz must be below 4, since both
            // index it.
            for (int platz = 0; platz < 4; platz++) {
                if (ablageHoch[platz] > 0) liste.add(ablagekasten(platz, reihenfolge));
            }
            if (allePlaetze && eigenerPlatz >= 0 && ablageHoch[eigenerPlatz] == 0)
                liste.add(ablagekasten(eigenerPlatz, reihenfolge));
            // A separate ABWURF box is added only when the next player differs from the usual
            // order.
            if (allePlaetze && eigenerPlatz >= 0 && abwurfWeichtAb(eigenerPlatz, reihenfolge))
                liste.add(abwurfkasten(eigenerPlatz));
        }
        if (perLaenge != null) {
            // All 16 field numbers get a box: a per box if the length is positive, otherwise a
            // free cell. Numbers beyond perLaenge count as empty.
            for (int nummer = 0; nummer < Yuzbirlayout.PER_MAX; nummer++) {
                int laenge = nummer < perLaenge.length ? perLaenge[nummer] : 0;
                if (laenge > 0) liste.add(perkasten(nummer, laenge, allePlaetze));
                // Ein leeres Feld ist als freie Zelle klickbar.
                else liste.add(zellenkasten(nummer, allePlaetze));
            }
        }
        if (goestergeDa && !allePlaetze) liste.add(goestergekasten());
        return liste;
    }

    /** Eigener Stein aus seinem Gestell. Dieselbe Platzierung liegt in {@link Yuzbirlayout}. */
    public static Kasten steinkasten(int platz, int nummer) {
        double[] p = Yuzbirlayout.steinPlatz(platz, nummer);
        // Odd places (1 and 3) sit sideways, so the half extents swap. The box reaches from 0.004
        // below the stone to STEIN_HOCH above it.
        boolean quer = (platz & 1) == 1;
        double hx = quer ? STEIN_HALB_Z : STEIN_HALB_X;
        double hz = quer ? STEIN_HALB_X : STEIN_HALB_Z;
        return new Kasten(Art.EIGENER_STEIN, nummer,
                p[0] - hx, p[1] - 0.004, p[2] - hz,
                p[0] + hx, p[1] + STEIN_HOCH, p[2] + hz);
    }

    /** Kasten über alle sichtbaren Talonstapel. */
    public static Kasten talonkasten(int talonRest) {
        // At least one stack is used even for an empty talon. With none, the bounds would stay at
        // ±Double.MAX_VALUE and the box would be inverted.
        int stapel = Math.max(1, stapelZahl(talonRest));
        double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE;
        double z0 = Double.MAX_VALUE, z1 = -Double.MAX_VALUE;
        for (int n = 0; n < stapel; n++) {
            double[] p = Yuzbirlayout.talonStapel(n);
            x0 = Math.min(x0, p[0] - 0.041);
            x1 = Math.max(x1, p[0] + 0.041);
            z0 = Math.min(z0, p[2] - 0.056);
            z1 = Math.max(z1, p[2] + 0.056);
        }
        return new Kasten(Art.TALON, 0, x0, 0.7835, z0, x1, 0.9275, z1);
    }

    /** Zahl der Talonstapel bei fünf Steinen je Stapel. */
    public static int stapelZahl(int steine) {
        // Rounds up: 10 stones give 2 stacks, 11 give 3, 0 gives 0.
        return (steine + Yuzbirlayout.TALON_HOCH - 1) / Yuzbirlayout.TALON_HOCH;
    }

    /** Ablage eines Platzes; sie liegt beim nächsten Platz im Spiel. */
    public static Kasten ablagekasten(int platz, int[] reihenfolge) {
        // The box stands at the next player's place but carries the owner's place as wert, which
        // istAbwurf compares.
        double[] e = Yuzbirlayout.ablagePlatz(naechsterImSpiel(platz, reihenfolge));
        return new Kasten(Art.ABLAGE, platz, e[0] - ABLAGE_HALB, e[1] - 0.004, e[2] - ABLAGE_HALB,
                e[0] + ABLAGE_HALB, e[1] + 0.12,
                e[2] + ABLAGE_HALB);
    }

    public static Kasten abwurfkasten(int platz) {
        double[] e = Yuzbirlayout.abwurfPlatz(platz);
        return new Kasten(Art.ABWURF, platz, e[0] - ABLAGE_HALB, e[1] - 0.004, e[2] - ABLAGE_HALB,
                e[0] + ABLAGE_HALB, e[1] + 0.12,
                e[2] + ABLAGE_HALB);
    }

    public static Kasten perkasten(int nummer, int laenge) { return perkasten(nummer, laenge, true); }

    /** Kasten über die ganze Reihe des Per. */
    public static Kasten perkasten(int nummer, int laenge, boolean inDerHand) {
        // The length is clamped to 1..6 stones, so the box covers at least the first place.
        int steine = Math.max(1, Math.min(Yuzbirlayout.PER_STEINE_MAX, laenge));
        double[] erster = Yuzbirlayout.perStein(nummer, 0);
        double[] letzter = Yuzbirlayout.perStein(nummer, steine - 1);
        return new Kasten(Art.PER, nummer,
                erster[0] - 0.041, 0.7835, erster[2] - 0.056,
                letzter[0] + 0.041, 0.8175,
                letzter[2] + 0.056);
    }

    public static Kasten zellenkasten(int nummer) { return zellenkasten(nummer, true); }

    /** Kasten über alle sechs Plätze eines freien Felds. */
    public static Kasten zellenkasten(int nummer, boolean inDerHand) {
        double[] erster = Yuzbirlayout.perStein(nummer, 0);
        double[] letzter = Yuzbirlayout.perStein(nummer, 5);
        return new Kasten(Art.FREIE_ZELLE, nummer,
                erster[0] - 0.041, 0.7835, erster[2] - 0.056,
                letzter[0] + 0.041, 0.8175,
                letzter[2] + 0.056);
    }

    public static Kasten goestergekasten() {
        double[] g = Yuzbirlayout.goestergePlatz();
        return new Kasten(Art.GOESTERGE, 0, g[0] - 0.041, 0.7835, g[2] - 0.056,
                g[0] + 0.041, 0.9555,
                g[2] + 0.056);
    }

    /** Kasten um eine Cay-Ecke. */
    public static Kasten cayplatz(int ecke) {
        double[] e = Yuzbirlayout.cayEcke(ecke);
        // The top edge is capped at 0.999.
        return new Kasten(Art.CAY, ecke,
                e[0] - 0.11, e[1] - 0.01, e[2] - 0.11,
                e[0] + 0.11, Math.min(0.999, e[1] + 0.21),
                e[2] + 0.11);
    }

    /** Weicht der nächste Platz im Spiel von der üblichen Reihenfolge ab? */
    public static boolean abwurfWeichtAb(int platz, int[] reihenfolge) {
        // In the usual order the next player is (platz + 3) & 3, giving the cycle 0 → 3 → 2 → 1 →
        // 0.
        return naechsterImSpiel(platz, reihenfolge) != ((platz + 3) & 3);
    }

    public static boolean istAbwurf(Kasten k, int eigenerPlatz) {
        return k != null && eigenerPlatz >= 0 && k.wert() == eigenerPlatz
                && (k.art() == Art.ABLAGE || k.art() == Art.ABWURF);
    }

    /** Der Platz, der nach {@code platz} am Zug ist. */
    public static int naechsterImSpiel(int platz, int[] reihenfolge) {
        return nachbar(platz, reihenfolge, 1);
    }

    /** Der Platz, der vor {@code platz} am Zug ist. */
    public static int ablageFuer(int platz, int[] reihenfolge) {
        return nachbar(platz, reihenfolge, -1);
    }

    private static int nachbar(int platz, int[] reihenfolge, int schritt) {
        if (reihenfolge != null && reihenfolge.length > 0) {
            for (int i = 0; i < reihenfolge.length; i++) {
                if (reihenfolge[i] == platz) {
                    int n = reihenfolge.length;
                    // The double modulo keeps the index non-negative: stepping back from i = 0
                    // gives n - 1.
                    return reihenfolge[(((i + schritt) % n) + n) % n];
                }
            }
        }
        // With no order, or with platz missing from it, the next place is platz + 3 and the
        // previous is platz + 1, both mod 4. For platz 0 that is 3 and 1.
        return (platz + (schritt > 0 ? 3 : 1)) & 3;
    }

    /** Tauscht zwei Plätze des Gestells. */
    public static int[] tausche(int[] istaka, int von, int nach) {
        return Tischziele.tausche(istaka, von, nach);
    }

    /** Der dem Auge nächste getroffene Kasten – oder {@code null}, wenn die Sicht frei bleibt. */
    public static Treffer treffer(List<Kasten> kaesten, double ax, double ay, double az,
                                  double rx, double ry, double rz, double reichweite) {
        Kasten bester = null;
        // Each hit narrows the distance passed to schnitt, so the nearest box within reichweite
        // wins. On an equal distance the later box in the list wins. A negative t is a miss.
        double naechste = reichweite;
        for (Kasten k : kaesten) {
            double t = Tischziele.schnitt(k.x0, k.y0, k.z0, k.x1, k.y1, k.z1, ax, ay, az, rx, ry, rz, naechste);
            if (t >= 0 && t <= naechste) {
                naechste = t;
                bester = k;
            }
        }
        return bester == null ? null : new Treffer(bester, naechste);
    }

    public record Treffer(Kasten kasten, double abstand) {
    }
}
