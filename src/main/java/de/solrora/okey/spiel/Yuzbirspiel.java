package de.solrora.okey.spiel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;

/**
 * Die Sitzung an einem Tisch rund um eine Partie Yüzbir: Plätze, Einsatz,
 * Topf, Einsatzfächer, Abholung und der Ablauf der Hände. Die Regeln
 * einer Hand stehen in {@link Yuzbir}.
 */
public class Yuzbirspiel {

    /** Frist für die Einsatzphase. */
    public static final long EINSATZ_TICKS = 1800L;
    /** Karenzzeit für Rückkehrer (3 Minuten). */
    public static final long KARENZ_TICKS = 3600L;
    /** Pause nach einer Hand oder einem Satz. */
    public static final long ERGEBNIS_TICKS = 240L;

    public enum Zustand { LEER, LOBBY, EINSATZ, LAEUFT, HANDENDE, SATZENDE }

    /** Ein ausgezahlter Stapel, der auf seine Abholung wartet. */
    public record Abholposten(UUID wer, String name, class_1799 stapel) {}

    /** Ein ausgeführter Zug eines Amca. */
    public record Amcazug(int platz, boolean gezogen, boolean vomTalon, int stein, boolean geoeffnet, int angelegt,
            boolean beendet) {}

    private final Platz[] plaetze = new Platz[4];
    /** Strafpunkte pro Platz. */
    private final int[] strafpunkte = new int[4];

    /** Die Einsatzfächer der vier Plätze; während eines Satzes mit Einsatz gesperrt. */
    private final Einsatzfach[] faecher = { new Einsatzfach(), new Einsatzfach(),
            new Einsatzfach(), new Einsatzfach() };
    /** Vorlage und Menge des Topfs. */
    private class_1799 topfVorlage = class_1799.field_8037;
    private int topfMenge;
    /** Wer auf welchem Platz eingezahlt hat. */
    private final UUID[] einzahler = { null, null, null, null };
    private final String[] einzahlerName = { "", "", "", "" };
    /**
     * Wem ein Fach beim Sperren gehörte ({@code null} == niemand) — damit
     * die Auszahlung den Besitzer auch dann findet, wenn er aufgestanden ist.
     */
    private final UUID[] fachBesitzer = { null, null, null, null };
    private final String[] fachName = { "", "", "", "" };

    private boolean umEinsatz;
    /** Was zur Abholung bereitliegt. */
    private final List<Abholposten> abholung = new ArrayList<>();

    private Yuzbireinstellungen einstellungenWert = new Yuzbireinstellungen();
    /** Die aktuelle Hand, {@code null} in der Lobby. */
    private Yuzbir handWert;

    private Zustand zustandWert = Zustand.LEER;
    private UUID gastgeberKennung;
    /** Wie viele Hände bereits geteilt wurden. */
    private int handNummer;
    /** Der Platz, der die Hand beginnt. */
    private int anfaengerPlatz;
    /**
     * -1 means no winner yet.
     */
    private int letzterSiegerWert = -1;
    private int satzSiegerWert = -1;
    /** Frist für den nächsten Schritt (Einsatz, Hand-/Satz-Pause). */
    private long fristTickWert;
    /** Frist für den Spielzug am Ball — 0 == keine. */
    private long zugfristWert;
    /** Bis wann der Amca nachdenkt — 0 == noch nicht begonnen. */
    private long denktBis;
    private Random zufall = new Random();

    public Yuzbirspiel() {
        for (int i = 0; i < 4; i++) plaetze[i] = new Platz();
    }

    /**
     * A fixed seed makes dealing and amca decisions repeatable.
     */
    public void setzeZufall(long saat) { zufall = new Random(saat); }

    public Zustand zustand() { return zustandWert; }
    public Platz platz(int nummer) { return plaetze[nummer]; }
    public Yuzbireinstellungen einstellungen() { return einstellungenWert; }
    /** Die aktuelle Hand, sonst {@code null}. */
    public Yuzbir hand() { return handWert; }
    public UUID gastgeber() { return gastgeberKennung; }
    public int handNummer() { return handNummer; }
    public int punkte(int platz) { return strafpunkte[platz]; }
    /**
     * Only this accessor masks the index, for example 5 becomes 1 and -1 becomes 3. The others
     * expect 0..3.
     */
    public Einsatzfach fach(int platz) { return faecher[platz & 3]; }
    public class_1799 topfVorlage() { return topfVorlage; }
    public int topfMenge() { return topfMenge; }
    public List<Abholposten> abholung() { return abholung; }
    private boolean etwasInDenFaechern() {
        for (Einsatzfach f : faecher) if (f.belegt() > 0) return true;
        return false;
    }
    public int letzterSieger() { return letzterSiegerWert; }
    public int satzSieger() { return satzSiegerWert; }
    public long fristTick() { return fristTickWert; }
    public long zugfrist() { return zugfristWert; }
    public int amZug() { return handWert == null ? -1 : handWert.amZug(); }
    public boolean laufendeHand() {
        return zustandWert == Zustand.LAEUFT && handWert != null
                && handWert.ausgang() == Yuzbir.Ausgang.LAEUFT;
    }

