package de.solrora.okey.spiel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;

/**
 * Ein Tavla-Tisch: zwei Plätze, optional ein NPC, ein Einsatz je Spieler, ein
 * Satz über mehrere Partien.
 *
 * Ablauf:
 * - LOBBY: setzen, einstellen, bereit melden.
 * - EINSATZ: mit Einsatz zahlt jeder Mensch seinen Einsatz in den Topf;
 * läuft die Frist ab, wird abgebrochen und erstattet.
 * - LAEUFT: die aktuelle Partie.
 * - PARTIEENDE: kurze Pause, dann beginnt die nächste Partie; ist ein Platz
 * leer geblieben, wird erstattet und es geht zurück in die Lobby.
 * - SATZENDE: der Topf geht an den Satzsieger, danach zurück in die Lobby.
 *
 * Was ausgezahlt oder erstattet wird, wartet in der Abholung, bis der
 * Spieler es holt.
 */
public class Tavlaspiel {

    /**
     * At 20 ticks a second: 20 * 60 * 3 = 3600 ticks, 20 * 90 = 1800, 20 * 15 = 300 and 20 * 6 =
     * 120.
     */
    public static final long KARENZ_TICKS = 20L * 60L * 3L;        // 3 AFK-Minuten
    public static final long EINSATZ_TICKS = 20L * 90L;            // 90 Sekunden zum Einzahlen
    public static final long ERGEBNIS_TICKS = 20L * 15L;           // Anzeige des Satzergebnisses
    public static final long PARTIEPAUSE_TICKS = 20L * 6L;         // Pause zwischen zwei Partien
    /**
     * Both delays are re-armed after every NPC step. After a roll the NPC waits 13 ticks; when its
     * turn begins it waits 16.
     */
    public static final long AMCA_WUERFELT = 16L;                  // Wartezeit des Onkels vor dem Würfeln
    public static final long AMCA_ZIEHT = 13L;                     // Wartezeit des Onkels vor dem Ziehen

    public enum Zustand {
        LEER, LOBBY, EINSATZ, LAEUFT, PARTIEENDE, SATZENDE
    }

    /** Was der Onkel in einem Schritt getan hat. */
    public record Amcazug(int platz, boolean gewuerfelt, int von, int nach,
            boolean schlaegt, boolean beendet) {
    }

    /** Ein Stapel, der auf Abholung durch einen Spieler wartet. */
    public record Abholposten(UUID wer, String name, class_1799 stapel) {
    }

    private Zustand zustand = Zustand.LEER;
    private final Platz[] plaetze = { new Platz(), new Platz() };
    private Tavlaeinstellungen einstellungen = new Tavlaeinstellungen();
    private Tavla partie;
    private UUID gastgeber;

    private int partieNummer;
    private final int[] siege = new int[2];
    private int letzterSieger = -1;
    private boolean letzterMars;
    private int satzSieger = -1;

    /** Art und Menge des gemeinsamen Einsatztopfs. */
    private class_1799 topfVorlage = class_1799.field_8037;
    private int topfMenge;
    /** Stapel, die Spieler noch abholen müssen. */
    private final List<Abholposten> abholung = new ArrayList<>();
    /** Ein Einsatzfach je Platz. */
    private final Einsatzfach[] faecher = { new Einsatzfach(), new Einsatzfach() };
    /** Wer für welchen Platz eingezahlt hat; an sie geht die Erstattung. */
    private final UUID[] einzahler = new UUID[2];
    private final String[] einzahlerName = { "", "" };

    /**
     * 0 means no deadline is armed. In PARTIEENDE and SATZENDE, weiter arms it on its first call,
     * so the pause counts from that tick.
     */
    private long fristTick;
    /**
     * 0 means there is no time limit on a turn, and pruefeZugfrist then never acts.
     */
    private long zugfrist;
    private long amcaFrueherstens;

    /** Über setzeZufall festlegbar. */
    private final Random zufall = new Random();
    private final Tavlaamca amca = new Tavlaamca();

    public void setzeZufall(long saat) {
        zufall.setSeed(saat);
    }

    // ---------------------------------------------------------------------------
    // Abfragen
    // ---------------------------------------------------------------------------

    public Zustand zustand() {
        return zustand;
    }

    public Platz platz(int nummer) {
        // & 1 keeps any number in 0..1 without a range check: 2 maps to 0 and -1 maps to 1. siege,
        // fach and the move methods mask the same way.
        return plaetze[nummer & 1];
    }

    public Tavlaeinstellungen einstellungen() {
        return einstellungen;
    }

    public Tavla partie() {
        return partie;
    }

    public UUID gastgeber() {
        return gastgeber;
    }

    public int partieNummer() {
        return partieNummer;
    }

