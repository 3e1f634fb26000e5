package de.solrora.okey.spiel;

/**
 * Hilfsfunktionen fuer Steine.
 *
 * Ein Stein ist eine Zahl von 0 bis 52:
 *
 *   0..12   rot   1..13, Index = Zahl minus 1
 *  13..25   schwarz
 *  26..38   blau
 *  39..51   gelb
 *  52       falscher Okey
 */
public final class Stein
{
    private Stein() {}

    /** kein Stein */
    public static final int KEIN = -1;

    /**
     * Der Wert des falschen Okey.
     */
    public static final int FALSCHER_OKEY = 52;

    public static final int FARBEN = 4;
    public static final int ZAHLEN = 13;
    /** Anzahl der verschiedenen echten Steine. */
    public static final int SORTEN = FARBEN * ZAHLEN;

    /** Steine im vollen Satz. */
    public static final int SATZGROESSE = 2 * SORTEN + 2;

    public static final int ROT = 0;
    public static final int SCHWARZ = 1;
    public static final int BLAU = 2;
    public static final int GELB = 3;

    /** Wert fuer Farbe und Zahl (1..13). */
    public static int von(int farbe, int zahl)
    {
        // For example, von(BLAU, 5) = 2 * 13 + 4 = 30.
        return farbe * ZAHLEN + (zahl - 1);
    }

    public static boolean gueltig(int stein)
    {
        // Accepts 0..52, including the false okey, and rejects KEIN.
        return stein >= ROT && stein <= FALSCHER_OKEY;
    }

    public static boolean falscherOkey(int stein)
    {
        return stein == FALSCHER_OKEY;
    }

    /** Farbe des Steins, -1 beim falschen Okey oder keinem Stein. */
    public static int farbe(int stein)
    {
        if (falscherOkey(stein) || stein < 0) return KEIN;
        return stein / ZAHLEN;
    }

    /** Zahl 1..13, 0 beim falschen Okey oder keinem Stein. */
    public static int zahl(int stein)
    {
        if (falscherOkey(stein) || stein < 0) return 0;
        return stein % ZAHLEN + 1;
    }

    /**
     * Der echte Okey: gleiche Farbe wie der Goesterge, eine Zahl hoeher,
     * nach der 13 kommt die 1.
     */
    public static int okeyZu(int goesterge)
    {
        // The false okey or an invalid value gives KEIN, so there is no okey.
        if (!gueltig(goesterge) || falscherOkey(goesterge)) return KEIN;
        int zahl = zahl(goesterge);

        // Wraps at 13: a red 13 (value 12) gives red 1 (value 0).
        int naechste = zahl == ZAHLEN ? 1 : zahl + 1;
        return von(farbe(goesterge), naechste);
    }

    public static boolean istJoker(int stein, int okey)
    {
        // With okey KEIN, no stone is a joker, not even a KEIN stone.
        return okey != KEIN && stein == okey;
    }

    /**
     * Der Wert, fuer den ein Stein zaehlt: der falsche Okey zaehlt als der
     * echte Okey.
     */
    public static int wirkwert(int stein, int okey)
    {
        // The false okey stands for the real okey's value, so two of them pair with each other and
        // with the okey.
        return falscherOkey(stein) ? okey : stein;
    }

    /**
     * Ob zwei Steine nach ihrem Wirkwert ein Paar bilden.
     */
    public static boolean gleichesPaar(int a, int b, int okey)
    {
        return wirkwert(a, okey) == wirkwert(b, okey);
    }

    /** Uebersetzbarer Farbname. */
    public static String farbschluessel(int farbe)
    {
        return switch (farbe)
        {
            case ROT -> "tarsokey.farbe.rot";
            case SCHWARZ -> "tarsokey.farbe.schwarz";
            case BLAU -> "tarsokey.farbe.blau";
            case GELB -> "tarsokey.farbe.gelb";
            // Also covers KEIN and the false okey, whose farbe is -1.
            default -> "tarsokey.farbe.joker";
        };
    }

    /** Kurzform wie r5, FO fuer den falschen Okey, -- fuer keinen Stein. */
    public static String kurz(int stein)
    {
        if (stein == KEIN) return "--";
        if (falscherOkey(stein)) return "FO";
        // The letter is taken by colour index: von(SCHWARZ, 7) = 19 gives "s7".
        char f = "rsbg".charAt(farbe(stein));
        return "" + f + zahl(stein);
    }
}
