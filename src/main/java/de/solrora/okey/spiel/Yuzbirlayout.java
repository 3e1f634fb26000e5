/*
 * Computes fixed table positions for a Yüzbir game, each returned as a new {x, y, z} array.
 * Per-cell stones, talon stacks and the gösterge spot use fixed table coordinates. Rack, istaka,
 * discard, stool and corner positions take a seat or corner index, build a point along one axis
 * and pass it through Tischlayout.drehe with the angle from Tischlayout.platzWinkel. PROBE lists
 * kind, index, place and the expected x, y, z, with kinds 0 steinPlatz, 1 perStein, 2 talonStapel,
 * 3 ablagePlatz, 4 abwurfPlatz, 5 cayEcke, 6 istakaPlatz, 7 hockerPlatz and 8 goestergePlatz.
 */
package de.solrora.okey.spiel;

/** Spielflächenlayout für Yüzbir. */
public final class Yuzbirlayout
{
    /**
     * PER_MAX equals PER_SPALTEN times PER_REIHEN, so cells 0 to 15 fill two columns of eight, and
     * PER_STEINE_MAX allows six places per cell.
     */
    public static final int              PER_SPALTEN = 2, PER_REIHEN = 8, PER_MAX = 16, PER_STEINE_MAX = 6;
    /**
     * REIHE_PLAETZE gives eleven places per rack row, so rack places 0 to 10 form one row and 11
     * to 21 the other.
     */
    public static final int    TALON_STAPEL = 4, TALON_HOCH = 5, REIHE_PLAETZE = 11;
    public static final double FILZ_OBEN = 0.7875d, SPIELFLAECHE = 1.52d, ISTAKA_ABSTAND = 0.64d, ISTAKA_LAENGE = 1.02d, ISTAKA_TIEFE = 0.15d;
    public static final double STEIN_B = 0.082d, STEIN_T = 0.028d, STEIN_H = 0.112d, STEIN_ABSTAND = 0.0865d;
    /**
     * With STEIN_ABSTAND 0.0865, place 0 of a row sits at -0.4325, place 5 at 0 and place 10 at
     * 0.4325.
     */
    public static final double STEIN_ERSTER_X = -0.4325d, REIHE_HINTEN_Z = -0.038d, REIHE_HINTEN_Y = 0.078d;
    public static final double REIHE_VORN_Z = 0.026d, REIHE_VORN_Y = 0.02d, STEIN_NEIGUNG = 13;
    public static final double PER_SPALTE_X = 0.263d, PER_REIHE_Z = 0.118d, PER_ERSTE_Z = -0.345d;
    public static final double PER_STEIN_ABSTAND = 0.086d, PER_STEIN_Y = 0.002d;
    public static final double TALON_ERSTER_X = -0.30d, TALON_ABSTAND = 0.15d, TALON_Z = -0.50d;
    public static final double GOESTERGE_X = 0.36d, GOESTERGE_Z = TALON_Z;
    public static final double ABLAGE_ECKE = 0.60d, ABLAGE_VERSATZ = 0.012d;
    public static final double HOCKER_ABSTAND = 1.34d, AMCA_SITZHOEHE = 0.479d, CAY_ECKE = 0.86d, CAY_HOEHE = 0.8125d;

    private Yuzbirlayout() {}

    /** Erste Steinstelle einer Zelle in lokalen Plankoordinaten: Spalte 0 links, 1 rechts. */
    public static double[] perZelle(int nummer)
    {
        // Out-of-range numbers are clamped to 0..15 rather than rejected; 0 to 7 land in column 0
        // and 8 to 15 in column 1, with the row from the remainder.
        int geklemmt = Math.max(0, Math.min(PER_MAX - 1, nummer)), spalte = geklemmt / PER_REIHEN, reihe = geklemmt % PER_REIHEN;
        // halbe Breite einer vollen Zellreihe
        double x = (spalte == 0 ? -PER_SPALTE_X : PER_SPALTE_X) - (PER_STEINE_MAX - 1) * PER_STEIN_ABSTAND / 2, z = PER_ERSTE_Z + reihe * PER_REIHE_Z;
        // Example: cell 9 is column 1, row 1, giving x = 0.263 - 5 * 0.086 / 2 = 0.048 and z =
        // -0.345 + 0.118 = -0.227.
        return new double[]{x, z};
    }

    /** Position eines Steins an einer Stelle innerhalb einer Per-Zelle. */
    public static double[] perStein(int nummer, int stelle)
    {
        double[] ecke = perZelle(nummer);
        // The place is clamped to 0..5, so a cell in column 0 spans x from -0.478 to -0.048.
        int i = Math.max(0, Math.min(PER_STEINE_MAX - 1, stelle));

        return new double[]{ecke[0] + i * PER_STEIN_ABSTAND, FILZ_OBEN + PER_STEIN_Y, ecke[1]};
    }

