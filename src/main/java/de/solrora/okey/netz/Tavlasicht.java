/*
 * Holds a snapshot of a two-seat Tavla table as one player sees it, moved from server to client.
 * The static baue method fills it from a live Tavlaspiel and its current Tavla game. schreibe
 * sends it into a buffer and lies reads it back. Both walk the fields in the same order, so any
 * field added to one must be added to the other at the same position. On the receiving side,
 * alsPartie rebuilds a playable Tavla from the board fields, and eigene, besitzer and anzahl read
 * single points by the sign convention of feld.
 */
package de.solrora.okey.netz;

import de.solrora.okey.spiel.Platz;
import de.solrora.okey.spiel.Tavla;
import de.solrora.okey.spiel.Tavlaeinstellungen;
import de.solrora.okey.spiel.Tavlaspiel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_9129;

/**
 * Serialisierbare Sicht auf ein Tavlaspiel samt der laufenden Partie.
 */
public class Tavlasicht {

    /**
     * Per-seat data copied from Platz and the game; fach holds the stacks that make up that seat's
     * stake compartment, and einsatz is that compartment's amount.
     */
    public static class Platzsicht {
        public boolean besetzt;
        public String name = "";
        public int siege;
        public boolean bereit;
        public boolean eingezahlt;
        public int einsatz;
        public final List<class_1799> fach = new ArrayList<>();
        public boolean abwesend;
        public boolean npc;
        public int aussehen;
        public int staerke;
    }

    /**
     * These defaults describe an empty table and are what lies leaves in place for the game block
     * when partieDa is false; seat indices use -1 for no seat.
     */
    public Tavlaspiel.Zustand zustand = Tavlaspiel.Zustand.LEER;
    public final Platzsicht[] plaetze = {new Platzsicht(), new Platzsicht()};
    public Tavlaeinstellungen einstellungen = new Tavlaeinstellungen();
    public int gastgeberPlatz = -1;
    public int eigenerPlatz = -1;
    public int partieNummer;
    /** Tick, an dem diese Momentaufnahme empfangen wurde. */
    public long empfangenTick;

    public class_1799 topfVorlage = class_1799.field_8037;
    public int topfMenge;
    public int eigeneAbholung;

    /* Brett: 24 Zungen, Partei 0 positiv, Partei 1 negativ. */
    public boolean partieDa;
    /**
     * Sized to Tavla.ZUNGEN here; baue and lies both replace this array rather than filling it,
     * unlike the final arrays below.
     */
    public int[] feld = new int[Tavla.ZUNGEN];
    public final int[] balken = new int[2];
    public final int[] abgetragen = new int[2];
    public final int[] wuerfelbild = new int[2];
    /**
     * Holds the dice values still to be played, in the order of the game's list; length varies, so
     * it is not final.
     */
    public int[] offeneWuerfel = new int[0];
    public int amZug = -1;
    public Tavla.Phase phase = Tavla.Phase.WUERFELN;
    public Tavla.Ausgang ausgang = Tavla.Ausgang.LAEUFT;
    public int letzterSieger = -1;
    public boolean letzterMars;
    public int satzSieger = -1;

    /** Restdauer der Zugfrist in Ticks (0 = keine Frist). */
    public int zugRest;
    /** Restdauer der Frist in Ticks (0 = keine Frist). */
    public int fristRest;

