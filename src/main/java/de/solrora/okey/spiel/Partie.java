package de.solrora.okey.spiel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_2499;

/**
 * Eine Okey-Partie: Talon, Istakas der Plaetze, Ablagen und Zugfolge.
 */

public class Partie
{
    /** Steine auf der Hand. */
    public static final int HANDGROESSE = 14;
    /** Steine auf der Hand des Anfaengers und nach dem Ziehen. */
    public static final int HAND_MAX = 15;
    /** Plaetze auf einem Istaka. */
    public static final int PLAETZE = 22;

    /**
     * Verteilt anzahl Steine auf das Istaka: die erste Haelfte ab Platz 0,
     * der Rest ab Platz 11.
     */
    public static int[] verteilung(int anzahl)
    {
        // First half rounded up goes to slots from 0, the rest from slot 11. For 15 stones, hinten
        // = 8 gives slots 0..7 and 11..17. For 14, hinten = 7 gives 0..6 and 11..17. A negative
        // count yields an empty array.
        int hinten = (anzahl + 1) / 2;
        int[] plaetze = new int[Math.max(0, anzahl)];
        for (int i = 0; i < plaetze.length; i++)
        {
            plaetze[i] = i < hinten
                ? i
                : PLAETZE - 11 + (i - hinten);
        }
        return plaetze;
    }

    public enum Phase
    {
        /** der Spieler am Zug muss einen Stein ziehen */
        ZIEHEN,
        /** der Spieler am Zug muss einen Stein ablegen */
        ABLEGEN,
        /** es passiert nix mehr */
        VORBEI
    }

    /** Ausgang */
    public enum Ausgang
    {
        /** spielt noch */
        LAEUFT,
        /** ein Spieler hat gewonnen */
        BEENDET,
        /** ohne Sieger vorbei, z.B. Talon alle */
        UNENTSCHIEDEN
    }

    private final int[] talon = new int[Stein.SATZGROESSE];
    private int talonZeiger;
    private int talonEnde;
    private int goesterge = Stein.KEIN;
    private int okey = Stein.KEIN;

    private final int[][] haende = new int[4][PLAETZE];
    private final int[] handGroesse = new int[4];
    private final List<List<Integer>> ablagen = new ArrayList<>(4);

    private int[] reihenfolge = new int[0];
    private int amZug;
    private int anfaenger;
    private Phase phase = Phase.ZIEHEN;
    private Ausgang ausgang = Ausgang.LAEUFT;
    private int sieger = -1;
    private boolean siegDurchPaare;
    private boolean siegDurchOkey;
    private Handpruefer.Ergebnis siegerhand;

    /** der zuletzt gezogene Stein, -1 wenn keiner */
    private int zuletztGezogen = -1;
    /** ob er vom Talon kam */
    private boolean zuletztVomTalon;

    public Partie()
    {
        for (int i = 0; i < 4; i++)
        {
            ablagen.add(new ArrayList<>());
            Arrays.fill(haende[i], Stein.KEIN);
        }
    }


    /**
     * Sortiert die Plaetze absteigend, das ist die Spielrichtung.
     */
    public static int[] inSpielrichtung(int[] plaetze)
    {
        int[] feld = plaetze.clone();
        // An ascending sort then reversed gives descending order: {0,2,3} becomes {3,2,0}.
        Arrays.sort(feld);
        for (int i = 0, j = feld.length - 1; i < j; i++, j--)
        {
            int tausch = feld[i];
            feld[i] = feld[j];
            feld[j] = tausch;
        }
        return feld;
    }

    /** der Platz, der in Spielrichtung nach dem Geber anfaengt */
    public static int anfaengerNach(int geber, int[] mitspieler)
    {
        int[] folge = inSpielrichtung(mitspieler);
        for (int i = 0; i < folge.length; i++)
        {
            if (folge[i] == geber)
            {
                // Wraps around: with folge {3,2,1,0} and geber 0, the result is 3.
                return folge[(i + 1) % folge.length];
            }
        }
        // A geber not in the list gives the first place. With no players at all, the geber itself
        // is returned.
        return folge.length > 0 ? folge[0] : geber;
    }

