package de.solrora.okey.block;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Ereignis;
import de.solrora.okey.netz.Netzwerk;
import de.solrora.okey.netz.PaketEreignis;
import de.solrora.okey.netz.PaketHand;
import de.solrora.okey.netz.PaketOeffne;
import de.solrora.okey.netz.PaketTischzustand;
import de.solrora.okey.netz.Tischsicht;
import de.solrora.okey.plattform.Plattform;
import de.solrora.okey.reg.Blockwesen;
import de.solrora.okey.reg.Gegenstaende;
import de.solrora.okey.reg.Menues;
import de.solrora.okey.spiel.Amca;
import de.solrora.okey.spiel.Einsatzfach;
import de.solrora.okey.spiel.Handpruefer;
import de.solrora.okey.spiel.Itemkasse;
import de.solrora.okey.spiel.Partie;
import de.solrora.okey.spiel.Platz;
import de.solrora.okey.spiel.Tischlayout;
import de.solrora.okey.spiel.Tischspiel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.class_1263;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7225;
import net.minecraft.class_747;

import org.jetbrains.annotations.Nullable;

/**
 * Wesen des Okey-Tisches — Kern des Spielablaufs.
 *
 * <p>Verwaltet Plaetze und Hocker, leitet die Aktionen der Spieler an das Spiel weiter und
 * schickt den Spielern in der Naehe den Tischzustand; jeder Sitzende bekommt zusaetzlich
 * seine eigene Hand.</p>
 *
 * <p>Hocker sind echte Wesen: Wer am Tisch Platz nimmt, sitzt in einem {@link SitzWesen}
 * am Hocker seines Platzes. Mit Schleichen steht er wieder auf.</p>
 */
public class OkeyTischWesen extends class_2586 implements Tischwesen {

    /** Reichweite um den Tisch (im Quadrat 49). */
    private static final double REICHWEITE = 7.0;

    /** Abstand eines Hockers von der Tischmitte. */
    private static final double HOCKER_ABSTAND = 1.34;

    /**
     * Not final, because loading replaces it. The lambdas in verbindeFaecher read this field when
     * they run, so they always see the current game.
     */
    private Tischspiel spiel = new Tischspiel();

    /** Hocker-Wesen je Platz (0..3): die Entitaets-ID des Hockers. */
    private final Map<Integer, Integer> sitze = new HashMap<>();

    /** Ein Zustandspaket ist faellig. */
    private boolean zuSenden = true;

    /** Takt bis zur naechsten sekuendlichen Pruefung. */
    private int auffrischen;

    // ── Client-Seite: das grobe Bild und die eigene Hand ──

    /** Grober Zustand auf dem Client — null, bis das erste Paket kommt. */
    @Nullable
    private Tischsicht sicht;

    /** Eigene Hand auf dem Client. */
    private int[] eigeneHand = new int[0];

    public OkeyTischWesen(class_2338 ort, class_2680 state) {
        super(Blockwesen.OKEY_TISCH.get(), ort, state);
        verbindeFaecher();
    }

    public Tischspiel spiel() {
        return spiel;
    }

    /** Horcher und Zutritt je Einsatzfach — bei Setzen und Laden. */
    private void verbindeFaecher() {
        for (int i = 0; i < 4; i++) {
            final int platz = i;
            Einsatzfach fach = spiel.fach(platz);
            fach.horche(() -> {
                method_5431();
                aenderung();
            });
            // Zutritt nur fuer den Spieler dieses Platzes, solange er in Reichweite ist
            fach.setzeZutritt(spieler -> spiel.platzVon(spieler.method_5667()) == platz
                    && spieler.method_5707(class_243.method_24953(field_11867)) < REICHWEITE * REICHWEITE);
        }
    }

    /** Das grobe Bild fuer den Rendergang; ohne Paket nichts. */
    @Nullable
    public Tischsicht sicht() {
        return sicht;
    }

    public int[] eigeneHand() {
        return eigeneHand;
    }

    /** Wird vom Paket-Empfaenger auf dem Client gesetzt. */
    public void setzeSicht(Tischsicht neu) {
        this.sicht = neu;
    }

    /** Wird vom Paket-Empfaenger auf dem Client gesetzt. */
    public void setzeEigeneHand(int[] neu) {
        this.eigeneHand = neu;
    }

    // ── Tisch-Geometrie ──

    @Override
    public boolean darfAbgebautWerden() {
        return spiel.abbaubar();
    }

    /** Mitte der Tischflaeche in Welt-Koordinaten. */
    public class_243 tischMitte() {
        class_2680 z = method_11010();
        if (!(z.method_26204() instanceof OkeyTischBlock)) {
            // The fallback is the block centre, used when the block here is no longer a table. The
            // y value is the block's floor; sitzOrt lifts it by 0.18.
            return class_243.method_24955(field_11867);
        }
        double[] versatz = Tischbasis.mitteVersatz(z.method_11654(Tischbasis.FACING),
                ((Tischbasis) z.method_26204()).teile());
        return new class_243(field_11867.method_10263() + versatz[0],
                field_11867.method_10264(), field_11867.method_10260() + versatz[1]);
    }