    public int siege(int platz) {
        return siege[platz & 1];
    }

    public int letzterSieger() {
        return letzterSieger;
    }

    public boolean letzterMars() {
        return letzterMars;
    }

    public int satzSieger() {
        return satzSieger;
    }

    public long fristTick() {
        return fristTick;
    }

    public long zugfrist() {
        return zugfrist;
    }

    public Einsatzfach fach(int platz) {
        return faecher[platz & 1];
    }

    public class_1799 topfVorlage() {
        return topfVorlage;
    }

    public int topfMenge() {
        return topfMenge;
    }

    public List<Abholposten> abholung() {
        return abholung;
    }

    /**
     * Platz 0, Platz 1 oder -1.
     */
    public int platzVon(UUID spieler) {
        for (int i = 0; i < 2; i++) {
            if (spieler.equals(plaetze[i].spieler())) {
                return i;
            }
        }
        return -1;
    }

    public int besetzteZahl() {
        int n = 0;
        for (Platz p : plaetze) {
            if (p.besetzt()) {
                n++;
            }
        }
        return n;
    }

    public int menschenZahl() {
        int n = 0;
        for (Platz p : plaetze) {
            if (p.mensch()) {
                n++;
            }
        }
        return n;
    }

    public boolean hatAmca() {
        return plaetze[0].npc() || plaetze[1].npc();
    }

    public boolean laufendePartie() {
        return zustand == Zustand.LAEUFT || zustand == Zustand.PARTIEENDE;
    }

    public boolean einsatzDa() {
        for (Einsatzfach f : faecher) {
            if (!f.method_5442()) {
                return true;
            }
        }
        return false;
    }

    public boolean abbaubar() {
        return besetzteZahl() == 0 && abholung.isEmpty() && topfMenge == 0 && !einsatzDa();
    }

    /** Wer am Zug ist, oder -1, wenn gerade niemand spielen darf. */
    public int amZug() {
        return zustand == Zustand.LAEUFT && partie != null ? partie.amZug() : -1;
    }

    // ---------------------------------------------------------------------------
    // Sitzen
    // ---------------------------------------------------------------------------

    /**
     * true, wenn es geklappt hat. Mitten in einer Partie oder im Einsatz
     * rutscht keiner mehr an den Tisch.
     */
    public boolean platzNehmen(UUID spieler, String name, int nummer) {
        if (nummer < 0 || nummer > 1 || platzVon(spieler) >= 0) {
            return false;
        }
        Platz p = plaetze[nummer];
        // Seats can be taken in LEER, LOBBY, PARTIEENDE and SATZENDE, but not while paying in or
        // during a running game.
        if (!p.frei() || zustand == Zustand.LAEUFT || zustand == Zustand.EINSATZ) {
            return false;
        }

        p.setze(spieler, name);
        // The first person to sit becomes host. NPC seats never do, since they are filled through
        // npcSetzen.
        if (gastgeber == null) {
            gastgeber = spieler;
        }
        if (zustand == Zustand.LEER) {
            zustand = Zustand.LOBBY;
        }
        return true;
    }

    /** Aufstehen geht immer: Wer Geld drin hat, bekommt es zurück. */
    public void aufstehen(UUID spieler) {
        int nummer = platzVon(spieler);
        if (nummer < 0) {
            return;
        }

        // partieAuswerten runs before erstatte. If it ends the set, zahleTopfAus clears einzahler,
        // so erstatte below finds no payer and refunds nothing from a pot that has already been
        // paid out.
        if (zustand == Zustand.LAEUFT && partie != null) {
            partie.stehtAuf(nummer);
            partieAuswerten();
        }

        if (zustand == Zustand.EINSATZ) {
            einsatzAbbrechen();
        }

        // Eigenen Einsatz zurücklegen, dann den Platz räumen.
        erstatte(nummer);
        plaetze[nummer].raeume();

        // The host role passes to the first remaining human, or to nobody. With no host,
        // darfEinstellen lets anyone change settings.
        if (spieler.equals(gastgeber)) {
            gastgeber = null;
            for (Platz p : plaetze) {
                if (p.mensch()) {
                    gastgeber = p.spieler();
                    break;
                }
            }
        }

        // Geht der letzte Mensch, gehen NPCs und Partie gleich mit.
        if (menschenZahl() == 0) {
            for (Platz p : plaetze) {
                p.raeume();
            }
            partie = null;
            // LEER only once nothing waits for pickup and the pot is empty. Otherwise the table
            // stays in LOBBY and abbaubar still reports false.
            zustand = abholung.isEmpty() && topfMenge == 0 ? Zustand.LEER : Zustand.LOBBY;
            zugfrist = 0L;
        }
    }

    // ---------------------------------------------------------------------------
    // NPC (Onkel)
    // ---------------------------------------------------------------------------