    /** Mischt einen vollen Satz mit zufall und teilt aus. */
    public void beginne(int[] plaetze, int anfaenger, Random zufall)
    {
        int[] satz = Steinsatz.voll();
        Steinsatz.mische(satz, zufall);
        beginneMitSatz(plaetze, anfaenger, satz);
    }

    public void beginneMitSatz(int[] plaetze, int anfaenger, int[] satz)
    {
        this.reihenfolge = inSpielrichtung(plaetze);
        this.anfaenger = anfaenger;
        this.amZug = anfaenger;
        // Starts in ABLEGEN, not ZIEHEN, because the starter is dealt 15 stones and must discard
        // before anyone draws.
        this.phase = Phase.ABLEGEN;
        this.ausgang = Ausgang.LAEUFT;
        this.sieger = -1;
        this.siegerhand = null;
        this.siegDurchPaare = false;
        this.siegDurchOkey = false;
        this.zuletztGezogen = -1;

        // satz must not be longer than talon (Stein.SATZGROESSE), or arraycopy throws.
        System.arraycopy(satz, 0, talon, 0, satz.length);
        this.talonZeiger = 0;
        this.talonEnde = satz.length;

        for (int i = 0; i < 4; i++)
        {
            handGroesse[i] = 0;
            Arrays.fill(haende[i], Stein.KEIN);
            ablagen.get(i).clear();
        }

        // Goesterge ans Ende des Talons legen und den Okey daraus bestimmen
        int stelle = Steinsatz.findeGoesterge(talon, talonZeiger, talonEnde);
        int letzter = talonEnde - 1;
        int hilfs = talon[letzter];
        talon[letzter] = talon[stelle];
        talon[stelle] = hilfs;
        goesterge = talon[letzter];
        okey = Stein.okeyZu(goesterge);
        talonEnde = letzter;

        // Ab dem Anfaenger austeilen, der Anfaenger bekommt 15 Steine.
        int start = indexVon(anfaenger);
        for (int n = 0; n < reihenfolge.length; n++)
        {
            int platz = reihenfolge[(start + n) % reihenfolge.length];
            int wieViele = platz == anfaenger ? HAND_MAX : HANDGROESSE;
            int[] frisch = new int[wieViele];
            for (int i = 0; i < wieViele; i++)
            {
                frisch[i] = talon[talonZeiger++];
            }
            Steinsatz.sortiere(frisch, wieViele);
            // in die festen Istaka-Plaetze legen
            int[] aufIstaka = Partie.verteilung(wieViele);
            for (int i = 0; i < wieViele; i++)
            {
                haende[platz][aufIstaka[i]] = frisch[i];
            }
            handGroesse[platz] = wieViele;
        }
    }

    // Abfragen

    public int goesterge() { return goesterge; }
    public int okey() { return okey; }
    public int amZug() { return amZug; }
    public int anfaenger() { return anfaenger; }
    public Phase phase() { return phase; }
    public Ausgang ausgang() { return ausgang; }
    public int sieger() { return sieger; }
    public boolean siegDurchPaare() { return siegDurchPaare; }
    public boolean siegDurchOkey() { return siegDurchOkey; }
    public Handpruefer.Ergebnis siegerhand() { return siegerhand; }
    public int zuletztGezogen() { return zuletztGezogen; }
    public boolean zuletztVomTalon() { return zuletztVomTalon; }
    public int talonRest() { return talonEnde - talonZeiger; }
    public int handGroesse(int platz) { return handGroesse[platz]; }

    /** Die Steine der Hand ohne Luecken, in Istaka-Reihenfolge. */
    public int[] hand(int platz)
    {
        int[] dicht = new int[handGroesse[platz]];
        int k = 0;
        for (int stein : haende[platz])
        {
            // The k bound keeps the copy within handGroesse even if more slots are occupied than
            // counted.
            if (stein != Stein.KEIN && k < dicht.length)
            {
                dicht[k++] = stein;
            }
        }
        return dicht;
    }

    /**
     * Das Istaka mit allen Plaetzen, Luecken sind -1.
     */
    public int[] istaka(int platz)
    {
        return haende[platz].clone();
    }