    /**
     * Welcher Platz ({@code Tischlayout#platzWinkel}) liegt einem Spieler, der <i>hier</i>
     * steht, am naechsten? Entscheidend ist die groessere Achse von der Tischmitte aus.
     */
    public int platzBei(class_243 wo) {
        class_243 m = tischMitte();
        double dx = wo.field_1352 - m.field_1352;
        double dz = wo.field_1350 - m.field_1350;
        // Ties go to the z axis. For example, dx = 2, dz = -1 gives seat 3, and dx = 1, dz = 1
        // gives seat 0.
        if (Math.abs(dz) >= Math.abs(dx)) {
            return dz > 0 ? 0 : 2;
        }
        return dx < 0 ? 1 : 3;
    }

    /** Wo die Hocker am Platz stehen (Fuss-Hoehe). */
    public class_243 sitzOrt(int platz) {
        class_243 m = tischMitte();
        // The offset (0, HOCKER_ABSTAND) is rotated by the seat's angle around the table centre.
        double[] p = Tischlayout.drehe(0, HOCKER_ABSTAND, Tischlayout.platzWinkel(platz));
        return new class_243(m.field_1352 + p[0], m.field_1351 + 0.18, m.field_1350 + p[1]);
    }

    /** Blick Richtung Tischmitte. */
    private float sitzBlick(int platz) {
        // The & 3 maps any int, including -1, into 0..3. Seats 0, 1, 2, 3 get the yaws 180, 270,
        // 0, 90.
        return ((platz & 3) * 90.0f + 180.0f) % 360.0f;
    }

    // ── aeussere Zugriffe ──

    /**
     * Rechtsklick am Tisch.
     *
     * <p><b>Ohne Schleichen</b> kommt der Spieler an den Tisch: Hat er schon einen Platz, setzt
     * er sich auf dessen Hocker; sonst nimmt er den Platz auf seiner Seite des Tisches, und zur
     * Not den naechsten freien.</p>
     *
     * <p><b>Mit Schleichen</b> verlaesst er den Tisch ({@link #verlasse}).</p>
     */
    @Override
    public class_1269 benutze(class_3222 spieler, boolean schleicht) {
        int meiner = spiel.platzVon(spieler.method_5667());
        if (schleicht) {
            if (meiner >= 0) {
                verlasse(spieler);
                return class_1269.field_21466;
            }
            return class_1269.field_5811;
        }
        if (meiner < 0) {
            int gewuenscht = platzBei(spieler.method_19538());
            int frei = naechsterFreier(gewuenscht);
            if (frei >= 0 && spiel.platzNehmen(spieler.method_5667(), spieler.method_7334().getName(), frei)) {
                setzeAufHocker(spieler, frei);
                melde(spieler, "tarsokey.hinweis.platz_genommen");
            } else {
                melde(spieler, "tarsokey.hinweis.kein_platz_frei");
            }
        } else {
            // Rueckkehrer: wieder als anwesend melden und zurueck auf seinen Hocker
            spiel.meldeZurueck(spieler.method_5667());
            // A returner who is still mounted is not given a second Hocker.
            if (!spieler.method_5765()) {
                setzeAufHocker(spieler, meiner);
            }
        }
        aenderung();
        sendeAn(spieler);
        // Waehrend einer Partie spielt der Sitzende am Tisch; sonst geht das Menue auf
        if (spiel.laufendePartie() && spiel.platzVon(spieler.method_5667()) >= 0) {
            melde(spieler, "tarsokey.hinweis.am_tisch_spielen");
        } else {
            Netzwerk.anSpieler(spieler, new PaketOeffne(field_11867));
        }
        return class_1269.field_21466;
    }

    /** Wer den gewuenschten Platz nicht bekommt, bekommt den naechsten freien. */
    private int naechsterFreier(int wunsch) {
        for (int i = 0; i < 4; i++) {
            // The search wraps around the table. A wish of 3 tries 3, 0, 1, 2. The result is -1
            // only when all four seats are taken.
            int kandidat = (wunsch + i) & 3;
            if (spiel.platz(kandidat).frei()) {
                return kandidat;
            }
        }
        return -1;
    }

    /** Setzt den Spieler in ein Hocker-Wesen dieses Platzes — ein alter Hocker desselben
     *  Platzes wird dabei zuerst aufgeraeumt. */
    private void setzeAufHocker(class_3222 spieler, int platz) {
        if (!(field_11863 instanceof class_3218 welt)) {
            return;
        }
        // At most one Hocker per seat: the old one is removed before the new one is spawned. Its
        // id is stored only after the player is mounted.
        loeseSitz(platz);
        class_243 wo = sitzOrt(platz);
        SitzWesen hocker = SitzWesen.setzeHin(welt, wo);
        spieler.method_36456(sitzBlick(platz));
        spieler.method_5847(sitzBlick(platz));
        spieler.method_5873(hocker, true);
        sitze.put(platz, hocker.method_5628());
    }

    /** Raeumt den Hocker eines Platzes auf. */
    private void loeseSitz(int platz) {
        // The entry is removed even when the entity no longer exists. Only a SitzWesen is
        // discarded, so an id that now belongs to some other entity is left alone.
        Integer id = sitze.remove(platz);
        if (id != null && field_11863 != null) {
            class_1297 alt = field_11863.method_8469(id);
            if (alt instanceof SitzWesen) {
                alt.method_31472();
            }
        }
    }

