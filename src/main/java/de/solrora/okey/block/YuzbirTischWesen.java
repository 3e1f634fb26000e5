/*
 * Runs the server-side state of a four-seat 101 (Yuzbir) table as a block entity that owns one
 * Yuzbirspiel. Player input arrives through benutze (clicking the block) and aktion (menu
 * actions); both change the game and usually end in aenderung, which sets the zuSenden flag and
 * marks the entity for saving. ticke handles timed work: housekeeping every 20 ticks, turn
 * deadlines, NPC moves and automatic progress. When zuSenden is set, it pushes each nearby player
 * their own Yuzbirsicht. The sitze map ties each seat index to a spawned SitzWesen stool, so
 * standing up, absence, orphan cleanup and breaking the block can remove the stool again.
 */
package de.solrora.okey.block;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Ereignis;
import de.solrora.okey.netz.Netzwerk;
import de.solrora.okey.netz.PaketEreignis;
import de.solrora.okey.netz.PaketOeffne;
import de.solrora.okey.netz.PaketYuzbirZustand;
import de.solrora.okey.netz.Yuzbirsicht;
import de.solrora.okey.plattform.Plattform;
import de.solrora.okey.reg.Blockwesen;
import de.solrora.okey.reg.Menues;
import de.solrora.okey.spiel.Amca;
import de.solrora.okey.spiel.Einsatzfach;
import de.solrora.okey.spiel.Platz;
import de.solrora.okey.spiel.Tischlayout;
import de.solrora.okey.spiel.Yuzbir;
import de.solrora.okey.spiel.Yuzbirspiel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.class_1263;
import net.minecraft.class_1264;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.class_747;

import org.jetbrains.annotations.Nullable;

public class YuzbirTischWesen extends class_2586 implements Tischwesen {

    /**
     * Interaction radius in blocks. It is always compared squared, so the limit is a squared
     * distance of 49.
     */
    private static final double REICHWEITE = 7.0;

    /**
     * Not final because loading from NBT replaces the whole game object. After a replacement
     * verbindeFaecher must run again.
     */
    private Yuzbirspiel spiel = new Yuzbirspiel();
    /**
     * Seat index 0..3 mapped to the entity id of the stool spawned for that seat. Missing key
     * means no stool is tracked.
     */
    private final Map<Integer, Integer> sitze = new HashMap<>();
    /**
     * Dirty flag for the per-player state broadcast. It starts true so the first server tick sends
     * a snapshot.
     */
    private boolean zuSenden = true;
    /**
     * Tick counter that triggers the once-per-20-ticks housekeeping in ticke.
     */
    private int auffrischen;
    /**
     * Last view handed in through setzeSicht. It is null until that happens; the server path here
     * builds fresh views in sendeAn instead.
     */
    private Yuzbirsicht sicht;

    public YuzbirTischWesen(class_2338 ort, class_2680 zustand) {
        super(Blockwesen.YUZBIR_TISCH.get(), ort, zustand);
        verbindeFaecher();
    }

    public Yuzbirspiel spiel() {
        return spiel;
    }

    @Nullable
    public Yuzbirsicht sicht() {
        return sicht;
    }

    public void setzeSicht(Yuzbirsicht neu) {
        this.sicht = neu;
    }

    /**
     * Gives each of the four stake slots a change listener that saves and rebroadcasts. It also
     * sets an access rule that admits only the player seated at that slot, within the squared
     * range of 49 from the block centre. platz is copied into an effectively final local so that
     * each lambda captures its own seat number.
     */
    private void verbindeFaecher() {
        for (int i = 0; i < 4; i++) {
            int platz = i;
            Einsatzfach fach = spiel.fach(platz);
            fach.horche(() -> {
                method_5431();
                aenderung();
            });
            fach.setzeZutritt(spieler -> spiel.platzVon(spieler.method_5667()) == platz
                    && spieler.method_5707(class_243.method_24953(field_11867)) < REICHWEITE * REICHWEITE);
        }
    }

    @Override
    public boolean darfAbgebautWerden() {
        // Breaking is allowed exactly when the game reports itself as removable.
        return spiel.abbaubar();
    }

    // ===== Geometrie =====