    /** Index des letzten belegten Platzes, oder -1 wenn das Istaka leer ist. */
    public int letzterPlatz(int platz)
    {
        for (int i = PLAETZE - 1; i >= 0; i--)
        {
            if (haende[platz][i] != Stein.KEIN) return i;
        }
        return -1;
    }

    /** Kopie der Ablage des Platzes. */
    public List<Integer> ablage(int platz) { return List.copyOf(ablagen.get(platz)); }

    /** Der oberste Stein der Ablage, oder -1 wenn sie leer ist. */
    public int obersteAblage(int platz)
    {
        List<Integer> stapel = ablagen.get(platz);
        return stapel.isEmpty() ? -1 : stapel.get(stapel.size() - 1);
    }

    /** die mitspielenden Plaetze in Spielrichtung */
    public int[] reihenfolge() { return reihenfolge.clone(); }

    /** Der naechste Platz in Spielrichtung. */
    public int naechsterPlatz(int platz)
    {
        if (reihenfolge.length == 0) return platz;
        int wo = indexVon(platz);
        return reihenfolge[(wo + 1) % reihenfolge.length];
    }

    public int vorigerPlatz(int platz)
    {
        if (reihenfolge.length == 0) return platz;
        int wo = indexVon(platz);
        return reihenfolge[(wo - 1 + reihenfolge.length) % reihenfolge.length];
    }

    private int indexVon(int platz)
    {
        for (int i = 0; i < reihenfolge.length; i++)
        {
            if (reihenfolge[i] == platz) return i;
        }
        // An unknown place is treated as index 0, i.e. the first in reihenfolge.
        return 0;
    }

    /** Ob der Platz an der Partie teilnimmt. */
    public boolean spieltMit(int platz)
    {
        for (int p : reihenfolge)
        {
            if (p == platz) return true;
        }
        return false;
    }

    // Ziehen

    public boolean darfVomTalon(int platz)
    {
        return ausgang == Ausgang.LAEUFT
            && phase == Phase.ZIEHEN
            && platz == amZug
            && talonRest() > 0;
    }

    public boolean darfVonAblage(int platz)
    {
        return ausgang == Ausgang.LAEUFT
            && phase == Phase.ZIEHEN
            && platz == amZug
            && obersteAblage(vorigerPlatz(platz)) != Stein.KEIN;
    }

    /**
     * Zieht einen Stein vom Talon oder von der Ablage des Vormanns.
     * @return der gezogene Stein oder -1.
     */
    public int ziehe(int platz, boolean vomTalon)
    {
        if (vomTalon ? !darfVomTalon(platz) : !darfVonAblage(platz))
        {
            return -1;
        }
        int stein;
        if (vomTalon)
        {
            stein = talon[talonZeiger++];
        }
        else
        {
            // Draws from the previous place's discard pile, taking the top, which is the last
            // element.
            List<Integer> stapel = ablagen.get(vorigerPlatz(platz));
            stein = stapel.remove(stapel.size() - 1);
        }
        // auf den ersten freien Istaka-Platz legen
        int frei = ersterFreier(platz);
        if (frei < 0) return -1;
        haende[platz][frei] = stein;
        handGroesse[platz]++;
        zuletztGezogen = stein;
        zuletztVomTalon = vomTalon;
        phase = Phase.ABLEGEN;
        return stein;
    }

    /** der Istaka-Platz des Steins, -1 wenn der Stein nicht da ist. */
    public int stelleVon(int platz, int stein)
    {
        for (int i = 0; i < PLAETZE; i++)
        {
            if (haende[platz][i] == stein) return i;
        }
        return -1;
    }

    /** Der erste freie Istaka-Platz, oder -1. */
    private int ersterFreier(int platz)
    {
        for (int i = 0; i < PLAETZE; i++)
        {
            if (haende[platz][i] == Stein.KEIN) return i;
        }
        return -1;
    }


    /**
     * Legt einen Stein auf die eigene Ablage und gibt den Zug weiter.
     */
    public boolean lege(int platz, int stein)
    {
        if (ausgang != Ausgang.LAEUFT
            || phase != Phase.ABLEGEN
            || platz != amZug)
        {
            return false;
        }
        int stelle = stelleVon(platz, stein);
        if (stelle < 0) return false;
        entferneAus(platz, stelle);
        ablagen.get(platz).add(stein);
        weiterZumNaechsten();
        return true;
    }