    /** Der Platz, an dem der Mensch sitzt (oder {@code -1}). */
    public int platzVon(UUID spieler) {
        if (spieler == null) return -1;
        for (int i = 0; i < 4; i++)
            if (plaetze[i].mensch() && spieler.equals(plaetze[i].spieler())) return i;
        return -1;
    }

    /** Sucht einen menschlichen Platz nach dem Namen (oder {@code -1}). */
    public int platzVon(String name) {
        for (int i = 0; i < 4; i++)
            if (plaetze[i].mensch() && name != null && name.equals(plaetze[i].name())) return i;
        return -1;
    }

    public int besetzteZahl() {
        int zahl = 0;
        for (Platz p : plaetze) if (p.besetzt()) zahl++;
        return zahl;
    }

    public int menschenZahl() {
        int zahl = 0;
        for (Platz p : plaetze) if (p.mensch()) zahl++;
        return zahl;
    }

    /** Sitzt ein Amca am Tisch? */
    public boolean hatAmca() {
        for (Platz p : plaetze) if (p.npc()) return true;
        return false;
    }

    public boolean abbaubar() {
        if (zustandWert != Zustand.LEER && zustandWert != Zustand.LOBBY) return false;
        // The table may be taken down only in LEER or LOBBY with nothing pending for pickup, in
        // the pot, or in a compartment.
        return abholung.isEmpty() && topfMenge == 0 && !etwasInDenFaechern();
    }

    // == Plätze =============================================================

    public boolean platzNehmen(UUID spieler, String name, int nummer) {
        if (nummer < 0 || nummer > 3) return false;
        if (zustandWert != Zustand.LEER && zustandWert != Zustand.LOBBY) return false;
        // A player can hold only one seat, and only an empty seat can be taken.
        if (platzVon(spieler) >= 0 || plaetze[nummer].besetzt()) return false;
        plaetze[nummer].setze(spieler, name);
        // Wer ohne anwesenden Gastgeber Platz nimmt, wird Gastgeber.
        if (gastgeberKennung == null || platzVon(gastgeberKennung) < 0)
            gastgeberKennung = spieler;
        zustandWert = Zustand.LOBBY;
        return true;
    }

    /**
     * Räumt den Platz des Spielers. Geht der Gastgeber, wird der nächste
     * Mensch Gastgeber.
     */
    public void aufstehen(UUID spieler) {
        int nummer = platzVon(spieler);
        if (nummer < 0) return;
        // Die laufende Hand erfährt vom Aufstehen.
        if (handWert != null && laufendeHand()) handWert.stehtAuf(nummer);
        plaetze[nummer].raeume();
        // The last person to leave resets the table to LEER and clears the host. A pot and
        // compartments that were not paid out yet go back to the payers and owners first.
        if (besetzteZahl() == 0) {
            // Niemand mehr am Tisch: alles zurücksetzen.
            zahleTopfAus(-1);
            zurueckInDieLobby();
            zustandWert = Zustand.LEER;
            gastgeberKennung = null;
            return;
        }
        // Der Gastgeber ist gegangen — der nächste Mensch übernimmt.
        if (spieler.equals(gastgeberKennung))
            for (Platz p : plaetze) if (p.mensch()) { gastgeberKennung = p.spieler(); break; }
        // Nur noch Amcas am Tisch: zurück in die Lobby.
        if (menschenZahl() == 0) zurueckInDieLobby();
    }

    // == Amca =============================================================

    /**
     * Setzt einen Amca auf einen freien Platz.
     *
     * @return {@code null} bei Erfolg, sonst der Hinweisschlüssel
     */
    public String npcSetzen(UUID wer, int nummer, Amca.Staerke staerke) {
        if (!darfEinstellen(wer)) return "tarsokey.hinweis.nur_gastgeber";
        if (nummer < 0 || nummer > 3 || !plaetze[nummer].frei())
            return "tarsokey.hinweis.platz_besetzt";
        // Das erste noch nicht vergebene Aussehen wählen.
        boolean[] vergeben = new boolean[Amca.NAMEN.length];
        // Each look index already used by an amca is marked. If all are taken, look 0 is reused.
        for (Platz p : plaetze) if (p.npc()) vergeben[p.aussehen()] = true;
        int aussehen = 0;
        for (int i = 0; i < vergeben.length; i++)
            if (!vergeben[i]) { aussehen = i; break; }
        plaetze[nummer].setzeNpc(aussehen, staerke);
        return null;
    }

