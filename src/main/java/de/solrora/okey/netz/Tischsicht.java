/*
 * Holds a snapshot of a four-seat table game for one recipient. fuer builds it from a Tischspiel
 * and its current Partie. Only public data is copied: hand sizes rather than hands, and the top of
 * each discard pile. The winning hand is included only once a game has ended. schreibe packs it
 * compactly, sending little more than an occupied flag for empty seats and two flag bytes per
 * occupied seat. lies must mirror schreibe's order field by field. The helpers obersteAblage,
 * naechsterPlatz, vorigerPlatz and binDran answer display questions from the received fields
 * alone.
 */
package de.solrora.okey.netz;

import de.solrora.okey.spiel.Einsatzfach;
import de.solrora.okey.spiel.Einstellungen;
import de.solrora.okey.spiel.Partie;
import de.solrora.okey.spiel.Platz;
import de.solrora.okey.spiel.Tischspiel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_9129;

/**
 * Serialisierbare Sicht auf den Tischzustand: vier Plätze, Einstellungen, Talon- und Ablagegrößen sowie die
 * öffentlichen Anzeigefelder. Hände werden nicht übertragen, nur die Siegerhand nach dem Ende einer Partie.
 */
public class Tischsicht {

    /**
     * Per-seat data as sent to the client; for an unoccupied seat only besetzt is transmitted, so
     * the other fields keep these defaults after lies.
     */
    public static class Platzsicht {
        public boolean besetzt;
        public String name = "";
        public int punkte;
        public boolean bereit;
        public boolean eingezahlt;
        public int einsatz;
        /** Einsatzfach-Inhalt. */
        public final List<class_1799> fach = new ArrayList<>();
        public boolean ausgeschieden;
        public boolean abwesend;
        public boolean npc;
        public int aussehen;
        public int staerke;
    }

    /**
     * Number of discards sent from the top of each pile; ablageZahl still carries the full pile
     * size.
     */
    public static final int ABLAGE_SICHTBAR = 6;

    public Tischspiel.Zustand zustand = Tischspiel.Zustand.LEER;
    public final Platzsicht[] plaetze = {new Platzsicht(), new Platzsicht(), new Platzsicht(), new Platzsicht()};
    public Einstellungen einstellungen = new Einstellungen();
    public int gastgeberPlatz = -1;
    public int rundenNummer;

    public class_1799 topfVorlage = class_1799.field_8037;
    public int topfMenge;
    /** Abholmenge für den Empfänger dieser Sicht. */
    public int eigeneAbholung;

    public boolean partieDa;
    public int goesterge = -1;
    public int okey = -1;
    public int amZug = -1;
    public int anfaenger = -1;
    public Partie.Phase phase = Partie.Phase.ZIEHEN;
    public Partie.Ausgang ausgang = Partie.Ausgang.LAEUFT;
    public int talonRest;
    public final int[] handGroessen = new int[4];
    /**
     * Each row starts empty and holds at most ABLAGE_SICHTBAR values, oldest first and top last.
     */
    public final int[][] ablagen = new int[4][0];
    public final int[] ablageZahl = new int[4];
    /**
     * One flag per seat, copied from the game's four cayEcken values and sent ahead of the seats.
     */
    public final boolean[] cay = new boolean[4];
    /** Zugreihenfolge der Plätze. */
    public int[] reihenfolge = new int[0];

    /** Restdauer der Frist in Ticks (0 = keine Frist). */
    public int fristRest;
    /** Tick, an dem diese Momentaufnahme empfangen wurde. */
    public long empfangenTick;

    /** Pause durch einen abwesenden Spieler. */
    public boolean pausiert;

    /** Sieger der letzten Runde (-1 = keiner). */
    public int letzterSieger = -1;
    /**
     * Score of the last round, narrowed to int from the game's value.
     */
    public int letzteWertung;
    public boolean letzterPaare;
    public boolean letzterOkey;
    /**
     * Stays empty unless the game has ended with a winner at or above 0.
     */
    public int[] siegerhand = new int[0];
    public int eigenerPlatz = -1;