    /**
     * Beendet die Partie mit dem Wurf, wenn die uebrigen 14 Steine eine
     * gueltige Hand bilden.
     *
     * @return das Pruefergebnis, gueltig() heisst gewonnen.
     */
    public Handpruefer.Ergebnis beende(int platz, int wurf)
    {
        if (ausgang != Ausgang.LAEUFT
            || phase != Phase.ABLEGEN
            || platz != amZug)
        {
            return Handpruefer.Ergebnis.nein();
        }
        int stelle = stelleVon(platz, wurf);
        // Only a 15-stone hand can finish: the thrown stone plus exactly 14 for the check.
        if (stelle < 0 || handGroesse[platz] != HAND_MAX)
        {
            return Handpruefer.Ergebnis.nein();
        }
        // die Hand ohne den geworfenen Stein
        int[] rest = new int[HANDGROESSE];
        int k = 0;
        // Collects the 14 remaining stones in istaka order, skipping the slot of the thrown stone.
        // The k bound keeps rest at HANDGROESSE.
        for (int i = 0; i < PLAETZE; i++)
        {
            if (i != stelle && haende[platz][i] != Stein.KEIN
                && k < rest.length)
            {
                rest[k++] = haende[platz][i];
            }
        }
        Handpruefer.Ergebnis ergebnis = Handpruefer.pruefe(rest, okey);
        // On an invalid hand nothing is removed and the phase stays ABLEGEN, so the player can
        // still discard normally with lege.
        if (!ergebnis.gueltig())
        {
            // ungueltig: an der Partie aendert sich nichts
            return ergebnis;
        }
        entferneAus(platz, stelle);
        ablagen.get(platz).add(wurf);
        this.sieger = platz;
        this.siegerhand = ergebnis;
        this.siegDurchPaare = ergebnis.paare();
        // The extra counts only when the thrown stone itself equals the okey.
        this.siegDurchOkey = Stein.istJoker(wurf, okey);
        this.phase = Phase.VORBEI;
        this.ausgang = Ausgang.BEENDET;
        return ergebnis;
    }

    /**
     * Spielt den Zug automatisch zu Ende: wenn noetig ziehen, dann einen
     * Stein ablegen. Geht das nicht, endet die Partie unentschieden.
     */
    public void zugVerfallen()
    {
        if (ausgang != Ausgang.LAEUFT) return;
        int platz = amZug;
        if (phase == Phase.ZIEHEN)
        {
            // Talon vor Ablage
            if (talonRest() > 0)
            {
                ziehe(platz, true);
            }
            else if (darfVonAblage(platz))
            {
                ziehe(platz, false);
            }
            else
            {
                unentschieden();
                return;
            }
        }
        // bevorzugt den zuletzt gezogenen Stein, sonst den letzten im Istaka
        int letzter = letzterPlatz(platz);
        // Prefers the stone just drawn if it is still on the istaka, so an expired turn leaves the
        // rack as it was. Otherwise it takes the stone in the highest occupied slot.
        int wurf = zuletztGezogen != Stein.KEIN && stelleVon(platz, zuletztGezogen) >= 0
            ? zuletztGezogen
            : letzter >= 0 ? haende[platz][letzter] : Stein.KEIN;
        if (wurf == Stein.KEIN)
        {
            unentschieden();
            return;
        }
        lege(platz, wurf);
    }

    // Punkte

    /**
     * Faktor aus den beiden Extras.
     * (1 mal 2 mal 2)
     */
    public int wertung()
    {
        // Yields 1, 2 or 4: each extra doubles, so pairs plus okey gives 1 * 2 * 2 = 4. Anything
        // but BEENDET scores 0.
        if (ausgang != Ausgang.BEENDET) return 0;
        int wert = 1;
        if (siegDurchPaare) wert *= 2;
        if (siegDurchOkey) wert *= 2;
        return wert;
    }

    // Intern