    public String npcEntfernen(UUID wer, int nummer) {
        if (!darfEinstellen(wer)) return "tarsokey.hinweis.nur_gastgeber";
        if (nummer < 0 || nummer > 3 || !plaetze[nummer].npc())
            return "tarsokey.hinweis.kein_onkel";
        plaetze[nummer].raeume();
        return null;
    }

    /** Setzt die Stärke aller Amcas auf einmal. */
    public void npcStaerke(UUID wer, Amca.Staerke staerke) {
        if (!darfEinstellen(wer)) return;
        for (Platz p : plaetze)
            if (p.npc()) p.setzeNpc(p.aussehen(), staerke);
    }

    /** Nur der Gastgeber darf einstellen, und nur in der Lobby. */
    public boolean darfEinstellen(UUID spieler) {
        // Outside LOBBY nobody may change settings, not even the host.
        return zustandWert == Zustand.LOBBY && spieler != null && spieler.equals(gastgeberKennung);
    }

    // == Optionen, Bereitschaft, Start ======================================

    public void setzeEinstellungen(UUID wer, Yuzbireinstellungen neu) {
        if (darfEinstellen(wer) && neu != null) einstellungenWert = neu.kopie();
    }

    public void setzeBereit(UUID spieler, boolean wert) {
        int nummer = platzVon(spieler);
        if (nummer >= 0 && zustandWert == Zustand.LOBBY) plaetze[nummer].setzeBereit(wert);
    }

    /**
     * Leert den Tisch, wenn kein Mensch mehr daran sitzt.
     *
     * @return wurde überhaupt etwas aufgeräumt
     */
    public boolean raeumeVerwaistesAuf() {
        // Returns false as soon as a human sits at the table or the table is already empty.
        if (menschenZahl() > 0 || zustandWert == Zustand.LEER) return false;
        for (Platz p : plaetze) p.raeume();
        zurueckInDieLobby();
        zustandWert = Zustand.LEER;
        gastgeberKennung = null;
        return true;
    }

    /** Startet den Satz; mit Einsatz kommt zuerst die Einsatzphase.
     * @return {@code null} bei Erfolg, sonst der Hinweisschlüssel */
    public String starten(UUID spieler, long jetzt) {
        if (!darfEinstellen(spieler)) return "tarsokey.hinweis.nur_gastgeber";
        if (besetzteZahl() < 2) return "tarsokey.hinweis.zu_wenige";
        // Alle außer dem Gastgeber müssen bereit sein.
        int gastgeberPlatz = platzVon(spieler);
        for (int i = 0; i < 4; i++) {
            Platz p = plaetze[i];
            if (p.besetzt() && !p.bereit() && i != gastgeberPlatz) return "tarsokey.hinweis.nicht_alle_bereit";
        }
        // The host counts as ready even if a later check returns an error.
        if (gastgeberPlatz >= 0) plaetze[gastgeberPlatz].setzeBereit(true);
        // Stakes and amcas exclude each other. So in a stake set every occupied seat is a human.
        if (einstellungenWert.mitEinsatz() && hatAmca())
            return "tarsokey.hinweis.onkel_ohne_einsatz";
        // At least one human is required, so a table of amcas alone cannot start.
        if (menschenZahl() < 1) return "tarsokey.hinweis.kein_mensch";

        // Plätze für den neuen Satz zurücksetzen.
        for (Platz p : plaetze) if (p.besetzt()) {
            p.setzeAusgeschieden(false);
            p.setzeEingezahlt(false);
        }
        // Compartments are locked, and the pot is paid to the winner, only when at least two
        // humans play. With one human, zahleTopfAus refunds everyone. This is independent of
        // mitEinsatz: two humans without a stake still lock the compartments.
        umEinsatz = menschenZahl() >= 2;
        faecherSperren(umEinsatz);
        Arrays.fill(strafpunkte, 0);
        handNummer = 0;
        letzterSiegerWert = satzSiegerWert = -1;
        // Every set starts again from the lowest occupied seat number.
        anfaengerPlatz = ersterBesetzter();

        if (einstellungenWert.mitEinsatz()) {
            zustandWert = Zustand.EINSATZ;
            fristTickWert = jetzt + EINSATZ_TICKS;
            return null;
        }
        neueHand(jetzt);
        return null;
    }

    private int ersterBesetzter() {
        for (int i = 0; i < 4; i++) if (plaetze[i].besetzt()) return i;
        return 0;
    }

    // == Einsatz ==========================================================

    /** @return ob alle besetzten Plätze eingezahlt haben */
    public boolean einsatzVollstaendig() {
        for (Platz p : plaetze) if (p.besetzt() && !p.eingezahlt()) return false;
        return true;
    }

    /** Bricht die Einsatzphase ab und gibt Einsätze und Fächer zurück. */
    public void einsatzAbbrechen() {
        if (zustandWert != Zustand.EINSATZ) return;
        gibEinsaetzeZurueck();
        faecherZurueck();
        umEinsatz = false;
        zustandWert = Zustand.LOBBY;
        fristTickWert = 0;
        for (Platz p : plaetze) { p.setzeBereit(false); p.setzeEingezahlt(false); }
    }

