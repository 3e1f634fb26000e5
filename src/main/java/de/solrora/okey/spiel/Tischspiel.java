/*
 * Holds the whole state of one Okey table: four seats, a shared pot, four stake compartments, a
 * pick-up ledger of stacks owed to players, the current Partie and the last round's result.
 * Sitting moves the table from LEER to LOBBY. From there starten opens EINSATZ when stakes are on,
 * or starts a round directly through neueRunde; einzahlen starts the round once every occupied
 * seat has paid. A finished or abandoned round is settled by rundeAuswerten and zahleAus and shows
 * RUNDENENDE until ergebnisTakt or weiter return to the lobby. Callers drive time by passing the
 * current tick in, and speichere and lade round-trip every field except the random generator and
 * denktBis.
 */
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
 * Ein Okey-Tisch mit vier Plätzen und je einem Einsatzfach pro Platz.
 * Jeder Platz kann von einem Spieler oder von einem Onkel besetzt sein.
 */
public class Tischspiel {

    /**
     * Grace period before an absent human is stood up: 3600 ticks, which is 180 seconds at the 20
     * ticks per second that setzeZugfrist uses.
     */
    public static final long KARENZ_TICKS = 3600L;
    /** Zeitfenster für das Einzahlen des Einsatzes. */
    public static final long EINSATZ_TICKS = 1800L;
    /** Festgehaltene Zeit der Ergebnis-Anzeige. */
    public static final long ERGEBNIS_TICKS = 15 * 20L;

    /**
     * Table phase. platzNehmen, aufstehen, the round methods and lade are the places that set it.
     */
    public enum Zustand {
        LEER, LOBBY, EINSATZ, LAEUFT, RUNDENENDE, SPIELENDE
    }

    /** Abholposten: Stapel, die ein Spieler noch abholen muss. */
    public record Abholposten(UUID wer, String name, class_1799 stapel) {}

    /** Ein ausgeführter Zug eines Onkels. */
    public record Onkelzug(int platz, boolean gezogen, boolean vomTalon, int stein, boolean beendet) {}

    /**
     * Starts at LEER and is only changed by this class, so the Tischspiel constructor always
     * yields an empty table.
     */
    private Zustand zustand = Zustand.LEER;
    /**
     * Indexed by seat number 0 to 3. Callers reach it through platz, which masks the index.
     */
    private final Platz[] plaetze = {new Platz(), new Platz(), new Platz(), new Platz()};
    private Einstellungen einstellungen = new Einstellungen();
    private Partie partie;
    private UUID gastgeber;
    private int rundenNummer;

    // /////////////////////////
    // /// Topf und Fächer
    // /////////////////////////
    private class_1799 topfVorlage = class_1799.field_8037;
    /**
     * Total count in the pot, all of the kind given by topfVorlage. einzahlen raises it and
     * erstatte and zahleAus lower it.
     */
    private int topfMenge;
    private final List<Abholposten> abholung = new ArrayList<>();
    /** Die vier Einsatzfächer, eins je Platz. */
    private final Einsatzfach[] faecher = {
            new Einsatzfach(), new Einsatzfach(), new Einsatzfach(), new Einsatzfach()};
    /** Besitzer und Name je Fach, beim Sperren der Fächer erfasst. */
    private final UUID[] fachBesitzer = new UUID[4];
    /**
     * Parallel to fachBesitzer. It is only meaningful while the matching owner entry is non-null.
     */
    private final String[] fachName = {"", "", "", ""};
    /** Ob mindestens zwei Menschen spielen. Steuert, ob beim Auszahlen an den
     * Sieger gezahlt oder alles zurückgegeben wird. */
    private boolean umEinsatz;

    // /////////////////////////
    // /// Einzahler
    // /////////////////////////
    /** Einsatzgeber und Name fürs Abholbuch, je Platz gemerkt. */
    private final UUID[] einzahler = new UUID[4];
    /**
     * Parallel to einzahler. erstatte and zahleAus reset both arrays together.
     */
    private final String[] einzahlerName = {"", "", "", ""};

    // /////////////////////////
    // /// Fristen und Ergebnis
    // /////////////////////////
    private long fristTick;
    /** Bis wann der Onkel am Zug noch denkt. 0 = noch nicht gedacht. */
    private long denktBis;
    /**
     * Copied from partie.wertung() in rundeAuswerten. It is kept for display until the table
     * returns to the lobby.
     */
    private long letzteRundeWertung;
    /**
     * Seat index of the last winner. -1 means there is none yet, and zurueckInDieLobby and starten
     * restore it.
     */
    private int letzterSieger = -1;
    private boolean letzterSiegPaare;
    private boolean letzterSiegOkey;

    /**
     * One generator feeds dealing, dealer choice and every Onkel decision, so a fixed seed replays
     * the same table.
     */
    private final Random zufall = new Random();

    /**
     * Reseeds the shared generator so that later deals and Onkel thinking times and moves can be
     * reproduced.
     */
    public void setzeZufall(long saat) {
        zufall.setSeed(saat);
    }

    // /////////////////////////
    // /// Abfragen
    // /////////////////////////

