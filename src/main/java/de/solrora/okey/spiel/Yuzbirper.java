/*
 * Builds, checks, extends and stores one laid-out Yüzbir set kept as a list of raw stone ints and
 * classed as PER, SERI or PAAR. aus is the checked entry point: it rejects bad stones and more
 * than two jokers, then tries a pair for two stones and a per before a seri for longer input.
 * Whether a stone is a joker, and its effective value, come from Stein given the okey, so every
 * query takes okey. Represented numbers are rebuilt from the first real stone on each call, and
 * lege changes the list in place.
 */
package de.solrora.okey.spiel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2487;

/**
 * Ausgelegter Satz beim Yüzbir: Per, Seri oder Paar.
 */
public final class Yuzbirper
{
    public enum Art { PER, SERI, PAAR }

    /** Höchstzahl der Steine einer Per, einer je Farbe. */
    public static final int PER_MAX = 4;
    /** Mindestlänge einer Seri. */
    public static final int SERI_MIN = 3;

    private final Art              art;
    /**
     * Mutable list owned by this object; lege inserts into it, while steine() hands out a copied
     * array.
     */
    private final List<Integer>    steine;

    private Yuzbirper(Art art, List<Integer> steine)
    {
        this.art = art; this.steine = steine;
    }

    /** Prüft rohe Steinwerte vollständig; ungültige Daten liefern null statt eines halben Satzes. */
    public static Yuzbirper aus(int[] roh, int okey)
    {
        if (roh == null || roh.length < 2) return null;
        for (int stein : roh)
        {
            // One raw value that is neither gueltig nor a falscherOkey rejects the whole set.
            if (!Stein.gueltig(stein) && !Stein.falscherOkey(stein)) return null;
        }
        List<Integer> liste = new ArrayList<>(roh.length);
        for (int stein : roh) liste.add(stein);
        // höchstens zwei Joker pro Satz
        if (zaehleJoker(liste, okey) > 2) return null;
        // Two stones can only form a pair, never a per or a seri.
        if (roh.length == 2) return istPaar(liste, okey) ? new Yuzbirper(Art.PAAR, liste) : null;

        // With one real stone and two jokers both rules can hold; the per check runs first, so
        // such a set becomes PER, while five or more stones can only become SERI.
        if (istPer(liste, okey)) return new Yuzbirper(Art.PER, liste);
        if (istSeri(liste, okey)) return new Yuzbirper(Art.SERI, liste);

        return null;
    }

    private static int zaehleJoker(List<Integer> steine, int okey)
    {
        int zahl = 0; for (int stein : steine) if (Stein.istJoker(stein, okey)) zahl++;
        return zahl;
    }

    private static boolean istPaar(List<Integer> steine, int okey)
    {
        // Only the first two entries are read, as aus calls this for exactly two stones.
        int a = steine.get(0), b = steine.get(1);
        boolean aJoker = Stein.istJoker(a, okey), bJoker = Stein.istJoker(b, okey);
        if (aJoker != bJoker) return true; // ein Sahte passt zu jedem Stein
        if (aJoker) return true;        // zwei Sahte
        return Stein.gleichesPaar(a, b, okey);
    }

    private static boolean istPer(List<Integer> steine, int okey)
    {
        if (steine.size() < 3 || steine.size() > PER_MAX) return false;

        int       zahl   = -1;
        // Indexed by Stein.farbe, so colours must lie in 0 to 3.
        boolean[] farbeDa = new boolean[4];

        for (int stein : steine)
        {
            if (Stein.istJoker(stein, okey)) continue; // der Joker nimmt einfach eine freie Farbe
            int wirk = Stein.wirkwert(stein, okey);

            if (Stein.falscherOkey(wirk) || !Stein.gueltig(wirk)) return false;

            // The first real stone fixes the number; every later real stone must match it and
            // bring a colour not yet seen.
            if (zahl < 0) zahl = Stein.zahl(wirk);
            else if (Stein.zahl(wirk) != zahl) return false;

            int farbe = Stein.farbe(wirk);

            if (farbeDa[farbe]) return false;

            farbeDa[farbe] = true;
        }

        // eine Per ohne einen einzigen echten Stein ist ungültig
        return zahl > 0;
    }