    /** Null, wenn's geklappt hat, sonst der Schlüssel für den Hinweis. */
    public String npcSetzen(UUID wer, int nummer, Amca.Staerke staerke) {
        if (!darfEinstellen(wer)) {
            return "tarsokey.hinweis.nur_gastgeber";
        }
        if (nummer < 0 || nummer > 1) {
            return "tarsokey.hinweis.platz_belegt";
        }
        if (zustand != Zustand.LOBBY && zustand != Zustand.LEER) {
            return "tarsokey.hinweis.laeuft_schon";
        }
        Platz p = plaetze[nummer];
        if (!p.frei()) {
            return "tarsokey.hinweis.platz_belegt";
        }
        p.setzeNpc(zufall.nextInt(Amca.NAMEN.length), staerke);
        // Der NPC braucht keine Bereitmeldung.
        p.setzeBereit(true);
        return null;
    }

    public String npcEntfernen(UUID wer, int nummer) {
        if (!darfEinstellen(wer)) {
            return "tarsokey.hinweis.nur_gastgeber";
        }
        if (nummer < 0 || nummer > 1 || !plaetze[nummer].npc()) {
            return "tarsokey.hinweis.kein_onkel";
        }
        if (zustand != Zustand.LOBBY && zustand != Zustand.LEER) {
            return "tarsokey.hinweis.laeuft_schon";
        }
        plaetze[nummer].raeume();
        return null;
    }

    /** Ändert die Stärke aller NPCs, ohne sie neu zu setzen. */
    public void npcStaerke(UUID wer, Amca.Staerke staerke) {
        if (!darfEinstellen(wer)) {
            return;
        }
        for (Platz p : plaetze) {
            if (p.npc()) {
                // Reuses aussehen, so only the strength changes.
                p.setzeNpc(p.aussehen(), staerke);
                p.setzeBereit(true);
            }
        }
    }

    /**
     * Sitzt noch ein NPC herum, nachdem die Mitspieler weg sind – oder
     * eine Partie, obwohl niemand mehr da ist? Dann räumen.
     */
    public boolean raeumeVerwaistesAuf() {
        boolean etwas = false;
        for (int i = 0; i < 2; i++) {
            Platz p = plaetze[i];
            // An NPC is cleared only when no human sits at the table.
            if (p.npc() && menschenZahl() == 0) {
                p.raeume();
                etwas = true;
            }
        }
        // Same rule as in aufstehen: pending pickup entries or a filled pot keep the current
        // state.
        if (besetzteZahl() == 0 && zustand != Zustand.LEER && abholung.isEmpty() && topfMenge == 0) {
            zustand = Zustand.LEER;
            partie = null;
            etwas = true;
        }
        return etwas;
    }

    // ---------------------------------------------------------------------------
    // Lobby
    // ---------------------------------------------------------------------------

    public boolean darfEinstellen(UUID spieler) {
        // Ohne Gastgeber darf jeder.
        return gastgeber == null || gastgeber.equals(spieler);
    }

    public void setzeEinstellungen(UUID wer, Tavlaeinstellungen neu) {
        if (darfEinstellen(wer) && (zustand == Zustand.LOBBY || zustand == Zustand.LEER)) {
            this.einstellungen = neu;
        }
    }

    public void setzeBereit(UUID spieler, boolean wert) {
        int nummer = platzVon(spieler);
        if (nummer >= 0) {
            plaetze[nummer].setzeBereit(wert);
        }
    }

    /**
     * Startet. Mit Einsatz geht erst der Einsatz rum (und der NPC ist
     * dabei nicht erlaubt) – die Partie beginnt, wenn alle gezahlt haben.
     * Ohne Einsatz geht's sofort los.
     *
     * @return null, wenn's geklappt hat, sonst ein Hinweis-Schlüssel
     */
    public String starten(UUID spieler, long jetzt) {
        if (!darfEinstellen(spieler)) {
            return "tarsokey.hinweis.nur_gastgeber";
        }
        if (zustand != Zustand.LOBBY) {
            return "tarsokey.hinweis.laeuft_schon";
        }
        if (besetzteZahl() < 2) {
            return "tarsokey.hinweis.zu_wenige";
        }

        // Der Gastgeber gilt mit dem Startknopf als bereit.
        int gastgeberPlatz = platzVon(spieler);
        for (int i = 0; i < 2; i++) {
            Platz p = plaetze[i];
            if (p.besetzt() && !p.bereit()) {
                if (i != gastgeberPlatz) {
                    return "tarsokey.hinweis.nicht_alle_bereit";
                }
            }
        }
        // This flag stays set even if a check below refuses the start.
        if (gastgeberPlatz >= 0) {
            plaetze[gastgeberPlatz].setzeBereit(true);
        }

        if (einstellungen.mitEinsatz() && hatAmca()) {
            return "tarsokey.hinweis.onkel_ohne_einsatz";
        }
        if (menschenZahl() < 1) {
            // Ohne Menschen kein Spiel.
            return "tarsokey.hinweis.kein_mensch";
        }

        // Set counters are reset only once every check has passed.
        siege[0] = 0;
        siege[1] = 0;
        satzSieger = -1;
        letzterSieger = -1;
        letzterMars = false;
        partieNummer = 0;

        // Einsatz nur, wenn zwei Menschen sitzen.
        boolean einsatz = einstellungen.mitEinsatz() && menschenZahl() == 2;
        if (einsatz) {
            zustand = Zustand.EINSATZ;
            // 1800 ticks from now. weiter calls einsatzAbbrechen once jetzt reaches it.
            fristTick = jetzt + EINSATZ_TICKS;
            for (Platz p : plaetze) {
                p.setzeEingezahlt(false);
            }
        } else {
            neuePartie(jetzt);
        }
        return null;
    }