    public Zustand zustand() {return zustand;}
    /**
     * The index is masked with & 3, so any int maps onto a seat without an exception: 5 gives seat
     * 1 and -1 gives seat 3.
     */
    public Platz platz(int nummer) {return plaetze[nummer & 3];}
    public Einstellungen einstellungen() {return einstellungen;}
    public Partie partie() {return partie;}
    public UUID gastgeber() {return gastgeber;}
    public int rundenNummer() {return rundenNummer;}
    public class_1799 topfVorlage() {return topfVorlage;}
    public int topfMenge() {return topfMenge;}
    /**
     * Returns an immutable snapshot, so callers cannot change the ledger except through abholen or
     * nimmAbholung.
     */
    public List<Abholposten> abholung() {return List.copyOf(abholung);}
    public long fristTick() {return fristTick;}
    public int letzterSieger() {return letzterSieger;}
    public long letzteRundeWertung() {return letzteRundeWertung;}
    public boolean letzterSiegPaare() {return letzterSiegPaare;}
    public boolean letzterSiegOkey() {return letzterSiegOkey;}

    /** Einsatzfach eines Platzes. */
    public Einsatzfach fach(int platz) {return faecher[platz & 3];}

    /**
     * True as soon as any compartment reports false from method_5442. abbaubar uses this to refuse
     * dismantling.
     */
    public boolean einsatzDa() {
        for (Einsatzfach f : faecher) if (!f.method_5442()) return true;
        return false;
    }

    /** Menge im Einsatzfach eines Platzes. */
    public int einsatzMenge(int platz) {return faecher[platz & 3].menge();}

    /**
     * Compares against each seat's spieler(), so an Onkel seat never matches a player UUID. A null
     * UUID returns -1 before the loop.
     */
    public int platzVon(UUID spieler) {
        if (spieler == null) return -1;
        for (int i = 0; i < 4; i++) if (spieler.equals(plaetze[i].spieler())) return i;
        return -1;
    }

    /**
     * Counts seats whose besetzt() is true, Onkel seats included. Compare menschenZahl, which
     * leaves Onkels out.
     */
    public int besetzteZahl() {
        int n = 0;
        for (Platz p : plaetze) if (p.besetzt()) n++;
        return n;
    }

    /**
     * Counts seats still taking part. neueRunde needs at least two, and aufstehen ends a running
     * round below two.
     */
    public int imSpielZahl() {
        int n = 0;
        for (Platz p : plaetze) if (p.imSpiel()) n++;
        return n;
    }

    /**
     * Both the table phase and the Partie outcome must agree, so a Partie that ended but was not
     * yet evaluated counts as not running.
     */
    public boolean laufendePartie() {
        return zustand == Zustand.LAEUFT && partie != null
                && partie.ausgang() == Partie.Ausgang.LAEUFT;
    }

    /** Ein leerer Tisch mit Topf, Abholposten oder Einsätzen darf nicht
     * abgebaut werden, sonst gehen die Inhalte verloren. */
    public boolean abbaubar() {
        // All four conditions must hold; any value left in the pot, ledger or compartments keeps
        // the table standing.
        return zustand == Zustand.LEER && topfMenge == 0
                && abholung.isEmpty() && !einsatzDa();
    }

    // /////////////////////////
    // /// Sitzen
    // /////////////////////////

    /** Platz nehmen; nur in Lobby oder Leerlauf und nur, wer noch nicht sitzt. */
    public boolean platzNehmen(UUID spieler, String name, int nummer) {
        // Seat numbers are range-checked here instead of masked, so an out-of-range request fails
        // instead of landing on another seat.
        if (nummer < 0 || nummer > 3) return false;
        if (zustand != Zustand.LEER && zustand != Zustand.LOBBY) return false;
        // A player already seated elsewhere is refused, so moving seats requires aufstehen first.
        int bisher = platzVon(spieler);
        if (bisher >= 0) return false;
        if (plaetze[nummer].besetzt()) return false;
        plaetze[nummer].setze(spieler, name);
        // The newcomer becomes host when there is no host or the stored host no longer sits at the
        // table.
        if (gastgeber == null || platzVon(gastgeber) < 0) gastgeber = spieler;
        zustand = Zustand.LOBBY;
        return true;
    }

    /** Aufstehen: Einsatz erstatten, Fach leeren, Gastgeber weitergeben. */
    public void aufstehen(UUID spieler) {
        // Not seated: nothing happens.
        int nummer = platzVon(spieler);
        if (nummer < 0) return;
        Platz geht = plaetze[nummer];
        // During EINSATZ a paid stake is refunded to the ledger before the seat is cleared, so the
        // payer's record is not lost.
        if (zustand == Zustand.EINSATZ && geht.eingezahlt()) erstatte(nummer);
        // Außerhalb der Runde oder bei offenem Fach geht der Fachinhalt
        // ins Abholbuch des Gehenden.
        if ((zustand == Zustand.LOBBY || zustand == Zustand.LEER
                || zustand == Zustand.EINSATZ) || faecher[nummer].offen()) {
            Einsatzfach fach = faecher[nummer];
            // Every stack emptied from the compartment is queued for the seat's player. The
            // compartment is then reopened.
            for (class_1799 stapel : fach.leere()) {
                legeInAbholung(geht.spieler(), geht.name(), stapel, stapel.method_7947());
            }
            fach.setzeOffen(true);
        }
        boolean warGastgeber = spieler.equals(gastgeber);
        // In a running round the Partie must drop the seat before the seat is cleared.
        if (zustand == Zustand.LAEUFT && partie != null) partie.wirfHinaus(nummer);
        plaetze[nummer].raeume();
        // Host passes to the first human seat in index order, or to nobody if only Onkels remain.
        if (warGastgeber) {
            gastgeber = null;
            for (Platz p : plaetze) {
                if (p.mensch()) {gastgeber = p.spieler(); break;}
            }
        }
        // Last occupant gone: an active stake phase or round is paid out without a winner. The
        // table stays in LOBBY while the pot still holds items; otherwise settings, Partie and
        // round count are reset.
        if (besetzteZahl() == 0) {
            if (zustand == Zustand.LAEUFT || zustand == Zustand.EINSATZ) zahleAus(null);
            zustand = topfMenge > 0 ? Zustand.LOBBY : Zustand.LEER;
            if (zustand == Zustand.LEER) {
                einstellungen = new Einstellungen();
                partie = null;
                rundenNummer = 0;
            }
        } else if (zustand == Zustand.LAEUFT && imSpielZahl() < 2) {
            rundeAuswerten(); // wer im Spiel als einziger bleibt, holt den ganzen Einsatz
        } else if (zustand == Zustand.EINSATZ) {
            // During EINSATZ any departure cancels the whole stake phase and sends every paid
            // stake back.
            einsatzAbbrechen();
        }
    }