    /** Der Spieler steht auf — erst wird der Platz frei, dann der Hocker entfernt. */
    private void verlasse(class_3222 spieler) {
        int platz = spiel.platzVon(spieler.method_5667());
        if (platz < 0) {
            return;
        }
        // Read before aufstehen, because standing up can change whether a match is running, and
        // the message must reflect the state before leaving.
        boolean warImSpiel = spiel.laufendePartie();
        spiel.aufstehen(spieler.method_5667());
        loeseSitz(platz);
        if (spieler.method_5765()) {
            spieler.method_5848();
        }
        melde(spieler, warImSpiel ? "tarsokey.hinweis.aufgegeben" : "tarsokey.hinweis.platz_verlassen");
        // Leaving during a match can decide the round, so it is checked here and not only on the
        // next tick.
        pruefeRundenende();
        aenderung();
    }

    /**
     * Alle Spieler-Aktionen laufen hier zusammen — ein Pfad fuer Pakete.
     *
     * @param wert  Platz, Stein, Zahl (Bedeutung je Aktion)
     * @param feld  Zusatz: Inventarfach (Einsatz), Staerke (Onkel) oder Handordnung
     */
    public void aktion(class_3222 spieler, Aktionsart art, int wert, int[] feld) {
        if (!(field_11863 instanceof class_3218 welt)) {
            return;
        }
        UUID wer = spieler.method_5667();
        int platz = spiel.platzVon(wer);

        switch (art) {
            case PLATZ_NEHMEN -> {
                // Already seated players and seat numbers outside 0..3 are ignored.
                if (platz >= 0 || wert < 0 || wert > 3) {
                    return;
                }
                if (spiel.platzNehmen(wer, spieler.method_7334().getName(), wert)) {
                    setzeAufHocker(spieler, wert);
                }
            }
            case AUFSTEHEN -> verlasse(spieler);
            case BEREIT -> {
                if (platz >= 0) {
                    spiel.setzeBereit(wer, wert != 0);
                }
            }
            case PUNKTE_SETZEN -> {
                if (spiel.darfEinstellen(wer)) {
                    spiel.einstellungen().setzeStartpunkte(wert);
                }
            }
            case ZUGZEIT_SETZEN -> {
                if (spiel.darfEinstellen(wer)) {
                    spiel.einstellungen().setzeZugzeit(wert);
                }
            }
            case EINSATZ_SETZEN -> {
                if (!spiel.darfEinstellen(wer)) {
                    return;
                }
                // Einsatz-Gegenstand: aus dem angegebenen Inventarfach, sonst aus der Hand
                class_1799 quelle = class_1799.field_8037;
                if (feld != null && feld.length > 0) {
                    // An out-of-range slot and an empty slot both fall back to the main hand.
                    int fach = feld[0];
                    if (fach >= 0 && fach < spieler.method_31548().method_5439()) {
                        quelle = spieler.method_31548().method_5438(fach);
                    }
                }
                if (quelle.method_7960()) {
                    quelle = spieler.method_6047();
                }
                if (quelle.method_7960()) {
                    melde(spieler, "tarsokey.hinweis.einsatz_item_fehlt");
                    return;
                }
                spiel.einstellungen().setzeEinsatz(quelle, wert);
                // Every change of stake clears all readiness, so nobody is left ready for a stake
                // he did not see.
                for (int i = 0; i < 4; i++) {
                    spiel.platz(i).setzeBereit(false); // neuer Einsatz → neue Bereitschaft
                }
            }
            case ONKEL_SETZEN -> {
                String fehler = spiel.npcSetzen(wer, wert, staerkeAus(feld));
                if (fehler != null) {
                    melde(spieler, fehler);
                    return;
                }
            }
            case ONKEL_ENTFERNEN -> {
                String fehler = spiel.npcEntfernen(wer, wert);
                if (fehler != null) {
                    melde(spieler, fehler);
                    return;
                }
            }
            case ONKEL_STAERKE -> spiel.npcStaerke(wer, staerkeAus(new int[]{wert}));
            case EINSATZ_AUS -> {
                if (spiel.darfEinstellen(wer)) {
                    spiel.einstellungen().ohneEinsatz();
                    for (int i = 0; i < 4; i++) {
                        spiel.platz(i).setzeBereit(false);
                    }
                }
            }
            case STARTEN -> {
                String fehler = spiel.starten(wer, welt.method_8510());
                if (fehler != null) {
                    melde(spieler, fehler);
                    return;
                }
                if (spiel.zustand() == Tischspiel.Zustand.EINSATZ) {
                    // auf den Einsatz wartet die Runde — noch kein Wuerfeln
                    ereignis(Ereignis.EINSATZ, -1, -1, null);
                } else {
                    rundeBegonnen();
                }
            }
            case EINZAHLEN -> {
                String fehler = spiel.einzahlen(wer, spieler.method_31548(), welt.method_8510());
                if (fehler != null) {
                    melde(spieler, fehler);
                    ereignisAn(spieler, Ereignis.FEHLER);
                    return;
                }
                if (spiel.zustand() == Tischspiel.Zustand.LAEUFT) { // als letzter bezahlt: los jetzt
                    rundeBegonnen();
                }
            }
            case EINSATZ_ABLEHNEN -> {
                // Ein Sitzender lehnt den Einsatz ab — die Einsatzphase wird abgebrochen
                if (platz >= 0 && spiel.zustand() == Tischspiel.Zustand.EINSATZ) {
                    spiel.einsatzAbbrechen();
                    ereignis(Ereignis.FEHLER, platz, -1, "tarsokey.hinweis.einsatz_abgelehnt");
                }
            }
            case EINSATZ_OEFFNEN -> {
                if (platz < 0) {
                    melde(spieler, "tarsokey.hinweis.erst_setzen");
                    return;
                }
                if (!spiel.fach(platz).offen()) {
                    melde(spieler, "tarsokey.hinweis.einsatz_gesperrt");
                }
                class_1263[] faecher = new class_1263[4];
                String[] namen = new String[4];
                for (int i = 0; i < 4; i++) {
                    faecher[i] = spiel.fach(i);
                    namen[i] = spiel.platz(i).besetzt() ? spiel.platz(i).name() : "";
                }
                // Das Menue prueft den Zutritt am Wesen selbst; der Kopf reist mit zum Client
                final class_243 mitte = class_243.method_24953(field_11867);
                final EinsatzMenue.Kopf kopf =
                        new EinsatzMenue.Kopf(platz, namen);
                Plattform.DIENST.oeffneMenue(spieler, new class_747(
                                (nr, beutel, p) -> new EinsatzMenue(
                                        Menues.EINSATZ.get(), nr, beutel, faecher, platz, namen,
                                        () -> spiel.fach(platz).offen(), leser ->
                                        spiel.platzVon(leser.method_5667()) == platz
                                                && leser.method_5707(mitte) < REICHWEITE * REICHWEITE),
                                class_2561.method_43471("tarsokey.einsatz.titel")),
                        EinsatzMenue.Kopf.CODEC, kopf);
                // Opening the menu changes no table state, so aenderung is skipped.
                return;
            }
            case CAY_STELLEN -> {
                // Einen Cay aus der Hand auf den Tisch stellen
                class_1799 vor = spieler.method_6047();
                // The item is checked before cayStellen, so no spot on the table is taken without
                // a Cay in hand. The item is used up only while field_7477 is false.
                if (!vor.method_31574(Gegenstaende.CAY.get())) {
                    melde(spieler, "tarsokey.hinweis.kein_cay");
                    return;
                }
                if (!spiel.cayStellen(wert)) {
                    return;
                }
                if (!spieler.method_31549().field_7477) {
                    vor.method_7934(1);
                }
                welt.method_8396(null, field_11867, class_3417.field_14843, class_3419.field_15245, 0.5f, 1.6f);
            }
            case CAY_TRINKEN -> {
                // Einen Cay vom Tisch trinken
                if (!spiel.cayNehmen(wert)) {
                    return;
                }
                spieler.method_7344().method_7585(1, 0.3f);
                // The effect lasts 600 ticks, which is 30 seconds at the 20-per-second rate that
                // ticke counts.
                spieler.method_6092(new class_1293(class_1294.field_5904, 600, 0));
                welt.method_8396(null, field_11867, class_3417.field_20613, class_3419.field_15248, 0.6f, 1.1f);
            }
            case ZIEHEN_TALON, ZIEHEN_ABLAGE -> {
                ziehe(spieler, platz, art == Aktionsart.ZIEHEN_TALON);
            }
            case ABLEGEN -> lege(spieler, platz, wert);
            case BEENDEN -> beende(spieler, platz, wert);
            case HAND_ORDNEN -> {
                // Die eigene Hand neu ordnen; nur der Spieler selbst bekommt sie zurueck
                Partie partie = spiel.partie();
                if (platz >= 0 && partie != null) {
                    partie.ordneHand(platz, feld);
                    sendeHand(spieler, platz);
                    // Only the player's own hand changes, so nothing goes to the surroundings. A
                    // player who is not seated falls through to aenderung.
                    return;
                }
            }
            case WEITER -> {
                if (platz < 0) {
                    return;
                }
                spiel.weiter(welt.method_8510());
            }
            case ZURUECK_LOBBY -> {
                // nur der Gastgeber; nach Runde oder Spiel geht der Tisch in die Lobby zurueck
                if (spiel.gastgeber() != null && spiel.gastgeber().equals(wer)
                        && (spiel.zustand() == Tischspiel.Zustand.SPIELENDE
                        || spiel.zustand() == Tischspiel.Zustand.RUNDENENDE)) {
                    spiel.zurueckInDieLobby();
                }
            }
            case ABHOLEN -> {
                int bekommen = spiel.abholen(wer, spieler.method_31548());
                if (bekommen > 0) {
                    melde(spieler, "tarsokey.hinweis.abgeholt");
                }
            }
            default -> {
                return;
            }
        }
        aenderung();
    }