    public static double[] steinPlatz(int platz, int nummer)
    {
        // Places 0 to 10 take the back row and higher numbers the front row, with the column from
        // the remainder by eleven; the back row sits 0.078 over the felt, the front row 0.02.
        boolean hinten = nummer < REIHE_PLAETZE; int spalte = nummer % REIHE_PLAETZE; double lx = STEIN_ERSTER_X + spalte * STEIN_ABSTAND, lz = hinten ? REIHE_HINTEN_Z : REIHE_VORN_Z, ly = hinten ? REIHE_HINTEN_Y : REIHE_VORN_Y;
        // Centre and local offset are turned by the same seat angle and added, so every seat gets
        // the same row shape; PROBE expects z = 0.64 - 0.038 = 0.602 for the back row of seat 0.
        double[] mitte = Tischlayout.drehe(0, ISTAKA_ABSTAND, Tischlayout.platzWinkel(platz)), versatz = Tischlayout.drehe(lx, lz, Tischlayout.platzWinkel(platz));

        return new double[]{mitte[0] + versatz[0], FILZ_OBEN + ly, mitte[1] + versatz[1]};
    }

    public static double[] talonStapel(int nummer)
    {
        // Talon indices outside 0..3 are clamped, giving x from -0.30 to 0.15 in steps of 0.15.
        int i = Math.max(0, Math.min(TALON_STAPEL - 1, nummer));

        return new double[]{TALON_ERSTER_X + i * TALON_ABSTAND, FILZ_OBEN, TALON_Z};
    }

    public static double[] goestergePlatz()
    {
        return new double[]{GOESTERGE_X, FILZ_OBEN, GOESTERGE_Z};
    }

    public static double[] istakaPlatz(int platz)
    {
        double[] p = Tischlayout.drehe(0, ISTAKA_ABSTAND, Tischlayout.platzWinkel(platz));

        return new double[]{p[0], FILZ_OBEN, p[1]};
    }

    /** Ablageplatz in der Tischecke des Empfängers. */
    public static double[] ablagePlatz(int empfaenger)
    {
        // A distance of ABLAGE_ECKE * sqrt(2) with the seat angle less 45 degrees puts the point
        // on a diagonal; PROBE expects x and z of size 0.6 each, e.g. (-0.6, 0.6) for recipient 0.
        double[] p = Tischlayout.drehe(0, ABLAGE_ECKE * Math.sqrt(2), Tischlayout.platzWinkel(empfaenger) - 45);

        return new double[]{p[0], FILZ_OBEN, p[1]};
    }

    public static double[] abwurfPlatz(int werfer)
    {
        // Adding 3 modulo 4 picks the previous seat while keeping the index non-negative, as
        // Java's % would give -1 for 0 - 1; thrower 0 uses corner 3, thrower 1 corner 0.
        return ablagePlatz((werfer + 3) % 4);
    }

    public static double[] hockerPlatz(int platz)
    {
        double[] p = Tischlayout.drehe(0, HOCKER_ABSTAND, Tischlayout.platzWinkel(platz));

        return new double[]{p[0], 0, p[1]};
    }

    public static double[] cayEcke(int ecke)
    {
        // Same diagonal construction as ablagePlatz with CAY_ECKE, which PROBE expects at ±0.86 in
        // x and z.
        double[] p = Tischlayout.drehe(0, CAY_ECKE * Math.sqrt(2), Tischlayout.platzWinkel(ecke) - 45);

        return new double[]{p[0], CAY_HOEHE, p[1]};
    }

