package de.solrora.okey.spiel;

import java.util.ArrayList;
import java.util.List;

/**
 * Ziele auf dem Tavla-Tisch, die ein Blick treffen kann: die vierundzwanzig
 * Zungen, der eigene Balken und die eigene Ablage, oder der eigene Würfel,
 * wenn geworfen werden muss.
 */
public final class Tavlaziele
{
private Tavlaziele() {}

/** Höhe der Tischplatte. */
public static final double BRETT_Y = Tavlalayout.TISCH_OBEN;

/**
 * Höhe der Trefferkästen über ihrer Unterkante.
 */
private static final double GRIFF_HOCH = 0.075;

/**
 * Art eines Ziels.
 */
public enum Art { ZUNGE, BALKEN, RAUS, WUERFEL }

/** Achsenparalleler Kasten eines Ziels. */
public record Kasten(Art art, int wert, double x0, double y0, double z0,
		double x1, double y1, double z1)
{
	public double mitteX() {return (x0 + x1) / 2;}
	public double mitteY() {return (y0 + y1) / 2;}
	public double mitteZ() {return (z0 + z1) / 2;}

	/** Dasselbe Feld nach Art und Wert, auch als anderes Objekt. */
	public boolean gleich(Kasten anderer)
	{
		// Only art and wert are compared, and the coordinates are ignored.
		return anderer != null && anderer.art() == art && anderer.wert() == wert;
	}

	/**
	 * Ziel als Zungennummer: Balken -1, Raus 24, Würfel Integer.MIN_VALUE.
	 */
	public int alsZunge()
	{
		// −1 and 24 lie just outside the tongues 0..23, and Integer.MIN_VALUE can never be a
		// tongue, so callers can tell all cases apart.
		return switch(art) {
			case ZUNGE -> wert;
			case BALKEN -> -1;
			case RAUS -> Tavlalayout.ZUNGEN;
			default -> Integer.MIN_VALUE;
		};
	}
}

public record Treffer(Kasten kasten, double abstand) {}

// ---------------------------------------------------------------------------

/**
 * Kasten einer Zunge, von ihrer Wurzel bis zur Spitze.
 */
public static Kasten zunge(int nummer)
{
	double mitte = Tavlalayout.zungeX(nummer);
	double halb = Tavlalayout.ZUNGE_B / 2;
	double a = Tavlalayout.zungeWurzelZ(nummer);
	double b = Tavlalayout.zungeSpitzeZ(nummer);
	double unten = BRETT_Y + Tavlalayout.FLAECHE_Y;
	// min and max are needed because southern roots lie at +Z and northern ones at −Z. treffer
	// relies on z0 ≤ z1.
	return new Kasten(Art.ZUNGE, nummer,
		mitte - halb, unten,
		Math.min(a, b),
		mitte + halb, unten + GRIFF_HOCH,
		Math.max(a, b));
}

/**
 * Kasten des Balkens auf der Seite des Spielers.
 */
public static Kasten balken(int spieler)
{
	double vz = (spieler & 1) == 0 ? 1 : -1;
	double unten = BRETT_Y + Tavlalayout.FLAECHE_Y;
	// vom Mittelsteg bis zum Rand des vierten Steins einer Reihe
	double a = 0, b = vz * (Tavlalayout.BALKEN_ERSTER_Z + 3 * Tavlalayout.BALKEN_ABSTAND + Tavlalayout.PUL_R);
	// wert is spieler & 1, so places 0 and 2 give the same box.
	return new Kasten(Art.BALKEN, spieler & 1,
		-Tavlalayout.BALKEN_HALB, unten,
		Math.min(a, b),
		Tavlalayout.BALKEN_HALB, unten + GRIFF_HOCH + Tavlalayout.BALKEN_H,
		Math.max(a, b));
}

/**
 * Kasten der Ablage für die abgelegten Steine des Spielers.
 */
public static Kasten raus(int spieler)
{
	double z = Tavlalayout.rausZ(spieler);
	double rand = Tavlalayout.PUL_R + 0.02;
	double unten = BRETT_Y + Tavlalayout.ABLAGE_DICK;
	return new Kasten(Art.RAUS, spieler & 1,
		Tavlalayout.RAUS_X - rand, unten,
		z - rand,
		Tavlalayout.RAUS_X + Tavlalayout.RAUS_SPALTE_X + rand,
		unten + 0.16,
		z + rand);
}

/**
 * Kasten um die beiden Würfel des Spielers.
 */
public static Kasten wuerfel(int spieler)
{
	double z = Tavlalayout.wuerfelZ(spieler);
	// Rand um beide Würfelmitten
	double rand = Tavlalayout.WUERFEL_KANTE;
	double unten = BRETT_Y + Tavlalayout.FLAECHE_Y;
	return new Kasten(Art.WUERFEL, spieler & 1,
		Tavlalayout.wuerfelX(0) - rand, unten,
		z - rand,
		Tavlalayout.wuerfelX(1) + rand, unten + 0.1,
		z + rand);
}

/**
 * Alle Ziele, die dieser Blickspieler gerade erreichen kann.
 */
public static List<Kasten> kaesten(int eigenerPlatz, int amZug, boolean wuerfeln)
{
	List<Kasten> alle = new ArrayList<>();
	// A negative place yields an empty list, and treffer then finds nothing.
	if(eigenerPlatz < 0) return alle;
	// While the player's own throw is pending, only the dice box is offered.
	if(eigenerPlatz == amZug && wuerfeln)
	{
		alle.add(wuerfel(eigenerPlatz));
		return alle;
	}
	for(int i = 0; i < Tavlalayout.ZUNGEN; i++) alle.add(zunge(i));
	alle.add(balken(eigenerPlatz));
	alle.add(raus(eigenerPlatz));
	return alle;
}

/**
 * Erster Kasten, den der nach unten gerichtete Blickstrahl auf Höhe der
 * Spielfläche trifft. Ablagen werden zusätzlich auf Höhe ihrer Unterlage
 * geprüft.
 */
public static Treffer treffer(List<Kasten> kaesten, double ax, double ay, double az,
		double rx, double ry, double rz, double reichweite)
{
	// The ray must point downward. A flat or upward ray never meets the plane, and the threshold
	// keeps the division below away from zero.
	if(ry > -1e-6) return null;
	// Schnitt mit der Ebene der Spielfläche
	double flaeche = BRETT_Y + Tavlalayout.FLAECHE_Y;
	// t is measured in units of the direction vector. It equals a distance against reichweite only
	// when that vector has length one.
	double t = (flaeche - ay) / ry;
	if(t < 0 || t > reichweite) return null;
	double px = ax + rx * t, pz = az + rz * t;
	// The first matching box in list order wins. kaesten lists tongues before the bar and the
	// tray.
	for(Kasten k : kaesten)
		if(px >= k.x0() && px <= k.x1() && pz >= k.z0() && pz <= k.z1())
			return new Treffer(k, t);

	// The tray top lies below the playing surface, so a second plane is tested, and only RAUS
	// boxes count there.
	double tisch = BRETT_Y + Tavlalayout.ABLAGE_DICK;
	t = (tisch - ay) / ry;
	if(t < 0 || t > reichweite) return null;
	double qx = ax + rx * t, qz = az + rz * t;
	for(Kasten k : kaesten)
		if(k.art() == Art.RAUS && qx >= k.x0() && qx <= k.x1()
				&& qz >= k.z0() && qz <= k.z1())
			return new Treffer(k, t);
	return null;
}
}