    /**
     * empfaenger is used directly, so it must not be null. Remaining time comes from absolute
     * ticks as in the Tavla view: fristTick 500 at jetzt 420 gives 80, a passed deadline gives 0,
     * and fristTick 0 gives 0.
     */
    public static Tischsicht fuer(Tischspiel spiel, class_3222 empfaenger, long jetzt) {
        Tischsicht s = new Tischsicht();
        s.zustand = spiel.zustand();
        s.einstellungen = spiel.einstellungen();
        s.rundenNummer = spiel.rundenNummer();
        s.topfVorlage = spiel.topfVorlage();
        s.topfMenge = spiel.topfMenge();
        s.eigeneAbholung = spiel.abholmenge(empfaenger.method_5667());
        s.eigenerPlatz = spiel.platzVon(empfaenger.method_5667());
        // Copies exactly four entries, so cayEcken must have at least four.
        System.arraycopy(spiel.cayEcken(), 0, s.cay, 0, 4);
        s.gastgeberPlatz = spiel.platzVon(spiel.gastgeber());
        s.pausiert = spiel.wartetAufAbwesende();
        for (int i = 0; i < 4; i++) {
            Platz p = spiel.platz(i);
            Platzsicht ps = s.plaetze[i];
            ps.besetzt = p.besetzt();
            ps.name = p.name();
            ps.punkte = p.punkte();
            ps.bereit = p.bereit();
            ps.eingezahlt = p.eingezahlt();
            ps.einsatz = spiel.einsatzMenge(i);
            ps.fach.clear();
            Einsatzfach fach = spiel.fach(i);
            // Slots whose stack reports method_7960 are skipped, so the list holds only the filled
            // slots, each added through method_7972.
            for (int k = 0; k < fach.method_5439(); k++) {
                if (!fach.method_5438(k).method_7960()) ps.fach.add(fach.method_5438(k).method_7972());
            }
            ps.ausgeschieden = p.ausgeschieden();
            ps.abwesend = p.abwesend();
            ps.npc = p.npc();
            ps.aussehen = p.aussehen();
            // Only the ordinal is sent, and schreibe keeps just its low two bits.
            ps.staerke = p.staerke().ordinal();
        }
        Partie partie = spiel.partie();
        s.partieDa = partie != null;
        if (partie != null) {
            s.goesterge = partie.goesterge();
            s.okey = partie.okey();
            s.amZug = partie.amZug();
            s.anfaenger = partie.anfaenger();
            s.phase = partie.phase();
            s.ausgang = partie.ausgang();
            s.talonRest = partie.talonRest();
            s.reihenfolge = partie.reihenfolge();
            for (int i = 0; i < 4; i++) {
                s.handGroessen[i] = partie.handGroesse(i);
                List<Integer> stapel = partie.ablage(i);
                s.ablageZahl[i] = stapel.size();
                // Takes the last entries of the pile as its top: with 10 discards, zeige is 6 and
                // oben gets indices 4 to 9, so the top discard ends up last; with 3 discards all
                // three are sent.
                int zeige = Math.min(ABLAGE_SICHTBAR, stapel.size());
                int[] oben = new int[zeige];
                for (int k = 0; k < zeige; k++) oben[k] = stapel.get(stapel.size() - zeige + k);
                s.ablagen[i] = oben;
            }
            if (partie.ausgang() == Partie.Ausgang.BEENDET && partie.sieger() >= 0) s.siegerhand = partie.istaka(partie.sieger());
        }
        long frist = spiel.fristTick();
        s.fristRest = frist > 0 ? (int) Math.max(0, frist - jetzt) : 0;
        s.letzterSieger = spiel.letzterSieger();
        s.letzteWertung = (int) spiel.letzteRundeWertung();
        s.letzterPaare = spiel.letzterSiegPaare();
        s.letzterOkey = spiel.letzterSiegOkey();
        return s;
    }

