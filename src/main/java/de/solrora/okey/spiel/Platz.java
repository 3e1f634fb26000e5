/*
 * Models one seat at the table, which is either empty, taken by a human (UUID and name) or taken
 * by an Amca (appearance number and strength). Alongside that it keeps points, readiness, payment,
 * elimination and an absence tick. setze, setzeNpc and raeume are the only ways to switch between
 * these kinds, and each one resets the flags that belong to the other kind. speichere and lade
 * write and read every field through a compound tag under fixed keys, so the two methods must keep
 * the same key names.
 */
package de.solrora.okey.spiel;

import java.util.UUID;

import net.minecraft.class_2487;

/**
 * Ein Platz am Tisch: leer, mit einem Spieler oder mit einem
 * Computergegner (Amca) besetzt.
 */

public class Platz
{
    /**
     * Whether the seat is free, occupied or human is derived from this field together with npc.
     * setze and setzeNpc each clear the other one, so a seat is never both kinds at once.
     */
    private UUID spieler;
    private String name = "";
    /** hier sitzt ein Amca statt eines Menschen */
    private boolean npc;
    private int aussehen;
    private Amca.Staerke staerke = Amca.Staerke.NORMAL;
    private int punkte;
    private boolean bereit;
    private boolean eingezahlt;
    /** ist aus dem Spiel ausgeschieden */
    private boolean ausgeschieden;
    /** Tick seit wann abwesend (0 = nicht weg) */
    private long abwesendSeit;

    public boolean frei()
    {
        return spieler == null && !npc;
    }

    /** ob da jemand sitzt */
    public boolean besetzt()
    {
        return spieler != null || npc;
    }

    public boolean npc()
    {
        return npc;
    }

    public boolean mensch()
    {
        return spieler != null && !npc;
    }

    /** Nummer des Amca, bestimmt auch seinen Namen. */
    public int aussehen()
    {
        return aussehen;
    }

    public Amca.Staerke staerke()
    {
        return staerke;
    }

    /** Setzt einen Amca auf den Stuhl. Er ist sofort startbereit. */
    public void setzeNpc(int aussehen, Amca.Staerke staerke)
    {
        this.spieler = null;
        this.npc = true;
        // floorMod keeps the number inside the range of NAMEN even for negative input. For a table
        // of 8 names, -1 becomes 7 and 9 becomes 1.
        this.aussehen = Math.floorMod(aussehen, Amca.NAMEN.length);
        this.staerke = staerke;
        this.name = Amca.name(this.aussehen);
        this.bereit = true;
        this.eingezahlt = false;
        this.abwesendSeit = 0;
    }

    public UUID spieler()
    {
        return spieler;
    }

    public String name()
    {
        return name;
    }

    public int punkte()
    {
        return punkte;
    }

    public boolean bereit()
    {
        // An Amca always counts as ready, whatever the stored bereit flag says.
        return npc || bereit;
    }

    public boolean eingezahlt()
    {
        return eingezahlt;
    }

    public boolean ausgeschieden()
    {
        return ausgeschieden;
    }

    public long abwesendSeit()
    {
        return abwesendSeit;
    }

    public boolean abwesend()
    {
        return abwesendSeit > 0;
    }

    /** spielt der Platz noch mit */
    public boolean imSpiel()
    {
        return besetzt() && !ausgeschieden;
    }

    public void setze(UUID wer, String wieHeisst)
    {
        // A human joins not ready and unpaid. punkte and ausgeschieden are left untouched here,
        // whereas raeume resets them.
        this.npc = false;
        this.spieler = wer;
        this.name = wieHeisst;
        this.bereit = false;
        this.eingezahlt = false;
        this.abwesendSeit = 0;
    }

    public void raeume()
    {
        this.spieler = null;
        this.npc = false;
        this.aussehen = 0;
        this.staerke = Amca.Staerke.NORMAL;
        this.name = "";
        this.punkte = 0;
        this.bereit = false;
        this.eingezahlt = false;
        this.ausgeschieden = false;
        this.abwesendSeit = 0;
    }

    public void setzeBereit(boolean wert)
    {
        this.bereit = wert;
    }

    public void setzeEingezahlt(boolean wert)
    {
        this.eingezahlt = wert;
    }

    public void setzePunkte(int wert)
    {
        // Values are clamped at zero. Unlike zahle, setting 0 here does not mark the seat as
        // eliminated.
        this.punkte = Math.max(0, wert);
    }

    /** zahlt Verlust, wer auf 0 faellt ist raus */
    public void zahle(int wert)
    {
        // For example, 5 points paying 7 gives 0 and eliminates the seat. Landing exactly on 0
        // eliminates it as well, so zahle(0) on an empty account does too.
        this.punkte = Math.max(0, this.punkte - wert);
        if (this.punkte == 0) this.ausgeschieden = true;
    }

    public void setzeAusgeschieden(boolean wert)
    {
        this.ausgeschieden = wert;
    }

    public void setzeAbwesendSeit(long tick)
    {
        this.abwesendSeit = tick;
    }

    public class_2487 speichere()
    {
        class_2487 t = new class_2487();
        if (spieler != null)
        {
            // Both branches write the name under the same key. A seat that is neither human nor
            // Amca stores no name, so lade leaves it as the empty string.
            t.method_25927("spieler", spieler);
            t.method_10582("name", name);
        }
        t.method_10556("npc", npc);
        if (npc)
        {
            t.method_10582("name", name);
            t.method_10569("aussehen", aussehen);
            t.method_10582("staerke", staerke.name());
        }
        t.method_10569("punkte", punkte);
        t.method_10556("bereit", bereit);
        t.method_10556("eingezahlt", eingezahlt);
        t.method_10556("raus", ausgeschieden);
        // Zero means present, which matches abwesend().
        t.method_10544("abwesend", abwesendSeit);
        return t;
    }

    public static Platz lade(class_2487 t)
    {
        Platz p = new Platz();
        if (t.method_25928("spieler"))
        {
            p.spieler = t.method_25926("spieler");
            p.name = t.method_10558("name");
        }
        p.npc = t.method_10577("npc");
        if (p.npc)
        {
            p.name = t.method_10558("name");
            p.aussehen = t.method_10550("aussehen");
            // An unknown strength name falls back to NORMAL instead of letting the exception
            // escape.
            try
            {
                p.staerke = Amca.Staerke.valueOf(t.method_10558("staerke"));
            }
            catch (IllegalArgumentException fehler)
            {
                p.staerke = Amca.Staerke.NORMAL;
            }
        }
        p.punkte = t.method_10550("punkte");
        p.bereit = t.method_10577("bereit");
        p.eingezahlt = t.method_10577("eingezahlt");
        p.ausgeschieden = t.method_10577("raus");
        p.abwesendSeit = t.method_10537("abwesend");
        return p;
    }
}