    /** Die tatsaechliche Mitte des Tisches — abhaengig von der Form. */
    public class_243 tischMitte() {
        // For a Tischbasis block the centre is the block position shifted by the form's offset for
        // its facing and part count. For any other block it falls back to the bottom centre of the
        // block.
        class_2680 z = method_11010();
        if (z.method_26204() instanceof Tischbasis tisch) {
            double[] versatz = Tischbasis.mitteVersatz(
                    z.method_11654(Tischbasis.FACING), tisch.teile());
            return new class_243(
                    field_11867.method_10263() + versatz[0],
                    field_11867.method_10264(),
                    field_11867.method_10260() + versatz[1]);
        }
        return class_243.method_24955(field_11867);
    }

    /** Die Blickrichtung des Tisches; Nord, wenn der Block kein Tisch ist. */
    public class_2350 blick() {
        class_2680 z = method_11010();
        return z.method_26204() instanceof Tischbasis
                ? z.method_11654(Tischbasis.FACING)
                : class_2350.field_11043;
    }

    /** Der Platz, der einem Punkt am naechsten liegt — nach der Lage gegen die Tischmitte. */
    public int platzBei(class_243 wo) {
        // The axis with the larger offset decides the side; ties go to the z axis. Example: dx
        // 0.5, dz 2 gives seat 0; dx -3, dz 1 gives seat 1; dx 0, dz -1 gives seat 2.
        class_243 m = tischMitte();
        double dx = wo.field_1352 - m.field_1352;
        double dz = wo.field_1350 - m.field_1350;
        if (Math.abs(dz) >= Math.abs(dx)) {
            return dz > 0 ? 0 : 2;
        }
        return dx < 0 ? 1 : 3;
    }

    /** Der Ort des Hockers am Platz, um die Tischmitte gedreht. */
    public class_243 sitzOrt(int platz) {
        class_243 m = tischMitte();
        // The stool is placed 1.34 blocks from the centre along the seat's angle and raised by
        // 0.18.
        double[] p = Tischlayout.drehe(0, 1.34, Tischlayout.platzWinkel(platz));
        return new class_243(m.field_1352 + p[0], m.field_1351 + 0.18,
                m.field_1350 + p[1]);
    }

    /** Die Blickrichtung am Platz, zur Tischmitte. */
    private float sitzBlick(int platz) {
        // Seat 0 faces 180, seat 1 faces 270, seat 2 faces 0 and seat 3 faces 90 degrees. The & 3
        // keeps any input inside 0..3.
        return ((platz & 3) * 90f + 180f) % 360f;
    }

    // ===== Interaktion =====

    @Override
    public class_1269 benutze(class_3222 spieler, boolean schleicht) {
        // Seat of the clicking player, or a negative value if not seated.
        int meiner = spiel.platzVon(spieler.method_5667());
        // Sneaking only ever leaves the table. A sneaking player who is not seated gets a pass
        // result, so the click is not consumed.
        if (schleicht) {
            if (meiner >= 0) {
                verlasse(spieler);
                return class_1269.field_21466;
            }
            return class_1269.field_5811;
        }
        if (meiner < 0) {
            // Starts at the seat on the side the player stands on and walks round to the next free
            // one.
            int frei = naechsterFreier(platzBei(spieler.method_19538()));
            if (frei >= 0 && spiel.platzNehmen(spieler.method_5667(), spieler.method_7334().getName(), frei)) {
                setzeAufHocker(spieler, frei);
                melde(spieler, "tarsokey.hinweis.platz_genommen");
            } else {
                melde(spieler, "tarsokey.hinweis.kein_platz_frei");
            }
        } else {
            // A seated player who clicks again is marked present. The player is put back on the
            // stool only if not already riding something.
            spiel.meldeZurueck(spieler.method_5667());
            if (!spieler.method_5765()) {
                setzeAufHocker(spieler, meiner);
            }
        }
        aenderung();
        sendeAn(spieler);
        // During a running hand a seated player plays at the table itself, so the menu is opened
        // only otherwise.
        if (spiel.laufendeHand() && spiel.platzVon(spieler.method_5667()) >= 0) {
            melde(spieler, "tarsokey.hinweis.am_tisch_spielen");
        } else {
            Netzwerk.anSpieler(spieler, new PaketOeffne(field_11867));
        }
        return class_1269.field_21466;
    }

