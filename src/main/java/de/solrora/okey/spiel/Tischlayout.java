package de.solrora.okey.spiel;

/**
 * Lagen der Steine auf den Istakas, des Talons, der Ablagen, der Cay-Ecken
 * und der Hocker am Okey-Tisch. Die vier Plätze sind je um 90 Grad gegeneinander
 * gedreht.
 */
public final class Tischlayout
{
private Tischlayout() {}

// ---- Tisch ------------------------------------------------------------------

public static final double FILZ_OBEN = 0.7875;         // Oberkante des Filzes
public static final double SPIELFLAECHE = 1.52;

// ---- Istaka -----------------------------------------------------------------

public static final double ISTAKA_ABSTAND = 0.64;      // von der Tischmitte
public static final double ISTAKA_LAENGE = 1.02;
public static final double STEIN_B = 0.082;
public static final double STEIN_T = 0.028;            // Dicke eines Steins
public static final double STEIN_H = 0.112;

public static final double STEIN_ABSTAND = 0.0865;
public static final double STEIN_ERSTER_X = -0.4325;

public static final double REIHE_HINTEN_Z = -0.038;
public static final double REIHE_HINTEN_Y =  0.078;
public static final double REIHE_VORN_Z   =  0.026;
public static final double REIHE_VORN_Y   =  0.02;
public static final double STEIN_NEIGUNG = 13.0;

public static final double TALON_SPALTE_X   = 0.092;
public static final double TALON_REIHE_Z    = 0.122;

public static final double ABLAGE_ECKE = 0.6;
public static final double CAY_ECKE = 0.86;
public static final double CAY_HOEHE = 0.8125;
public static final double ABLAGE_VERSATZ = 0.012;

public static final double GOESTERGE_X = 0.0;
public static final double GOESTERGE_Z = -0.4;
public static final double HOCKER_ABSTAND = 1.34;

public static final double AMCA_SITZHOEHE = 0.479;
public static final double AMCA_GELENK_KOPF_Y = 0.527;
public static final double AMCA_GELENK_KOPF_Z = 0.0;
public static final double AMCA_SCHULTER_X = 0.215;
public static final double AMCA_SCHULTER_Y = 0.495;
public static final double AMCA_SCHULTER_Z = 0.01;
public static final double AMCA_ELLBOGEN_AB = 0.215;

public static final double WUERFEL_X = 0.22;
public static final double WUERFEL_Z = -0.4;

public static final int REIHE_PLAETZE = 11;
public static final int TALON_SPALTEN = 7;
public static final int TALON_REIHEN = 3;
public static final int TALON_JE_STAPEL = 5;
public static final int ABLAGE_SICHTBAR = 6;

// ---- Projektion ------------------------------------------------------------

/**
 * Dreht (x, z) um grad Grad; liefert { x, z }.
 */
public static double[] drehe(double x, double z, float grad)
{
	double r = Math.toRadians(grad), c = Math.cos(r), s = Math.sin(r);
	// drehe(0, 0.64, −90) gives (−0.64, 0).
	return new double[] { x * c + z * s, -x * s + z * c };
}

/**
 * Mitte der Istaka eines Platzes.
 */
public static double[] istakaMitte(int platz)
{
	// Place 0 lies at (0, 0.64) and place 1 at (−0.64, 0).
	return drehe(0.0, ISTAKA_ABSTAND, platzWinkel(platz));
}

/**
 * Lage eines Steins auf der Istaka: die ersten elf in der hinteren Reihe,
 * die übrigen in der vorderen.
 */
public static double[] steinplatz(int platz, int nummer)
{
	// Numbers 0..10 fill the back row and 11..21 the front row. Stone 13 sits in front column 2,
	// at lx = −0.4325 + 2 · 0.0865 = −0.2595.
	boolean hinten = nummer < REIHE_PLAETZE;
	int spalte = nummer % REIHE_PLAETZE;
	double lx = STEIN_ERSTER_X + spalte * STEIN_ABSTAND;
	double lz = hinten ? REIHE_HINTEN_Z : REIHE_VORN_Z;
	double ly = hinten ? REIHE_HINTEN_Y : REIHE_VORN_Y;

	double[] mitte = istakaMitte(platz);
	double[] versatz = drehe(lx, lz, platzWinkel(platz));
	// Only the x and z offsets turn with the place, and the height is added unrotated.
	return new double[] { mitte[0] + versatz[0], FILZ_OBEN + ly, mitte[1] + versatz[1] };
}

/**
 * Lage eines Talonstapels in der Tischmitte; sie dreht sich nicht mit dem
 * Platz.
 */
public static double[] talonstapel(int nummer)
{
	int spalte = nummer % TALON_SPALTEN;
	int reihe = nummer / TALON_SPALTEN;
	// Integer division centres the grid, giving columns −3..3 and rows −1..1. Stack 10 lands at x
	// = 0, z = 0.
	double x = (spalte - (TALON_SPALTEN / 2)) * TALON_SPALTE_X;
	double z = (reihe - (TALON_REIHEN / 2)) * TALON_REIHE_Z;
	return new double[] { x, FILZ_OBEN, z };
}

/**
 * Anzahl der Stapel für so viele Steine, je TALON_JE_STAPEL aufgerundet.
 */
public static int stapelZahl(int steine)
{
	// This is ceiling division: 21 stones give 5 stacks, 0 stones give 0.
	return ((steine + TALON_JE_STAPEL - 1) / TALON_JE_STAPEL);
}

/**
 * Lage des Cay in einer Tischecke.
 */
public static double[] cayecke(int ecke)
{
	// Scaling by √2 and turning by −45° reaches the corner diagonally. Corner 0 lies at (−0.86,
	// 0.86).
	double[] p = drehe(0.0, CAY_ECKE * Math.sqrt(2.0), platzWinkel(ecke) - 45f);
	return new double[] { p[0], CAY_HOEHE, p[1] };
}

/**
 * Ablagestelle eines Empfängers in einer Tischecke.
 */
public static double[] ablagestelle(int empfaenger)
{
	double[] p = drehe(0.0, ABLAGE_ECKE * Math.sqrt(2.0), platzWinkel(empfaenger) - 45f);
	return new double[] { p[0], FILZ_OBEN, p[1] };
}

/**
 * Wohin ein Spieler abwirft: die Ablagestelle von Platz (werfer + 3) mod 4.
 */
public static double[] abwurfstelle(int werfer)
{
	// & 3 keeps the result in 0..3, so thrower 0 discards to place 3 and thrower 1 to place 0.
	return ablagestelle((werfer + 3) & 3);
}

/**
 * Drehung des Platzes: ein Viertel je Platz.
 */
public static float platzWinkel(int platz) { return -(platz & 3) * 90f; }
}