    /**
     * wer may be null; the snapshot then has no own seat (-1) and no pickup amount (0). Remaining
     * times are derived from absolute ticks: zugfrist 1200 at jetzt 1000 gives 200, at jetzt 1300
     * it is clamped to 0, and a zugfrist of 0 means no deadline and also gives 0.
     */
    public static Tavlasicht baue(Tavlaspiel spiel, class_3222 wer, long jetzt) {
        Tavlasicht s = new Tavlasicht();
        s.zustand = spiel.zustand();
        s.einstellungen = spiel.einstellungen();
        s.partieNummer = spiel.partieNummer();
        s.topfVorlage = spiel.topfVorlage();
        s.topfMenge = spiel.topfMenge();
        s.eigeneAbholung = wer == null ? 0 : spiel.abholmenge(wer.method_5667());
        s.eigenerPlatz = wer == null ? -1 : spiel.platzVon(wer.method_5667());
        s.letzterSieger = spiel.letzterSieger();
        s.letzterMars = spiel.letzterMars();
        s.satzSieger = spiel.satzSieger();
        s.zugRest = spiel.zugfrist() > 0 ? (int) Math.max(0, spiel.zugfrist() - jetzt) : 0;
        s.fristRest = spiel.fristTick() > 0 ? (int) Math.max(0, spiel.fristTick() - jetzt) : 0;
        for (int i = 0; i < 2; i++) {
            Platz p = spiel.platz(i);
            Platzsicht ps = s.plaetze[i];
            ps.besetzt = p.besetzt();
            ps.name = p.besetzt() ? p.name() : "";
            ps.siege = spiel.siege(i);
            ps.bereit = p.bereit();
            ps.eingezahlt = p.eingezahlt();
            ps.abwesend = p.abwesend();
            ps.npc = p.npc();
            ps.aussehen = p.aussehen();
            // A missing strength is sent as 1, not as an ordinal of a real value.
            ps.staerke = p.staerke() == null ? 1 : p.staerke().ordinal();
            ps.einsatz = spiel.fach(i).menge();
            ps.fach.addAll(spiel.fach(i).ansehen());
            // gastgeberPlatz stays -1 when there is no host or no seat's player equals it.
            if (spiel.gastgeber() != null && spiel.gastgeber().equals(p.spieler())) s.gastgeberPlatz = i;
        }
        Tavla partie = spiel.partie();
        s.partieDa = partie != null;
        if (partie != null) {
            s.feld = partie.brett();
            s.balken[0] = partie.balken(0);
            s.balken[1] = partie.balken(1);
            s.abgetragen[0] = partie.abgetragen(0);
            s.abgetragen[1] = partie.abgetragen(1);
            int[] bild = partie.wuerfelbild();
            s.wuerfelbild[0] = bild[0];
            s.wuerfelbild[1] = bild[1];
            // Converts the game's list of open dice into a plain int array so it can be written as
            // one array.
            s.offeneWuerfel = partie.offeneWuerfel().stream().mapToInt(Integer::intValue).toArray();
            s.amZug = partie.amZug();
            s.phase = partie.phase();
            s.ausgang = partie.ausgang();
        }
        return s;
    }

    /**
     * Seat indices and winners that can be -1 are written plus one, so -1 goes out as 0 and lies
     * subtracts one again. The game block follows only when partieDa is true, matching the flag
     * lies checks.
     */
    public void schreibe(class_9129 b) {
        b.method_10817(zustand);
        einstellungen.schreibe(b);
        b.method_10804(gastgeberPlatz + 1);
        b.method_10804(eigenerPlatz + 1);
        b.method_10804(partieNummer);
        class_1799.field_49268.encode(b, topfVorlage);
        b.method_10804(topfMenge);
        b.method_10804(eigeneAbholung);
        b.method_10804(letzterSieger + 1);
        b.method_52964(letzterMars);
        b.method_10804(satzSieger + 1);
        b.method_10804(zugRest);
        b.method_10804(fristRest);
        for (Platzsicht p : plaetze) {
            b.method_52964(p.besetzt);
            b.method_10814(p.name);
            b.method_10804(p.siege);
            b.method_52964(p.bereit);
            b.method_52964(p.eingezahlt);
            b.method_10804(p.einsatz);
            b.method_52964(p.abwesend);
            b.method_52964(p.npc);
            b.method_10804(p.aussehen);
            b.method_10804(p.staerke);
            b.method_10804(p.fach.size());
            // The count is written first so lies knows how many stacks to decode.
            for (class_1799 stapel : p.fach) class_1799.field_49268.encode(b, stapel);
        }
        b.method_52964(partieDa);
        if (partieDa) {
            b.method_10806(feld);
            b.method_10806(balken);
            b.method_10806(abgetragen);
            b.method_10806(wuerfelbild);
            b.method_10806(offeneWuerfel);
            b.method_10804(amZug + 1);
            b.method_10817(phase);
            b.method_10817(ausgang);
        }
    }