    /**
     * Zieht einen Stein vom Talon oder von der Ablage.
     */
    private void ziehe(class_3222 spieler, int platz, boolean vomTalon) {
        Partie partie = spiel.partie();
        if (platz < 0 || partie == null || !spiel.laufendePartie() || spiel.wartetAufAbwesende()) {
            return;
        }
        int stein = partie.ziehe(platz, vomTalon);
        if (stein == -1) {
            ereignisAn(spieler, Ereignis.FEHLER); // nur an den Spieler selbst
            melde(spieler, vomTalon ? "tarsokey.hinweis.talon_leer" : "tarsokey.hinweis.nichts_zum_nehmen");
            return;
        }
        // Talon-Zug: der Stein bleibt fuer die Umgebung verdeckt
        ereignis(Ereignis.ZIEHEN, platz, vomTalon ? -1 : stein, null);
        sendeHand(spieler, platz);
        if (field_11863 instanceof class_3218 welt) {
            // The move deadline restarts from now after every draw. After a discard it restarts
            // only while the round is still running.
            spiel.setzeZugfrist(welt.method_8510());
        }
    }

    private void lege(class_3222 spieler, int platz, int stein) {
        Partie partie = spiel.partie();
        if (platz < 0 || partie == null || !spiel.laufendePartie() || spiel.wartetAufAbwesende()) {
            return;
        }
        if (!partie.lege(platz, stein)) {
            ereignisAn(spieler, Ereignis.FEHLER);
            melde(spieler, "tarsokey.hinweis.ablegen_geht_nicht");
            return;
        }
        ereignis(Ereignis.ABLEGEN, platz, stein, null);
        sendeHand(spieler, platz);
        if (partie.ausgang() != Partie.Ausgang.LAEUFT) {
            pruefeRundenende();
        } else if (field_11863 instanceof class_3218 welt) {
            spiel.setzeZugfrist(welt.method_8510());
        }
    }