    /* Kontrollwerte: Art, Index, Stelle, erwartetes x, y, z. */
    public static final double[][] PROBE = {
        {0, 0, 0, -0.4325, 0.8655, 0.602}, {0, 0, 5, 0, 0.8655, 0.602}, {0, 0, 10, 0.4325, 0.8655, 0.602},
        {0, 0, 11, -0.4325, 0.8075, 0.666}, {0, 0, 21, 0.4325, 0.8075, 0.666},
        {0, 1, 0, -0.602, 0.8655, -0.4325}, {0, 1, 5, -0.602, 0.8655, 0}, {0, 1, 10, -0.602, 0.8655, 0.4325},
        {0, 1, 11, -0.666, 0.8075, -0.4325}, {0, 1, 21, -0.666, 0.8075,  0.4325},
        {0, 2, 0,  0.4325, 0.8655, -0.602}, {0, 2, 5, -0.0, 0.8655, -0.602}, {0, 2, 10, -0.4325, 0.8655, -0.602},
        {0, 2, 11,  0.4325, 0.8075, -0.666}, {0, 2, 21, -0.4325, 0.8075, -0.666},
        {0, 3, 0,  0.602, 0.8655, 0.4325}, {0, 3, 5, 0.602, 0.8655, -0.0}, {0, 3, 10, 0.602, 0.8655, -0.4325},
        {0, 3, 11,  0.666, 0.8075,  0.4325}, {0, 3, 21, 0.666, 0.8075, -0.4325},
        {1, 0, 0, -0.478,  0.7895, -0.345}, {1, 0, 5, -0.048,  0.7895, -0.345}, {1, 1, 0, -0.478,  0.7895, -0.227}, {1, 1, 5, -0.048,  0.7895, -0.227},
        {1, 2, 0, -0.478,  0.7895, -0.109}, {1, 2, 5, -0.048,  0.7895, -0.109}, {1, 3, 0, -0.478,  0.7895, 0.009}, {1, 3, 5, -0.048,  0.7895, 0.009},
        {1, 4, 0, -0.478,  0.7895, 0.127}, {1, 4, 5, -0.048,  0.7895, 0.127}, {1, 5, 0, -0.478,  0.7895, 0.245}, {1, 5, 5, -0.048,  0.7895, 0.245},
        {1, 6, 0, -0.478,  0.7895, 0.363}, {1, 6, 5, -0.048,  0.7895, 0.363}, {1, 7, 0, -0.478,  0.7895, 0.481}, {1, 7, 5, -0.048,  0.7895, 0.481},
        {1, 8, 0, 0.048,  0.7895, -0.345}, {1, 8, 5, 0.478,  0.7895, -0.345}, {1, 9, 0, 0.048,  0.7895, -0.227}, {1, 9, 5, 0.478,  0.7895, -0.227},
        {1, 10, 0, 0.048,  0.7895, -0.109}, {1, 10, 5, 0.478,  0.7895, -0.109}, {1, 11, 0, 0.048,  0.7895, 0.009}, {1, 11, 5, 0.478,  0.7895, 0.009},
        {1, 12, 0, 0.048,  0.7895, 0.127}, {1, 12, 5, 0.478,  0.7895, 0.127}, {1, 13, 0, 0.048,  0.7895, 0.245}, {1, 13, 5, 0.478,  0.7895, 0.245},
        {1, 14, 0, 0.048,  0.7895, 0.363}, {1, 14, 5, 0.478,  0.7895, 0.363}, {1, 15, 0, 0.048,  0.7895, 0.481}, {1, 15, 5, 0.478,  0.7895, 0.481},
        {2, 0, 0, -0.3, FILZ_OBEN, TALON_Z}, {2, 1, 0, -0.15, FILZ_OBEN, TALON_Z}, {2, 2, 0, 0, FILZ_OBEN, TALON_Z}, {2, 3, 0, 0.15, FILZ_OBEN, TALON_Z},
        {3, 0, 0, -0.6, FILZ_OBEN, 0.6}, {4, 0, 0,  0.6, FILZ_OBEN, 0.6}, {5, 0, 0, -0.86, 0.8125, 0.86}, {6, 0, 0,  0, FILZ_OBEN, 0.64}, {7, 0, 0, 0, 0, 1.34},
        {3, 1, 0, -0.6, FILZ_OBEN, -0.6}, {4, 1, 0, -0.6, FILZ_OBEN, 0.6}, {5, 1, 0, -0.86, 0.8125, -0.86}, {6, 1, 0,  -0.64, FILZ_OBEN, 0}, {7, 1, 0, -1.34, 0, 0},
        {3, 2, 0, 0.6, FILZ_OBEN, -0.6}, {4, 2, 0, -0.6, FILZ_OBEN, -0.6}, {5, 2, 0, 0.86, 0.8125, -0.86}, {6, 2, 0, -0.0, FILZ_OBEN, -0.64}, {7, 2, 0, -0.0, 0, -1.34},
        {3, 3, 0, 0.6, FILZ_OBEN, 0.6}, {4, 3, 0, 0.6, FILZ_OBEN, -0.6}, {5, 3, 0, 0.86, 0.8125, 0.86}, {6, 3, 0, 0.64, FILZ_OBEN, -0.0}, {7, 3, 0, 1.34, 0, -0.0},
        {8, 0, 0, GOESTERGE_X, FILZ_OBEN, GOESTERGE_Z}
    };
}
