/*
 * Holds the complete state of one Yüzbir round for up to four seats and enforces its turn rules.
 * beginne or beginneMitSatz deals the hands, picks the indicator tile and builds the talon. Each
 * seat then alternates between Phase.ZIEHEN (ziehe) and Phase.ABLEGEN (oeffne, oeffneMitPaaren,
 * lege, wirf), and weiterZumNaechsten moves the turn along reihenfolgeFeld. Rule methods return a
 * translation key when they refuse and null on success; most opening refusals also add penalty
 * points. The round ends on a last-tile discard, an empty talon or fewer than two seats, after
 * which abrechnung scores it, and speichere and lade carry the whole state through a tag.
 */
package de.solrora.okey.spiel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

/**
 * Spielzustand einer Runde Yüzbir für bis zu vier Plätze.
 */
public class Yuzbir {

    /**
     * ZIEHEN means the seat at turn must draw; ABLEGEN allows opening, laying off and discarding;
     * VORBEI is set once the round has ended.
     */
    public enum Phase { ZIEHEN, ABLEGEN, VORBEI }
    /**
     * BEENDET is set by a last-tile discard or when fewer than two seats remain; UNENTSCHIEDEN is
     * set when the talon runs out or a forfeited turn cannot draw or throw.
     */
    public enum Ausgang { LAEUFT, BEENDET, UNENTSCHIEDEN }
    /** Wie ein Platz geöffnet hat: noch gar nicht, mit Pers oder mit Paaren. */
    public enum Spielart { ZU, PER, CIFT }

    public static final int PLAETZE = 22;
    /**
     * The starting seat is dealt HAND_MAX tiles and every other seat HANDGROESSE, so the starter
     * opens in ABLEGEN and discards without drawing.
     */
    public static final int HANDGROESSE = 21;
    public static final int HAND_MAX = 22;
    /** Mindestwert der ausgelegten Pers beim Öffnen. */
    public static final int OEFFNEN_MIN = 101;
    /** Mindestzahl an Paaren beim Öffnen mit Paaren. */
    public static final int PAARE_MIN = 5;
    /**
     * Added once per penalised action; it is also the base of the winner's negative score in
     * abrechnung.
     */
    public static final int STRAFE = 101;
    /**
     * Counted in handWert for each okey joker still held at the end.
     */
    public static final int OKEY_IN_DER_HAND = 101;
    /** Punkte für einen Platz, der bis zum Ende nicht geöffnet hat. */
    public static final int NICHT_GEOEFFNET = 202;

    /**
     * Slot arrays of tile codes with -1 for empty slots; handGroessen must equal the count of non
     * -1 slots, which setzeInHand and entferneAusHand keep in step.
     */
    private final int[][] haende = new int[4][HAND_MAX];
    private final int[] handGroessen = new int[4];
    /**
     * Discard pile per seat; the last list element is the top tile.
     */
    private final List<Integer>[] ablagen = neueAblagen();
    /**
     * Parallel to perBesitzer: entry i there is the seat that laid out meld i, and both lists are
     * appended together in legeAus and lade.
     */
    private final List<Yuzbirper> tisch = new ArrayList<>();
    private final List<Integer> perBesitzer = new ArrayList<>();
    private final Spielart[] spielart = new Spielart[4];
    private final int[] strafe = new int[4];
    private final boolean[] spieltMit = new boolean[4];
    /**
     * Undealt tiles without the indicator; talonZeiger is the index of the next tile to draw, and
     * every tile before it is already used.
     */
    private int[] talon = new int[0];
    private int talonZeiger;
    /**
     * The okey is derived from the indicator; both stay -1 when no indicator was found in the
     * undealt tiles.
     */
    private int goesterge = -1;
    private int okeystein = -1;
    /**
     * Playing seats in turn order, starting with the starter.
     */
    private int[] reihenfolgeFeld = new int[0];
    private int anfaengerPlatz = -1;
    private int amZugPlatz = -1;
    private Phase phaseWert = Phase.ZIEHEN;
    private Ausgang ausgangWert = Ausgang.LAEUFT;
    private int siegerPlatz = -1;
    private boolean mitOkeyBeendet;
    private boolean kafaWert;
    /** Platz, der in diesem Zug geöffnet hat; -1 wenn keiner. */
    private int geoeffnetImZug = -1;
    /**
     * Set by ziehe and reset to -1 on every turn change; zugVerfallen prefers to throw this tile
     * back.
     */
    private int zuletztGezogenStein = -1;
    private boolean zuletztVomTalonWert;
    /** Von der Ablage gezogener Stein, der noch ausgelegt werden muss; -1 wenn keiner. */
    private int schuldStein = -1;

    @SuppressWarnings("unchecked")
    private static List<Integer>[] neueAblagen() {
        // Java forbids creating an array of a generic type, so a raw List array is built and the
        // unchecked warning is suppressed.
        List<Integer>[] aus = new List[4];
        for (int i = 0; i < 4; i++) {
            aus[i] = new ArrayList<>();
        }
        return aus;
    }