    /** Einen Onkel auf einen freien Platz setzen. */
    public String npcSetzen(UUID wer, int nummer, Amca.Staerke staerke) {
        if (!darfEinstellen(wer)) return "tarsokey.hinweis.nur_gastgeber";
        if (nummer < 0 || nummer > 3 || !plaetze[nummer].frei())
            return "tarsokey.hinweis.platz_besetzt";
        // Picks the lowest appearance index not used by another Onkel: with appearances 0 and 2
        // taken, the new one gets 1. If all are taken it falls back to 0.
        boolean[] vergeben = new boolean[Amca.NAMEN.length];
        for (Platz p : plaetze) if (p.npc()) vergeben[p.aussehen()] = true;
        int aussehen = 0;
        for (int i = 0; i < vergeben.length; i++) if (!vergeben[i]) {aussehen = i; break;}
        plaetze[nummer].setzeNpc(aussehen, staerke);
        // null means success; every refusal returns a message key for the caller to show.
        return null;
    }

    public String npcEntfernen(UUID wer, int nummer) {
        if (!darfEinstellen(wer)) return "tarsokey.hinweis.nur_gastgeber";
        if (nummer < 0 || nummer > 3 || !plaetze[nummer].npc())
            return "tarsokey.hinweis.kein_onkel";
        plaetze[nummer].raeume();
        // Only the phase is reset here. The settings and the host stay as they were.
        if (besetzteZahl() == 0) zustand = Zustand.LEER;
        return null;
    }

    /** Setzt die Stärke aller Onkel am Tisch. */
    public void npcStaerke(UUID wer, Amca.Staerke staerke) {
        if (!darfEinstellen(wer)) return;
        // Each Onkel keeps its appearance and only gets the new strength. Only the host can do
        // this, and only in the lobby.
        for (Platz p : plaetze) if (p.npc()) p.setzeNpc(p.aussehen(), staerke);
    }

    /** Räumt einen Tisch ohne Menschen auf. */
    public boolean raeumeVerwaistesAuf() {
        // Acts only when no human is seated and the table is not already empty. The return value
        // tells the caller whether anything was cleared.
        if (menschenZahl() > 0 || zustand == Zustand.LEER) return false;
        // Pays out with no winner first, so stakes and compartment contents reach the ledger
        // before the seats and Partie are dropped.
        zahleAus(null);
        faecherSperren(false);
        for (Platz p : plaetze) if (p.npc()) p.raeume();
        partie = null;
        gastgeber = null;
        rundenNummer = 0;
        letzterSieger = -1;
        letzteRundeWertung = 0;
        fristTick = 0;
        denktBis = 0;
        einstellungen = new Einstellungen();
        // Every Onkel was removed above, so LOBBY remains only if some seat still reports
        // besetzt().
        zustand = besetzteZahl() > 0 ? Zustand.LOBBY : Zustand.LEER;
        return true;
    }

    public boolean hatOnkel() {
        for (Platz p : plaetze) if (p.npc()) return true;
        return false;
    }

    public int menschenZahl() {
        int n = 0;
        for (Platz p : plaetze) if (p.besetzt() && !p.npc()) n++;
        return n;
    }

    // /////////////////////////
    // /// Onkelzüge
    // /////////////////////////