    private void entferneAus(int platz, int stelle)
    {
        // The occupied check keeps handGroesse from dropping for an empty or out-of-range slot.
        if (stelle >= 0 && stelle < PLAETZE
            && haende[platz][stelle] != Stein.KEIN)
        {
            haende[platz][stelle] = Stein.KEIN;
            handGroesse[platz]--;
        }
    }

    private void weiterZumNaechsten()
    {
        // A discard that leaves the talon empty ends the game as a draw, even if a discard pile
        // could still be drawn from.
        if (talonRest() == 0)
        {
            unentschieden();
            return;
        }
        amZug = naechsterPlatz(amZug);
        phase = Phase.ZIEHEN;
        // Resets to KEIN so zugVerfallen does not prefer a stone from the previous player's turn.
        zuletztGezogen = Stein.KEIN;
    }

    private void unentschieden()
    {
        this.phase = Phase.VORBEI;
        this.ausgang = Ausgang.UNENTSCHIEDEN;
        // KEIN is -1, the same "no winner" value set in beginneMitSatz.
        this.sieger = Stein.KEIN;
    }

    /** Nimmt einen Platz aus der Partie. */
    public void wirfHinaus(int platz)
    {
        if (!spieltMit(platz)) return;
        // spieltMit above guarantees reihenfolge holds platz, so neu is never negative in size.
        int[] neu = new int[reihenfolge.length - 1];
        int k = 0;
        for (int i = 0; i < reihenfolge.length; i++)
        {
            if (reihenfolge[i] != platz) neu[k++] = reihenfolge[i];
        }
        // naechsterPlatz is called before reihenfolge is replaced, because the removed place is no
        // longer in neu. Looked up there, indexVon would fall back to 0.
        boolean warAmZug = amZug == platz;
        if (warAmZug && neu.length > 0)
        {
            // der Naechste ist am Zug
            amZug = naechsterPlatz(platz);
            phase = Phase.ZIEHEN;
        }
        reihenfolge = neu;
        handGroesse[platz] = 0;
        Arrays.fill(haende[platz], Stein.KEIN);
        // With fewer than two places left, the game can only end without a winner.
        if (reihenfolge.length < 2)
        {
            unentschieden();
        }
    }

    // Speichern und Laden

    public class_2487 speichere()
    {
        class_2487 t = new class_2487();
        t.method_10539("talon", Arrays.copyOf(talon, talon.length));
        t.method_10569("talonZeiger", talonZeiger);
        t.method_10569("talonEnde", talonEnde);
        t.method_10569("goesterge", goesterge);
        t.method_10569("okey", okey);
        t.method_10539("reihenfolge", reihenfolge);
        t.method_10569("amZug", amZug);
        // The start place is stored under the key "geber", and lade reads it back from the same
        // key.
        t.method_10569("geber", anfaenger);
        t.method_10582("phase", phase.name());
        t.method_10582("ausgang", ausgang.name());
        t.method_10569("sieger", sieger);
        t.method_10556("siegPaare", siegDurchPaare);
        t.method_10556("siegOkey", siegDurchOkey);
        t.method_10569("zuletzt", zuletztGezogen);
        t.method_10556("zuletztTalon", zuletztVomTalon);
        class_2499 haendeTag = new class_2499();
        for (int i = 0; i < 4; i++)
        {
            // Stores all PLAETZE slots including gaps, so the istaka layout survives a reload.
            haendeTag.add(new class_2495(haende[i].clone()));
        }
        t.method_10566("haende", haendeTag);
        class_2499 ablagenTag = new class_2499();
        for (int i = 0; i < 4; i++)
        {
            List<Integer> stapel = ablagen.get(i);
            int[] roh = new int[stapel.size()];
            for (int k = 0; k < roh.length; k++)
            {
                roh[k] = stapel.get(k);
            }
            ablagenTag.add(new class_2495(roh));
        }
        t.method_10566("ablagen", ablagenTag);
        return t;
    }