    private void beende(class_3222 spieler, int platz, int stein) {
        Partie partie = spiel.partie();
        if (platz < 0 || partie == null || !spiel.laufendePartie() || spiel.wartetAufAbwesende()) {
            return;
        }
        Handpruefer.Ergebnis ergebnis = partie.beende(platz, stein);
        if (!ergebnis.gueltig()) {
            ereignisAn(spieler, Ereignis.FEHLER);
            melde(spieler, "tarsokey.hinweis.hand_nicht_fertig");
            return;
        }
        ereignis(Ereignis.GEWONNEN, platz, stein, null);
        sendeHand(spieler, platz);
        pruefeRundenende();
    }

    /** Amca-Staerke aus dem ersten Feldwert; fremde Werte werden umgebrochen, nicht verworfen. */
    private static Amca.Staerke staerkeAus(int[] feld) {
        int wert = feld != null && feld.length > 0 ? feld[0] : 1;
        Amca.Staerke[] alle = Amca.Staerke.values();
        // floorMod also maps negative values into range. With n strengths, -1 gives the last one
        // and n gives the first. A missing or empty feld counts as 1.
        return alle[Math.floorMod(wert, alle.length)];
    }

    /** Wuerfeln und Austeilen melden, dann jedem Sitzenden seine Hand schicken. */
    private void rundeBegonnen() {
        ereignis(Ereignis.WUERFELN, -1, -1, null);
        ereignis(Ereignis.AUSTEILEN, -1, -1, null);
        sendeAlleHaende();
    }

    /**
     * Ist die Runde entschieden, wird sie gewertet, das Ergebnis gemeldet und die Gewinne
     * werden ausgeliefert.
     */
    private void pruefeRundenende() {
        Partie partie = spiel.partie();
        if (partie == null || spiel.zustand() != Tischspiel.Zustand.LAEUFT) {
            return;
        }
        if (partie.ausgang() == Partie.Ausgang.LAEUFT) {
            return;
        }
        // Read before rundeAuswerten, because the evaluation can change the Partie and the state
        // that ausgang() and zustand() report.
        boolean unentschieden = partie.ausgang() == Partie.Ausgang.UNENTSCHIEDEN;
        spiel.rundeAuswerten();
        // letzterSieger is valid only after rundeAuswerten.
        ereignis(unentschieden ? Ereignis.UNENTSCHIEDEN : Ereignis.GEWONNEN, spiel.letzterSieger(), -1, null);
        if (field_11863 instanceof class_3218 welt) {
            liefereGewinne(welt);
        }
    }

    /** Der Stapel geht ins Inventar; was nicht passt, faellt vor dem Empfaenger zu Boden. */
    private static void gibOderLassFallen(class_1657 empfaenger, class_1799 stapel) {
        class_1799 rest = stapel.method_7972();
        empfaenger.method_31548().method_7394(rest);
        empfaenger.method_37908().method_43128(null, empfaenger.method_23317(), empfaenger.method_23318() + 0.5,
                empfaenger.method_23321(), class_3417.field_15197, class_3419.field_15248, 0.2f,
                ((empfaenger.method_59922().method_43057() - empfaenger.method_59922().method_43057()) * 0.7f + 1.0f) * 2.0f);
        if (!rest.method_7960()) {
            empfaenger.method_7328(rest, false);
        }
    }

    /** Liefert wartende Gewinne an die Spieler, die auf dem Server online sind. */
    private void liefereGewinne(class_3218 welt) {
        liefereGewinne(wer -> welt.method_8503().method_3760().method_14602(wer));
    }