    private static boolean istSeri(List<Integer> steine, int okey)
    {
        if (steine.size() < SERI_MIN) return false;

        int farbe = -1, erstesEchte = -1, zahlDesErsten = -1;

        for (int i = 0; i < steine.size(); i++)
        {
            int stein = steine.get(i);
            if (Stein.istJoker(stein, okey)) continue;

            int wirk = Stein.wirkwert(stein, okey);
            if (Stein.falscherOkey(wirk) || !Stein.gueltig(wirk)) return false;

            // The first real stone fixes the colour and, with its index, where the run starts.
            if (farbe < 0)
            {
                farbe = Stein.farbe(wirk);
                erstesEchte  = i;
                zahlDesErsten = Stein.zahl(wirk);
            }
            else if (Stein.farbe(wirk) != farbe) return false;
        }
        if (farbe < 0) return false;

        // Anfangszahl aus dem ersten echten Stein; alle echten Steine müssen lückenlos folgen
        int anfang = zahlDesErsten - erstesEchte;
        // Example: [joker, 5, 6] has its first real stone at index 1 with number 5, so anfang = 4
        // and ende = 6; a run starting below 1 or ending above 13 fails.
        int ende = anfang + steine.size() - 1;
        if (anfang < 1 || ende > 13) return false;

        for (int i = 0; i < steine.size(); i++)
        {
            int stein = steine.get(i);
            if (Stein.istJoker(stein, okey)) continue;

            // Each real stone must hold exactly anfang + i, so gaps, repeats and wrong order all
            // fail.
            if (Stein.zahl(Stein.wirkwert(stein, okey)) != anfang + i) return false;
        }
        return true;
    }

    public Art art()                { return art; }
    public int groesse()            { return steine.size(); }
    /**
     * A fresh array each call, so callers cannot change the list through it.
     */
    public int[]    steine()        { int[] aus = new int[steine.size()]; for (int i = 0; i < aus.length; i++) aus[i] = steine.get(i); return aus; }

    /** Zahl an dieser Stelle - ein Sahte gibt sich als das aus, was er vertritt. */
    public int zahlAn(int stelle, int okey)
    {
        int stein = steine.get(stelle);
        if (!Stein.istJoker(stein, okey)) return Stein.zahl(Stein.wirkwert(stein, okey));

        return switch (art)
        {
            case PER  -> perZahl(okey);
            // In a seri a joker stands for the start plus its index, e.g. 4 at index 0 of [joker,
            // 5, 6].
            case SERI -> seriAnfang(okey) + stelle;
            case PAAR -> paarZahl(okey);
        };
    }

    private int perZahl(int okey)
    {
        for (int stein : steine)
        if (!Stein.istJoker(stein, okey)) return Stein.zahl(Stein.wirkwert(stein, okey));

        return 0; // nur Sahte - die Per-Regel oben verhindert genau das
    }

    // Zwei Sahte zählen als die Zahl des Okeys.
    private int paarZahl(int okey)
    {
        for (int stein : steine)
        if (!Stein.istJoker(stein, okey)) return Stein.zahl(Stein.wirkwert(stein, okey));
        // Two jokers fall back to the okey's own number, or 0 when okey is not gueltig.
        return Stein.gueltig(okey) ? Stein.zahl(okey) : 0;
    }

    private int seriAnfang(int okey)
    {
        for (int i = 0; i < steine.size(); i++)
        if (!Stein.istJoker(steine.get(i), okey)) return Stein.zahl(Stein.wirkwert(steine.get(i), okey)) - i;

        return 1; // nur Sahte - die Seri-Regel oben verhindert genau das
    }

    /** Augenwert: Summe der Zahlen aller Stellen, Sahte zählen wie vertreten. */
    public int wert(int okey)
    {
        int summe = 0;
        // Example: the seri [joker, 5, 6] sums to 4 + 5 + 6 = 15.
        for (int i = 0; i < steine.size(); i++) summe += zahlAn(i, okey);
        return summe;
    }