    public static Partie lade(class_2487 t)
    {
        Partie p = new Partie();
        int[] gespeichert = t.method_10561("talon");
        System.arraycopy(gespeichert, 0, p.talon, 0,
            Math.min(gespeichert.length, p.talon.length));
        p.talonZeiger = t.method_10550("talonZeiger");
        p.talonEnde = t.method_10550("talonEnde");
        p.goesterge = t.method_10550("goesterge");
        p.okey = t.method_10550("okey");
        // Re-sorted on load so reihenfolge is descending no matter how it was stored.
        p.reihenfolge = inSpielrichtung(t.method_10561("reihenfolge"));
        p.amZug = t.method_10550("amZug");
        p.anfaenger = t.method_10550("geber");
        p.phase = werte(Phase.class, t.method_10558("phase"), Phase.ZIEHEN);
        p.ausgang = werte(Ausgang.class, t.method_10558("ausgang"), Ausgang.LAEUFT);
        p.sieger = t.method_10550("sieger");
        p.siegDurchPaare = t.method_10577("siegPaare");
        p.siegDurchOkey = t.method_10577("siegOkey");
        // A missing key falls back to KEIN, which means "no stone drawn".
        p.zuletztGezogen = t.method_10545("zuletzt") ? t.method_10550("zuletzt") : Stein.KEIN;
        p.zuletztVomTalon = t.method_10577("zuletztTalon");
        // 11 = Int-Array-Tags
        class_2499 haendeTag = t.method_10554("haende", 11);
        for (int i = 0; i < Math.min(4, haendeTag.size()); i++)
        {
            int[] rohHand = haendeTag.method_36111(i);
            Arrays.fill(p.haende[i], Stein.KEIN);
            p.handGroesse[i] = 0;
            // eine dichte Hand statt eines vollen Istakas wird neu verteilt
            if (rohHand.length == PLAETZE)
            {
                System.arraycopy(rohHand, 0, p.haende[i], 0, PLAETZE);
            }
            else
            {
                int anzahl = Math.min(rohHand.length, HAND_MAX);
                int[] aufIstaka = Partie.verteilung(anzahl);
                for (int k = 0; k < anzahl; k++)
                {
                    p.haende[i][aufIstaka[k]] = rohHand[k];
                }
            }
            // handGroesse is recounted from occupied slots, not taken from the stored data.
            for (int stein : p.haende[i])
            {
                if (stein != Stein.KEIN) p.handGroesse[i]++;
            }
        }
        class_2499 ablagenTag = t.method_10554("ablagen", 11);
        for (int i = 0; i < Math.min(4, ablagenTag.size()); i++)
        {
            for (int stein : ablagenTag.method_36111(i))
            {
                p.ablagen.get(i).add(stein);
            }
        }
        // Die Siegerhand wird nicht gespeichert, sondern aus der Hand des Siegers neu geprueft.
        if (p.ausgang == Ausgang.BEENDET && p.sieger >= 0)
        {
            p.siegerhand = Handpruefer.pruefe(p.hand(p.sieger), p.okey);
        }
        return p;
    }

    /**
     * Unknown or renamed constant names fall back to ersatz instead of throwing.
     */
    private static <E extends Enum<E>> E werte(Class<E> art, String name, E ersatz)
    {
        try
        {
            return Enum.valueOf(art, name);
        }
        catch (IllegalArgumentException fehler)
        {
            return ersatz;
        }
    }

    /**
     * Ordnet das Istaka neu an, wenn neu genau die Steine der Hand enthaelt.
     * Sonst passiert nichts.
     */
    public boolean ordneHand(int platz, int[] neu)
    {
        // neu must describe all PLAETZE slots, with KEIN for gaps.
        if (neu == null || neu.length != PLAETZE) return false;
        int[] vorher = hand(platz);
        int anzahl = 0;
        for (int stein : neu)
        {
            if (stein != Stein.KEIN) anzahl++;
        }
        if (anzahl != vorher.length) return false;
        int[] nachher = new int[anzahl];
        int k = 0;
        for (int stein : neu)
        {
            if (stein != Stein.KEIN) nachher[k++] = stein;
        }
        // Sorting both arrays compares them as multisets, so a duplicate stone (each exists twice
        // in a set) must appear as often as in the hand. handGroesse stays valid because the count
        // is unchanged.
        Arrays.sort(vorher);
        Arrays.sort(nachher);
        if (!Arrays.equals(vorher, nachher)) return false;
        System.arraycopy(neu, 0, haende[platz], 0, PLAETZE);
        return true;
    }
}