    /**
     * Liefert alle wartenden Gewinne an die Empfaenger, die {@code suche} findet.
     *
     * @return wie viele Stueck geliefert wurden
     */
    public int liefereGewinne(Function<UUID, class_1657> suche) {
        int geliefert = 0;
        for (UUID wer : spiel.abholer()) {
            class_1657 empfaenger = suche.apply(wer);
            if (empfaenger == null) {
                // Winnings of players who are not online stay waiting and are retried every second
                // from ticke.
                continue; // nicht online — die Abholung wartet weiter
            }
            int stueck = 0;
            // Pieces are counted before handing over. Stacks of 64 and 10 report 74, dropped items
            // included.
            for (class_1799 stapel : spiel.nimmAbholung(wer)) {
                stueck += stapel.method_7947();
                gibOderLassFallen(empfaenger, stapel);
            }
            if (stueck > 0) {
                empfaenger.method_7353(class_2561.method_43469(
                        "tarsokey.hinweis.gewinn_erhalten", stueck), true);
                geliefert += stueck;
            }
        }
        if (geliefert > 0) {
            aenderung();
        }
        return geliefert;
    }

    /**
     * Prueft, ob alle Teile des Tisches noch passend stehen.
     *
     * <ul>
     *   <li>alle stehen passend → nichts zu tun.</li>
     *   <li>Luecken nur an ersetzbaren Stellen → die fehlenden Teile werden ergaenzt.</li>
     *   <li>etwas Festes steht im Weg → der Tisch wird aufgeloest und faellt als Gegenstand.</li>
     * </ul>
     *
     * @return {@code true}, wenn der Tisch bestehen bleibt
     */
    private boolean haltTischZusammen(class_3218 welt) {
        class_2680 hier = method_11010();
        if (!(hier.method_26204() instanceof OkeyTischBlock)) {
            return true;
        }
        class_2350 blick = hier.method_11654(OkeyTischBlock.FACING);
        for (Tischteil teil : Tischteil.ALLE) {
            // If any part lies in an unloaded chunk, the check is skipped. Otherwise an unloaded
            // quarter would read as missing and the table would be torn down.
            if (!welt.method_8477(teil.vomKern(field_11867, blick))) {
                return true; // ungeladen bedeutet nicht beschaedigt — Pruefung bis zum Laden aufschieben
            }
        }
        List<class_2338> fehlend = new ArrayList<>();
        boolean verbaut = false;
        for (Tischteil teil : Tischteil.ALLE) {
            class_2338 stelle = teil.vomKern(field_11867, blick);
            class_2680 dort = welt.method_8320(stelle);
            // A position counts as missing unless it holds this block with the same FACING and the
            // matching TEIL. If even one missing position holds a non-replaceable block, the table
            // is dissolved instead of repaired.
            if (!(dort.method_26204() instanceof OkeyTischBlock)
                    || dort.method_11654(OkeyTischBlock.FACING) != blick
                    || dort.method_11654(OkeyTischBlock.TEIL) != teil) {
                fehlend.add(stelle);
                // Nur ersetzbare Bloecke duerfen an einer fehlenden Stelle stehen
                if (!dort.method_45474()) {
                    verbaut = true;
                }
            }
        }
        if (fehlend.isEmpty()) {
            return true;
        }
        if (!verbaut) {
            for (class_2338 stelle : fehlend) {
                Tischteil teil = null;
                for (Tischteil kandidat : Tischteil.ALLE) {
                    if (kandidat.vomKern(field_11867, blick).equals(stelle)) {
                        teil = kandidat;
                    }
                }
                // KERN is never placed, because it is this block, and this block is already known
                // to be an OkeyTischBlock.
                if (teil != null && teil != Tischteil.KERN) {
                    // Update flag 3 notifies neighbours and sends the change to clients.
                    welt.method_8652(stelle, hier.method_11657(OkeyTischBlock.TEIL, teil), 3);
                }
            }
            OkeyMod.LOG.info("Okey: Tisch bei {} hatte {} fehlende Viertel und wurde ergaenzt",
                    field_11867, fehlend.size());
            return true;
        }
        OkeyMod.LOG.warn("Okey: Tisch bei {} steht nur noch auf Teilen seiner Flaeche und wird aufgeloest",
                field_11867);
        // beimAbbau runs before any part is removed, so Hocker, pot, compartments and pickups drop
        // the same way as in an ordered removal.
        beimAbbau(); // wie der geordnete Abbau: Hocker, Topf, Faecher und Abholungen zuerst
        class_2248.method_9577(welt, field_11867, new class_1799(Gegenstaende.OKEY_TISCH.get()));
        for (Tischteil teil : Tischteil.ALLE) {
            class_2338 stelle = teil.vomKern(field_11867, blick);
            class_2680 dort = welt.method_8320(stelle);
            // Only positions that still hold a matching part of this table are cleared; the
            // foreign block that got in the way stays.
            if (dort.method_26204() instanceof OkeyTischBlock
                    && dort.method_11654(OkeyTischBlock.FACING) == blick
                    && dort.method_11654(OkeyTischBlock.TEIL) == teil) {
                welt.method_8650(stelle, false);
            }
        }
        return false;
    }

    // ── Tick: Zug-Countdown, Auffrischen ──