    /**
     * Nimmt den Einsatz aus dem Inventar des Spielers in den Topf.
     *
     * @param inventar das Inventar des einzahlenden Menschen
     * @return {@code null} bei Erfolg, sonst der Hinweisschlüssel
     */
    public String einzahlen(UUID spieler, class_1263 inventar, long jetzt) {
        int nummer = platzVon(spieler);
        if (nummer < 0 || zustandWert != Zustand.EINSATZ) return "tarsokey.hinweis.kein_einsatz_offen";
        Platz p = plaetze[nummer];
        // A second deposit is a no-op success, so nothing is taken twice.
        if (p.eingezahlt()) return null;

        class_1799 vorlage = einstellungenWert.einsatzVorlage();
        int menge = einstellungenWert.einsatzMenge();
        if (!Itemkasse.nimm(inventar, vorlage, menge)) return "tarsokey.hinweis.einsatz_fehlt";

        // Der erste Einsatz legt die Sorte des Topfs fest.
        if (topfVorlage.method_7960()) topfVorlage = vorlage.method_7972();
        topfMenge += menge;
        p.setzeEingezahlt(true);
        einzahler[nummer] = spieler;
        einzahlerName[nummer] = p.name();
        return null;
    }

    /** Legt die Einlage eines Platzes aus dem Topf zur Abholung zurück. */
    private void erstatte(int nummer) {
        UUID wer = einzahler[nummer];
        int menge = einstellungenWert.einsatzMenge();
        if (wer != null && menge > 0 && !topfVorlage.method_7960()) {
            // The refund is capped at what is left in the pot. For example, a stake of 16 with 10
            // in the pot returns 10. An empty pot also clears its template.
            int zurueck = Math.min(menge, topfMenge);
            if (zurueck > 0) {
                legeInAbholung(wer, einzahlerName[nummer], topfVorlage, zurueck);
                topfMenge -= zurueck;
                if (topfMenge == 0) topfVorlage = class_1799.field_8037;
            }
        }
        // The payer mark is cleared even when nothing was refunded.
        einzahler[nummer] = null;
        einzahlerName[nummer] = "";
        plaetze[nummer].setzeEingezahlt(false);
    }

    private void legeInAbholung(UUID wer, String name, class_1799 vorlage, int menge) {
        if (wer == null) return;
        for (class_1799 stapel : Itemkasse.stapel(vorlage, menge))
            abholung.add(new Abholposten(wer, name == null ? "" : name, stapel));
    }

    // == Die Fächer =========================================================

    /**
     * Sperrt oder öffnet die Fächer; beim Sperren werden die Besitzer gemerkt.
     *
     * @param gesperrt {@code true}, um die Fächer zu sperren
     */
    private void faecherSperren(boolean gesperrt) {
        for (int i = 0; i < 4; i++) {
            faecher[i].setzeOffen(!gesperrt);
            if (gesperrt) {
                Platz p = plaetze[i];
                fachBesitzer[i] = p.mensch() ? p.spieler() : null;
                fachName[i] = p.mensch() ? p.name() : "";
            }
        }
    }

    /**
     * Leert alle Fächer zur Abholung und öffnet sie wieder: an den
     * menschlichen Gewinner, sonst an den gemerkten Besitzer, sonst an den
     * Menschen, der auf dem Platz sitzt.
     */
    private void faecherAuszahlen(Platz gewinner) {
        for (int i = 0; i < 4; i++) {
            Einsatzfach f = faecher[i];
            if (f.belegt() > 0) {
                UUID ziel;
                String name;
                // Lookup order: human winner, then the owner recorded at locking time, then the
                // human now on the seat. If none of these exists, the stacks stay in the
                // compartment, which is still reopened.
                if (gewinner != null && gewinner.mensch()) {
                    ziel = gewinner.spieler();
                    name = gewinner.name();
                } else if (fachBesitzer[i] != null) {
                    ziel = fachBesitzer[i];
                    name = fachName[i];
                } else {
                    ziel = plaetze[i].mensch() ? plaetze[i].spieler() : null;
                    name = plaetze[i].name();
                }
                if (ziel != null)
                    for (class_1799 stapel : f.leere())
                        legeInAbholung(ziel, name, stapel, stapel.method_7947());
            }
            f.setzeOffen(true);
            fachBesitzer[i] = null;
            fachName[i] = "";
        }
    }

    /** Gibt jedes Fach an seinen Besitzer zurück. */
    private void faecherZurueck() { faecherAuszahlen(null); }

    /** Erstattet alle Einsätze. */
    private void gibEinsaetzeZurueck() {
        for (int i = 0; i < 4; i++) erstatte(i);
    }