    /** Ist ein Onkel am Zug und hat zu Ende gedacht, führt er seinen Zug aus. */
    public Onkelzug onkelzug(long jetzt) {
        // Whenever no Onkel may move, denktBis is cleared so the next Onkel turn starts a fresh
        // thinking time instead of reusing an old deadline.
        if (!laufendePartie() || wartetAufAbwesende()) {denktBis = 0; return null;}
        int platz = partie.amZug();
        Platz sitz = plaetze[platz];
        if (!sitz.npc()) {denktBis = 0; return null;}
        // Two-step turn: the first call only sets the deadline from Amca.denkzeit and returns
        // null. Later calls return null until jetzt reaches it, and then the move is made.
        if (denktBis == 0) {
            // Erst Denkzeit, dann Zug.
            denktBis = jetzt + Amca.denkzeit(sitz.staerke(), zufall);
            return null;
        }
        if (jetzt < denktBis) return null;
        denktBis = 0;
        if (partie.phase() == Partie.Phase.ZIEHEN) {
            boolean vomNachbarn = Amca.nimmtVomNachbarn(partie, platz, sitz.staerke(), zufall);
            // The second argument is the opposite of vomNachbarn, matching the vomTalon field of
            // the returned Onkelzug.
            int gezogen = partie.ziehe(platz, !vomNachbarn);
            // If the chosen source yields nothing, the other source is tried and the flag is
            // flipped so that the result reports where the stone really came from.
            if (gezogen == -1) {gezogen = partie.ziehe(platz, vomNachbarn); vomNachbarn = !vomNachbarn;}
            if (gezogen == -1) return null;                               // auch der andere Stapel gibt nichts
            setzeZugfrist(jetzt);
            return new Onkelzug(platz, true, !vomNachbarn, gezogen, false);
        }
        // Before discarding, the Onkel tries to finish. On a valid finish its hand is reordered to
        // the winning arrangement when Handpruefer finds one, and the move deadline is not
        // renewed.
        int schluss = Amca.beendeStein(partie, platz);
        if (schluss != -1 && partie.beende(platz, schluss).gueltig()) {
            int[] ordnung = Handpruefer.anordnung(partie.hand(platz),
                    partie.siegerhand(), partie.okey());
            if (ordnung != null) partie.ordneHand(platz, ordnung);
            return new Onkelzug(platz, false, false, schluss, true);
        }
        int wurf = Amca.waehleWurf(partie, platz, sitz.staerke(), zufall);
        // A discard the Partie rejects yields null. denktBis is already 0, so the next call starts
        // a new thinking time.
        if (wurf == -1 || !partie.lege(platz, wurf)) return null;
        setzeZugfrist(jetzt);
        return new Onkelzug(platz, false, false, wurf, false);
    }

    // /////////////////////////
    // /// Spielablauf
    // /////////////////////////

    public void setzeBereit(UUID spieler, boolean wert) {
        int nummer = platzVon(spieler);
        // Readiness can only change in the lobby, and only for a seated caller.
        if (nummer >= 0 && zustand == Zustand.LOBBY) plaetze[nummer].setzeBereit(wert);
    }

    public boolean darfEinstellen(UUID spieler) {
        // Every lobby setting goes through this gate: only the current host, and only while in
        // LOBBY.
        return zustand == Zustand.LOBBY && spieler != null && spieler.equals(gastgeber);
    }

    /** Start drücken. Der Startknopf nimmt die eigene Bereitschaft gleich mit. */
    public String starten(UUID spieler, long jetzt) {
        if (!darfEinstellen(spieler)) return "tarsokey.hinweis.nur_gastgeber";
        if (besetzteZahl() < 2) return "tarsokey.hinweis.zu_wenige";
        int gastgeberPlatz = platzVon(spieler);
        // Every occupied seat except the host's must already be ready, Onkel seats included.
        for (int i = 0; i < 4; i++) {
            Platz p = plaetze[i];
            if (p.besetzt() && !p.bereit() && i != gastgeberPlatz)
                return "tarsokey.hinweis.nicht_alle_bereit";
        }
        // The host's readiness is set here before the stake and human checks, so it stays set even
        // if one of those checks refuses the start.
        if (gastgeberPlatz >= 0) plaetze[gastgeberPlatz].setzeBereit(true);
        if (einstellungen.mitEinsatz() && hatOnkel())
            return "tarsokey.hinweis.onkel_ohne_einsatz";
        if (menschenZahl() < 1) return "tarsokey.hinweis.kein_mensch";
        for (Platz p : plaetze) {
            if (p.besetzt()) {
                p.setzePunkte(einstellungen.startpunkte());
                p.setzeAusgeschieden(false);
                p.setzeEingezahlt(false);
            }
        }
        rundenNummer = 0;
        letzterSieger = -1;
        letzteRundeWertung = 0;
        // Stakes are only played for with two or more humans. Otherwise payout just returns them,
        // and the compartments stay open.
        umEinsatz = menschenZahl() >= 2;
        faecherSperren(umEinsatz);
        if (einstellungen.mitEinsatz()) {
            zustand = Zustand.EINSATZ;
            // Stake deadline is the current tick plus 1800 ticks, which is 90 seconds at 20 ticks
            // per second.
            fristTick = jetzt + EINSATZ_TICKS;
            return null;
        }
        neueRunde(jetzt);
        return null;
    }

    /** Zahlt den Einsatz aus dem Inventar in den Topf; sind alle bezahlt,
     * beginnt die Runde. */
    public String einzahlen(UUID wer, class_1263 inventar, long jetzt) {
        int nummer = platzVon(wer);
        if (nummer < 0 || zustand != Zustand.EINSATZ) return "tarsokey.hinweis.kein_einsatz_offen";
        Platz p = plaetze[nummer];
        // A second payment by the same seat is silently ignored and returns success.
        if (p.eingezahlt()) return null;
        class_1799 vorlage = einstellungen.einsatzVorlage();
        int menge = einstellungen.einsatzMenge();
        // Itemkasse.nimm must succeed before anything changes, so a failed payment leaves the pot
        // and the seat untouched.
        if (!Itemkasse.nimm(inventar, vorlage, menge)) return "tarsokey.hinweis.einsatz_fehlt";
        // The first payment fixes the pot's kind as a copy of the settings template, and later
        // payments only add to the count. With a stake of 5 and three seated players, the pot
        // reaches 15.
        if (topfVorlage.method_7960()) topfVorlage = vorlage.method_7972();
        topfMenge += menge;
        p.setzeEingezahlt(true);
        einzahler[nummer] = wer;
        einzahlerName[nummer] = p.name();
        // The round starts only when every occupied seat has paid. The last payer's call is the
        // one that starts it.
        for (Platz andere : plaetze) if (andere.besetzt() && !andere.eingezahlt()) return null;
        neueRunde(jetzt);
        return null;
    }