    @Override
    public void ticke() {
        if (!(field_11863 instanceof class_3218 welt)) return;
        long jetzt = welt.method_8510();
        // 20 ticks make one second. Setting zuSenden below resends the full state every second,
        // even without a change.
        if (++auffrischen >= 20) {      // jede Sekunde: Steht der Tisch noch zusammen?
            auffrischen = 0;
            // After dissolving, this entity is being removed, so nothing else may run or be sent
            // this tick.
            if (!haltTischZusammen(welt)) {
                return;
            }
            pruefeSpieler(welt, jetzt);
            liefereGewinne(welt);
            if (spiel.raeumeVerwaistesAuf()) {
                for (int i = 0; i < 4; i++) {
                    loeseSitz(i);
                }
                OkeyMod.LOG.debug("Okey: verwaisten Tisch bei {} aufgeraeumt", field_11867);
            }
            zuSenden = true;
        }
        if (spiel.ergebnisTakt(jetzt)) {
            zuSenden = true;
        }
        // Einsatzphase: nach Fristablauf wird sie abgebrochen
        if (spiel.zustand() == Tischspiel.Zustand.EINSATZ
                && spiel.fristTick() > 0L && jetzt > spiel.fristTick()) {
            spiel.einsatzAbbrechen();
            ereignis(Ereignis.FEHLER, -1, -1, "tarsokey.hinweis.einsatz_abgelaufen");
            zuSenden = true;
        }
        // Zug eines computergesteuerten Spielers
        Tischspiel.Onkelzug tat = spiel.onkelzug(jetzt);
        if (tat != null) {
            if (tat.gezogen()) {
                ereignis(Ereignis.ZIEHEN, tat.platz(), tat.vomTalon() ? -1 : tat.stein(), null);
            } else if (tat.beendet()) {
                ereignis(Ereignis.GEWONNEN, tat.platz(), tat.stein(), null);
            } else {
                ereignis(Ereignis.ABLEGEN, tat.platz(), tat.stein(), null);
            }
            Partie laufend = spiel.partie();
            if (laufend != null
                    && laufend.ausgang() != Partie.Ausgang.LAEUFT) {
                pruefeRundenende();
            }
            zuSenden = true;
        }
        // Zug-Countdown: ist die Frist um, verfaellt der Zug des Spielers am Zug
        if (spiel.laufendePartie() && !spiel.wartetAufAbwesende()
                && spiel.fristTick() > 0L && jetzt > spiel.fristTick()) {
            Partie partie = spiel.partie();
            int platz = partie.amZug();
            partie.zugVerfallen();
            ereignis(Ereignis.ABLEGEN, platz, -1, "tarsokey.hinweis.zeit_abgelaufen");
            // Everyone's hand is resent here, because no request from the player whose turn lapsed
            // triggered this.
            sendeAlleHaende();
            if (partie.ausgang() != Partie.Ausgang.LAEUFT) {
                pruefeRundenende();
            } else {
                spiel.setzeZugfrist(jetzt);
            }
            zuSenden = true;
        }
        if (zuSenden) {
            zuSenden = false;
            sendeAnAlle();
            method_5431();
        }
    }

    /**
     * Spieler-Pruefung jede Sekunde.
     * <ul>
     *   <li>Freie Plaetze ohne Menschen verlieren ihren Hocker.</li>
     *   <li>Wer wieder in Reichweite ist, gilt als zurueck.</li>
     *   <li>Wer sich entfernt hat, wird als abwesend gemeldet und verliert seinen Hocker.</li>
     *   <li>Wer zu lange abwesend war, faellt aus dem Spiel.</li>
     * </ul>
     */
    private void pruefeSpieler(class_3218 welt, long jetzt) {
        class_243 mitte = tischMitte();
        for (int i = 0; i < 4; i++) {
            Platz p = spiel.platz(i);
            if (!p.mensch()) {
                if (!p.besetzt()) {
                    loeseSitz(i);
                }
                continue;
            }
            class_3222 spieler = (class_3222) welt.method_18470(p.spieler());
            // Presence is measured from tischMitte, which can differ from the block centre that
            // the Einsatzfach access uses. An absent player loses his Hocker here but is not
            // seated again on return; that happens only through benutze.
            boolean da = spieler != null && spieler.method_19538().method_1025(mitte) < REICHWEITE * REICHWEITE;
            if (da) {
                if (p.abwesend()) {
                    spiel.meldeZurueck(p.spieler());
                }
            } else if (!p.abwesend()) {
                spiel.meldeAbwesend(p.spieler(), jetzt);
                loeseSitz(i);
            }
        }
        List<Integer> raus = spiel.pruefeAbwesende(jetzt);
        for (int platz : raus) {
            loeseSitz(platz);
        }
        // A player dropped for absence can decide the round.
        if (!raus.isEmpty()) {
            pruefeRundenende();
        }
    }

    /** Zustandsrelevante Aenderung: der naechste Tick schickt den Zustand hinaus. */
    public void aenderung() {
        // Sending is deferred to the next tick, so several changes in one tick produce one packet.
        zuSenden = true;
        method_5431();
    }

    /** Grober Tischzustand an alle Spieler in Reichweite. */
    private void sendeAnAlle() {
        if (!(field_11863 instanceof class_3218 welt)) return;
        long jetzt = welt.method_8510();
        for (class_3222 spieler : welt.method_18456()) {
            if (!Netzwerk.erreichbar(spieler)) continue;
            // The broadcast radius is 64 blocks (64 × 64 = 4096 squared), much wider than the
            // 7-block seat reach. Each receiver gets his own Tischsicht.
            if (spieler.method_5707(class_243.method_24953(field_11867)) < 64.0 * 64.0) {
                Netzwerk.anSpieler(spieler,
                        new PaketTischzustand(field_11867, Tischsicht.fuer(spiel, spieler, jetzt)));
            }
        }
    }