    /** Die erste Partie beginnt ausgewürfelt, danach beginnt der Verlierer der letzten. */
    private void neuePartie(long jetzt) {
        partie = new Tavla();
        if (partieNummer == 0 || letzterSieger < 0) {
            partie.beginne(zufall);
        } else {
            // The loser begins: a winner on seat 0 gives 1 - 0 = 1.
            partie.beginneMit(1 - letzterSieger);
        }
        // The first game of a set gets number 1.
        partieNummer++;
        zustand = Zustand.LAEUFT;
        fristTick = 0L;

        setzeZugfrist(jetzt);
        // The NPC may roll no sooner than 16 ticks after the game starts.
        amcaFrueherstens = jetzt + AMCA_WUERFELT;
    }

    // ---------------------------------------------------------------------------
    // Einsatz
    // ---------------------------------------------------------------------------

    /**
     * Null, wenn alles glatt ging, sonst der Hinweis-Schlüssel.
     */
    public String einzahlen(UUID wer, class_1263 inventar, long jetzt) {
        int nummer = platzVon(wer);
        if (nummer < 0 || zustand != Zustand.EINSATZ) {
            return "tarsokey.hinweis.kein_einsatz_offen";
        }
        Platz p = plaetze[nummer];
        if (p.eingezahlt()) {
            return null; // wer zweimal klopft, zahlt trotzdem nur einmal
        }

        class_1799 vorlage = einstellungen.einsatzVorlage();
        int menge = einstellungen.einsatzMenge();
        // If Itemkasse.nimm returns false, the pot, the seat and the payer record stay unchanged.
        if (!Itemkasse.nimm(inventar, vorlage, menge)) {
            return "tarsokey.hinweis.einsatz_fehlt";
        }
        // The pot takes the item kind of the first payment. Later payments only add to topfMenge.
        if (topfVorlage.method_7960()) {
            topfVorlage = vorlage.method_7972();
        }
        topfMenge += menge;
        p.setzeEingezahlt(true);
        // The payer is recorded per seat so that erstatte can refund them after they leave the
        // seat.
        einzahler[nummer] = wer;
        einzahlerName[nummer] = p.name();
        // The game starts only once every occupied seat has paid. The last payer's call starts it.
        for (Platz andere : plaetze) {
            if (andere.besetzt() && !andere.eingezahlt()) {
                return null;
            }
        }
        neuePartie(jetzt);
        return null;
    }