    /** Abbruch vor dem ersten Zug: was schon gezahlt wurde, kommt zurück, die Fächer gehen auf. */
    public void einsatzAbbrechen() {
        // Only acts during EINSATZ. Afterwards every seat is unready and unpaid and the deadline
        // is cleared.
        if (zustand != Zustand.EINSATZ) return;
        gibEinsaetzeZurueck();
        faecherSperren(false);
        zustand = Zustand.LOBBY;
        fristTick = 0;
        for (Platz p : plaetze) {p.setzeBereit(false); p.setzeEingezahlt(false);}
    }

    private void gibEinsaetzeZurueck() {
        // Visits all four seats. erstatte itself skips seats without a recorded payer, so calling
        // this twice does not pay twice.
        for (int i = 0; i < 4; i++) erstatte(i);
    }

    /** Die Einlage eines Platzes geht zurück an den, der sie gab: Topf abziehen,
     * Stapel ins Abholbuch. */
    private void erstatte(int nummer) {
        UUID wer = einzahler[nummer];
        int menge = einstellungen.einsatzMenge();
        if (wer != null && menge > 0 && !topfVorlage.method_7960()) {
            // Refunds at most what the pot still holds: with a stake of 5 and a pot of 8, it
            // returns 5 and leaves 3. An empty pot also drops its template.
            int zurueck = Math.min(menge, topfMenge);
            if (zurueck > 0) {
                legeInAbholung(wer, einzahlerName[nummer], topfVorlage, zurueck);
                topfMenge -= zurueck;
                if (topfMenge == 0) topfVorlage = class_1799.field_8037;
            }
        }
        // The payer record and the paid flag are cleared even when nothing could be refunded.
        einzahler[nummer] = null;
        einzahlerName[nummer] = "";
        plaetze[nummer].setzeEingezahlt(false);
    }

    private void legeInAbholung(UUID wer, String name, class_1799 vorlage, int menge) {
        if (wer == null) return;
        // Itemkasse.stapel splits the amount into stacks, and each one becomes its own ledger
        // entry. A null recipient adds nothing, so those items are dropped.
        for (class_1799 s : Itemkasse.stapel(vorlage, menge))
            abholung.add(new Abholposten(wer, name, s));
    }

    /** Übergibt Abholposten in ein Inventar, lässt Übriges stehen. */
    public int abholen(UUID wer, class_1263 inventar) {
        int gegeben = 0;
        // Walks the ledger from the end so that removing entry i does not shift entries not yet
        // visited.
        for (int i = abholung.size() - 1; i >= 0; i--) {
            Abholposten posten = abholung.get(i);
            if (!wer.equals(posten.wer())) continue;
            class_1799 stapel = posten.stapel();
            int rest = Itemkasse.gib(inventar, stapel, stapel.method_7947());
            gegeben += stapel.method_7947() - rest;
            // The first entry that does not fit entirely is shrunk to its remainder and the walk
            // stops. With a stack of 64 where 10 do not fit, 54 are counted and an entry of 10
            // stays.
            if (rest > 0) {
                class_1799 kleiner = stapel.method_7972();
                kleiner.method_7939(rest);
                abholung.set(i, new Abholposten(posten.wer(), posten.name(), kleiner));
                return gegeben;
            }
            abholung.remove(i);
        }
        return gegeben;
    }

    /**
     * Lists each recipient once, in order of their first ledger entry.
     */
    public List<UUID> abholer() {
        List<UUID> wer = new ArrayList<>();
        for (Abholposten posten : abholung)
            if (!wer.contains(posten.wer())) wer.add(posten.wer());
        return wer;
    }

    public List<class_1799> nimmAbholung(UUID wer) {
        List<class_1799> raus = new ArrayList<>();
        for (int i = 0; i < abholung.size(); i++) {
            // The index is stepped back after each removal so the entry that slides into slot i is
            // checked too. Returned stacks are copies and leave the ledger.
            if (wer.equals(abholung.get(i).wer())) raus.add(abholung.remove(i--).stapel().method_7972());
        }
        return raus;
    }

    public int abholmenge(UUID wer) {
        int summe = 0;
        // Adds up stack counts for one recipient without changing the ledger.
        for (Abholposten posten : abholung) if (wer.equals(posten.wer())) summe += posten.stapel().method_7947();
        return summe;
    }

    // /////////////////////////
    // /// Runden
    // /////////////////////////