    /** Zustand + eigene Hand an einen Spieler. */
    private void sendeAn(class_3222 spieler) {
        if (!Netzwerk.erreichbar(spieler)) return;
        if (field_11863 instanceof class_3218 welt) {
            Netzwerk.anSpieler(spieler,
                    new PaketTischzustand(field_11867, Tischsicht.fuer(spiel, spieler, welt.method_8510())));
            int platz = spiel.platzVon(spieler.method_5667());
            if (platz >= 0) sendeHand(spieler, platz);
        }
    }

    /** Alle menschlichen Spieler am Tisch — nie die Zuschauer. */
    public List<UUID> handEmpfaenger() {
        List<UUID> wer = new ArrayList<>(4);
        for (int i = 0; i < 4; i++) {
            Platz p = spiel.platz(i);
            if (p.mensch()) wer.add(p.spieler());
        }
        return wer;
    }

    private void sendeHand(class_3222 spieler, int platz) {
        Partie partie = spiel.partie();
        // With no Partie, an empty hand is sent, which clears the client's view.
        int[] hand = (partie != null && platz >= 0) ? partie.istaka(platz) : new int[0];
        Netzwerk.anSpieler(spieler, new PaketHand(field_11867, hand));
    }

    /** Jedem sitzenden Menschen seine aktuelle Hand. */
    private void sendeAlleHaende() {
        if (!(field_11863 instanceof class_3218 welt)) return;
        for (int i = 0; i < 4; i++) {
            Platz p = spiel.platz(i);
            if (p.mensch() && welt.method_18470(p.spieler()) instanceof class_3222 spieler) {
                sendeHand(spieler, i);
            }
        }
    }

    /** Stein-Ereignis an alle im Umfeld des Tisches. */
    private void ereignis(Ereignis art, int platz, int stein, String meldung) {
        if (!(field_11863 instanceof class_3218 welt)) return;
        Netzwerk.anTischumgebung(welt, field_11867,
                new PaketEreignis(field_11867, art, platz, stein, meldung));
    }

    /** Ereignis nur an einen Spieler. */
    private void ereignisAn(class_3222 spieler, Ereignis art) {
        Netzwerk.anSpieler(spieler, new PaketEreignis(field_11867, art, -1, -1, null));
    }

    private void melde(class_3222 spieler, String schluessel) {
        spieler.method_7353(class_2561.method_43471(schluessel), true);
    }

    // ── Abbau ──

    /**
     * Abbau: Erst die Hocker, dann fallen Topf, Einsatzfaecher und alle wartenden Abholungen als
     * Gegenstaende.
     */
    @Override
    public void beimAbbau() {
        // Seats are released before the level check, so this also happens on the client side.
        for (int i = 0; i < 4; i++) {
            loeseSitz(i);
        }
        if (!(field_11863 instanceof class_3218)) return;
        List<class_1799> heraus = new ArrayList<>();
        // Der Topf als Stueckzahl — reicht er fuer mehrere Stapel, fallen sie alle
        if (!spiel.topfVorlage().method_7960() && spiel.topfMenge() > 0) {
            // The pot is kept as a count and split into as many stacks as it needs.
            heraus.addAll(Itemkasse.stapel(spiel.topfVorlage(), spiel.topfMenge()));
        }
        for (int i = 0; i < 4; i++) {
            heraus.addAll(spiel.fach(i).leere());
        }
        for (Tischspiel.Abholposten posten : spiel.abholung()) {
            heraus.add(posten.stapel());
        }
        for (class_1799 stapel : heraus) {
            class_2248.method_9577(field_11863, field_11867, stapel);
        }
    }

    // ── Speichern ──

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 register) {
        super.method_11007(tag, register);
        tag.method_10566("spiel", spiel.speichere(register));
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 register) {
        super.method_11014(tag, register);
        // A tag without "spiel" keeps the fresh game, whose compartments the constructor has
        // already wired.
        if (tag.method_10545("spiel")) {
            spiel = Tischspiel.lade(tag.method_10562("spiel"), register);
            // Tischspiel.lade builds new Einsatzfaecher, which carry no listener or access rule
            // yet, so they are wired again here. Without this, changes after a reload would not be
            // saved or sent.
            verbindeFaecher();
        }
    }

    public class_2487 method_16887(class_7225.class_7874 register) {
        // Nothing of the game goes into this tag. Clients learn the state only from
        // PaketTischzustand and PaketHand.
        return new class_2487(); // keine serverautoritaeren Daten an den Client
    }

    /** Die Einsatzvorlage aus den Einstellungen. */
    public class_1799 einsatzVorlage() {
        return spiel.einstellungen().einsatzVorlage();
    }

    /** Der Tisch als Gegenstand. */
    public static class_1799 tischAlsGegenstand() {
        return new class_1799(Gegenstaende.OKEY_TISCH.get());
    }

    @Nullable
    public static OkeyTischWesen finde(class_1937 welt, class_2338 pos) {
        class_2586 wesen = welt.method_8321(pos);
        // Returns null when the position holds no entity or a different kind.
        return wesen instanceof OkeyTischWesen tisch ? tisch : null;
    }
}