    /** Bricht den Einsatz ab und gibt das Geld jedem zurück, der eins drin hat. */
    public void einsatzAbbrechen() {
        if (zustand != Zustand.EINSATZ) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            erstatte(i);
        }
        zustand = Zustand.LOBBY;
        fristTick = 0L;
        for (Platz p : plaetze) {
            // Both sides must mark themselves ready again after a cancel.
            p.setzeBereit(false);
            p.setzeEingezahlt(false);
        }
    }

    /** Gibt den Einsatz einer Seite zurück – wer gezahlt hat, auch wenn er längst weg ist. */
    private void erstatte(int nummer) {
        UUID wer = einzahler[nummer];
        int menge = einstellungen.einsatzMenge();
        // The refund is capped at what is still in the pot. A stake of 16 with 10 left returns 10
        // and empties the pot.
        if (wer != null && menge > 0 && !topfVorlage.method_7960()) {
            int zurueck = Math.min(menge, topfMenge);
            if (zurueck > 0) {
                legeInAbholung(wer, einzahlerName[nummer], topfVorlage, zurueck);
                topfMenge -= zurueck;
                // An empty pot drops its template, so the next einzahlen sets it anew.
                if (topfMenge == 0) {
                    topfVorlage = class_1799.field_8037;
                }
            }
        }
        // Cleared even when nothing was refunded, so a second call for this seat pays nothing.
        einzahler[nummer] = null;
        einzahlerName[nummer] = "";
        plaetze[nummer].setzeEingezahlt(false);
    }

    private void legeInAbholung(UUID wer, String name, class_1799 vorlage, int menge) {
        if (wer == null) {
            return;
        }
        // Adds one Abholposten per stack that Itemkasse.stapel splits the amount into.
        for (class_1799 s : Itemkasse.stapel(vorlage, menge)) {
            abholung.add(new Abholposten(wer, name, s));
        }
    }

    // ---------------------------------------------------------------------------
    // Abholen
    // ---------------------------------------------------------------------------

    /**
     * Gibt so viel ins Inventar, wie hineinpasst, und liefert die Menge.
     */
    public int abholen(UUID wer, class_1263 inventar) {
        int gegeben = 0;
        // Walks backwards so that removing entry i does not shift entries not yet visited.
        for (int i = abholung.size() - 1; i >= 0; i--) {
            Abholposten posten = abholung.get(i);
            if (!wer.equals(posten.wer())) {
                continue;
            }
            class_1799 stapel = posten.stapel();
            int rest = Itemkasse.gib(inventar, stapel, stapel.method_7947());
            gegeben += stapel.method_7947() - rest;
            // Stops at the first partial handout because the inventory took only part of the
            // stack. Later entries wait as well.
            if (rest > 0) {
                // The remainder is stored as a copy with count rest, and replaces the entry at the
                // same index.
                class_1799 kleiner = stapel.method_7972();
                kleiner.method_7939(rest);
                abholung.set(i, new Abholposten(posten.wer(), posten.name(), kleiner));
                return gegeben; // der Rest wartet, bis Platz ist
            }
            abholung.remove(i);
        }
        return gegeben;
    }

    public List<UUID> abholer() {
        List<UUID> wer = new ArrayList<>();
        for (Abholposten posten : abholung) {
            // Each UUID appears once, in the order of its first entry.
            if (!wer.contains(posten.wer())) {
                wer.add(posten.wer());
            }
        }
        return wer;
    }

    /** Entfernt alle Posten dieses Spielers und liefert Kopien ihrer Stapel. */
    public List<class_1799> nimmAbholung(UUID wer) {
        List<class_1799> raus = new ArrayList<>();
        for (int i = 0; i < abholung.size(); i++) {
            if (wer.equals(abholung.get(i).wer())) {
                // i-- offsets the removal so the entry that moved into slot i is checked next.
                raus.add(abholung.remove(i--).stapel().method_7972());
            }
        }
        return raus;
    }

    public int abholmenge(UUID wer) {
        int n = 0;
        for (Abholposten p : abholung) {
            if (wer.equals(p.wer())) {
                n += p.stapel().method_7947();
            }
        }
        return n;
    }

    // ---------------------------------------------------------------------------
    // Spielen
    // ---------------------------------------------------------------------------

    /**
     * Wirft. Null, wenn dieser Platz gerade nicht würfeln darf.
     */
    public int[] wuerfeln(int platz, long jetzt) {
        if (zustand != Zustand.LAEUFT || partie == null || partie.phase() != Tavla.Phase.WUERFELN
                || partie.amZug() != (platz & 1)) {
            return null;
        }
        int[] bild = partie.wuerfle(zufall);
        setzeZugfrist(jetzt);
        amcaFrueherstens = jetzt + AMCA_ZIEHT;

        // Kein Zug möglich: der Zug geht an den anderen.
        if (partie.moeglicheZuege().isEmpty()) {
            partie.zugAbgeben(platz & 1);
            // Re-armed for the other player, who now has the turn.
            setzeZugfrist(jetzt);
        }
        return bild;
    }

    public Tavla.Zug ziehe(int platz, int von, int nach, long jetzt) {
        if (zustand != Zustand.LAEUFT || partie == null) {
            return null;
        }
        Tavla.Zug zug = partie.ziehe(platz & 1, von, nach);
        if (zug == null) {
            return null; // ungültiger Zug
        }
        if (partie.ausgang() != Tavla.Ausgang.LAEUFT) {
            partieAuswerten();
        } else {
            setzeZugfrist(jetzt);
            // If the turn has passed, the next step is a roll, so the longer roll delay applies.
            amcaFrueherstens = jetzt + (partie.phase() == Tavla.Phase.WUERFELN
                    ? AMCA_WUERFELT
                    : AMCA_ZIEHT);
        }
        return zug;
    }

    public boolean zugAbgeben(int platz, long jetzt) {
        if (zustand != Zustand.LAEUFT || partie == null) {
            return false;
        }
        if (!partie.zugAbgeben(platz & 1)) {
            return false;
        }
        setzeZugfrist(jetzt);
        amcaFrueherstens = jetzt + AMCA_WUERFELT;
        return true;
    }

    /** Gibt die laufende Partie verloren. */
    public void aufgeben(int platz) {
        if (zustand != Zustand.LAEUFT || partie == null) {
            return;
        }
        partie.stehtAuf(platz & 1);
        partieAuswerten();
    }

    public void setzeZugfrist(long jetzt) {
        int sekunden = einstellungen.zugzeit();
        // Seconds times 20 ticks in long arithmetic: zugzeit 30 gives jetzt + 600. 0 or less means
        // no limit.
        zugfrist = sekunden <= 0 ? 0L : jetzt + sekunden * 20L;
    }

    /**
     * Würfelt oder zieht zufällig für den Platz, dessen Zugfrist abgelaufen ist.
     * Liefert den Platz oder -1.
     */
    public int pruefeZugfrist(long jetzt) {
        if (zustand != Zustand.LAEUFT || partie == null || zugfrist <= 0L || jetzt < zugfrist) {
            return -1;
        }
        // Acts for whoever has the turn through the same public methods, which re-arm zugfrist
        // themselves.
        int platz = partie.amZug();
        if (partie.phase() == Tavla.Phase.WUERFELN) {
            wuerfeln(platz, jetzt);
        } else {
            List<Tavla.Zug> moeglich = partie.moeglicheZuege();
            if (moeglich.isEmpty()) {
                zugAbgeben(platz, jetzt);
            } else {
                // Picks a random legal move from zufall, so setzeZufall makes the choice
                // repeatable.
                Tavla.Zug z = moeglich.get(zufall.nextInt(moeglich.size()));
                ziehe(platz, z.von(), z.nach(), jetzt);
            }
        }
        return platz;
    }

    /**
     * Lässt Onkel würfeln oder ziehen, wenn seine Wartezeit um ist. Nicht mehr
     * als ein Schritt je Aufruf.
     */
    public Amcazug amcazug(long jetzt) {
        if (zustand != Zustand.LAEUFT || partie == null || jetzt < amcaFrueherstens) {
            return null;
        }
        int platz = partie.amZug();
        // Only NPC seats are driven here; a human on turn is left alone.
        if (platz < 0 || !plaetze[platz].npc()) {
            return null;
        }

        if (partie.phase() == Tavla.Phase.WUERFELN) {
            wuerfeln(platz, jetzt);
            amcaFrueherstens = jetzt + AMCA_ZIEHT;
            // Ist schon der andere dran, gab es zum Wurf keinen möglichen Zug.
            boolean fertig = partie.amZug() != platz;
            return new Amcazug(platz, true, -1, -1, false, fertig);
        }

        Tavla.Zug zug = amca.waehle(partie, platz, plaetze[platz].staerke(), zufall);
        // With no move found, the NPC passes its turn, and the step is reported as beendet.
        if (zug == null) {
            zugAbgeben(platz, jetzt);
            return new Amcazug(platz, false, -1, -1, false, true);
        }
        ziehe(platz, zug.von(), zug.nach(), jetzt);
        // fertig is also true when the move ended the game, since zustand is then no longer
        // LAEUFT.
        boolean fertig = zustand != Zustand.LAEUFT || partie.amZug() != platz;
        amcaFrueherstens = jetzt + (fertig ? AMCA_WUERFELT : AMCA_ZIEHT);
        return new Amcazug(platz, false, zug.von(), zug.nach(), zug.schlaegt(), fertig);
    }

    // ---------------------------------------------------------------------------
    // Satzende und weiter
    // ---------------------------------------------------------------------------

    private void partieAuswerten() {
        // Only a won game is scored; any other outcome leaves every field unchanged.
        if (partie == null || partie.ausgang() != Tavla.Ausgang.GEWONNEN) {
            return;
        }
        letzterSieger = partie.sieger();
        letzterMars = partie.mars();
        siege[letzterSieger]++;
        plaetze[letzterSieger].setzePunkte(siege[letzterSieger]);
        zugfrist = 0L;

        // The set ends at satzSiege wins. With 3, the third win of one side ends it.
        if (siege[letzterSieger] >= einstellungen.satzSiege()) {
            satzSieger = letzterSieger;
            zahleTopfAus(satzSieger);
            zustand = Zustand.SATZENDE;
            // With fristTick at 0, weiter arms the result display on its next call.
            fristTick = 0L;
        } else {
            zustand = Zustand.PARTIEENDE;
            fristTick = 0L;
        }
    }

    private void zahleTopfAus(int sieger) {
        if (topfMenge <= 0 || topfVorlage.method_7960()) {
            return;
        }
        Platz p = plaetze[sieger];
        // The seat holder takes the pot. If the seat is empty, the pot goes to whoever paid for
        // that seat.
        UUID wer = p.spieler() != null ? p.spieler() : einzahler[sieger];
        if (wer == null) {
            // Niemand, dem der Topf zusteht: allen ihren Einsatz erstatten.
            for (int i = 0; i < 2; i++) {
                erstatte(i);
            }
            return;
        }
        legeInAbholung(wer, p.name(), topfVorlage, topfMenge);
        topfMenge = 0;
        topfVorlage = class_1799.field_8037;
        // Cleared so that a later erstatte refunds nothing from the pot that was paid out.
        einzahler[0] = null;
        einzahler[1] = null;
    }

    /**
     * Schaltet zeitgesteuert weiter: Einsatzfrist, Pause nach der Partie,
     * Satzende und Zugfrist. true, wenn sich etwas geändert hat.
     */
    public boolean weiter(long jetzt) {
        boolean etwas = false;

        // Only an armed deadline above 0 can cancel paying in.
        if (zustand == Zustand.EINSATZ && fristTick > 0L && jetzt >= fristTick) {
            einsatzAbbrechen();
            return true;
        }
        if (zustand == Zustand.PARTIEENDE) {
            if (fristTick == 0L) {
                // The first call after a game ends only arms the 120-tick pause. The next game
                // starts on a later call, unless a seat is still empty: then the set ends, the
                // stakes go back and the table returns to the lobby.
                fristTick = jetzt + PARTIEPAUSE_TICKS;
                return true;
            }
            if (jetzt >= fristTick) {
                if (besetzteZahl() < 2) {
                    for (int i = 0; i < 2; i++) {
                        erstatte(i);
                    }
                    zurueckInDieLobby();
                } else {
                    neuePartie(jetzt);
                }
                return true;
            }
        }
        if (zustand == Zustand.SATZENDE) {
            if (fristTick == 0L) {
                fristTick = jetzt + ERGEBNIS_TICKS;
                return true;
            }
            if (jetzt >= fristTick) {
                zurueckInDieLobby();
                return true;
            }
        }
        // Reached in LAEUFT only, since the state branches above return early.
        if (zustand == Zustand.LAEUFT && pruefeZugfrist(jetzt) >= 0) {
            etwas = true;
        }
        return etwas;
    }

    public void zurueckInDieLobby() {
        partie = null;
        // Seated players stay, NPCs included. Pot, payers and pickup entries are left as they are.
        zustand = besetzteZahl() > 0 ? Zustand.LOBBY : Zustand.LEER;
        fristTick = 0L;
        zugfrist = 0L;
        satzSieger = -1;
        for (Platz p : plaetze) {
            p.setzeBereit(false);
            p.setzeEingezahlt(false);
            p.setzePunkte(0);
        }
        siege[0] = 0;
        siege[1] = 0;
        partieNummer = 0;
    }

    // ---------------------------------------------------------------------------
    // Abwesenheit
    // ---------------------------------------------------------------------------

    /** Merkt sich, seit wann der Spieler abwesend ist. */
    public void meldeAbwesend(UUID spieler, long jetzt) {
        int nummer = platzVon(spieler);
        if (nummer >= 0) {
            plaetze[nummer].setzeAbwesendSeit(jetzt);
        }
    }

    /** Hebt die Abwesenheit des Spielers auf. */
    public void meldeZurueck(UUID spieler) {
        int nummer = platzVon(spieler);
        if (nummer >= 0) {
            plaetze[nummer].setzeAbwesendSeit(0L);
        }
    }

    /**
     * Lässt Menschen aufstehen, die länger als KARENZ_TICKS abwesend sind.
     * Liefert ihre Plätze.
     */
    public List<Integer> pruefeAbwesende(long jetzt) {
        List<Integer> raus = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Platz p = plaetze[i];
            // Only humans count. An absence must last strictly longer than KARENZ_TICKS: at
            // exactly 3600 ticks the player stays.
            if (!p.mensch() || !p.abwesend() || jetzt - p.abwesendSeit() <= KARENZ_TICKS) {
                continue;
            }
            UUID wer = p.spieler();
            raus.add(i);
            if (wer != null) {
                // aufstehen also ends a running game for that side and refunds their stake.
                aufstehen(wer);
            }
        }
        return raus;
    }

    // ---------------------------------------------------------------------------
    // Speichern & Laden
    // ---------------------------------------------------------------------------

    public class_2487 speichere(class_7225.class_7874 register) {
        class_2487 t = new class_2487();
        t.method_10582("zustand", zustand.name());

        class_2499 liste = new class_2499();
        for (Platz p : plaetze) {
            liste.add(p.speichere());
        }
        t.method_10566("plaetze", liste);

        t.method_10566("einstellungen", einstellungen.speichere(register));

        if (partie != null) {
            t.method_10566("partie", partie.speichere());
        }
        if (gastgeber != null) {
            t.method_25927("gastgeber", gastgeber);
        }

        t.method_10569("partieNummer", partieNummer);
        t.method_10539("siege", new int[] { siege[0], siege[1] });
        t.method_10569("letzterSieger", letzterSieger);
        t.method_10556("letzterMars", letzterMars);
        t.method_10569("satzSieger", satzSieger);
        t.method_10544("fristTick", fristTick);
        t.method_10544("zugfrist", zugfrist);

        // topfMenge is saved only together with a template; without one, lade leaves it at 0.
        if (!topfVorlage.method_7960()) {
            t.method_10566("topf", topfVorlage.method_57358(register));
            t.method_10569("topfMenge", topfMenge);
        }
        class_2499 offen = new class_2499();
        for (Abholposten posten : abholung) {
            class_2487 e = new class_2487();
            e.method_25927("wer", posten.wer());
            e.method_10582("name", posten.name());
            e.method_10566("stapel", posten.stapel().method_57358(register));
            offen.add(e);
        }
        t.method_10566("abholung", offen);

        class_2499 faecherTag = new class_2499();
        for (Einsatzfach f : faecher) {
            faecherTag.add(f.speichere(register));
        }
        t.method_10566("faecher", faecherTag);
        // Einzahler nur speichern, wenn vorhanden.
        for (int i = 0; i < 2; i++) {
            if (einzahler[i] != null) {
                t.method_25927("einzahler" + i, einzahler[i]);
                t.method_10582("einzahlerName" + i, einzahlerName[i]);
            }
        }

        return t;
    }

    public static Tavlaspiel lade(class_2487 t, class_7225.class_7874 register) {
        Tavlaspiel s = new Tavlaspiel();
        try {
            // An unknown state name falls back to LEER.
            s.zustand = Zustand.valueOf(t.method_10558("zustand"));
        } catch (IllegalArgumentException e) {
            s.zustand = Zustand.LEER;
        }

        class_2499 liste = t.method_10554("plaetze", 10);
        // At most two seats are read; any seat not in the list keeps its fresh Platz.
        for (int i = 0; i < Math.min(2, liste.size()); i++) {
            s.plaetze[i] = Platz.lade(liste.method_10602(i));
        }

        s.einstellungen = Tavlaeinstellungen.lade(t.method_10562("einstellungen"), register);

        if (t.method_10545("partie")) {
            s.partie = Tavla.lade(t.method_10562("partie"));
        }
        if (t.method_25928("gastgeber")) {
            s.gastgeber = t.method_25926("gastgeber");
        }

        s.partieNummer = t.method_10550("partieNummer");
        int[] siege = t.method_10561("siege");
        // A siege array of any other length is ignored, leaving 0:0.
        if (siege.length == 2) {
            s.siege[0] = siege[0];
            s.siege[1] = siege[1];
        }
        // -1 is the fallback because 0 is a valid seat.
        s.letzterSieger = t.method_10545("letzterSieger") ? t.method_10550("letzterSieger") : -1;
        s.letzterMars = t.method_10577("letzterMars");
        s.satzSieger = t.method_10545("satzSieger") ? t.method_10550("satzSieger") : -1;
        s.fristTick = t.method_10537("fristTick");
        s.zugfrist = t.method_10537("zugfrist");

        if (t.method_10545("topf")) {
            s.topfVorlage = class_1799.method_57359(register, t.method_10562("topf"));
            s.topfMenge = t.method_10550("topfMenge");
        }
        class_2499 offen = t.method_10554("abholung", 10);
        for (int i = 0; i < offen.size(); i++) {
            class_2487 e = offen.method_10602(i);
            class_1799 stapel = class_1799.method_57359(register, e.method_10562("stapel"));
            // Entries without a stack or without a UUID are dropped.
            if (!stapel.method_7960() && e.method_25928("wer")) {
                s.abholung.add(new Abholposten(e.method_25926("wer"), e.method_10558("name"), stapel));
            }
        }

        class_2499 faecherTag = t.method_10554("faecher", 10);
        for (int i = 0; i < Math.min(2, faecherTag.size()); i++) {
            s.faecher[i] = Einsatzfach.lade(faecherTag.method_10602(i), register);
        }
        for (int i = 0; i < 2; i++) {
            if (t.method_25928("einzahler" + i)) {
                s.einzahler[i] = t.method_25926("einzahler" + i);
                s.einzahlerName[i] = t.method_10558("einzahlerName" + i);
            }
        }

        return s;
    }
}