    private void neueRunde(long jetzt) {
        List<Integer> mit = new ArrayList<>(4);
        // Seats are collected in index order, and that order becomes the seating passed to the
        // Partie.
        for (int i = 0; i < 4; i++) if (plaetze[i].imSpiel()) mit.add(i);
        if (mit.size() < 2) {
            spielEnde();
            return;
        }
        int[] feld = new int[mit.size()];
        for (int i = 0; i < feld.length; i++) feld[i] = mit.get(i);
        // The dealer is drawn at random from the participants, and Partie.anfaengerNach derives
        // the first player from that dealer and the seating.
        int geber = feld[zufall.nextInt(feld.length)];
        partie = new Partie();
        partie.beginne(feld, Partie.anfaengerNach(geber, feld), zufall);
        rundenNummer++;
        zustand = Zustand.LAEUFT;
        setzeZugfrist(jetzt);
    }

    /** Zugfrist neu stellen. Eine Zugzeit von 0 schaltet sie aus. */
    public void setzeZugfrist(long jetzt) {
        int sekunden = einstellungen.zugzeit();
        // Seconds become ticks at 20 per second: a move time of 30 gives jetzt + 600. A value of 0
        // or less clears the deadline.
        fristTick = sekunden > 0 ? jetzt + sekunden * 20L : 0;
    }

    /** Die Runde ist beendet (fertig oder mangels Spielern): Ergebnis merken
     * und den Topf an den Sieger auszahlen. */
    public void rundeAuswerten() {
        if (partie == null) return;
        letzterSieger = partie.sieger();
        letzterSiegPaare = partie.siegDurchPaare();
        letzterSiegOkey = partie.siegDurchOkey();
        letzteRundeWertung = partie.wertung();
        Platz gewinner = null;
        // A finished Partie with a valid winner pays that seat. Otherwise, if exactly one seat is
        // still in play, that seat wins and is stored as the last winner. In any other case the
        // payout has no winner and refunds everything.
        if (partie.ausgang() == Partie.Ausgang.BEENDET && letzterSieger >= 0) {
            gewinner = plaetze[letzterSieger];
        } else if (imSpielZahl() == 1) {
            for (int i = 0; i < 4; i++) if (plaetze[i].imSpiel()) {
                gewinner = plaetze[i]; letzterSieger = i;
            }
        }
        zahleAus(gewinner);
        zustand = Zustand.RUNDENENDE;
        // The deadline is cleared so that the next ergebnisTakt starts the display time from its
        // own tick.
        fristTick = 0;
        denktBis = 0;
    }

    /** Ein Takt der Ergebnisanzeige: startet die Anzeigefrist beim ersten
     * Takt und kehrt nach Ablauf in die Lobby zurück. */
    public boolean ergebnisTakt(long jetzt) {
        if (zustand != Zustand.RUNDENENDE && zustand != Zustand.SPIELENDE) return false;
        // First call after a result starts the display window of 300 ticks and returns true. Later
        // calls return false until it runs out, then return to the lobby.
        if (fristTick <= 0) {
            fristTick = jetzt + ERGEBNIS_TICKS;
            return true;
        }
        if (jetzt < fristTick) return false;
        return weiter(jetzt);
    }

    /** Weiter nach der Rundenauswertung: zurück in die Lobby. */
    public boolean weiter(long jetzt) {
        if (zustand != Zustand.RUNDENENDE && zustand != Zustand.SPIELENDE) return false;
        zurueckInDieLobby();
        return true;
    }

    /** Zu wenige Spieler für eine neue Runde. */
    private void spielEnde() {
        // Used when fewer than two seats can play: everything is paid out without a winner, and
        // the result display follows as after a normal round.
        zahleAus(null);
        zustand = Zustand.RUNDENENDE;
        fristTick = 0;
    }

    /** Der Topf und die Fächer gehen an einen menschlichen Sieger; sonst
     * gehen Einsätze und Fächer an ihre Besitzer zurück. */
    private void zahleAus(Platz gewinner) {
        // Without stakes between humans only the paid stakes go back; the compartments were never
        // locked and are left alone.
        if (!umEinsatz) {
            gibEinsaetzeZurueck();
            return;
        }
        // Only a human winner collects. An Onkel winner or no winner sends stakes and compartments
        // back to their owners.
        if (gewinner != null && gewinner.mensch()) {
            faecherAuszahlen(gewinner);
            if (topfMenge > 0 && !topfVorlage.method_7960())
                legeInAbholung(gewinner.spieler(), gewinner.name(), topfVorlage, topfMenge);
            topfMenge = 0;
            topfVorlage = class_1799.field_8037;
        } else {
            gibEinsaetzeZurueck();
            faecherZurueck();
        }
        // Payer records are cleared after payout, so a later erstatte finds nothing to refund.
        for (int i = 0; i < 4; i++) {einzahler[i] = null; einzahlerName[i] = "";}
    }

    /** Leert alle Fächer an den Sieger oder, ohne Sieger, an ihre Besitzer. */
    private void faecherAuszahlen(Platz gewinner) {
        for (int i = 0; i < 4; i++) {
            Einsatzfach f = faecher[i];
            if (!f.method_5442()) {
                UUID ziel; String name;
                // Recipient order per compartment: a human winner first, then the owner recorded
                // at locking, then the human now on that seat. An Onkel seat with no recorded
                // owner gets nothing, and its contents stay in the compartment.
                if (gewinner != null && gewinner.mensch()) {
                    ziel = gewinner.spieler(); name = gewinner.name();
                } else if (fachBesitzer[i] != null) {
                    ziel = fachBesitzer[i]; name = fachName[i];
                } else {
                    ziel = plaetze[i].mensch() ? plaetze[i].spieler() : null;
                    name = plaetze[i].name();
                }
                if (ziel != null) {
                    for (class_1799 stapel : f.leere())
                        legeInAbholung(ziel, name, stapel, stapel.method_7947());
                }
            }
            // Every compartment is reopened and its owner forgotten, emptied or not.
            f.setzeOffen(true);
            fachBesitzer[i] = null; fachName[i] = "";
        }
    }