    /**
     * Must read in exactly the order schreibe wrote; a single mismatch shifts every later field.
     */
    public static Tavlasicht lies(class_9129 b) {
        Tavlasicht s = new Tavlasicht();
        s.zustand = b.method_10818(Tavlaspiel.Zustand.class);
        s.einstellungen = Tavlaeinstellungen.lies(b);
        s.gastgeberPlatz = b.method_10816() - 1;
        s.eigenerPlatz = b.method_10816() - 1;
        s.partieNummer = b.method_10816();
        s.topfVorlage = class_1799.field_49268.decode(b);
        s.topfMenge = b.method_10816();
        s.eigeneAbholung = b.method_10816();
        s.letzterSieger = b.method_10816() - 1;
        s.letzterMars = b.readBoolean();
        s.satzSieger = b.method_10816() - 1;
        s.zugRest = b.method_10816();
        s.fristRest = b.method_10816();
        for (Platzsicht p : s.plaetze) {
            p.besetzt = b.readBoolean();
            p.name = b.method_19772();
            p.siege = b.method_10816();
            p.bereit = b.readBoolean();
            p.eingezahlt = b.readBoolean();
            p.einsatz = b.method_10816();
            p.abwesend = b.readBoolean();
            p.npc = b.readBoolean();
            p.aussehen = b.method_10816();
            p.staerke = b.method_10816();
            int fachzahl = b.method_10816();
            for (int i = 0; i < fachzahl; i++) p.fach.add(class_1799.field_49268.decode(b));
        }
        s.partieDa = b.readBoolean();
        if (s.partieDa) {
            // The length arguments here and below go to the buffer's array read; the arrays
            // actually used for balken, abgetragen and wuerfelbild are then copied into the fixed
            // two-element fields.
            s.feld = b.method_10799(Tavla.ZUNGEN);
            int[] balken = b.method_10799(2);
            int[] abgetragen = b.method_10799(2);
            int[] bild = b.method_10799(2);
            // Copies at most two entries, so a shorter array leaves the rest of the fixed array at
            // 0 and a longer one is cut off.
            System.arraycopy(balken, 0, s.balken, 0, Math.min(2, balken.length));
            System.arraycopy(abgetragen, 0, s.abgetragen, 0, Math.min(2, abgetragen.length));
            System.arraycopy(bild, 0, s.wuerfelbild, 0, Math.min(2, bild.length));
            s.offeneWuerfel = b.method_10799(4);
            s.amZug = b.method_10816() - 1;
            s.phase = b.method_10818(Tavla.Phase.class);
            s.ausgang = b.method_10818(Tavla.Ausgang.class);
        }
        return s;
    }

    /** Rekonstruiert eine spielfaehige Partie fuer die Sicht (lokal, ohne Seiteneffekt). */
    public Tavla alsPartie() {
        // Packs the view's board into a tag with the keys Tavla.lade reads; sieger is always -1
        // and mars false, so the rebuilt game never carries the last result. Arrays are cloned so
        // the tag does not share the view's arrays.
        class_2487 t = new class_2487();
        t.method_10539("feld", feld.clone());
        t.method_10539("balken", new int[] {balken[0], balken[1]});
        t.method_10539("abgetragen", new int[] {abgetragen[0], abgetragen[1]});
        t.method_10539("wuerfel", offeneWuerfel.clone());
        t.method_10539("wuerfelbild", new int[] {wuerfelbild[0], wuerfelbild[1]});
        t.method_10569("amZug", amZug);
        t.method_10582("phase", phase.name());
        t.method_10582("ausgang", ausgang.name());
        t.method_10569("sieger", -1);
        t.method_10556("mars", false);
        return Tavla.lade(t);
    }

    /** Eigene Steine einer Partei auf einer Zunge. */
    public int eigene(int spieler, int zunge) {
        int wert = feld[zunge];
        // Parity of spieler picks the side: with feld[zunge] = -3, spieler 1 gets 3 and spieler 0
        // gets 0; spieler 2 counts as side 0.
        return (spieler & 1) == 0 ? Math.max(0, wert) : Math.max(0, -wert);
    }

    /** Besitzerpartei einer Zunge, -1 leer. */
    public int besitzer(int zunge) {
        // A positive count belongs to side 0, a negative count to side 1; 0 means the point is
        // empty.
        if (feld[zunge] > 0) return 0;
        if (feld[zunge] < 0) return 1;
        return -1;
    }

    public int anzahl(int zunge) {
        // The count ignores the owner: -3 and 3 both give 3.
        return Math.abs(feld[zunge]);
    }
}
