/*
 * Builds, sends and reads one player's view of a four-seat table. On the server `fuer` copies the
 * state of a `Yuzbirspiel` and its current hand into plain fields, holding back what the viewer
 * may not see. `schreibe` and `lies` then carry it over the wire. The small query methods at the
 * end work on the received copy only. `schreibe` and `lies` must keep exactly the same field
 * order, or every later value is read into the wrong field.
 */
package de.solrora.okey.netz;

import de.solrora.okey.spiel.Platz;
import de.solrora.okey.spiel.Stein;
import de.solrora.okey.spiel.Yuzbir;
import de.solrora.okey.spiel.Yuzbireinstellungen;
import de.solrora.okey.spiel.Yuzbirper;
import de.solrora.okey.spiel.Yuzbirspiel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_9129;

/**
 * Was ein Spieler von einem Yüzbir-Tisch sehen darf. Der Server füllt sie
 * gezielt aus: die eigenen Steine nur dem Besitzer, alles andere allen.
 * Gemeinsam für Server und Client, damit beide sie gleich lesen und schreiben.
 */
public class Yuzbirsicht {

    /**
     * Per-seat data that every viewer gets; the hand-related fields keep their defaults while no
     * hand is running.
     */
    public static class Platzsicht {
        public boolean besetzt;
        public String name = "";
        public int punkte;
        public boolean bereit;
        public boolean eingezahlt;
        public int einsatz;
        public boolean abwesend;
        public boolean npc;
        public int aussehen;
        public int staerke;
        public int handGroesse;
        public int spielart;
        public int strafe;
        /**
         * -1 stands for an empty discard pile; on the wire it is sent shifted up by one.
         */
        public int obersteAblage = -1;
        public int ablageHoch;
    }

    /**
     * One laid-out meld on the table; `nummer` is its slot index in the hand, so gaps from removed
     * slots stay visible.
     */
    public static class Persicht {
        public int nummer;
        public int[] steine = new int[0];
        public int besitzer = -1;
        public int art;
        public int wert;
    }

    public Yuzbirspiel.Zustand zustand = Yuzbirspiel.Zustand.LEER;
    public final Platzsicht[] plaetze = {
        new Platzsicht(), new Platzsicht(), new Platzsicht(), new Platzsicht()
    };
    public Yuzbireinstellungen einstellungen = new Yuzbireinstellungen();
    public int gastgeberPlatz = -1;
    /**
     * -1 here and in the other seat fields below means no seat; every such field is written as
     * value + 1 so -1 travels as 0.
     */
    public int eigenerPlatz = -1;
    public int handNummer;
    public int satzSieger = -1;
    public int letzterSieger = -1;
    public class_1799 topfVorlage = class_1799.field_8037;
    public int topfMenge;
    public int eigeneAbholung;
    /** Wann das empfangen wurde. */
    public long empfangenTick;
    /** Ticks, die für den Zug noch bleiben (0 ohne Frist). */
    public int fristRest;

    /** Gibt es überhaupt eine Hand zu besehen. */
    public boolean handDa;
    public int goesterge = -1;
    public int okey = -1;
    public int talonRest;
    public int amZug = -1;
    public int anfaenger = -1;
    public Yuzbir.Phase phase = Yuzbir.Phase.ZIEHEN;
    public Yuzbir.Ausgang ausgang = Yuzbir.Ausgang.LAEUFT;
    public int schuldStein = -1;
    public int[] reihenfolge = new int[0];
    /** Nur die eigenen Steine, alle anderen sieht niemand. */
    public int[] eigeneIstaka = new int[0];
    public final List<Persicht> tisch = new ArrayList<>();