    /**
     * Tries the wished seat first, then the following seats in order with wrap-around. Example:
     * wunsch 3 with seats 3 and 0 taken checks 3, 0, then 1 and returns 1. It returns -1 when all
     * four seats are taken.
     */
    private int naechsterFreier(int wunsch) {
        for (int i = 0; i < 4; i++) {
            int kandidat = (wunsch + i) & 3;
            if (spiel.platz(kandidat).frei()) {
                return kandidat;
            }
        }
        return -1;
    }

    private void setzeAufHocker(class_3222 spieler, int platz) {
        // Stools can only be spawned on a server world; elsewhere this does nothing.
        if (!(field_11863 instanceof class_3218 welt)) {
            return;
        }
        // Any older stool for this seat is removed first so that one seat never leaves two stools
        // behind.
        loeseSitz(platz);
        SitzWesen sitz = SitzWesen.setzeHin(welt, sitzOrt(platz));
        // Body and head yaw are set before mounting so the player faces the table centre.
        spieler.method_36456(sitzBlick(platz));
        spieler.method_5847(sitzBlick(platz));
        spieler.method_5873(sitz, true);
        // The stool's entity id is stored so that loeseSitz can find and discard it later.
        sitze.put(platz, sitz.method_5628());
    }

    private void loeseSitz(int platz) {
        // The mapping is dropped even when no world is present. The entity is discarded only if
        // the id still resolves to a SitzWesen.
        Integer id = sitze.remove(platz);
        if (id != null && field_11863 != null) {
            class_1297 alt = field_11863.method_8469(id);
            if (alt instanceof SitzWesen) {
                alt.method_31472();
            }
        }
    }

    private void verlasse(class_3222 spieler) {
        int platz = spiel.platzVon(spieler.method_5667());
        if (platz < 0) {
            return;
        }
        // Waehrend einer laufenden Hand gilt das Aufstehen als Aufgabe.
        boolean warImSpiel = spiel.laufendeHand();
        spiel.aufstehen(spieler.method_5667());
        loeseSitz(platz);
        if (spieler.method_5765()) {
            spieler.method_5848();
        }
        melde(spieler, warImSpiel ? "tarsokey.hinweis.aufgegeben" : "tarsokey.hinweis.platz_verlassen");
        aenderung();
    }

    // ===== Aktionen aus dem Menue =====