    /**
     * Each Platzsicht block begins with its besetzt flag; for a free seat nothing else follows,
     * and lies relies on that to skip the seat. Names are capped at 40 characters on both sides.
     */
    public void schreibe(class_9129 b) {
        b.method_10817(zustand);
        for (boolean glas : cay) b.method_52964(glas);
        for (Platzsicht p : plaetze) {
            b.method_52964(p.besetzt);
            if (!p.besetzt) continue;
            b.method_10788(p.name, 40);
            b.method_10804(p.punkte);
            b.method_10804(p.einsatz);
            b.method_10804(p.fach.size());
            for (class_1799 stapel : p.fach) class_1799.field_49268.encode(b, stapel);
            // Bits 1, 2, 4, 8 and 16 carry bereit, eingezahlt, ausgeschieden, abwesend and npc;
            // lies tests the same masks.
            byte flaggen = (byte) ((p.bereit ? 1 : 0) | (p.eingezahlt ? 2 : 0)
                | (p.ausgeschieden ? 4 : 0) | (p.abwesend ? 8 : 0)
                | (p.npc ? 16 : 0));
            b.method_52997(flaggen);
            // aussehen takes bits 0 to 1 and staerke bits 2 to 3, so aussehen 2 with staerke 1 is
            // sent as 6; values above 3 lose their higher bits.
            b.method_52997((byte) ((p.aussehen & 3) | ((p.staerke & 3) << 2)));
        }
        einstellungen.schreibe(b);
        // Values that can be -1 are written plus one, so they go out as 0 or more and lies
        // subtracts one.
        b.method_10804(gastgeberPlatz + 1);
        b.method_10804(rundenNummer);
        class_1799.field_49268.encode(b, topfVorlage);
        b.method_10804(topfMenge);
        b.method_10804(eigeneAbholung);
        b.method_10804(eigenerPlatz + 1);
        b.method_10804(fristRest);
        b.method_52964(pausiert);
        b.method_10804(letzterSieger + 1);
        b.method_10804(letzteWertung);
        b.method_52964(letzterPaare);
        b.method_52964(letzterOkey);
        b.method_52964(partieDa);
        if (partieDa) {
            b.method_10804(goesterge + 1);
            b.method_10804(okey + 1);
            b.method_10804(amZug + 1);
            b.method_10804(anfaenger + 1);
            b.method_10817(phase);
            b.method_10817(ausgang);
            b.method_10804(talonRest);
            b.method_10806(reihenfolge);
            for (int i = 0; i < 4; i++) {
                b.method_10804(handGroessen[i]);
                b.method_10804(ablageZahl[i]);
                b.method_10806(ablagen[i]);
            }
            b.method_10806(siegerhand);
        }
    }