    public Yuzbir() {
        for (int i = 0; i < 4; i++) {
            // All slots start empty and all seats closed; spieltMit stays false until a round
            // begins.
            Arrays.fill(haende[i], -1);
            spielart[i] = Spielart.ZU;
        }
    }

    /**
     * Builds a full set, shuffles it with the given Random and deals it; the same seeded Random
     * reproduces the same deal.
     */
    public void beginne(boolean[] plaetze, int anfaenger, Random zufall) {
        int[] satz = Steinsatz.voll();
        Steinsatz.mische(satz, zufall);
        beginneMitSatz(plaetze, anfaenger, satz);
    }

    /**
     * Resets all per-seat and per-round state, builds the turn order, deals from satz in that
     * order and takes the indicator from the undealt rest. plaetze needs at least four entries,
     * and satz must hold enough tiles for every hand.
     */
    public void beginneMitSatz(boolean[] plaetze, int anfaenger, int[] satz) {
        List<Integer> reihe = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            spieltMit[i] = plaetze[i];
            spielart[i] = Spielart.ZU;
            strafe[i] = 0;
            handGroessen[i] = 0;
            Arrays.fill(haende[i], -1);
            ablagen[i].clear();
        }
        for (int schritt = 0; schritt < 4; schritt++) {
            // Steps count down from the starter modulo 4, so turns run in falling seat numbers:
            // with starter 1 and all seats playing the order is 1, 0, 3, 2. The inner +4 keeps the
            // result non-negative: (1-2)%4 is -1, and (-1+4)%4 is 3. If the starter seat is not
            // playing, the first playing seat in this order starts.
            int platz = ((anfaenger - schritt) % 4 + 4) % 4;
            if (spieltMit[platz]) {
                reihe.add(platz);
            }
        }
        reihenfolgeFeld = new int[reihe.size()];
        for (int i = 0; i < reihe.size(); i++) {
            reihenfolgeFeld[i] = reihe.get(i);
        }
        // With no playing seats, both starter and turn stay -1.
        anfaengerPlatz = reihenfolgeFeld.length > 0 ? reihenfolgeFeld[0] : -1;
        amZugPlatz = anfaengerPlatz;
        int zeiger = 0;
        for (int platz : reihenfolgeFeld) {
            // Hands are dealt in consecutive blocks from satz: with four seats 22 + 3*21 = 85
            // tiles are used, and zeiger ends at 85.
            int wieViele = platz == anfaengerPlatz ? HAND_MAX : HANDGROESSE;
            int[] frisch = new int[wieViele];
            for (int i = 0; i < wieViele; i++) {
                frisch[i] = satz[zeiger++];
            }
            // Each hand is sorted before it is placed, so its first slots hold the sorted tiles
            // and the remaining slots stay -1.
            Steinsatz.sortiere(frisch, wieViele);
            for (int stein : frisch) {
                setzeInHand(platz, stein);
            }
        }
        int[] rest = Arrays.copyOfRange(satz, zeiger, satz.length);
        // The indicator is removed from the talon so it can never be drawn; without one, the whole
        // rest becomes the talon and no tile counts as okey.
        int stelle = Steinsatz.findeGoesterge(rest, 0, rest.length);
        if (stelle < 0) {
            goesterge = -1;
            okeystein = -1;
            talon = rest;
        } else {
            goesterge = rest[stelle];
            okeystein = Stein.okeyZu(goesterge);
            int[] ohne = new int[rest.length - 1];
            int j = 0;
            for (int i = 0; i < rest.length; i++) {
                if (i != stelle) {
                    ohne[j++] = rest[i];
                }
            }
            talon = ohne;
        }
        talonZeiger = 0;
        tisch.clear();
        perBesitzer.clear();
        ausgangWert = Ausgang.LAEUFT;
        siegerPlatz = -1;
        mitOkeyBeendet = false;
        kafaWert = false;
        geoeffnetImZug = -1;
        // The starter already holds the extra tile, so the round begins with a discard instead of
        // a draw.
        phaseWert = Phase.ABLEGEN;
        zuletztGezogenStein = -1;
        schuldStein = -1;
    }

    /**
     * Fills the first empty slot; if all HAND_MAX slots are taken, nothing changes.
     */
    private void setzeInHand(int platz, int stein) {
        for (int i = 0; i < HAND_MAX; i++) {
            if (haende[platz][i] == -1) {
                haende[platz][i] = stein;
                handGroessen[platz]++;
                return;
            }
        }
    }

    public int goesterge() {
        return goesterge;
    }

    public int okey() {
        return okeystein;
    }

    public int amZug() {
        return amZugPlatz;
    }

    public int anfaenger() {
        return anfaengerPlatz;
    }

    public Phase phase() {
        return phaseWert;
    }

    public Ausgang ausgang() {
        return ausgangWert;
    }

    public int sieger() {
        return siegerPlatz;
    }

    public boolean mitOkeyBeendet() {
        return mitOkeyBeendet;
    }

    public boolean kafa() {
        return kafaWert;
    }

    public Spielart spielart(int platz) {
        return spielart[platz];
    }

    public boolean offen(int platz) {
        return spielart[platz] != Spielart.ZU;
    }

    public int strafpunkte(int platz) {
        return strafe[platz];
    }

    public int talonRest() {
        // Math.max keeps the count at zero even if the pointer has passed the end, for example in
        // a loaded state.
        return Math.max(0, talon.length - talonZeiger);
    }

    public int handGroesse(int platz) {
        return handGroessen[platz];
    }

    /** Die Steine der Hand ohne Lücken. */
    public int[] hand(int platz) {
        // Compacts the slots in slot order without sorting; the i < length guard stops writing
        // past the array if handGroessen is lower than the real slot count.
        int[] dicht = new int[handGroessen[platz]];
        int i = 0;
        for (int stein : haende[platz]) {
            if (stein != -1 && i < dicht.length) {
                dicht[i++] = stein;
            }
        }
        return dicht;
    }

    /** Die Hand mit ihren Lücken wie sie liegt, 22 Plätze, -1 wo nichts ist. */
    public int[] istaka(int platz) {
        // A copy, so callers cannot change the slots directly.
        return haende[platz].clone();
    }

    /**
     * Übernimmt eine neue Anordnung der Hand, sofern sie genau dieselben Steine enthält.
     *
     * @return ob die Anordnung übernommen wurde
     */
    public boolean ordneHand(int platz, int[] neu) {
        // Accepts only a full 22-slot layout. It compares the sorted tiles as multisets: hand
        // {5,5,9} accepts 9, 5, 5 with gaps anywhere, but rejects 5, 9, 9. handGroessen needs no
        // update because the count is unchanged.
        if (platz < 0 || platz > 3 || neu == null || neu.length != HAND_MAX) {
            return false;
        }
        int[] vorher = hand(platz);
        int anzahl = 0;
        for (int stein : neu) {
            if (stein != -1) {
                anzahl++;
            }
        }
        if (anzahl != vorher.length) {
            return false;
        }
        int[] nachher = new int[anzahl];
        int k = 0;
        for (int stein : neu) {
            if (stein != -1) {
                nachher[k++] = stein;
            }
        }
        Arrays.sort(vorher);
        Arrays.sort(nachher);
        if (!Arrays.equals(vorher, nachher)) {
            return false;
        }
        System.arraycopy(neu, 0, haende[platz], 0, HAND_MAX);
        return true;
    }

    public int[] ablage(int platz) {
        int[] aus = new int[ablagen[platz].size()];
        for (int i = 0; i < aus.length; i++) {
            aus[i] = ablagen[platz].get(i);
        }
        return aus;
    }

    public int obersteAblage(int platz) {
        List<Integer> stapel = ablagen[platz];
        // Returns -1 for an empty pile.
        return stapel.isEmpty() ? -1 : stapel.get(stapel.size() - 1);
    }

    public int perZahl() {
        return tisch.size();
    }

    public Yuzbirper per(int nummer) {
        return nummer >= 0 && nummer < tisch.size() ? tisch.get(nummer) : null;
    }

    public int perBesitzer(int nummer) {
        return nummer >= 0 && nummer < perBesitzer.size()
                ? perBesitzer.get(nummer)
                : -1;
    }

    public int[] reihenfolge() {
        return reihenfolgeFeld.clone();
    }

    /**
     * Wraps around the turn order: with order 1, 0, 3, 2 the seat after 2 is 1. A seat not in the
     * order is treated as index 0.
     */
    public int naechsterPlatz(int platz) {
        if (reihenfolgeFeld.length == 0) {
            return platz;
        }
        int wo = indexVon(platz);
        return reihenfolgeFeld[(wo + 1) % reihenfolgeFeld.length];
    }

    public int vorigerPlatz(int platz) {
        if (reihenfolgeFeld.length == 0) {
            return platz;
        }
        int wo = indexVon(platz);
        // Adding the length before the modulo keeps the index non-negative: before seat 1 (index
        // 0) in 1, 0, 3, 2 comes index 3, which is seat 2.
        return reihenfolgeFeld[(wo - 1 + reihenfolgeFeld.length) % reihenfolgeFeld.length];
    }

    private int indexVon(int platz) {
        for (int i = 0; i < reihenfolgeFeld.length; i++) {
            if (reihenfolgeFeld[i] == platz) {
                return i;
            }
        }
        // An unknown seat falls back to index 0, so neighbour lookups stay inside the array.
        return 0;
    }

    public boolean spieltMit(int platz) {
        return platz >= 0 && platz < 4 && spieltMit[platz];
    }

    public int zuletztGezogen() {
        return zuletztGezogenStein;
    }

    public boolean zuletztVomTalon() {
        return zuletztVomTalonWert;
    }

    public int schuldStein() {
        return schuldStein;
    }

    public boolean darfVomTalon(int platz) {
        return ausgangWert == Ausgang.LAEUFT
                && phaseWert == Phase.ZIEHEN
                && platz == amZugPlatz
                && talonRest() > 0;
    }

    /** Von der Ablage darf nur ziehen, wer geöffnet hat und den Stein an einen Per anlegen kann. */
    public boolean darfVonAblage(int platz) {
        if (ausgangWert != Ausgang.LAEUFT
                || phaseWert != Phase.ZIEHEN
                || platz != amZugPlatz
                || !offen(platz)
                // Wer mit Paaren geöffnet hat, legt nie an (lege): er bliebe auf dem Stein sitzen.
                || spielart[platz] == Spielart.CIFT) {
            return false;
        }
        // Looks at the top of the previous seat's pile, the seat that discarded just before, and
        // allows the draw only if that tile fits a non-pair meld on the table.
        int oben = obersteAblage(vorigerPlatz(platz));
        return oben != -1 && passtAnEinPer(oben);
    }

    /** Zieht einen Stein vom Talon oder von der Ablage des vorigen Platzes; -1 wenn nicht erlaubt. */
    public int ziehe(int platz, boolean vomTalon) {
        if (vomTalon ? !darfVomTalon(platz) : !darfVonAblage(platz)) {
            return -1;
        }
        int stein;
        if (vomTalon) {
            // darfVomTalon has already ensured talonRest() > 0, so this index is inside the array.
            stein = talon[talonZeiger++];
            // A talon draw never creates an owed tile.
            schuldStein = -1;
        } else {
            List<Integer> stapel = ablagen[vorigerPlatz(platz)];
            // Takes the top tile off the previous seat's pile.
            stein = stapel.remove(stapel.size() - 1);
            /* Der von der Ablage gezogene Stein muss noch im selben Zug ausgelegt werden. */
            schuldStein = stein;
        }
        setzeInHand(platz, stein);
        zuletztGezogenStein = stein;
        zuletztVomTalonWert = vomTalon;
        // Every successful draw leads to the discard phase.
        phaseWert = Phase.ABLEGEN;
        return stein;
    }

    /**
     * Validates a meld opening without a penalty of its own; if refused, it may add STRAFE; on
     * success it lays out the melds and marks the seat PER.
     */
    public String oeffne(int platz, List<int[]> vorschlag) {
        String fehler = pruefeOeffnung(platz, vorschlag, false);
        if (fehler != null) {
            if (kostetStrafe(fehler)) {
                strafe[platz] += STRAFE;
            }
            return fehler;
        }
        legeAus(platz, vorschlag, Spielart.PER);
        return null;
    }

    /**
     * Refusals for turn, phase, already open, empty proposal or full table cost nothing; every
     * other refusal, such as too few points or a missing tile, adds STRAFE.
     */
    private static boolean kostetStrafe(String grund) {
        return !"tarsokey.yuzbir.nicht_am_zug".equals(grund)
                && !"tarsokey.tisch.erst_ziehen".equals(grund)
                && !"tarsokey.yuzbir.schon_offen".equals(grund)
                && !"tarsokey.yuzbir.nichts_ausgelegt".equals(grund)
                && !"tarsokey.yuzbir.tisch_voll".equals(grund);
    }

    /** Öffnen nur mit Paaren, dafür ohne Mindestpunktzahl. */
    public String oeffneMitPaaren(int platz, List<int[]> vorschlag) {
        String fehler = pruefeOeffnung(platz, vorschlag, true);
        if (fehler != null) {
            if (kostetStrafe(fehler)) {
                strafe[platz] += STRAFE;
            }
            return fehler;
        }
        legeAus(platz, vorschlag, Spielart.CIFT);
        return null;
    }

    /**
     * Checks in a fixed order and returns the first failing key, so callers can pre-check an
     * opening with no penalty. Each sequence is parsed with the current okey, and its tiles are
     * removed from a copy of the hand, so one tile cannot serve twice; a meld opening worth 95
     * returns zu_wenig_punkte.
     */
    public String pruefeOeffnung(int platz, List<int[]> vorschlag, boolean mitPaaren) {
        if (ausgangWert != Ausgang.LAEUFT || platz != amZugPlatz) {
            return "tarsokey.yuzbir.nicht_am_zug";
        }
        if (phaseWert != Phase.ABLEGEN) {
            return "tarsokey.tisch.erst_ziehen";
        }
        if (offen(platz)) {
            return "tarsokey.yuzbir.schon_offen";
        }
        if (vorschlag == null || vorschlag.isEmpty()) {
            return "tarsokey.yuzbir.nichts_ausgelegt";
        }
        // The table holds at most Yuzbirlayout.PER_MAX melds in total, counted across all seats.
        if (vorschlag.size() > freiePerplaetze()) {
            return "tarsokey.yuzbir.tisch_voll";
        }
        // Works on a compacted copy; the real hand changes only in legeAus.
        int[] vorrat = hand(platz);
        int wert = 0;
        int paare = 0;
        for (int[] folge : vorschlag) {
            Yuzbirper per = Yuzbirper.aus(folge, okeystein);
            if (per == null) {
                return "tarsokey.yuzbir.kein_per";
            }
            if (mitPaaren && per.art() != Yuzbirper.Art.PAAR) {
                return "tarsokey.yuzbir.nur_paare";
            }
            if (!mitPaaren && per.art() == Yuzbirper.Art.PAAR) {
                return "tarsokey.yuzbir.keine_paare";
            }
            if (per.art() == Yuzbirper.Art.PAAR) {
                paare++;
            }
            // The value is summed for both kinds of opening but checked only for meld openings.
            wert += per.wert(okeystein);
            vorrat = nimmHeraus(vorrat, folge);
            if (vorrat == null) {
                return "tarsokey.yuzbir.stein_fehlt";
            }
        }
        // The tile count is checked only after all sequences have been removed from the copy.
        if (vorrat.length < 1) {
            /* Mindestens ein Stein muss zum Abwerfen in der Hand bleiben. */
            return "tarsokey.yuzbir.letzter_bleibt";
        }
        if (mitPaaren) {
            if (paare < PAARE_MIN) {
                return "tarsokey.yuzbir.zu_wenig_paare";
            }
        } else if (wert < OEFFNEN_MIN) {
            return "tarsokey.yuzbir.zu_wenig_punkte";
        }
        return null;
    }

    /**
     * Multiset difference: remove(Integer.valueOf) removes one element by value, not by index.
     * {3,3,7} minus {3,7} gives {3}, while {3,3,7} minus {7,7} gives null because the second 7 is
     * missing.
     */
    private static int[] nimmHeraus(int[] vorrat, int[] weg) {
        List<Integer> rest = new ArrayList<>();
        for (int stein : vorrat) {
            rest.add(stein);
        }
        for (int stein : weg) {
            if (!rest.remove(Integer.valueOf(stein))) {
                return null;
            }
        }
        int[] aus = new int[rest.size()];
        for (int i = 0; i < aus.length; i++) {
            aus[i] = rest.get(i);
        }
        return aus;
    }

    public int freiePerplaetze() {
        return Math.max(0, Yuzbirlayout.PER_MAX - tisch.size());
    }

    /**
     * Relies on pruefeOeffnung having passed; it re-parses each sequence, removes its tiles from
     * the hand, then appends meld and owner together. Laying out the owed tile clears the debt,
     * and geoeffnetImZug feeds the kafa check in wirf.
     */
    private void legeAus(int platz, List<int[]> vorschlag, Spielart art) {
        for (int[] folge : vorschlag) {
            Yuzbirper per = Yuzbirper.aus(folge, okeystein);
            for (int stein : folge) {
                entferneAusHand(platz, stein);
            }
            tisch.add(per);
            perBesitzer.add(platz);
            if (schuldStein != -1) {
                for (int stein : folge) {
                    if (stein == schuldStein) {
                        /* Der von der Ablage gezogene Stein liegt jetzt aus. */
                        schuldStein = -1;
                        break;
                    }
                }
            }
        }
        spielart[platz] = art;
        geoeffnetImZug = platz;
    }

    /** Wirft einen Stein ohne Regelprüfung auf die Ablage des Platzes. */
    public boolean probeWirfFuer(int platz, int stein) {
        if (platz < 0 || platz >= haende.length) {
            return false;
        }
        if (entferneAusHand(platz, stein)) {
            ablagen[platz].add(stein);
            return true;
        }
        return false;
    }

    /**
     * Clears only the first matching slot, so duplicate tiles leave one at a time.
     */
    private boolean entferneAusHand(int platz, int stein) {
        for (int i = 0; i < HAND_MAX; i++) {
            if (haende[platz][i] == stein) {
                haende[platz][i] = -1;
                handGroessen[platz]--;
                return true;
            }
        }
        return false;
    }

    /** Legt einen Stein an einen ausliegenden Per an; null bei Erfolg, sonst ein Fehlerschlüssel. */
    public String lege(int platz, int stein, int perNummer) {
        // Checks in a fixed order; turn, phase and opening come first, and the owed tile is
        // checked before the meld.
        if (ausgangWert != Ausgang.LAEUFT || platz != amZugPlatz) {
            return "tarsokey.yuzbir.nicht_am_zug";
        }
        if (phaseWert != Phase.ABLEGEN) {
            return "tarsokey.tisch.erst_ziehen";
        }
        if (!offen(platz)) {
            return "tarsokey.yuzbir.erst_oeffnen";
        }
        /* Solange der von der Ablage gezogene Stein nicht ausliegt, darf nur er angelegt werden. */
        if (schuldStein != -1 && stein != schuldStein) {
            return "tarsokey.yuzbir.schuld_offen";
        }
        Yuzbirper per = per(perNummer);
        if (per == null) {
            return "tarsokey.yuzbir.kein_per";
        }
        boolean paarPer = per.art() == Yuzbirper.Art.PAAR;
        // Pair melds never take tiles, and a seat that opened with pairs never lays off.
        if (paarPer || spielart[platz] == Spielart.CIFT) {
            return "tarsokey.yuzbir.paar_bleibt";
        }
        if (!hatInHand(platz, stein)) {
            return "tarsokey.yuzbir.stein_fehlt";
        }
        // One tile must stay in hand for the closing discard.
        if (handGroessen[platz] <= 1) {
            return "tarsokey.yuzbir.letzter_bleibt";
        }
        // per.lege decides the fit and changes the meld; only after it succeeds is the tile taken
        // from the hand.
        if (!per.lege(stein, okeystein)) {
            return "tarsokey.yuzbir.passt_nicht";
        }
        entferneAusHand(platz, stein);
        if (stein == schuldStein) {
            schuldStein = -1;
        }
        return null;
    }

    private boolean hatInHand(int platz, int stein) {
        for (int da : haende[platz]) {
            if (da == stein) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pair melds are skipped; a non-negative stelleFuer result means the tile has a place in that
     * meld.
     */
    public boolean passtAnEinPer(int stein) {
        for (Yuzbirper per : tisch) {
            if (per.art() == Yuzbirper.Art.PAAR) {
                continue;
            }
            if (per.stelleFuer(stein, okeystein) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Wirft einen Stein ab; mit dem letzten Stein endet die Runde. */
    public String wirf(int platz, int stein) {
        if (ausgangWert != Ausgang.LAEUFT || platz != amZugPlatz) {
            return "tarsokey.yuzbir.nicht_am_zug";
        }
        if (phaseWert != Phase.ABLEGEN) {
            return "tarsokey.tisch.erst_ziehen";
        }
        if (!hatInHand(platz, stein)) {
            return "tarsokey.yuzbir.stein_fehlt";
        }
        // An owed tile from the discard pile must be laid out before any discard.
        if (schuldStein != -1) {
            return "tarsokey.yuzbir.schuld_offen";
        }
        // Computed before removal: the last-tile discard skips all penalties and ends the round.
        boolean letzter = handGroessen[platz] == 1;
        if (!letzter) {
            strafenFuerWurf(platz, stein);
        }
        entferneAusHand(platz, stein);
        ablagen[platz].add(stein);
        if (letzter) {
            // Öffnen und Beenden im selben Zug, während sonst niemand offen ist: Kafa
            if (geoeffnetImZug == platz && sonstNiemandOffen(platz)) {
                kafaWert = true;
            }
            beende(platz, stein);
            return null;
        }
        weiterZumNaechsten();
        return null;
    }

    /**
     * Both penalties can stack: discarding an okey that also fits a meld costs 2 * 101 = 202.
     */
    private void strafenFuerWurf(int platz, int stein) {
        if (Stein.istJoker(stein, okeystein)) {
            /* Einen Okey abzuwerfen kostet Strafe. */
            strafe[platz] += STRAFE;
        }
        if (passtAnEinPer(stein)) {
            /* Ebenso einen Stein, der an einen ausliegenden Per gepasst hätte. */
            strafe[platz] += STRAFE;
        }
    }

    /**
     * Clears all per-turn fields. If the talon is empty after a discard, the round ends as a draw
     * instead of passing the turn.
     */
    private void weiterZumNaechsten() {
        phaseWert = Phase.ZIEHEN;
        zuletztGezogenStein = -1;
        schuldStein = -1;
        geoeffnetImZug = -1;
        if (talonRest() == 0) {
            /* Talon leer: die Runde endet unentschieden. */
            ausgangWert = Ausgang.UNENTSCHIEDEN;
            phaseWert = Phase.VORBEI;
            return;
        }
        amZugPlatz = naechsterPlatz(amZugPlatz);
    }

    private void beende(int platz, int wurf) {
        siegerPlatz = platz;
        // mitOkey is set when the final discard is a joker, which doubles scores in faktoren.
        mitOkeyBeendet = Stein.istJoker(wurf, okeystein);
        ausgangWert = Ausgang.BEENDET;
        phaseWert = Phase.VORBEI;
    }

    /**
     * Sets kafa no matter what state the round is in.
     */
    public void merkeKafa() {
        kafaWert = true;
    }

    /**
     * Counts only seats that are still playing, apart from the given seat.
     */
    public boolean sonstNiemandOffen(int platz) {
        for (int i = 0; i < 4; i++) {
            if (i != platz && spieltMit[i] && offen(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Führt den Zug des Platzes am Zug automatisch zu Ende: zieht nötigenfalls
     * vom Talon und wirft den zuletzt gezogenen Stein, sonst den ersten der Hand.
     */
    public void zugVerfallen() {
        // Does nothing once the round has ended. In the draw phase it draws from the talon, and if
        // that draw is refused the round ends as a draw.
        if (ausgangWert != Ausgang.LAEUFT) {
            return;
        }
        int platz = amZugPlatz;
        if (phaseWert == Phase.ZIEHEN && ziehe(platz, true) == -1) {
            ausgangWert = Ausgang.UNENTSCHIEDEN;
            phaseWert = Phase.VORBEI;
            return;
        }
        // A forfeited turn throws back the tile drawn this turn while it is still in the hand,
        // else the first filled slot. No throw penalties apply, and an owed discard tile is
        // dropped.
        int wurf = zuletztGezogenStein != -1 && hatInHand(platz, zuletztGezogenStein)
                ? zuletztGezogenStein : ersterInHand(platz);
        if (wurf == -1) {
            ausgangWert = Ausgang.UNENTSCHIEDEN;
            phaseWert = Phase.VORBEI;
            return;
        }
        // An owed tile is dropped without being laid out, and the throw costs no penalty.
        schuldStein = -1;
        entferneAusHand(platz, wurf);
        ablagen[platz].add(wurf);
        weiterZumNaechsten();
    }

    private int ersterInHand(int platz) {
        for (int stein : haende[platz]) {
            if (stein != -1) {
                return stein;
            }
        }
        return -1;
    }

    /**
     * Nimmt einen Platz aus der Runde. Bleibt weniger als zwei Plätze übrig,
     * endet die Runde; war der Platz am Zug, geht der Zug weiter.
     */
    public void stehtAuf(int platz) {
        // Removes the seat from the turn order: with 1, 0, 3, seat 0 leaving gives 1, 3. Its hand
        // and discards stay in place. If one seat remains it wins; if none remains there is no
        // winner. If the leaving seat had the turn, the first remaining seat in the order draws
        // next.
        if (!spieltMit[platz]) {
            return;
        }
        spieltMit[platz] = false;
        List<Integer> reihe = new ArrayList<>();
        for (int p : reihenfolgeFeld) {
            if (p != platz) {
                reihe.add(p);
            }
        }
        reihenfolgeFeld = new int[reihe.size()];
        for (int i = 0; i < reihe.size(); i++) {
            reihenfolgeFeld[i] = reihe.get(i);
        }
        if (reihenfolgeFeld.length < 2) {
            ausgangWert = Ausgang.BEENDET;
            phaseWert = Phase.VORBEI;
            siegerPlatz = reihenfolgeFeld.length == 1 ? reihenfolgeFeld[0] : -1;
            return;
        }
        if (amZugPlatz == platz) {
            amZugPlatz = reihenfolgeFeld[0];
            phaseWert = Phase.ZIEHEN;
        }
    }

    /**
     * Multiplikatoren für Gewinner, geöffnete und nicht geöffnete Plätze.
     *
     * @return {gewinner, offen, zu}
     */
    public static int[] faktoren(boolean kafa, boolean mitOkey, boolean cift) {
        // Each condition doubles some factors. Kafa and okey give gewinner 4, offen 2, zu 4, and
        // all three give 8, 4, 8; kafa never doubles open seats.
        int gewinner = 1;
        int offen = 1;
        int zu = 1;
        if (kafa) {
            gewinner *= 2;
            zu *= 2;
        }
        if (mitOkey) {
            gewinner *= 2;
            offen *= 2;
            zu *= 2;
        }
        if (cift) {
            gewinner *= 2;
            offen *= 2;
            zu *= 2;
        }
        return new int[]{gewinner, offen, zu};
    }

    /** Punkte je Platz am Ende der Runde; der Sieger erhält negative Punkte. */
    public int[] abrechnung() {
        // Only a winner who opened with pairs doubles the scores; with no winner, cift is false.
        boolean cift = siegerPlatz >= 0 && spielart[siegerPlatz] == Spielart.CIFT;
        int[] faktoren = faktoren(kafaWert, mitOkeyBeendet, cift);
        int gewinnerFaktor = faktoren[0];
        int offenFaktor = faktoren[1];
        int zuFaktor = faktoren[2];
        int[] punkte = new int[4];
        for (int platz = 0; platz < 4; platz++) {
            if (!spieltMit[platz]) {
                continue;
            }
            if (platz == siegerPlatz) {
                // The winner gets -101 times the factor plus own penalties: an okey finish with
                // 101 penalty gives -202 + 101 = -101.
                punkte[platz] = -STRAFE * gewinnerFaktor + strafe[platz];
            } else if (!offen(platz)) {
                // Closed seats pay 202 times the closed factor. Open seats pay their hand value
                // times the open factor, so a hand worth 37 after an okey finish scores 74 before
                // penalties.
                punkte[platz] = NICHT_GEOEFFNET * zuFaktor + strafe[platz];
            } else {
                punkte[platz] = handWert(platz) * offenFaktor + strafe[platz];
            }
        }
        return punkte;
    }

    /**
     * Jokers count OKEY_IN_DER_HAND each; other tiles count the number of their effective value
     * from Stein.wirkwert, and an invalid value counts 0.
     */
    public int handWert(int platz) {
        int summe = 0;
        for (int stein : haende[platz]) {
            if (stein == -1) {
                continue;
            }
            if (Stein.istJoker(stein, okeystein)) {
                summe += OKEY_IN_DER_HAND;
            } else {
                int wirk = Stein.wirkwert(stein, okeystein);
                summe += Stein.gueltig(wirk) ? Stein.zahl(wirk) : 0;
            }
        }
        return summe;
    }

    /**
     * Writes every field under a fixed key. Hands go out as the full 22-slot layout with gaps, and
     * each meld carries its owner under "wem".
     */
    public class_2487 speichere() {
        class_2487 tag = new class_2487();
        for (int i = 0; i < 4; i++) {
            tag.method_10539("hand" + i, haende[i]);
            tag.method_10539("ablage" + i, ablage(i));
            tag.method_10582("art" + i, spielart[i].name());
            tag.method_10569("strafe" + i, strafe[i]);
            tag.method_10556("dabei" + i, spieltMit[i]);
        }
        tag.method_10539("talon", talon);
        tag.method_10569("zeiger", talonZeiger);
        tag.method_10569("goesterge", goesterge);
        tag.method_10569("okey", okeystein);
        tag.method_10539("reihenfolge", reihenfolgeFeld);
        tag.method_10569("anfaenger", anfaengerPlatz);
        tag.method_10569("amzug", amZugPlatz);
        tag.method_10582("phase", phaseWert.name());
        tag.method_10582("ausgang", ausgangWert.name());
        tag.method_10569("sieger", siegerPlatz);
        tag.method_10556("okeyende", mitOkeyBeendet);
        tag.method_10556("kafa", kafaWert);
        tag.method_10569("gezogen", zuletztGezogenStein);
        tag.method_10556("vomtalon", zuletztVomTalonWert);
        tag.method_10569("schuld", schuldStein);
        class_2499 liste = new class_2499();
        for (int i = 0; i < tisch.size(); i++) {
            class_2487 eins = tisch.get(i).speichere();
            eins.method_10569("wem", perBesitzer.get(i));
            liste.add(eins);
        }
        tag.method_10566("tisch", liste);
        return tag;
    }

    /**
     * A stored hand of the wrong length is ignored and the hand stays empty. Hand sizes are
     * recounted from the slots, not read from the tag.
     */
    public static Yuzbir lade(class_2487 tag) {
        Yuzbir hand = new Yuzbir();
        for (int i = 0; i < 4; i++) {
            int[] roh = tag.method_10561("hand" + i);
            if (roh.length == HAND_MAX) {
                System.arraycopy(roh, 0, hand.haende[i], 0, HAND_MAX);
            }
            hand.handGroessen[i] = 0;
            for (int stein : hand.haende[i]) {
                if (stein != -1) {
                    hand.handGroessen[i]++;
                }
            }
            hand.ablagen[i].clear();
            for (int stein : tag.method_10561("ablage" + i)) {
                hand.ablagen[i].add(stein);
            }
            try {
                // Unknown names fall back to ZU, as phase and ausgang below fall back to ZIEHEN
                // and LAEUFT.
                hand.spielart[i] = Spielart.valueOf(tag.method_10558("art" + i));
            } catch (IllegalArgumentException fehler) {
                hand.spielart[i] = Spielart.ZU;
            }
            hand.strafe[i] = tag.method_10550("strafe" + i);
            hand.spieltMit[i] = tag.method_10577("dabei" + i);
        }
        hand.talon = tag.method_10561("talon");
        hand.talonZeiger = tag.method_10550("zeiger");
        hand.goesterge = tag.method_10550("goesterge");
        hand.okeystein = tag.method_10550("okey");
        hand.reihenfolgeFeld = tag.method_10561("reihenfolge");
        hand.anfaengerPlatz = tag.method_10550("anfaenger");
        hand.amZugPlatz = tag.method_10550("amzug");
        try {
            hand.phaseWert = Phase.valueOf(tag.method_10558("phase"));
        } catch (IllegalArgumentException fehler) {
            hand.phaseWert = Phase.ZIEHEN;
        }
        try {
            hand.ausgangWert = Ausgang.valueOf(tag.method_10558("ausgang"));
        } catch (IllegalArgumentException fehler) {
            hand.ausgangWert = Ausgang.LAEUFT;
        }
        hand.siegerPlatz = tag.method_10550("sieger");
        hand.mitOkeyBeendet = tag.method_10577("okeyende");
        hand.kafaWert = tag.method_10577("kafa");
        hand.zuletztGezogenStein = tag.method_10550("gezogen");
        hand.zuletztVomTalonWert = tag.method_10577("vomtalon");
        hand.schuldStein = tag.method_10550("schuld");
        class_2499 liste = tag.method_10554("tisch", 10);
        for (int i = 0; i < liste.size(); i++) {
            class_2487 eins = liste.method_10602(i);
            Yuzbirper per = Yuzbirper.lade(eins);
            // A meld that Yuzbirper.lade rejects is skipped together with its owner, so tisch and
            // perBesitzer stay parallel.
            if (per != null) {
                hand.tisch.add(per);
                hand.perBesitzer.add(eins.method_10550("wem"));
            }
        }
        return hand;
    }
}