    public void aktion(class_3222 spieler, Aktionsart art, int wert, int[] feld) {
        if (!(field_11863 instanceof class_3218 welt)) {
            return;
        }
        // Every action is keyed on the sender's UUID and current seat. Many branches ignore
        // senders who are not seated.
        UUID wer = spieler.method_5667();
        int platz = spiel.platzVon(wer);
        // World time in ticks, passed to the game for its turn and deadline timing.
        long jetzt = welt.method_8510();

        switch (art) {
            case PLATZ_NEHMEN -> {
                // Only an unseated player may take a seat, and only indices 0..3 are accepted.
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
            case HAENDE_SETZEN -> {
                if (spiel.darfEinstellen(wer)) {
                    spiel.einstellungen().setzeHaende(wert);
                }
            }
            case CIFT_SETZEN -> {
                if (spiel.darfEinstellen(wer)) {
                    spiel.einstellungen().setzeCift(wert != 0);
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
                // Reads the inventory stack at the slot index in feld[0]. If the index is missing
                // or out of range, the empty stack is used instead.
                class_1799 quelle = feld.length > 0 && feld[0] >= 0
                        && feld[0] < spieler.method_31548().method_5439()
                        ? spieler.method_31548().method_5438(feld[0]) : class_1799.field_8037;
                spiel.einstellungen().setzeEinsatz(quelle, wert);
            }
            case EINSATZ_AUS -> {
                if (spiel.darfEinstellen(wer)) {
                    spiel.einstellungen().ohneEinsatz();
                }
            }
            case ONKEL_SETZEN -> {
                // From here on, a non-null return from the game is a translation key. It is shown
                // to the player and stops the branch before aenderung.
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
            case ONKEL_STAERKE ->
                    spiel.npcStaerke(wer,
                            Amca.Staerke.values()[Math.max(0, Math.min(Amca.Staerke.values().length - 1, wert))]);
            case STARTEN -> {
                String fehler = spiel.starten(wer, jetzt);
                if (fehler != null) {
                    melde(spieler, fehler);
                    return;
                }
                // Shuffle and deal effects are sent only if starting actually moved the game into
                // LAEUFT.
                if (spiel.zustand() == Yuzbirspiel.Zustand.LAEUFT) {
                    ereignis(Ereignis.MISCHEN, -1, -1, null);
                    ereignis(Ereignis.AUSTEILEN, -1, -1, null);
                }
            }
            case EINZAHLEN -> {
                String fehler = spiel.einzahlen(wer, spieler.method_31548(), jetzt);
                if (fehler != null) {
                    melde(spieler, fehler);
                    return;
                }
                ereignis(Ereignis.EINSATZ, platz, -1, null);
            }
            case EINSATZ_ABLEHNEN -> {
                if (platz >= 0) {
                    spiel.einsatzAbbrechen();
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
                // The menu receives all four slots and the names of occupied seats; empty seats
                // get an empty name. Its open check and viewer check read the game live, so a
                // later lock or seat change applies while the menu is open.
                class_1263[] faecher = new class_1263[4];
                String[] namen = new String[4];
                for (int i = 0; i < 4; i++) {
                    faecher[i] = spiel.fach(i);
                    namen[i] = spiel.platz(i).besetzt() ? spiel.platz(i).name() : "";
                }
                class_243 mitte = class_243.method_24953(field_11867);
                EinsatzMenue.Kopf kopf = new EinsatzMenue.Kopf(platz, namen);
                Plattform.DIENST.oeffneMenue(spieler, new class_747(
                                (nr, beutel, p) -> new EinsatzMenue(Menues.EINSATZ.get(), nr, beutel,
                                        faecher, platz, namen,
                                        () -> spiel.fach(platz).offen(),
                                        leser -> spiel.platzVon(leser.method_5667()) == platz
                                                && leser.method_5707(mitte) < REICHWEITE * REICHWEITE),
                                class_2561.method_43471("tarsokey.einsatz.titel")),
                        EinsatzMenue.Kopf.CODEC, kopf);
                // Opening the menu changes no game state, so aenderung is skipped.
                return;
            }
            case HAND_ORDNEN -> {
                Yuzbir hand = spiel.hand();
                // A successful reorder concerns only the sender's own hand. Only that player
                // receives a new snapshot, and the general broadcast is skipped.
                if (platz >= 0 && hand != null && hand.ordneHand(platz, feld)) {
                    sendeAn(spieler);
                }
                return;
            }
            case ZIEHEN_TALON -> ziehe(spieler, platz, true, jetzt);
            case ZIEHEN_ABLAGE -> ziehe(spieler, platz, false, jetzt);
            case YUZBIR_OEFFNEN -> oeffne(spieler, platz, feld, false, jetzt);
            case YUZBIR_OEFFNEN_PAARE -> oeffne(spieler, platz, feld, true, jetzt);
            case YUZBIR_ANLEGEN -> {
                if (platz < 0) {
                    return;
                }
                // The optional first entry of feld is passed as the target number; -1 means none
                // was given.
                int perNummer = feld.length > 0 ? feld[0] : -1;
                String fehler = spiel.anlegen(platz, wert, perNummer, jetzt);
                if (fehler != null) {
                    melde(spieler, fehler);
                    // On a refused move, the effect goes only to the acting player, not to the
                    // whole table.
                    ereignisAn(spieler, Ereignis.FEHLER);
                    return;
                }
                ereignis(Ereignis.ABLEGEN, platz, wert, null);
            }
            case YUZBIR_WERFEN -> {
                if (platz < 0) {
                    return;
                }
                String fehler = spiel.werfen(platz, wert, jetzt);
                if (fehler != null) {
                    melde(spieler, fehler);
                    ereignisAn(spieler, Ereignis.FEHLER);
                    return;
                }
                ereignis(Ereignis.ABLEGEN, platz, wert, null);
                // Only a discard can end a hand here, so only this branch checks for the hand's
                // end.
                pruefeHandende();
            }
            case ZURUECK_LOBBY -> {
                // Nur der Gastgeber; darfEinstellen gilt nur in der Lobby und hielte den Knopf tot.
                if (wer.equals(spiel.gastgeber()) && spiel.zustand() == Yuzbirspiel.Zustand.SATZENDE) {
                    spiel.zurueckInDieLobby();
                }
            }
            // Hands out pending winnings to online players right away rather than waiting for the
            // next housekeeping tick.
            case ABHOLEN -> liefereGewinne(welt);
            default -> {
                return;
            }
        }
        // Reached by every branch that did not return early, including those where the game
        // refused silently.
        aenderung();
    }

    private static Amca.Staerke staerkeAus(int[] feld) {
        // An empty array falls back to strength index 1. The value is then clamped into range as
        // for ONKEL_STAERKE.
        int roh = feld.length > 0 ? feld[0] : 1;
        return Amca.Staerke.values()[Math.max(0, Math.min(Amca.Staerke.values().length - 1, roh))];
    }

    private void ziehe(class_3222 spieler, int platz, boolean vomTalon, long jetzt) {
        if (platz < 0) {
            return;
        }
        int stein = spiel.ziehen(platz, vomTalon, jetzt);
        // -1 is the game's refusal. Drawing from the talon is reported as an empty talon; drawing
        // from the discard is reported as not being the player's turn.
        if (stein == -1) {
            melde(spieler, vomTalon ? "tarsokey.hinweis.talon_leer" : "tarsokey.yuzbir.nicht_am_zug");
            return;
        }
        ereignis(Ereignis.ZIEHEN, platz, stein, null);
    }

    private void oeffne(class_3222 spieler, int platz, int[] feld, boolean mitPaaren, long jetzt) {
        if (platz < 0) {
            return;
        }
        // Die Melden kommen als ein Feld, getrennt durch -1.
        List<int[]> vorschlag = new ArrayList<>();
        List<Integer> laufend = new ArrayList<>();
        // Splits on -1 and ignores empty groups. Example: [3, 4, 5, -1, -1, 7, 8] becomes [[3, 4,
        // 5], [7, 8]], and [-1, -1] becomes nothing.
        for (int eintrag : feld) {
            if (eintrag == -1) {
                if (!laufend.isEmpty()) {
                    vorschlag.add(alsFeld(laufend));
                    laufend.clear();
                }
            } else {
                laufend.add(eintrag);
            }
        }
        if (!laufend.isEmpty()) {
            vorschlag.add(alsFeld(laufend));
        }
        // Nothing to lay out is refused before the game is asked.
        if (vorschlag.isEmpty()) {
            melde(spieler, "tarsokey.yuzbir.nichts_ausgelegt");
            return;
        }
        String fehler = spiel.oeffnen(platz, vorschlag, mitPaaren, jetzt);
        if (fehler != null) {
            melde(spieler, fehler);
            ereignisAn(spieler, Ereignis.FEHLER);
            return;
        }
        ereignis(Ereignis.ABLEGEN, platz, -1, null);
    }

    private static int[] alsFeld(List<Integer> liste) {
        int[] feld = new int[liste.size()];
        for (int i = 0; i < feld.length; i++) {
            feld[i] = liste.get(i);
        }
        return feld;
    }

    private void pruefeHandende() {
        Yuzbir hand = spiel.hand();
        // Nothing to announce while there is no hand or it is still running.
        if (hand == null || hand.ausgang() == Yuzbir.Ausgang.LAEUFT) {
            return;
        }
        if (hand.ausgang() == Yuzbir.Ausgang.UNENTSCHIEDEN) {
            ereignis(Ereignis.UNENTSCHIEDEN, -1, -1, null);
        } else {
            // The stone slot carries the kafa flag: 1 if kafa is set, 0 otherwise.
            ereignis(Ereignis.GEWONNEN, hand.sieger(), hand.kafa() ? 1 : 0, null);
        }
    }

    // ===== Takt =====

    @Override
    public void ticke() {
        if (!(field_11863 instanceof class_3218 welt)) {
            return;
        }
        long jetzt = welt.method_8510();
        // Player checks, payouts and orphan cleanup run every 20th tick. Each such pass also
        // forces a broadcast.
        if (++auffrischen >= 20) {
            auffrischen = 0;
            pruefeSpieler(welt, jetzt);
            liefereGewinne(welt);
            // When the game reports it cleared an orphaned table, every stool is released so none
            // is left standing in the world.
            if (spiel.raeumeVerwaistesAuf()) {
                // Verwaister Tisch: alle Sitze loesen.
                for (int i = 0; i < 4; i++) {
                    loeseSitz(i);
                }
                OkeyMod.LOG.debug("101: verwaisten Tisch bei {} aufgeraeumt", field_11867);
            }
            zuSenden = true;
        }
        // The steps below may each request a broadcast. They all share the single send at the end
        // of the tick.
        if (spiel.pruefeZugfrist(jetzt)) {
            zuSenden = true;
        }
        // An NPC move is announced as a draw or a discard. A discard may end the hand, so the end
        // check follows.
        Yuzbirspiel.Amcazug tat = spiel.amcazug(jetzt);
        if (tat != null) {
            if (tat.gezogen()) {
                ereignis(Ereignis.ZIEHEN, tat.platz(), tat.stein(), null);
            } else {
                ereignis(Ereignis.ABLEGEN, tat.platz(), tat.stein(), null);
            }
            pruefeHandende();
            zuSenden = true;
        }
        // weiter advances timed phases. Only a transition into LAEUFT is announced as dealing.
        if (spiel.weiter(jetzt)) {
            if (spiel.zustand() == Yuzbirspiel.Zustand.LAEUFT) {
                ereignis(Ereignis.AUSTEILEN, -1, -1, null);
            }
            zuSenden = true;
        }
        // The flag is cleared before sending, so any change during sending is picked up on the
        // next tick.
        if (zuSenden) {
            zuSenden = false;
            sendeAnAlle();
            method_5431();
        }
    }

    /** Meldet Spieler abwesend, die zu weit weg oder nicht in dieser Welt sind, und zurueck, wenn sie wiederkommen. */
    private void pruefeSpieler(class_3218 welt, long jetzt) {
        // Measures distance to the real table centre, which can differ from the block centre used
        // elsewhere.
        class_243 mitte = tischMitte();
        for (int i = 0; i < 4; i++) {
            Platz p = spiel.platz(i);
            // Seats without a human are skipped. Their stool is released only when the seat is
            // fully empty, so NPC seats keep theirs.
            if (!p.mensch()) {
                if (!p.besetzt()) {
                    loeseSitz(i);
                }
                continue;
            }
            class_3222 spieler = welt.method_8503().method_3760().method_14602(p.spieler());
            // A player is away when offline, in another world, or beyond a squared distance of 49
            // from the centre.
            boolean weg = spieler == null
                    || spieler.method_37908() != welt
                    || spieler.method_5707(mitte) > REICHWEITE * REICHWEITE;
            if (weg) {
                // Erst abwesend melden, nicht sofort vom Platz nehmen.
                if (!p.abwesend()) {
                    spiel.meldeAbwesend(p.spieler(), jetzt);
                }
            } else if (p.abwesend()) {
                spiel.meldeZurueck(p.spieler());
            }
        }
        // The game returns the seats it vacated because absence lasted too long. Only their stools
        // are removed here.
        for (int platz : spiel.pruefeAbwesende(jetzt)) {
            loeseSitz(platz);
        }
    }

    /** Zahlt offene Gewinne an Spieler aus, die online sind. Liefert die Anzahl der Gegenstaende. */
    public int liefereGewinne(class_3218 welt) {
        // Looks up each claimant among the players currently on the server.
        return liefereGewinne(wer -> welt.method_8503().method_3760().method_14602(wer));
    }

    /** Liefert die Abholungen an die Spieler, die die Suche findet. */
    public int liefereGewinne(Function<UUID, class_1657> suche) {
        int geliefert = 0;
        // Claimants the lookup does not find are skipped, and their winnings stay stored in the
        // game. The result is the summed stack counts, not the number of stacks.
        for (UUID wer : spiel.abholer()) {
            class_1657 empfaenger = suche.apply(wer);
            if (empfaenger == null) {
                continue;
            }
            List<class_1799> posten = spiel.nimmAbholung(wer);
            for (class_1799 stapel : posten) {
                geliefert += stapel.method_7947();
                // Whatever does not fit into the inventory is dropped at the player instead of
                // being lost.
                if (!empfaenger.method_31548().method_7394(stapel)) {
                    empfaenger.method_7328(stapel, false);
                }
            }
            if (!posten.isEmpty()) {
                zuSenden = true;
                method_5431();
            }
        }
        return geliefert;
    }

    /**
     * Shared by listeners, interactions and actions. It only marks state; the actual send happens
     * in the next ticke.
     */
    public void aenderung() {
        zuSenden = true;
        method_5431();
    }

    // ===== Netz =====

    private void sendeAnAlle() {
        if (!(field_11863 instanceof class_3218 welt)) {
            return;
        }
        long jetzt = welt.method_8510();
        for (class_3222 spieler : welt.method_18456()) {
            // Only players the mod network can reach and who are within 64 blocks (squared 4096)
            // of the block centre are sent a snapshot. That range is wider than the seating range.
            if (Netzwerk.erreichbar(spieler)
                    && spieler.method_5707(class_243.method_24953(field_11867)) < 64 * 64) {
                sendeAn(spieler, jetzt);
            }
        }
    }

    private void sendeAn(class_3222 spieler) {
        if (field_11863 instanceof class_3218 welt) {
            sendeAn(spieler, welt.method_8510());
        }
    }

    private void sendeAn(class_3222 spieler, long jetzt) {
        if (!Netzwerk.erreichbar(spieler)) {
            return;
        }
        // Each player gets a separate view built for that player and the current time, not one
        // shared packet.
        Netzwerk.anSpieler(spieler,
                new PaketYuzbirZustand(field_11867, Yuzbirsicht.fuer(spiel, spieler, jetzt)));
    }

    private void ereignis(Ereignis art, int platz, int stein, String meldung) {
        // Effects go to everyone around the table through the network helper, and only on a server
        // world.
        if (field_11863 instanceof class_3218 welt) {
            Netzwerk.anTischumgebung(welt, field_11867,
                    new PaketEreignis(field_11867, art, platz, stein, meldung));
        }
    }

    private void ereignisAn(class_3222 spieler, Ereignis art) {
        Netzwerk.anSpieler(spieler, new PaketEreignis(field_11867, art, -1, -1, null));
    }

    /** Zeigt den Hinweis in der Aktionsleiste und schreibt ihn ins Debug-Log. */
    private void melde(class_3222 spieler, String schluessel) {
        // The true flag shows the message in the action bar instead of chat.
        spieler.method_7353(class_2561.method_43471(schluessel), true);
        OkeyMod.LOG.debug("101-Tisch {}: {} bekommt '{}'", field_11867, spieler.method_7334().getName(), schluessel);
    }

    // ===== Welt =====

    @Override
    public void beimAbbau() {
        // On a non-server world nothing is dropped or released.
        if (!(field_11863 instanceof class_3218 welt)) {
            return;
        }
        // Laufenden Einsatz abbrechen und die Faecher in die Welt leeren.
        spiel.einsatzAbbrechen();
        for (int i = 0; i < 4; i++) {
            // Stakes are emptied from all four slots and dropped one block above the block centre;
            // empty stacks are skipped.
            for (class_1799 stapel : spiel.fach(i).leere()) {
                if (!stapel.method_7960()) {
                    class_1264.method_5449(welt, field_11867.method_10263() + 0.5,
                            field_11867.method_10264() + 1.0, field_11867.method_10260() + 0.5, stapel);
                }
            }
        }
        // Auch die Gewinne, die noch niemand abgeholt hat.
        for (UUID wer : spiel.abholer()) {
            for (class_1799 stapel : spiel.nimmAbholung(wer)) {
                class_1264.method_5449(welt, field_11867.method_10263() + 0.5,
                        field_11867.method_10264() + 1.0, field_11867.method_10260() + 0.5, stapel);
            }
        }
        // Stools are released last, after all items have been dropped.
        for (int i = 0; i < 4; i++) {
            loeseSitz(i);
        }
    }

    @Override
    protected void method_11007(class_2487 t, class_7225.class_7874 register) {
        super.method_11007(t, register);
        // The whole game is stored under the single key "spiel".
        t.method_10566("spiel", spiel.speichere(register));
    }

    @Override
    protected void method_11014(class_2487 t, class_7225.class_7874 register) {
        super.method_11014(t, register);
        // Without that key the current game is kept. A loaded game gets the slot listeners and
        // access rules again.
        if (t.method_10545("spiel")) {
            spiel = Yuzbirspiel.lade(t.method_10562("spiel"), register);
            verbindeFaecher();
        }
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 register) {
        return new class_2487();
    }

    @Override
    @Nullable
    public class_2596<class_2602> method_38235() {
        // Clients receive updates through the standard block-entity update packet built from this
        // entity.
        return class_2622.method_38585(this);
    }
}