    /**
     * Zahlt Topf und Fächer am Satzende aus.
     *
     * @param sieger der Satzsieger, oder {@code <0} ohne Sieger
     */
    private void zahleTopfAus(int sieger) {
        Platz gewinner = sieger >= 0 ? plaetze[sieger] : null;
        // Without a stake round the compartments were never locked, and each payer gets back their
        // own stake.
        if (!umEinsatz) {
            gibEinsaetzeZurueck();
            return;
        }
        // A human winner gets every compartment, including those of the other seats, plus the
        // whole pot. Clearing the payers afterwards keeps a later refund from finding anything.
        if (gewinner != null && gewinner.mensch()) {
            faecherAuszahlen(gewinner);
            if (topfMenge > 0 && !topfVorlage.method_7960())
                legeInAbholung(gewinner.spieler(), gewinner.name(), topfVorlage, topfMenge);
            topfMenge = 0;
            topfVorlage = class_1799.field_8037;
            for (int i = 0; i < 4; i++) { einzahler[i] = null; einzahlerName[i] = ""; }
            return;
        }
        // Kein menschlicher Sieger: alles geht an die Einzahler zurück.
        gibEinsaetzeZurueck();
        faecherZurueck();
    }

    // == Abholung ===========================================================

    /** Gibt dem Spieler seine Posten ins Inventar. @return die tatsächlich gegebene Menge */
    public int abholen(UUID wer, class_1263 inventar) {
        int gegeben = 0;
        // Walks backwards so that remove(i) does not shift entries that have not been visited yet.
        // Only this player's entries are handed over.
        for (int i = abholung.size() - 1; i >= 0; i--) {
            Abholposten posten = abholung.get(i);
            if (!wer.equals(posten.wer())) continue;
            class_1799 stapel = posten.stapel();
            int rest = Itemkasse.gib(inventar, stapel, stapel.method_7947());
            gegeben += stapel.method_7947() - rest;
            // If the inventory fills up, the entry is replaced by one holding only the undelivered
            // rest, and the method stops. Later entries stay queued. For example, a stack of 64
            // with 40 delivered leaves an entry of 24 and returns 40 plus whatever came before.
            if (rest > 0) {
                // Inventar voll: der Rest bleibt zur Abholung liegen.
                class_1799 kleiner = stapel.method_7972(); kleiner.method_7939(rest);
                abholung.set(i, new Abholposten(posten.wer(), posten.name(), kleiner));
                return gegeben;
            }
            abholung.remove(i);
        }
        return gegeben;
    }

    /** Alle, für die etwas zur Abholung bereitliegt. */
    public List<UUID> abholer() {
        List<UUID> wer = new ArrayList<>();
        // Each owner appears once, in the order of their first entry.
        for (Abholposten a : abholung) if (!wer.contains(a.wer())) wer.add(a.wer());
        return wer;
    }

    /** Nimmt alle Posten eines Spielers aus der Abholung heraus. */
    public List<class_1799> nimmAbholung(UUID wer) {
        List<class_1799> raus = new ArrayList<>();
        for (int i = 0; i < abholung.size(); i++)
            if (wer.equals(abholung.get(i).wer())) raus.add(abholung.remove(i--).stapel().method_7972());
        return raus;
    }

    public int abholmenge(UUID wer) {
        int menge = 0;
        for (Abholposten a : abholung) if (wer.equals(a.wer())) menge += a.stapel().method_7947();
        return menge;
    }

    // == Hände =============================================================

    private void neueHand(long jetzt) {
        boolean[] dabei = new boolean[4];
        for (int i = 0; i < 4; i++) dabei[i] = plaetze[i].besetzt();
        // Der Anfänger muss ein besetzter Platz sein.
        while (!dabei[anfaengerPlatz]) anfaengerPlatz = ((anfaengerPlatz - 1) % 4 + 4) % 4;
        handWert = new Yuzbir();
        handWert.beginne(dabei, anfaengerPlatz, zufall);
        handNummer++;
        zustandWert = Zustand.LAEUFT;
        denktBis = 0;
        setzeZugfrist(jetzt);
    }

    /** Zugzeit (s) &times; 20 &rarr; Ticks. 0 == keine Zugfrist. */
    public void setzeZugfrist(long jetzt) {
        int sekunden = einstellungenWert.zugzeit();
        // 20 ticks per second; for example, 30 s at tick 1000 gives a deadline of 1600. A value of
        // 0 or less disables the turn deadline.
        zugfristWert = sekunden <= 0 ? 0 : jetzt + 20L * sekunden;
    }

    // == Ablauf ===============================================================