    /**
     * `wer` may be null, which yields a view with no own seat, nothing to collect and no own
     * tiles; `jetzt` must use the same tick clock as `zugfrist()`.
     */
    public static Yuzbirsicht fuer(Yuzbirspiel spiel, class_3222 wer, long jetzt) {
        int eigenerPlatz = wer == null ? -1 : spiel.platzVon(wer.method_5667());
        Yuzbirsicht s = new Yuzbirsicht();
        s.topfVorlage = spiel.topfVorlage();
        s.topfMenge = spiel.topfMenge();
        s.eigeneAbholung = wer == null ? 0 : spiel.abholmenge(wer.method_5667());
        s.zustand = spiel.zustand();
        s.einstellungen = spiel.einstellungen().kopie();
        s.eigenerPlatz = eigenerPlatz;
        s.handNummer = spiel.handNummer();
        s.satzSieger = spiel.satzSieger();
        s.letzterSieger = spiel.letzterSieger();
        s.gastgeberPlatz = spiel.gastgeber() == null ? -1 : spiel.platzVon(spiel.gastgeber());
        long frist = spiel.zugfrist();
        // A deadline of 0 or less means no time limit and gives 0; otherwise the rest is clamped
        // at 0, e.g. deadline 1200 at tick 1000 gives 200, at tick 1300 gives 0.
        s.fristRest = frist <= 0L ? 0 : (int) Math.max(0L, frist - jetzt);

        Yuzbir hand = spiel.hand();
        for (int i = 0; i < 4; i++) {
            Platzsicht p = s.plaetze[i];
            Platz sitz = spiel.platz(i);
            p.besetzt = sitz.besetzt();
            p.name = sitz.name() == null ? "" : sitz.name();
            p.punkte = spiel.punkte(i);
            p.bereit = sitz.bereit();
            p.eingezahlt = sitz.eingezahlt();
            p.einsatz = spiel.fach(i).menge();
            p.abwesend = sitz.abwesend();
            p.npc = sitz.npc();
            p.aussehen = sitz.aussehen();
            // An unset strength falls back to ordinal 1.
            p.staerke = sitz.staerke() == null ? 1 : sitz.staerke().ordinal();
            // Without a hand these fields stay at 0 and -1, matching what `lies` would produce.
            if (hand != null) {
                p.handGroesse = hand.handGroesse(i);
                p.spielart = hand.spielart(i).ordinal();
                p.strafe = hand.strafpunkte(i);
                p.obersteAblage = hand.obersteAblage(i);
                p.ablageHoch = hand.ablage(i).length;
            }
        }
        // Leaves `handDa` false, so `schreibe` stops after the seat block.
        if (hand == null) return s;

        s.handDa = true;
        s.goesterge = hand.goesterge();
        s.okey = hand.okey();
        s.talonRest = hand.talonRest();
        s.amZug = hand.amZug();
        s.anfaenger = hand.anfaenger();
        s.phase = hand.phase();
        s.ausgang = hand.ausgang();
        // den Schuldstein sieht nur, wer selbst am Zug ist
        s.schuldStein = eigenerPlatz >= 0 && eigenerPlatz == hand.amZug()
            ? hand.schuldStein() : -1;
        // Only the viewer's own rack is copied; spectators get an empty array.
        s.eigeneIstaka = eigenerPlatz >= 0 ? hand.istaka(eigenerPlatz) : new int[0];
        s.reihenfolge = hand.reihenfolge();
        for (int i = 0; i < hand.perZahl(); i++) {
            Yuzbirper per = hand.per(i);
            // Empty meld slots are skipped, but `i` is still stored as `nummer` so indices stay
            // aligned with the hand.
            if (per == null) continue;
            Persicht ps = new Persicht();
            ps.nummer = i;
            ps.steine = per.steine();
            ps.besitzer = hand.perBesitzer(i);
            ps.art = per.art().ordinal();
            // The value depends on the current okey tile, so it is computed here on the server.
            ps.wert = per.wert(hand.okey());
            s.tisch.add(ps);
        }
        return s;
    }

    public void schreibe(class_9129 puffer) {
        puffer.method_10817(zustand);
        einstellungen.schreibe(puffer);
        class_1799.field_49268.encode(puffer, topfVorlage);
        puffer.method_10804(topfMenge);
        puffer.method_10804(eigeneAbholung);
        // Shifted by one so the -1 for no seat travels as 0; `lies` subtracts it again.
        puffer.method_10804(gastgeberPlatz + 1);
        puffer.method_10804(eigenerPlatz + 1);
        puffer.method_10804(handNummer);
        puffer.method_10804(satzSieger + 1);
        puffer.method_10804(letzterSieger + 1);
        puffer.method_10804(fristRest);
        for (Platzsicht p : plaetze) {
            puffer.method_52964(p.besetzt);
            puffer.method_10788(p.name, 32);
            // Shifts scores so values down to -4096 go out as non-negative numbers, e.g. -150 is
            // sent as 3946 and read back as -150.
            puffer.method_10804(p.punkte + 4096);
            puffer.method_52964(p.bereit);
            puffer.method_52964(p.eingezahlt);
            puffer.method_10804(p.einsatz);
            puffer.method_52964(p.abwesend);
            puffer.method_52964(p.npc);
            puffer.method_10804(p.aussehen);
            puffer.method_10804(p.staerke);
            puffer.method_10804(p.handGroesse);
            puffer.method_10804(p.spielart);
            puffer.method_10804(p.strafe);
            puffer.method_10804(p.obersteAblage + 1);
            puffer.method_10804(p.ablageHoch);
        }
        puffer.method_52964(handDa);
        // Without a hand nothing more is written; `lies` checks the same flag at the same
        // position.
        if (!handDa) return;
        puffer.method_10804(goesterge + 1);
        puffer.method_10804(okey + 1);
        puffer.method_10804(talonRest);
        puffer.method_10804(amZug + 1);
        puffer.method_10804(anfaenger + 1);
        puffer.method_10817(phase);
        puffer.method_10817(ausgang);
        puffer.method_10804(schuldStein + 1);
        puffer.method_10806(eigeneIstaka);
        puffer.method_10806(reihenfolge);
        // The count comes before the entries, so the reader knows how many melds follow.
        puffer.method_10804(tisch.size());
        for (Persicht per : tisch) {
            puffer.method_10804(per.nummer);
            puffer.method_10806(per.steine);
            puffer.method_10804(per.besitzer + 1);
            puffer.method_10804(per.art);
            puffer.method_10804(per.wert);
        }
    }