    /** Liest die Sicht. */
    public static Tischsicht lies(class_9129 b) {
        Tischsicht s = new Tischsicht();
        s.zustand = b.method_10818(Tischspiel.Zustand.class);
        for (int i = 0; i < 4; i++) s.cay[i] = b.readBoolean();
        for (Platzsicht p : s.plaetze) {
            p.besetzt = b.readBoolean();
            if (!p.besetzt) continue;
            p.name = b.method_10800(40);
            p.punkte = b.method_10816();
            p.einsatz = b.method_10816();
            p.fach.clear();
            // Decodes at most Einsatzfach.PLAETZE stacks, whatever count was sent.
            int stapel = Math.min(b.method_10816(), Einsatzfach.PLAETZE);
            for (int k = 0; k < stapel; k++) p.fach.add(class_1799.field_49268.decode(b));
            byte flaggen = b.readByte();
            p.bereit = (flaggen & 1) != 0;
            p.eingezahlt = (flaggen & 2) != 0;
            p.ausgeschieden = (flaggen & 4) != 0;
            p.abwesend = (flaggen & 8) != 0;
            p.npc = (flaggen & 16) != 0;
            byte art = b.readByte();
            p.aussehen = art & 3;
            // Masking with 3 after the shift drops any sign bits of the byte: 6 gives aussehen 2
            // and staerke 1.
            p.staerke = (art >> 2) & 3;
        }
        s.einstellungen = Einstellungen.lies(b);
        s.gastgeberPlatz = b.method_10816() - 1;
        s.rundenNummer = b.method_10816();
        s.topfVorlage = class_1799.field_49268.decode(b);
        s.topfMenge = b.method_10816();
        s.eigeneAbholung = b.method_10816();
        s.eigenerPlatz = b.method_10816() - 1;
        s.fristRest = b.method_10816();
        s.pausiert = b.readBoolean();
        s.letzterSieger = b.method_10816() - 1;
        s.letzteWertung = b.method_10816();
        s.letzterPaare = b.readBoolean();
        s.letzterOkey = b.readBoolean();
        s.partieDa = b.readBoolean();
        if (s.partieDa) {
            s.goesterge = b.method_10816() - 1;
            s.okey = b.method_10816() - 1;
            s.amZug = b.method_10816() - 1;
            s.anfaenger = b.method_10816() - 1;
            s.phase = b.method_10818(Partie.Phase.class);
            s.ausgang = b.method_10818(Partie.Ausgang.class);
            s.talonRest = b.method_10816();
            s.reihenfolge = b.method_10787();
            for (int i = 0; i < 4; i++) {
                s.handGroessen[i] = b.method_10816();
                s.ablageZahl[i] = b.method_10816();
                s.ablagen[i] = b.method_10787();
            }
            s.siegerhand = b.method_10787();
        }
        return s;
    }

    /** Oberste Ablage des Spielers, -1 bei leerer Ablage. */
    public int obersteAblage(int platz) {
        // platz & 3 keeps the index inside the four piles, so 5 reads pile 1 and -1 reads pile 3.
        int[] stapel = ablagen[platz & 3];
        return stapel.length == 0 ? -1 : stapel[stapel.length - 1];
    }

    /** Nächster Sitz in der Reihenfolge, bei leerer Reihenfolge dieser Sitz. */
    public int naechsterPlatz(int platz) {
        // If platz appears more than once, its last position counts; if it is missing, wo stays 0.
        // With reihenfolge {0, 3, 2, 1}, platz 1 gives position 3 and wraps to 0, and a missing
        // seat returns the second entry.
        if (reihenfolge.length == 0) return platz;
        int wo = 0;
        for (int i = 0; i < reihenfolge.length; i++) if (reihenfolge[i] == platz) wo = i;
        return reihenfolge[(wo + 1) % reihenfolge.length];
    }

    /** Vorheriger Sitz in der Reihenfolge. */
    public int vorigerPlatz(int platz) {
        // Adding the length before the modulo keeps the index non-negative: in {0, 3, 2, 1}, platz
        // 0 sits at 0 and (0 - 1 + 4) % 4 = 3 gives 1; a missing seat returns the last entry.
        if (reihenfolge.length == 0) return platz;
        int wo = 0;
        for (int i = 0; i < reihenfolge.length; i++) if (reihenfolge[i] == platz) wo = i;
        return reihenfolge[(wo - 1 + reihenfolge.length) % reihenfolge.length];
    }

    /** Eigener Zug? */
    public boolean binDran() {
        // True only for a seated recipient whose seat is amZug, while the table is running, the
        // game is not finished and no absent player has paused it.
        return eigenerPlatz >= 0 && eigenerPlatz == amZug && zustand == Tischspiel.Zustand.LAEUFT
            && ausgang == Partie.Ausgang.LAEUFT && !pausiert;
    }
}