    /**
     * Rückt den Ablauf um einen Schritt weiter, sobald es Zeit ist.
     *
     * @return ob sich etwas geändert hat
     */
    public boolean weiter(long jetzt) {
        if (zustandWert == Zustand.EINSATZ) {
            // A complete stake is checked before the deadline, so a stake paid on the deadline
            // tick still starts the hand.
            if (einsatzVollstaendig()) {
                neueHand(jetzt);
                return true;
            }
            // A deadline of 0 means none, and the stake phase then waits indefinitely.
            if (fristTickWert > 0 && jetzt >= fristTickWert) {
                einsatzAbbrechen();
                return true;
            }
            return false;
        }
        // A finished hand is evaluated on the next call without a pause. The pause comes
        // afterwards via ERGEBNIS_TICKS.
        if (zustandWert == Zustand.LAEUFT && handWert != null
                && handWert.ausgang() != Yuzbir.Ausgang.LAEUFT) {
            handAuswerten(jetzt);
            return true;
        }
        if (zustandWert == Zustand.HANDENDE && jetzt >= fristTickWert) {
            // handNummer was already raised in neueHand, so after the last hand it equals haende
            // and the set ends. It also ends when fewer than two seats are left to play a hand.
            if (handNummer >= einstellungenWert.haende() || besetzteZahl() < 2) satzAuswerten(jetzt);
            else {
                // Der Anfang wandert einen Platz weiter.
                anfaengerPlatz = ((anfaengerPlatz - 1) % 4 + 4) % 4;
                neueHand(jetzt);
            }
            return true;
        }
        if (zustandWert == Zustand.SATZENDE && jetzt >= fristTickWert) {
            zurueckInDieLobby();
            return true;
        }
        return false;
    }

    private void handAuswerten(long jetzt) {
        int[] punkte = handWert.abrechnung();
        // Only occupied seats collect points, so seats that have since been vacated keep their old
        // total.
        for (int i = 0; i < 4; i++) if (plaetze[i].besetzt()) strafpunkte[i] += punkte[i];
        letzterSiegerWert = handWert.sieger();
        zustandWert = Zustand.HANDENDE;
        fristTickWert = jetzt + ERGEBNIS_TICKS;
    }

    private void satzAuswerten(long jetzt) {
        int bester = -1;
        int wenigste = Integer.MAX_VALUE;
        for (int i = 0; i < 4; i++)
            if (plaetze[i].besetzt() && strafpunkte[i] < wenigste) { wenigste = strafpunkte[i]; bester = i; }
        satzSiegerWert = bester;
        zahleTopfAus(bester);
        zustandWert = Zustand.SATZENDE;
        fristTickWert = jetzt + ERGEBNIS_TICKS;
    }

    /**
     * Beendet Satz und Einsatz; wer noch sitzt, bleibt in der Lobby und muss
     * sich neu bereit melden.
     */
    public void zurueckInDieLobby() {
        umEinsatz = false;
        faecherSperren(false);
        handWert = null;
        // If someone is still seated, the table goes back to LOBBY, otherwise to LEER. Everyone
        // has to report ready again.
        zustandWert = besetzteZahl() > 0 ? Zustand.LOBBY : Zustand.LEER;
        for (Platz p : plaetze) { p.setzeBereit(false); p.setzeEingezahlt(false); }
        denktBis = 0;
        zugfristWert = 0;
    }

    // == Spielzüge =========================================================
    // Jeder Spielzug kommt mit seinem Platz — die Zuständigkeit wird geprüft.

    private String darfZiehen(int platz) {
        if (!laufendeHand() || platz < 0 || platz > 3) return "tarsokey.yuzbir.nicht_am_zug";
        if (handWert.amZug() != platz) return "tarsokey.yuzbir.nicht_am_zug";
        return null;
    }

    /** @return der gezogene Stein, oder {@code -1} */
    public int ziehen(int platz, boolean vomTalon, long jetzt) {
        if (darfZiehen(platz) != null || handWert.phase() != Yuzbir.Phase.ZIEHEN) return -1;
        int stein = handWert.ziehe(platz, vomTalon);
        // The deadline is renewed only after a successful draw.
        if (stein != -1) setzeZugfrist(jetzt);
        return stein;
    }

    /** Öffnet mit den vorgeschlagenen Reihen, {@code paarig} == mit Paaren.
     * @return {@code null} bei Erfolg, sonst der Fehlerschlüssel */
    public String oeffnen(int platz, List<int[]> vorschlag, boolean paarig, long jetzt) {
        String fehler = darfZiehen(platz);
        if (fehler != null) return fehler;
        // Opening with pairs requires the cift setting. Without it the hand is not asked at all.
        if (paarig && !einstellungenWert.cift()) return "tarsokey.yuzbir.keine_paare";
        fehler = paarig ? handWert.oeffneMitPaaren(platz, vorschlag) : handWert.oeffne(platz, vorschlag);
        if (fehler == null) setzeZugfrist(jetzt);
        return fehler;
    }

    /** Legt einen Stein an eine offene Reihe an. */
    public String anlegen(int platz, int stein, int perNummer, long jetzt) {
        String fehler = darfZiehen(platz);
        if (fehler != null) return fehler;
        fehler = handWert.lege(platz, stein, perNummer);
        if (fehler == null) setzeZugfrist(jetzt);
        return fehler;
    }