    /** Jedes Fach geht an seinen Besitzer zurück. */
    private void faecherZurueck() {
        faecherAuszahlen(null);
    }

    /** Sperrt oder öffnet die Fächer; beim Sperren wird der Besitzer gemerkt. */
    private void faecherSperren(boolean gesperrt) {
        for (int i = 0; i < 4; i++) {
            // Locking also records the human on each seat as owner. Onkel seats record none, and
            // unlocking leaves the old records in place.
            faecher[i].setzeOffen(!gesperrt);
            if (gesperrt) {
                Platz p = plaetze[i];
                fachBesitzer[i] = p.mensch() ? p.spieler() : null;
                fachName[i] = p.mensch() ? p.name() : "";
            }
        }
    }

    /**
     * Resets round data, readiness, stake flags and points, but leaves the pot, the ledger and the
     * compartment contents alone.
     */
    public void zurueckInDieLobby() {
        faecherSperren(false);
        partie = null;
        rundenNummer = 0;
        letzterSieger = -1;
        letzteRundeWertung = 0;
        fristTick = 0;
        for (Platz p : plaetze) {
            p.setzeBereit(false);
            p.setzeEingezahlt(false);
            p.setzeAusgeschieden(false);
            p.setzePunkte(0);
        }
        zustand = besetzteZahl() > 0 ? Zustand.LOBBY : Zustand.LEER;
    }

    // /////////////////////////
    // /// Abwesenheit
    // /////////////////////////

    public void meldeAbwesend(UUID spieler, long jetzt) {
        int nummer = platzVon(spieler);
        // A player already marked absent keeps the first timestamp, so repeated reports do not
        // extend the grace period.
        if (nummer >= 0 && !plaetze[nummer].abwesend()) plaetze[nummer].setzeAbwesendSeit(jetzt);
    }

    public void meldeZurueck(UUID spieler) {
        int nummer = platzVon(spieler);
        if (nummer >= 0) plaetze[nummer].setzeAbwesendSeit(0);
    }

    /** Eine laufende Runde pausiert, solange ein weggetretener Spieler im Spiel
     * gehalten wird. Erst nach der Karenz entscheidet pruefeAbwesende. */
    public boolean wartetAufAbwesende() {
        // onkelzug checks this every turn, so no Onkel moves while an in-play seat is away.
        for (Platz p : plaetze) if (p.imSpiel() && p.abwesend()) return true;
        return false;
    }