    /**
     * Stelle, an der <code>stein</code> anschließen kann - oder <code>-1</code>, wenn es nicht passt.
     */
    public int stelleFuer(int stein, int okey)
    {
        // The result is the insert position for lege: 0 in front, size at the end.
        if (!Stein.gueltig(stein) && !Stein.falscherOkey(stein)) return -1;
        if (art == Art.PAAR) return -1;
        if (art == Art.PER)
        {
            if (steine.size() >= PER_MAX) return -1;
            return passtInsPer(stein, okey) ? steine.size() : -1;
        }
        // Seri: nur an den beiden Rändern
        int anfang = seriAnfang(okey), ende = anfang + steine.size() - 1;

        if (Stein.istJoker(stein, okey))
        {
            // A joker goes in front while the run starts above 1, else at the end while it ends
            // below 13; a run from 1 to 13 takes no joker.
            if (anfang > 1)    return 0;
            if (ende   < 13) return steine.size();
            return -1;
        }
        int wirk = Stein.wirkwert(stein, okey);
        if (!Stein.gueltig(wirk) || Stein.falscherOkey(wirk)) return -1;
        if (Stein.farbe(wirk) != seriFarbe(okey)) return -1;

        int zahl = Stein.zahl(wirk);
        // Example: for a run 4..6 a 3 goes to index 0 and a 7 to index 3.
        if (zahl == anfang - 1 && anfang > 1)    return 0;
        if (zahl == ende   + 1 && ende < 13) return steine.size();
        return -1;
    }

    private int seriFarbe(int okey)
    {
        for (int stein : steine)
        if (!Stein.istJoker(stein, okey)) return Stein.farbe(Stein.wirkwert(stein, okey));
        return -1; // nur Sahte - die Seri-Regel oben verhindert genau das
    }

    private boolean passtInsPer(int stein, int okey)
    {
        int zahl = perZahl(okey);

        if (Stein.istJoker(stein, okey)) return true;
        int wirk = Stein.wirkwert(stein, okey);
        if (!Stein.gueltig(wirk) || Stein.falscherOkey(wirk)) return false;
        if (Stein.zahl(wirk) != zahl) return false;
        // A real stone must also bring a colour that no real stone in the per has.
        for (int da : steine)
        if (!Stein.istJoker(da, okey) && Stein.farbe(Stein.wirkwert(da, okey)) == Stein.farbe(wirk)) return false;
        return true;
    }

    /**
     * Fügt einen Stein an passender Stelle ein und gibt true zurück, oder false, wenn er nicht passt.
     */
    public boolean lege(int stein, int okey)
    {
        int stelle = stelleFuer(stein, okey);
        if (stelle < 0) return false;

        // Inserting at index 0 shifts every stone; seriAnfang reads the indices afresh, so the
        // numbers jokers stand for stay consistent.
        steine.add(stelle, stein);
        return true;
    }

    // ---- Speichern ----

    public class_2487 speichere()
    {
        class_2487 behaelter = new class_2487();
        behaelter.method_10582("art", art.name());
        behaelter.method_10539("steine", steine());
        return behaelter;
    }

    public static Yuzbirper lade(class_2487 behaelter)
    {
        final Art art;
        // An unknown art name makes valueOf throw, which becomes null.
        try { art = Art.valueOf(behaelter.method_10558("art")); }
        catch (IllegalArgumentException fehler) { return null; }

        int[] roh = behaelter.method_10561("steine");
        // An empty stone array gives null.
        if (roh.length == 0) return null;

        List<Integer> liste = new ArrayList<>(roh.length);
        for (int stein : roh) liste.add(stein);
        return new Yuzbirper(art, liste);
    }

    @Override
    public String toString()
    {
        // Produces text such as SERI[a b c], each stone in Stein.kurz form.
        StringBuilder text = new StringBuilder(art.name()).append('[');
        for (int i = 0; i < steine.size(); i++)
        {
            if (i > 0) text.append(' ');
            text.append(Stein.kurz(steine.get(i)));
        }
        return text.append(']').toString();
    }

    @Override
    public boolean equals(Object anderes)
    {
        // Equal only with the same art and the same stones in the same order, so a reordered per
        // counts as different.
        return anderes instanceof Yuzbirper per
               && art == per.art
               && Arrays.equals(steine(), per.steine());
    }

    @Override
    public int hashCode()
    {
        // Built from the same two parts as equals, so equal sets share a hash code.
        return art.hashCode() * 31 + Arrays.hashCode(steine());
    }
}