    /**
     * Must read fields in exactly the order `schreibe` wrote them, undoing each +1 and the +4096
     * shift.
     */
    public static Yuzbirsicht lies(class_9129 puffer) {
        Yuzbirsicht s = new Yuzbirsicht();
        s.zustand = puffer.method_10818(Yuzbirspiel.Zustand.class);
        s.einstellungen = Yuzbireinstellungen.lies(puffer);
        s.topfVorlage = class_1799.field_49268.decode(puffer);
        s.topfMenge = puffer.method_10816();
        s.eigeneAbholung = puffer.method_10816();
        s.gastgeberPlatz = puffer.method_10816() - 1;
        s.eigenerPlatz = puffer.method_10816() - 1;
        s.handNummer = puffer.method_10816();
        s.satzSieger = puffer.method_10816() - 1;
        s.letzterSieger = puffer.method_10816() - 1;
        s.fristRest = puffer.method_10816();
        for (Platzsicht p : s.plaetze) {
            p.besetzt = puffer.readBoolean();
            // Uses the same length limit of 32 as the writer.
            p.name = puffer.method_10800(32);
            p.punkte = puffer.method_10816() - 4096;
            p.bereit = puffer.readBoolean();
            p.eingezahlt = puffer.readBoolean();
            p.einsatz = puffer.method_10816();
            p.abwesend = puffer.readBoolean();
            p.npc = puffer.readBoolean();
            p.aussehen = puffer.method_10816();
            p.staerke = puffer.method_10816();
            p.handGroesse = puffer.method_10816();
            p.spielart = puffer.method_10816();
            p.strafe = puffer.method_10816();
            p.obersteAblage = puffer.method_10816() - 1;
            p.ablageHoch = puffer.method_10816();
        }
        s.handDa = puffer.readBoolean();
        // The hand fields keep their defaults, such as -1 for `amZug`, so the query methods below
        // stay false.
        if (!s.handDa) return s;
        s.goesterge = puffer.method_10816() - 1;
        s.okey = puffer.method_10816() - 1;
        s.talonRest = puffer.method_10816();
        s.amZug = puffer.method_10816() - 1;
        s.anfaenger = puffer.method_10816() - 1;
        s.phase = puffer.method_10818(Yuzbir.Phase.class);
        s.ausgang = puffer.method_10818(Yuzbir.Ausgang.class);
        s.schuldStein = puffer.method_10816() - 1;
        s.eigeneIstaka = puffer.method_10787();
        s.reihenfolge = puffer.method_10787();
        int wieViele = puffer.method_10816();
        for (int i = 0; i < wieViele; i++) {
            Persicht per = new Persicht();
            per.nummer = puffer.method_10816();
            per.steine = puffer.method_10787();
            per.besitzer = puffer.method_10816() - 1;
            per.art = puffer.method_10816();
            per.wert = puffer.method_10816();
            s.tisch.add(per);
        }
        return s;
    }

    /**
     * True only while a hand is in play, the viewer holds a seat, it is that seat's turn and the
     * hand has not ended.
     */
    public boolean binDran() {
        return handDa && eigenerPlatz >= 0 && eigenerPlatz == amZug
            && ausgang == Yuzbir.Ausgang.LAEUFT;
    }

    public boolean binOffen() {
        // A spielart ordinal other than 0 counts as open; without a hand it stays 0, so this gives
        // false.
        return eigenerPlatz >= 0 && plaetze[eigenerPlatz].spielart != 0;
    }

    /** Wie viele Steine jede Per auf dem Tisch hat, nach Per-Nummer. */
    public int[] perLaengen() {
        // Fixed to 16 slots; melds with a number outside 0..15 are ignored and slots without a
        // meld report 0.
        int[] laengen = new int[16];
        for (Persicht per : tisch) {
            if (per.nummer >= 0 && per.nummer < laengen.length) {
                laengen[per.nummer] = per.steine.length;
            }
        }
        return laengen;
    }

    /** Wie hoch die Ablage jedes Platzes ist. */
    public int[] ablageHoehen() {
        int[] hoch = new int[4];
        // Copies out the four per-seat heights in seat order.
        for (int i = 0; i < 4; i++) hoch[i] = plaetze[i].ablageHoch;
        return hoch;
    }

    /** Lokal ausrechnen, wie viel die eigene Hand wert ist; ein Joker zählt 101. */
    public int eigenerHandwert() {
        // Sums over the viewer's own rack only, so it gives 0 for spectators or when no hand is
        // shown.
        int summe = 0;
        for (int stein : eigeneIstaka) {
            // -1 marks an empty rack position and adds nothing.
            if (stein == -1) continue;
            if (Stein.istJoker(stein, okey)) summe += Yuzbir.OKEY_IN_DER_HAND;
            else {
                // A tile is first mapped to its effective value under the current okey; if that is
                // not valid it adds 0, otherwise its number is added.
                int wirk = Stein.wirkwert(stein, okey);
                summe += Stein.gueltig(wirk) ? Stein.zahl(wirk) : 0;
            }
        }
        return summe;
    }
}
