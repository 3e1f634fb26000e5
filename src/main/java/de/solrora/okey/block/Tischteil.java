package de.solrora.okey.block;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3542;

/**
 * Die Teile eines Tisches mit ihrer Lage zum Kernteil: {@code vor} Schritte in
 * Blickrichtung, {@code quer} Schritte nach rechts.
 */
public enum Tischteil implements class_3542 {
    /** Das Kernteil – dort hängt das Tisch-Wesen. */
    KERN("kern", 0, 0),
    /** Ein Block in Blickrichtung. */
    VORN("vorn", 1, 0),
    /** Ein Block nach rechts. */
    RECHTS("rechts", 0, 1),
    /** Ein Block vorn und einer nach rechts. */
    ECK("eck", 1, 1);

    private final String name;
    private final int vor;
    private final int quer;

    /**
     * an searches this array, so only the four (vor, quer) pairs declared above exist.
     */
    public static Tischteil[] ALLE = values();

    Tischteil(String name, int vor, int quer) {
        this.name = name;
        this.vor = vor;
        this.quer = quer;
    }

    @Override
    public String method_15434() {
        return name;
    }

    /** Vom Welt-Ort dieses Teils aus der Ort des Kernteils. */
    public class_2338 kernVon(class_2338 hier, class_2350 blick) {
        class_2350 rechts = blick.method_10170();
        // This inverts vomKern: ECK, at the core plus one step forward and one right, maps back to
        // the core.
        return hier.method_10079(blick, -vor).method_10079(rechts, -quer);
    }

    /** Vom Kernteil aus der Welt-Ort dieses Teils. */
    public class_2338 vomKern(class_2338 kern, class_2350 blick) {
        class_2350 rechts = blick.method_10170();
        return kern.method_10079(blick, vor).method_10079(rechts, quer);
    }

    /** Versatz von diesem Teil zur Mitte eines 2×2-Feldes (in Blöcken, x und z). */
    public double[] zurMitte(class_2350 blick) {
        class_2350 rechts = blick.method_10170();
        // This assumes a 2×2 grid. KERN gets +0.5 forward and +0.5 right, ECK gets -0.5 and -0.5.
        double x = (0.5 - vor) * blick.method_10148() + (0.5 - quer) * rechts.method_10148();
        double z = (0.5 - vor) * blick.method_10165() + (0.5 - quer) * rechts.method_10165();
        return new double[]{x, z};
    }

    public int vor() { return vor; }

    public int quer() { return quer; }

    /** Das Teil an den Koordinaten (vor, quer); {@code null}, wenn es keines gibt. */
    public static Tischteil an(int vor, int quer) {
        for (Tischteil teil : ALLE) {
            if (teil.vor == vor && teil.quer == quer) return teil;
        }
        return null;
    }

    /** Die Weltrichtung (x, z) dieser Koordinaten bei der Blickrichtung. */
    public static double[] richtung(class_2350 blick, double vor, double quer) {
        class_2350 rechts = blick.method_10170();
        return new double[]{
                vor * blick.method_10148() + quer * rechts.method_10148(),
                vor * blick.method_10165() + quer * rechts.method_10165()};
    }

    /**
     * Wo die Mitte der Tischform liegt (in Blöcken, x und z), gemessen von der Ecke des
     * Kernblocks: der Schnitt aller Teile plus ein halber Block.
     */
    public static double[] mitteVersatz(class_2350 blick, Tischteil[] teile) {
        double vor = 0;
        double quer = 0;
        for (Tischteil teil : teile) {
            vor += teil.vor;
            quer += teil.quer;
        }
        // With all four parts, vor and quer both average 2/4 = 0.5, so the centre lies half a
        // block forward and right of the core's centre, on the corner the four blocks share. An
        // empty array gives 0.0/0, which is NaN.
        double[] r = richtung(blick, vor / teile.length, quer / teile.length);
        return new double[]{0.5 + r[0], 0.5 + r[1]};
    }

    /** Drehwinkel des Tisches bei dieser Blickrichtung. */
    public static float tischWinkel(class_2350 blick) {
        // Unary minus applies before %, and Java's % keeps the sign of the left side. A
        // non-negative angle therefore gives a result in (-360, 0]: 90 gives -270, and 180 gives
        // -0.0.
        return -(blick.method_10144() + 180f) % 360f;
    }

    /** Die X-Achse des Tisches in Weltrichtung (nach rechts). */
    public static double[] achseX(class_2350 blick) {
        return richtung(blick, 0, 1);
    }

    /** Die Z-Achse des Tisches in Weltrichtung (gegen die Blickrichtung). */
    public static double[] achseZ(class_2350 blick) {
        return richtung(blick, -1, 0);
    }
}