    /** Lässt Spieler aufstehen, die länger als die Karenzzeit abwesend sind. */
    public List<Integer> pruefeAbwesende(long jetzt) {
        List<Integer> raus = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Platz p = plaetze[i];
            // The comparison is strict: absent since tick 1000 means the player is removed from
            // tick 4601 on. Seats are collected first because aufstehen changes the seats and may
            // settle the round.
            if (p.mensch() && p.abwesend() && jetzt - p.abwesendSeit() > KARENZ_TICKS) raus.add(i);
        }
        for (int nummer : raus) aufstehen(plaetze[nummer].spieler());
        return raus;
    }

    // /////////////////////////
    // /// Teegläser an den Ecken
    // /////////////////////////

    private final boolean[] cayEcken = new boolean[4];

    /**
     * Out-of-range corners read as false instead of throwing.
     */
    public boolean cayDa(int ecke) {return ecke >= 0 && ecke < 4 && cayEcken[ecke];}
    /**
     * Returns a copy, so callers cannot change the flags directly.
     */
    public boolean[] cayEcken() {return cayEcken.clone();}

    public boolean cayStellen(int ecke) {
        // Each corner holds at most one; placing on an occupied corner or outside 0 to 3 returns
        // false.
        if (ecke < 0 || ecke >= 4 || cayEcken[ecke]) return false;
        cayEcken[ecke] = true;
        return true;
    }

    public boolean cayNehmen(int ecke) {
        // Fails on an empty corner, so a corner cannot be cleared twice.
        if (ecke < 0 || ecke >= 4 || !cayEcken[ecke]) return false;
        cayEcken[ecke] = false;
        return true;
    }

    // /////////////////////////
    // /// Speichern und Laden
    // /////////////////////////

    public class_2487 speichere(class_7225.class_7874 register) {
        class_2487 t = new class_2487();
        t.method_10582("zustand", zustand.name());
        class_2499 plaetzeTag = new class_2499();
        for (Platz p : plaetze) plaetzeTag.add(p.speichere());
        t.method_10566("plaetze", plaetzeTag);
        t.method_10566("einstellungen", einstellungen.speichere(register));
        if (partie != null) t.method_10566("partie", partie.speichere());
        if (gastgeber != null) t.method_25927("gastgeber", gastgeber);
        t.method_10569("runde", rundenNummer);
        t.method_10569("topfMenge", topfMenge);
        // The four corner flags are written as one byte each, 1 for set and 0 for clear.
        byte[] glaeser = new byte[4];
        for (int i = 0; i < 4; i++) glaeser[i] = (byte) (cayEcken[i] ? 1 : 0);
        t.method_10570("cay", glaeser);
        class_2499 faecherTag = new class_2499();
        for (Einsatzfach f : faecher) faecherTag.add(f.speichere(register));
        t.method_10566("faecher", faecherTag);
        class_2499 besitzerTag = new class_2499();
        // One compound is written per compartment even when it is empty, so list position i always
        // matches seat i when loading.
        for (int i = 0; i < 4; i++) {
            class_2487 b = new class_2487();
            if (fachBesitzer[i] != null) {
                b.method_25927("fach", fachBesitzer[i]);
                b.method_10582("fachName", fachName[i]);
            }
            if (einzahler[i] != null) {
                b.method_25927("zahler", einzahler[i]);
                b.method_10582("zahlerName", einzahlerName[i]);
            }
            besitzerTag.add(b);
        }
        t.method_10566("besitzer", besitzerTag);
        t.method_10556("umEinsatz", umEinsatz);
        // The pot template is only written when not empty. lade treats a missing key as an empty
        // template.
        if (!topfVorlage.method_7960())
            t.method_10566("topf", topfVorlage.method_57358(register));
        class_2499 abholTag = new class_2499();
        for (Abholposten posten : abholung) {
            class_2487 a = new class_2487();
            a.method_25927("wer", posten.wer());
            a.method_10582("name", posten.name());
            a.method_10566("stapel", posten.stapel().method_57358(register));
            abholTag.add(a);
        }
        t.method_10566("abholung", abholTag);
        t.method_10544("frist", fristTick);
        t.method_10569("letzterSieger", letzterSieger);
        t.method_10544("letzteWertung", letzteRundeWertung);
        t.method_10556("letzterPaare", letzterSiegPaare);
        t.method_10556("letzterOkey", letzterSiegOkey);
        return t;
    }

    public static Tischspiel lade(class_2487 t, class_7225.class_7874 register) {
        Tischspiel s = new Tischspiel();
        try {
            // An unknown stored phase name falls back to LEER instead of failing the load.
            s.zustand = Zustand.valueOf(t.method_10558("zustand"));
        } catch (IllegalArgumentException fehler) {
            s.zustand = Zustand.LEER;
        }
        class_2499 faecherTag = t.method_10554("faecher", 10);
        // At most four entries are read. Missing entries keep the defaults of a new table, and
        // extra entries are ignored.
        for (int i = 0; i < Math.min(4, faecherTag.size()); i++)
            s.faecher[i] = Einsatzfach.lade(faecherTag.method_10602(i), register);
        byte[] glaeser = t.method_10547("cay");
        for (int i = 0; i < Math.min(4, glaeser.length); i++) s.cayEcken[i] = glaeser[i] != 0;
        class_2499 besitzerTag = t.method_10554("besitzer", 10);
        for (int i = 0; i < Math.min(4, besitzerTag.size()); i++) {
            class_2487 b = besitzerTag.method_10602(i);
            if (b.method_25928("fach")) {
                s.fachBesitzer[i] = b.method_25926("fach");
                s.fachName[i] = b.method_10558("fachName");
            }
            if (b.method_25928("zahler")) {
                s.einzahler[i] = b.method_25926("zahler");
                s.einzahlerName[i] = b.method_10558("zahlerName");
            }
        }
        class_2499 plaetzeTag = t.method_10554("plaetze", 10);
        for (int i = 0; i < Math.min(4, plaetzeTag.size()); i++)
            s.plaetze[i] = Platz.lade(plaetzeTag.method_10602(i));
        s.einstellungen = Einstellungen.lade(t.method_10562("einstellungen"), register);
        s.partie = t.method_10545("partie") ? Partie.lade(t.method_10562("partie")) : null;
        s.gastgeber = t.method_25928("gastgeber") ? t.method_25926("gastgeber") : null;
        s.rundenNummer = t.method_10550("runde");
        s.topfMenge = t.method_10550("topfMenge");
        s.topfVorlage = t.method_10545("topf")
                ? class_1799.method_57359(register, t.method_10562("topf")) : class_1799.field_8037;
        class_2499 abholTag = t.method_10554("abholung", 10);
        for (int i = 0; i < abholTag.size(); i++) {
            class_2487 a = abholTag.method_10602(i);
            // Ledger entries without a recipient are skipped.
            if (a.method_25928("wer"))
                s.abholung.add(new Abholposten(a.method_25926("wer"), a.method_10558("name"),
                        class_1799.method_57359(register, a.method_10562("stapel"))));
        }
        // The deadline is stored as an absolute tick and is restored unchanged.
        s.fristTick = t.method_10537("frist");
        s.letzterSieger = t.method_10550("letzterSieger");
        s.letzteRundeWertung = t.method_10537("letzteWertung");
        s.letzterSiegPaare = t.method_10577("letzterPaare");
        s.letzterSiegOkey = t.method_10577("letzterOkey");
        // Fehlt der Merker, gilt er als gesetzt
        s.umEinsatz = !t.method_10545("umEinsatz") || t.method_10577("umEinsatz");
        return s;
    }
}