    /** Wirft einen Stein ab.
     * @return {@code null} bei Erfolg, sonst der Fehlerschlüssel */
    public String werfen(int platz, int stein, long jetzt) {
        String fehler = darfZiehen(platz);
        if (fehler != null) return fehler;
        fehler = handWert.wirf(platz, stein);
        if (fehler == null) setzeZugfrist(jetzt);
        return fehler;
    }

    // == Abwesenheit ========================================================

    public void meldeAbwesend(UUID spieler, long jetzt) {
        int nummer = platzVon(spieler);
        if (nummer >= 0) plaetze[nummer].setzeAbwesendSeit(jetzt);
    }

    public void meldeZurueck(UUID spieler) {
        int nummer = platzVon(spieler);
        if (nummer >= 0) plaetze[nummer].setzeAbwesendSeit(0);
    }

    /**
     * Lässt Menschen aufstehen, die länger als {@link #KARENZ_TICKS}
     * abwesend sind.
     *
     * @return die geräumten Plätze
     */
    public List<Integer> pruefeAbwesende(long jetzt) {
        List<Integer> raus = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Platz p = plaetze[i];
            // A seat is cleared only once the absence exceeds KARENZ_TICKS; exactly 3600 ticks is
            // not yet enough. Cleared seats are listed even without a player ID.
            if (p.mensch() && p.abwesend() && jetzt - p.abwesendSeit() > KARENZ_TICKS) {
                UUID wer = p.spieler();
                raus.add(i);
                if (wer != null) aufstehen(wer);
            }
        }
        return raus;
    }

    /**
     * Lässt den Amca am Zug nach seiner Denkzeit ziehen oder spielen.
     *
     * @return der ausgeführte Zug, oder {@code null}, wenn keiner stattfand
     */
    public Amcazug amcazug(long jetzt) {
        if (!laufendeHand()) { denktBis = 0; return null; }
        int platz = handWert.amZug();
        Platz sitz = plaetze[platz];
        if (!sitz.npc()) { denktBis = 0; return null; }

        // An amca move takes two calls. The first sets the thinking time and returns null, the
        // second moves once it has passed. A value of 0 means "not started" and is reset whenever
        // no amca is on turn.
        if (denktBis == 0) {
            denktBis = jetzt + Amca.denkzeit(sitz.staerke(), zufall);
            return null;
        }
        if (jetzt < denktBis) return null;
        denktBis = 0;

        if (handWert.phase() == Yuzbir.Phase.ZIEHEN) {
            boolean vonAblage = Yuzbiramca.nimmtVonAblage(handWert, platz, sitz.staerke(), zufall);
            // ziehe's second argument means "from the talon". If taking the discard fails, the
            // amca draws from the talon instead.
            int gezogen = handWert.ziehe(platz, !vonAblage);
            if (gezogen == -1 && vonAblage) { // Ablage ging nicht: vom Talon ziehen
                gezogen = handWert.ziehe(platz, true);
                vonAblage = false;
            }
            if (gezogen == -1) return null;
            setzeZugfrist(jetzt);
            return new Amcazug(platz, true, !vonAblage, gezogen, false, 0, false);
        }

        Yuzbiramca.Zug zug = Yuzbiramca.spiele(handWert, platz, sitz.staerke(), zufall);
        if (zug == null) return null;
        setzeZugfrist(jetzt);
        return new Amcazug(platz, false, false, zug.stein(), zug.geoeffnet(),
                zug.angelegt(), zug.beendet());
    }

    /**
     * Lässt den Zug eines Menschen verfallen, wenn seine Zugfrist
     * abgelaufen ist.
     *
     * @return ob ein Zug verfallen ist
     */
    public boolean pruefeZugfrist(long jetzt) {
        if (!laufendeHand() || zugfristWert <= 0 || jetzt < zugfristWert) return false;
        int platz = handWert.amZug();
        // Amcas are never forfeited here, and the deadline stays as it is.
        if (plaetze[platz].npc()) return false; // Amcas haben keine Zugfrist
        handWert.zugVerfallen();
        // After a forfeit the next seat on turn gets a fresh deadline.
        setzeZugfrist(jetzt);
        return true;
    }

    // == Speichern und Laden ================================================

    public class_2487 speichere(class_7225.class_7874 register) {
        class_2487 tag = new class_2487();
        for (int i = 0; i < 4; i++) tag.method_10566("platz" + i, plaetze[i].speichere());
        tag.method_10566("einstellungen", einstellungenWert.speichere(register));
        tag.method_10582("zustand", zustandWert.name());
        if (gastgeberKennung != null) tag.method_25927("gastgeber", gastgeberKennung);
        tag.method_10539("strafpunkte", strafpunkte);
        // The pot is written only when it holds something. Loading without "topf" leaves an empty
        // template and a quantity of 0.
        if (!topfVorlage.method_7960()) {
            tag.method_10566("topf", topfVorlage.method_57358(register));
            tag.method_10569("topfMenge", topfMenge);
        }
        class_2499 offen = new class_2499();
        for (Abholposten a : abholung) {
            class_2487 e = new class_2487();
            e.method_25927("wer", a.wer());
            e.method_10582("name", a.name());
            e.method_10566("stapel", a.stapel().method_57358(register));
            offen.add(e);
        }
        tag.method_10566("abholung", offen);
        class_2499 faecherTag = new class_2499();
        for (Einsatzfach f : faecher) faecherTag.add(f.speichere(register));
        tag.method_10566("faecher", faecherTag);
        tag.method_10556("umEinsatz", umEinsatz);
        for (int i = 0; i < 4; i++) {
            if (fachBesitzer[i] != null) {
                tag.method_25927("fachbesitzer" + i, fachBesitzer[i]);
                tag.method_10582("fachname" + i, fachName[i]);
            }
            if (einzahler[i] != null) {
                tag.method_25927("einzahler" + i, einzahler[i]);
                tag.method_10582("einzahlerName" + i, einzahlerName[i]);
            }
        }
        tag.method_10569("handnummer", handNummer);
        tag.method_10569("anfaenger", anfaengerPlatz);
        tag.method_10569("letzter", letzterSiegerWert);
        tag.method_10569("satzsieger", satzSiegerWert);
        tag.method_10544("frist", fristTickWert);
        tag.method_10544("zugfrist", zugfristWert);
        if (handWert != null) tag.method_10566("hand", handWert.speichere());
        return tag;
    }

    public static Yuzbirspiel lade(class_2487 tag, class_7225.class_7874 register) {
        Yuzbirspiel spiel = new Yuzbirspiel();
        for (int i = 0; i < 4; i++) spiel.plaetze[i] = Platz.lade(tag.method_10562("platz" + i));
        spiel.einstellungenWert = Yuzbireinstellungen.lade(tag.method_10562("einstellungen"), register);
        try {
            // An unknown state name falls back to LEER instead of failing the load.
            spiel.zustandWert = Zustand.valueOf(tag.method_10558("zustand"));
        } catch (IllegalArgumentException fehler) {
            spiel.zustandWert = Zustand.LEER;
        }
        if (tag.method_25928("gastgeber")) spiel.gastgeberKennung = tag.method_25926("gastgeber");
        if (tag.method_10545("topf")) {
            spiel.topfVorlage = class_1799.method_57359(register, tag.method_10562("topf"));
            spiel.topfMenge = tag.method_10550("topfMenge");
        }
        class_2499 offen = tag.method_10554("abholung", 10);
        for (int i = 0; i < offen.size(); i++) {
            class_2487 e = offen.method_10602(i);
            class_1799 stapel = class_1799.method_57359(register, e.method_10562("stapel"));
            // Empty stacks and entries without an owner are dropped while loading.
            if (!stapel.method_7960() && e.method_25928("wer"))
                spiel.abholung.add(new Abholposten(e.method_25926("wer"), e.method_10558("name"), stapel));
        }
        class_2499 faecherTag = tag.method_10554("faecher", 10);
        // At most four compartments are read. Extra entries are ignored, and missing ones keep the
        // empty compartment from the constructor.
        for (int i = 0; i < Math.min(4, faecherTag.size()); i++)
            spiel.faecher[i] = Einsatzfach.lade(faecherTag.method_10602(i), register);
        // Fehlt der Eintrag, gilt {@code true}.
        spiel.umEinsatz = !tag.method_10545("umEinsatz") || tag.method_10577("umEinsatz");
        for (int i = 0; i < 4; i++) {
            if (tag.method_25928("einzahler" + i)) {
                spiel.einzahler[i] = tag.method_25926("einzahler" + i);
                spiel.einzahlerName[i] = tag.method_10558("einzahlerName" + i);
            }
            if (tag.method_25928("fachbesitzer" + i)) {
                spiel.fachBesitzer[i] = tag.method_25926("fachbesitzer" + i);
                spiel.fachName[i] = tag.method_10558("fachname" + i);
            }
        }
        int[] roh = tag.method_10561("strafpunkte");
        // Points are taken only from an array of exactly four entries. Any other length leaves
        // every seat at 0.
        if (roh.length == 4) System.arraycopy(roh, 0, spiel.strafpunkte, 0, 4);
        spiel.handNummer = tag.method_10550("handnummer");
        spiel.anfaengerPlatz = tag.method_10550("anfaenger");
        spiel.letzterSiegerWert = tag.method_10550("letzter");
        spiel.satzSiegerWert = tag.method_10550("satzsieger");
        spiel.fristTickWert = tag.method_10537("frist");
        spiel.zugfristWert = tag.method_10537("zugfrist");
        if (tag.method_10545("hand")) spiel.handWert = Yuzbir.lade(tag.method_10562("hand"));
        return spiel;
    }
}
