package de.solrora.okey.spiel;

/**
 * Maße und Lagen des Tavla-Tisches: Brett, Zungen, Balken, Ablagen, Würfel,
 * Becher und Hocker.
 */
public final class Tavlalayout
{
private Tavlalayout() {}

// ---- Abmessungen -----------------------------------------------------------

public static final int ZUNGEN = 24;
public static final int ZUNGEN_JE_VIERTEL = 6;
public static final int PUL_JE_REIHE = 5;
public static final int RAUS_JE_SAEULE = 8;

public static final float TISCH_OBEN = 0.7875f;      // Oberkante des Brettes
public static final float TISCH_UNTEN = 0.7125f;
public static final float TISCH_X = 0.96f;
public static final float TISCH_Z = 0.47f;
public static final float TISCH_RAHMEN = 0.075f;

public static final float BEIN_X = 0.82f;
public static final float BEIN_Z = 0.34f;
public static final float HOCKER_ABSTAND = 0.92f;    // von der Mitte
public static final float HOCKER_SITZ = 0.43f;

public static final float RAHMEN_B = 0.055f;
public static final float RAHMEN_H = 0.05f;
public static final float BODEN_H = 0.016f;
public static final float BALKEN_HALB = 0.035f;      // halbe Breite des Balkens
public static final float BALKEN_H = 0.006f;

public static final float ZUNGE_B = 0.0608f;
public static final float ZUNGE_L = 0.285f;
public static final float INNEN_X = 0.3998f;
public static final float INNEN_Z = 0.335f;
public static final float BRETT_X = 0.4548f;
public static final float BRETT_Z = 0.39f;

public static final float FLAECHE_Y = 0.016f;        // Höhe der Spielfläche über dem Brett
public static final float PUL_R = 0.0285f;
public static final float PUL_H = 0.0095f;
public static final float PUL_ABSTAND = 0.0555f;

public static final float BALKEN_ERSTER_Z = 0.055f; // vom Mittelsteg
public static final float BALKEN_ABSTAND = 0.05f;

public static final float RAUS_X = 0.545f;
public static final float RAUS_SPALTE_X = 0.07f;
public static final float RAUS_Z = 0.19f;
public static final float ABLAGE_MITTE_X = 0.58f;
public static final float ABLAGE_HALB_X = 0.065f;
public static final float ABLAGE_HALB_Z = 0.042f;
public static final float ABLAGE_DICK = 0.004f;

public static final float WUERFEL_X = 0.215f;
public static final float WUERFEL_Z = 0.165f;
public static final float WUERFEL_ABSTAND = 0.105f;
public static final float WUERFEL_KANTE = 0.07f;

public static final float BECHER_X = -0.6f;
public static final float BECHER_Z = 0.33f;
public static final float BECHER_R = 0.062f;

// ---- Raster der vierundzwanzig Zungen --------------------------------------
//
// Zungen 0 bis 11 liegen auf der Südseite, 12 bis 23 auf der Nordseite.

private static final float[] ZUNGE_X = {
	0.3694f, 0.3086f, 0.2478f, 0.187f, 0.1262f, 0.0654f,
	-0.0654f, -0.1262f, -0.187f, -0.2478f, -0.3086f, -0.3694f,
	-0.3694f, -0.3086f, -0.2478f, -0.187f, -0.1262f, -0.0654f,
	0.0654f, 0.1262f, 0.187f, 0.2478f, 0.3086f, 0.3694f
};
private static final float[] ZUNGE_WURZEL_Z = {
	INNEN_Z, INNEN_Z, INNEN_Z, INNEN_Z, INNEN_Z, INNEN_Z,
	INNEN_Z, INNEN_Z, INNEN_Z, INNEN_Z, INNEN_Z, INNEN_Z,
	-INNEN_Z, -INNEN_Z, -INNEN_Z, -INNEN_Z, -INNEN_Z, -INNEN_Z,
	-INNEN_Z, -INNEN_Z, -INNEN_Z, -INNEN_Z, -INNEN_Z, -INNEN_Z
};
private static final float[] ZUNGE_SPITZE_Z = {
	0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f,
	-0.05f, -0.05f, -0.05f, -0.05f, -0.05f, -0.05f, -0.05f, -0.05f, -0.05f, -0.05f, -0.05f, -0.05f
};
/**
 * Colours alternate along the numbering, so 11 is dark and 12 is light again.
 */
private static final boolean[] ZUNGE_HELL = {
	true, false, true, false, true, false, true, false, true, false, true, false,
	true, false, true, false, true, false, true, false, true, false, true, false
};

// ---- Begriffe --------------------------------------------------------------

/**
 * Richtung in Z, in der die Steine einer Zunge von ihrer Wurzel aus
 * gestapelt werden.
 */
public static float zungeRichtung(int zunge) {return zunge < ZUNGEN / 2 ? -1 : 1;}
/**
 * Tongues 0 to 11 have their root at +INNEN_Z and stack toward −Z. Tongues 12 to 23 do the
 * reverse. zungeRichtung uses the same split at ZUNGEN / 2.
 */
public static boolean zungeSued(int zunge) {return zunge < ZUNGEN / 2;}

/**
 * These lookups take only 0..23. Any other index throws ArrayIndexOutOfBoundsException.
 */
public static float zungeX(int zunge) {return ZUNGE_X[zunge];}
public static float zungeWurzelZ(int zunge) {return ZUNGE_WURZEL_Z[zunge];}
public static float zungeSpitzeZ(int zunge) {return ZUNGE_SPITZE_Z[zunge];}
public static boolean zungeHell(int zunge) {return ZUNGE_HELL[zunge];}

public static float steinX(int zunge) {return ZUNGE_X[zunge];}
/**
 * Integer division starts a new layer every PUL_JE_REIHE stones. Stone 7 lies in layer 1, at 0.016
 * + 0.0095 = 0.0255.
 */
public static float steinY(int nummer) {return FLAECHE_Y + nummer / PUL_JE_REIHE * PUL_H;}
public static float steinZ(int zunge, int nummer)
{
	// The position along the tongue repeats every five stones. Stone 7 on tongue 0 lies at 0.335 −
	// (0.0285 + 2 · 0.0555) = 0.1955.
	return ZUNGE_WURZEL_Z[zunge] + zungeRichtung(zunge)
		* (PUL_R + nummer % PUL_JE_REIHE * PUL_ABSTAND);
}

/**
 * Steine auf dem Balken: vier je Reihe, weitere Reihen darüber.
 */
public static float balkenY(int nummer) {return 0.022f + nummer / 4 * PUL_H;}
public static float balkenZ(int spieler, int nummer)
{
	// Spieler 0 auf der positiven, Spieler 1 auf der negativen Seite des Steges
	float vz = (spieler & 1) == 0 ? 1 : -1;
	// Stone 5 of player 1 lies at −(0.055 + 0.05) = −0.105.
	return vz * (BALKEN_ERSTER_Z + (nummer % 4) * BALKEN_ABSTAND);
}

/**
 * Abgelegte Steine: Säulen zu acht, weitere Säulen in X daneben.
 */
public static float rausX(int nummer) {return RAUS_X + (nummer / RAUS_JE_SAEULE) * RAUS_SPALTE_X;}
/**
 * rausX and rausY split the same index. Stone 9 sits in column 1 (x = 0.615), one layer up.
 */
public static float rausY(int nummer) {return ABLAGE_DICK + (nummer % RAUS_JE_SAEULE) * PUL_H;}
/**
 * Only the parity of spieler counts, here and in the bar, dice and cup positions.
 */
public static float rausZ(int spieler) {return (spieler & 1) == 0 ? RAUS_Z : -RAUS_Z;}

/**
 * Dice 0 and 1 lie symmetrically around WUERFEL_X, at 0.1625 and 0.2675.
 */
public static float wuerfelX(int welcher) {return WUERFEL_X + (welcher - 0.5f) * WUERFEL_ABSTAND;}
public static float wuerfelZ(int spieler)
{
	float vz = (spieler & 1) == 0 ? 1 : -1;
	return vz * WUERFEL_Z;
}

public static float becherZ(int spieler)
{
	float vz = (spieler & 1) == 0 ? 1 : -1;
	return vz * BECHER_Z;
}

/**
 * Drehung des Platzes: gerade Plätze 0 Grad, ungerade 180 Grad.
 */
public static float platzWinkel(int platz) {return (platz & 1) == 0 ? 0 : 180;}
}
