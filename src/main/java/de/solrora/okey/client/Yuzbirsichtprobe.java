/*
 * Drives a scripted, tick-by-tick walkthrough of one 101 game at a table built at KERN, once for
 * each of the four facings in RICHTUNGEN, and writes screenshots and a text report along the way.
 * tick gates on the AN property and on the wait counter warte, then weiter runs one numbered case
 * of schritt. A case either acts on the client directly (aiming, clicking, reading the
 * Yuzbirsicht) or queues work on the integrated server through aufServer, and the following warte
 * gives that work time to land before the next case reads its effect. All state lives in static
 * fields shared by the two threads: melde appends to the synchronized BERICHT, serverNach carries
 * a server result back, and beanstandet counts reported errors. After the last case the table is
 * cleared and the next facing starts at schritt 0, and after the fourth facing beende prints the
 * report.
 */
package de.solrora.okey.client;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.block.Tischbasis;
import de.solrora.okey.block.Tischteil;
import de.solrora.okey.block.YuzbirTischBlock;
import de.solrora.okey.block.YuzbirTischWesen;
import de.solrora.okey.netz.Yuzbirsicht;
import de.solrora.okey.reg.Bloecke;
import de.solrora.okey.spiel.Amca;
import de.solrora.okey.spiel.Yuzbir;
import de.solrora.okey.spiel.Yuzbirlayout;
import de.solrora.okey.spiel.Yuzbirspiel;
import de.solrora.okey.spiel.Yuzbirziele;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1132;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_433;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Klickt ein Spiel am 101-Tisch durch, stellt den Tisch dabei nacheinander in
 * alle vier Richtungen auf und haelt jeden Schritt in Bildern fest.
 *
 * <p>Laeuft nur, wenn {@code -Dtars.probe.yuzbirsicht} gesetzt ist.</p>
 */
public final class Yuzbirsichtprobe {

    /**
     * Read once when the class loads, so setting the property later has no effect; when it is
     * absent, tick returns at once on every call.
     */
    private static final boolean AN = System.getProperty("tars.probe.yuzbirsicht") != null;

    /**
     * Fixed anchor of the table: the floor, the table parts, the block scan and every block-entity
     * lookup are placed relative to this position.
     */
    private static final class_2338 KERN = new class_2338(64, 80, 64);
    /**
     * The four facings run in this order; richtung indexes into the array, and BLICK holds the
     * current entry, which also becomes part of every screenshot name.
     */
    private static final class_2350[] RICHTUNGEN = {
            class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039
    };

    /**
     * Index of the current facing in RICHTUNGEN; only facing 0 runs cases 19 to 24 in full.
     */
    private static int richtung;
    private static class_2350 BLICK = RICHTUNGEN[0];
    /**
     * Index of the next case in weiter: the switch post-increments it, a retrying case steps it
     * back by one, and a new facing sets it to 0.
     */
    private static int schritt;
    /**
     * Counts idle calls, first while no world is loaded and then as the retry count of case 13;
     * cases 12 and 13 reset it.
     */
    private static int leerlauf;
    /**
     * Number of tick calls to skip before the next case runs; each case sets it so queued server
     * work or the screen can catch up.
     */
    private static int warte;
    /**
     * Set only by beende, and once it is true, tick does nothing for the rest of the session.
     */
    private static boolean fertig;
    /**
     * Error count printed at the end of the report; each FEHLER line that ends a step comes with
     * an increment.
     */
    private static int beanstandet;

    // Zwischenstaende fuer den Vergleich zwischen Klient und Server
    private static int handVorZug = -1;
    /**
     * Slot the stone is picked up from in case 13, slot it is dropped on, and the stone id that
     * was in the source slot; cases 14 to 18 compare against these.
     */
    private static int greifVon = -1;
    private static int greifNach = -1;
    private static int greifStein = -1;
    /**
     * Written on the server thread inside the case 17 task and read by case 18 on the client
     * thread, hence volatile; -1 means the server reported nothing.
     */
    private static volatile int serverNach = -1;

    /**
     * Synchronized because melde is called both from client-side cases and from tasks running on
     * the server thread.
     */
    private static final List<String> BERICHT = Collections.synchronizedList(new ArrayList<>());

    private Yuzbirsichtprobe() {

    }

    // -----------------------------------------------------------------------
    // Der Gang
    // -----------------------------------------------------------------------

    public static void tick() {
        if (!AN || fertig) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // Nothing below can work without a client world, a player and an integrated server, so
        // here the call only counts idle time.
        if (mc.field_1687 == null || mc.field_1724 == null || mc.method_1576() == null) {
            // The == test fires once, exactly on the 200th idle call, and only while a screen is
            // open and no integrated server exists, so the call that passes YuzbirProbe is not
            // repeated every tick.
            if (++leerlauf == 200 && mc.field_1755 != null
                    && mc.method_1576() == null) {
                melde("Keine Welt geladen - oeffne YuzbirProbe selbst");
                mc.method_41735().method_57784("YuzbirProbe", () -> {
                });
            }
            // Past 2400 idle calls, which the message treats as two minutes, the probe counts an
            // error and ends.
            if (leerlauf > 2400) {
                beanstandet++;
                melde("FEHLER: nach zwei Minuten keine Welt - Probe abgebrochen");
                beende(mc);
            }
            return;
        }
        // Das Pausenmenue wieder schliessen
        if (mc.field_1755 instanceof class_433) {
            mc.method_1507(null);
            // The step is not run in this call; the next tick retries it with the menu gone.
            return;
        }
        // Counts down one per call, so a case that sets warte = 3 runs its successor on the fourth
        // call after it.
        if (warte > 0) {
            warte--;
            return;
        }
        // Any runtime failure ends the whole probe instead of skipping to the next step.
        try {
            weiter(mc);
        } catch (RuntimeException fehler) {
            // By now schritt is one past the case that threw, because the switch has already
            // advanced it, so the report names schritt - 1.
            OkeyMod.LOG.error("101-Sichtprobe: Schritt {} ging schief", schritt - 1, fehler);
            beanstandet++;
            melde("FEHLER in Schritt " + (schritt - 1) + ": " + fehler);
            beende(mc);
        }
    }

    private static void weiter(class_310 mc) {
        // Post-increment: a case that wants to run again must undo it with schritt--, and the
        // default branch sets schritt to 0 itself.
        switch (schritt++) {

            // 1 Welt vorbereiten und Tisch aufstellen
            case 0:
                // Turns on Yuzbirsteuerung.probenmodus for the rest of the run; nothing in this
                // class turns it off again.
                Yuzbirsteuerung.probenmodus(true);
                // Everything in this block runs later on the server thread; warte = 60 leaves time
                // for the commands, the new floor and the new table to reach the client.
                aufServer(mc, (server, welt, spieler) -> {
                    befehl(server, "gamemode creative " + spieler.method_7334().getName());
                    befehl(server, "time set 6000");
                    befehl(server, "weather clear");
                    befehl(server, "gamerule doDaylightCycle false");
                    // Removes all loose item entities so they cannot show up in the screenshots.
                    befehl(server, "kill @e[type=item]");
                    baueUnterlage(welt);
                    stelleTischAuf(welt);
                    // Places the player 2.2 blocks from the table centre, facing it.
                    setzePlatzdavor(welt, spieler, 2.2);
                });
                warte = 60;
                break;

            // 2 Tisch von Nahem ansehen
            case 1:
                // Aims at the table centre at felt height; the short wait lets the new view render
                // before the screenshot in case 2.
                schaueAuf(mc, 0.0, Yuzbirlayout.FILZ_OBEN, 0.0);
                warte = 3;
                break;

            case 2: {
                // Checked on the client world, so a hit also shows that the block entity has
                // reached the client.
                boolean da = mc.field_1687.method_8321(KERN) instanceof YuzbirTischWesen;
                melde("Tisch steht (" + BLICK + "): Blockwesen " + (da ? "da" : "FEHLT"));
                if (!da) {
                    beanstandet++;
                    melde("FEHLER: am Kern sitzt kein YuzbirTischWesen");
                }
                zaehleTischfelder(mc);
                bild(mc, "yuzbir_" + BLICK + "_01_tisch");
                // Moves the player to a side position offset from the table centre, and case 3
                // then re-aims at the centre.
                setzeSpielerUeberServer(mc, -2.6, 1.7, 2.2, 0.0F, 0.0F);
                warte = 15;
                break;
            }

            // 3 Den Tisch von der Seite ansehen
            case 3:
                schaueAuf(mc, 0.0, Yuzbirlayout.FILZ_OBEN, 0.0);
                warte = 3;
                break;

            case 4:
                bild(mc, "yuzbir_" + BLICK + "_02_seite");
                // After the side screenshot the player goes back in front of the table for the
                // right-click.
                aufServer(mc, (server, welt, spieler)
                        -> setzePlatzdavor(welt, spieler, 2.2));
                warte = 15;
                break;

            // 4 Rechtsklick auf den Tisch in der Lobby
            case 5:
                aufServer(mc, (server, welt, spieler) -> {
                    YuzbirTischWesen wesen = wesen(welt);
                    if (wesen != null) {
                        // Calls the block entity's use handler directly on the server instead of
                        // simulating a mouse click; case 6 then checks which screen the client
                        // shows.
                        wesen.benutze(spieler, false);
                    }
                });
                warte = 30;
                break;

            // 5 Der Rechtsklick muss das 101-Fenster oeffnen
            case 6: {
                // Records the screen's class name so that the report shows what opened instead.
                String fenster = mc.field_1755 == null ? "keins"
                        : mc.field_1755.getClass().getSimpleName();
                melde("Fenster in der Lobby: " + fenster);
                if (!(mc.field_1755 instanceof YuzbirScreen)) {
                    beanstandet++;
                    melde("FEHLER: der Rechtsklick oeffnet kein YuzbirScreen, sondern " + fenster);
                }
                bild(mc, "yuzbir_" + BLICK + "_03_fenster");
                // Clears the screen so the next steps run without it.
                mc.method_1507(null);
                warte = 10;
                break;
            }

            // 6 Spiel starten: der Spieler auf Platz 0, Amcas auf den anderen drei
            case 7:
                aufServer(mc, (server, welt, spieler) -> {
                    YuzbirTischWesen wesen = wesen(welt);
                    if (wesen == null) {
                        return;
                    }
                    Yuzbirspiel spiel = wesen.spiel();
                    // The same fixed seed is set for every facing before the game starts.
                    spiel.setzeZufall(20260920L);
                    // The player takes seat 0, and later steps rely on this: case 9 throws for
                    // seat 0, and the loops run Amcas until seat 0 is to move.
                    spiel.platzNehmen(spieler.method_5667(), spieler.method_7334().getName(), 0);
                    for (int platz = 1; platz < 4; platz++) {
                        // Seats 1 to 3 get Amcas; a non-null return is an error text and is
                        // reported, but the start is still attempted.
                        String fehler = spiel.npcSetzen(spieler.method_5667(), platz,
                                Amca.Staerke.NORMAL);
                        if (fehler != null) {
                            beanstandet++;
                            melde("FEHLER: Amca auf Platz " + platz + ": " + fehler);
                        }
                    }
                    // Ohne Zugzeit, zwei Haende
                    spiel.einstellungen().setzeZugzeit(0);
                    spiel.einstellungen().setzeHaende(2);
                    spiel.setzeBereit(spieler.method_5667(), true);
                    // starten gets the current world time and returns an error text or null.
                    String fehler = spiel.starten(spieler.method_5667(), welt.method_8510());
                    if (fehler != null) {
                        beanstandet++;
                        melde("FEHLER beim Starten: " + fehler);
                    }
                });
                warte = 45;
                break;

            // 7 Die eigene Hand: 21 Steine sichtbar, das Goesterge zu erkennen
            case 8: {
                melde("Hand laeuft: " + zustandText());
                Yuzbirsicht s = sicht();
                // s is null while the client has no view of the table at KERN; the hand checks are
                // then skipped and a single error is counted.
                if (s == null || !s.handDa) {
                    beanstandet++;
                    melde("FEHLER: der Client hat keine laufende Hand");
                } else {
                    // Counts the filled slots on the player's own Istaka; fewer than HANDGROESSE
                    // means part of the deal is missing on the client.
                    if (steineInDerHand(s) < Yuzbir.HANDGROESSE) {
                        beanstandet++;
                        melde("FEHLER: nur " + steineInDerHand(s) + " Steine auf der eigenen Istaka");
                    }
                    // -1 marks an absent Goesterge, the same marker that empty Istaka slots use.
                    if (s.goesterge == -1) {
                        beanstandet++;
                        melde("FEHLER: es liegt kein Goesterge");
                    }
                }
                bild(mc, "yuzbir_" + BLICK + "_04_hand");
                warte = 5;
                break;
            }

            // 8 Erster Wurf geschieht am Server, danach laeuft der Amca-Rest
            case 9:
                aufServer(mc, (server, welt, spieler) -> {
                    YuzbirTischWesen wesen = wesen(welt);
                    if (wesen == null) {
                        return;
                    }
                    Yuzbirspiel spiel = wesen.spiel();
                    Yuzbir hand = spiel.hand();
                    if (hand == null) {
                        return;
                    }
                    // t is read once so that the throw and all Amca steps count from the same
                    // world time.
                    long t = welt.method_8510();
                    // Throws only when seat 0 is to move and in the ABLEGEN phase; otherwise the
                    // task goes straight to the Amca loop.
                    if (spiel.amZug() == 0 && hand.phase() == Yuzbir.Phase.ABLEGEN) {
                        int[] meine = hand.istaka(0);
                        // Throws the stone in the last Istaka slot, and weiter then advances the
                        // game at the same time t.
                        String fehler = spiel.werfen(0, meine[meine.length - 1], t);
                        if (fehler != null) {
                            beanstandet++;
                            melde("FEHLER beim ersten Wurf: " + fehler);
                        }
                        spiel.weiter(t);
                    }
                    int getan = 0;
                    // Lets the Amcas play until seat 0 is to move again or the game stops running,
                    // for at most 399 steps, each at t + i. Example: with t = 1000, the third Amca
                    // step runs at 1003.
                    for (int i = 1; i < 400 && spiel.amZug() != 0
                            && spiel.zustand() == Yuzbirspiel.Zustand.LAEUFT; i++) {
                        spiel.amcazug(t + i);
                        spiel.weiter(t + i);
                        getan++;
                    }
                    melde("Erst geworfen, dann " + getan + " Amcaschritte - am Zug ist jetzt "
                            + spiel.amZug());
                });
                warte = 40;
                break;

            // 9 Auf den Talon zielen und klicken
            case 10:
                // Aims at the first Talon position in table coordinates; the hit test follows in
                // case 11.
                schaueAuf(mc, Yuzbirlayout.TALON_ERSTER_X, Yuzbirlayout.FILZ_OBEN, Yuzbirlayout.TALON_Z);
                warte = 4;
                break;

            case 11: {
                melde("Ziel unter dem Fadenkreuz: " + zielText());
                // The crosshair target reported by Yuzbirsteuerung.ziel must be the Talon, or the
                // click below would land elsewhere.
                Yuzbirziele.Kasten ziel = Yuzbirsteuerung.ziel(KERN);
                if (ziel == null || ziel.art() != Yuzbirziele.Art.TALON) {
                    beanstandet++;
                    melde("FEHLER: das Fadenkreuz liegt auf dem Talon, trifft aber " + zielText());
                }
                Yuzbirsicht s = sicht();
                // Remembered before the click so case 12 can see the stone count grow; it is -1
                // when there is no view.
                handVorZug = s == null ? -1 : steineInDerHand(s);
                melde("Vor dem Klick: " + (s == null ? "keine Sicht"
                        : "Phase " + s.phase + ", am Zug " + s.amZug
                                + ", ich bin " + s.eigenerPlatz
                                + ", binDran " + s.binDran() + ", Schuldstein " + s.schuldStein
                                + ", Talonrest " + s.talonRest));
                bild(mc, "yuzbir_" + BLICK + "_05_talon");
                // Feeds one simulated click into Yuzbirsteuerung; true means the control consumed
                // it rather than passing it through.
                boolean geschluckt = Yuzbirsteuerung.klickProbe();
                melde("Der Klick wurde " + (geschluckt ? "angenommen" : "durchgereicht"));
                // The 25-call wait gives the draw time to reach the server and come back in the
                // client view.
                warte = 25;
                break;
            }

            // 10 Der gezogene Stein muss in der Hand liegen
            case 12: {
                Yuzbirsicht s = sicht();
                int jetzt = s == null ? -1 : steineInDerHand(s);
                melde("Vom Talon gezogen: Steine in der Hand " + handVorZug + " -> " + jetzt);
                // The count must have grown; with no view before and after, both values are -1 and
                // this counts as an error.
                if (jetzt <= handVorZug) {
                    beanstandet++;
                    melde("FEHLER: der Klick auf den Talon hat keinen Stein gebracht");
                }
                bild(mc, "yuzbir_" + BLICK + "_06_gezogen");
                // Reset so that case 13 can reuse leerlauf as its retry counter.
                leerlauf = 0;
                warte = 5;
                break;
            }

            // 11 Einen eigenen Stein umstecken: greifen, loslassen, der SERVER muss es wissen
            case 13: {
                Yuzbirsicht s = sicht();
                // While there is no view, schritt-- repeats this case every sixth call, up to 40
                // times; after that it counts one error and moves on to case 14 with the slot
                // values still set from before.
                if (s == null) {
                    // Auf die Sicht warten, hoechstens 40 Versuche
                    if (++leerlauf <= 40) {
                        schritt--;
                        warte = 5;
                        return;
                    }
                    beanstandet++;
                    melde("FEHLER: keine Sicht fuers Umstecken");
                    warte = 1;
                    return;
                }
                greifVon = -1;
                greifNach = -1;
                // A single pass takes the first filled slot as the source and the first empty slot
                // as the target. Example: [-1, 12, 30, -1] gives greifVon 1 and greifNach 0.
                for (int i = 0; i < s.eigeneIstaka.length; i++) {
                    if (s.eigeneIstaka[i] != -1 && greifVon < 0) {
                        greifVon = i;
                    }
                    if (s.eigeneIstaka[i] == -1 && greifNach < 0) {
                        greifNach = i;
                    }
                }
                if (greifNach < 0) {
                    // Keine Luecke: dann das letzte besetzte Fach hinter dem gegriffenen
                    for (int i = s.eigeneIstaka.length - 1; i > greifVon; i--) {
                        if (s.eigeneIstaka[i] != -1) {
                            greifNach = i;
                            break;
                        }
                    }
                }
                // Same retry scheme as for a missing view; on giving up, slot 0 and stone -1 are
                // set so the later steps run with defined values.
                if (greifVon < 0 || greifNach < 0) {
                    if (++leerlauf <= 40) {
                        schritt--;
                        warte = 5;
                        return;
                    }
                    beanstandet++;
                    melde("FEHLER: auf der Istaka ist auch nach zwei Sekunden kein Fach zum Umstecken");
                    greifVon = 0;
                    greifNach = 0;
                    greifStein = -1;
                    warte = 1;
                    return;
                }
                leerlauf = 0;
                // The stone id is kept so case 18 can check that exactly this stone ended up in
                // greifNach.
                greifStein = s.eigeneIstaka[greifVon];
                // Aims at the centre of the source slot's box on the player's own seat.
                schaueAufIstaka(mc, s.eigenerPlatz, greifVon);
                warte = 4;
                break;
            }

            case 14: {
                melde("Greife Fach " + greifVon + ": " + zielText());
                Yuzbirziele.Kasten ziel = Yuzbirsteuerung.ziel(KERN);
                // The crosshair must hit the player's own stone in exactly slot greifVon; for this
                // kind of target, wert carries the slot index.
                if (ziel == null || ziel.art() != Yuzbirziele.Art.EIGENER_STEIN
                        || ziel.wert() != greifVon) {
                    beanstandet++;
                    melde("FEHLER: das Fadenkreuz liegt auf Fach " + greifVon
                            + ", trifft aber " + zielText());
                }
                // This click should pick the stone up; inDerHand then reports the slot being held,
                // which must equal greifVon.
                Yuzbirsteuerung.klickProbe();
                melde("In der Hand: Fach " + Yuzbirsteuerung.inDerHand());
                if (Yuzbirsteuerung.inDerHand() != greifVon) {
                    beanstandet++;
                    melde("FEHLER: der Stein liess sich nicht aufnehmen");
                }
                bild(mc, "yuzbir_" + BLICK + "_07_gegriffen");
                warte = 4;
                break;
            }

            case 15: {
                Yuzbirsicht s = sicht();
                // Falls back to seat 0 when the view is gone, which is the seat the player took in
                // case 7.
                schaueAufIstaka(mc, s == null ? 0 : s.eigenerPlatz, greifNach);
                warte = 4;
                break;
            }

            case 16:
                melde("Lasse ueber Fach " + greifNach + " los: " + zielText());
                // Releases the held stone over the current crosshair target; a non-null return is
                // the reason the drop failed.
                String grund = Yuzbirsteuerung.lasseLosProbe();
                if (grund != null) {
                    beanstandet++;
                    melde("FEHLER beim Loslassen: " + grund);
                }
                warte = 25;
                break;

            // 12 Der Server muss den Stein auf dem Zielfach liegen haben
            case 17:
                // Cleared first, so a task that never runs or finds no hand leaves -1 for case 18.
                serverNach = -1;
                aufServer(mc, (server, welt, spieler) -> {
                    YuzbirTischWesen wesen = wesen(welt);
                    Yuzbir hand = wesen == null ? null : wesen.spiel().hand();
                    // The seat is looked up on the server rather than taken from the client view,
                    // so the check does not rest on what the client believes.
                    int platz = wesen == null ? -1 : wesen.spiel().platzVon(spieler.method_5667());
                    if (hand != null && platz >= 0) {
                        int[] dort = hand.istaka(platz);
                        // The bounds check covers the -1 or out-of-range slot that a failed case
                        // 13 can leave behind.
                        if (greifNach >= 0 && greifNach < dort.length) {
                            serverNach = dort[greifNach];
                        }
                    }
                });
                warte = 10;
                break;

            case 18: {
                Yuzbirsicht s = sicht();
                // The client's value at greifNach, or -1 when there is no view or the slot lies
                // beyond the Istaka.
                int jetzt = s == null || greifNach >= s.eigeneIstaka.length
                        ? -1 : s.eigeneIstaka[greifNach];
                melde("Auf dem Server liegt auf Fach " + greifNach + ": " + serverNach);
                // Both sides are checked separately, the server's Istaka and then the client's
                // view. Example: if the client shows the stone but the server does not, only this
                // first error is counted.
                if (serverNach != greifStein) {
                    beanstandet++;
                    melde("FEHLER: der SERVER hat den Stein nicht umgesteckt - der Klient zeigt "
                            + "nur seine eigene Vorwegnahme");
                }
                melde("Nach dem Umstecken liegt auf Fach " + greifNach + ": " + jetzt
                        + " (erwartet " + greifStein + ")");
                if (jetzt != greifStein) {
                    beanstandet++;
                    melde("FEHLER: der Stein ist nicht umgezogen - der Server nimmt das "
                            + "Umstecken nicht an");
                }
                bild(mc, "yuzbir_" + BLICK + "_08_umgesteckt");
                warte = 5;
                break;
            }

            // 13 Das Spiel laufen lassen, bis drei Per auf dem Tisch liegen
            case 19:
                // The fast-forward and the steps after it up to case 24 run only for the first
                // facing; for the others each of these cases waits one call and returns, and since
                // schritt has already advanced, the next case follows.
                if (richtung != 0) {
                    warte = 1;
                    return;
                }
                aufServer(mc, (server, welt, spieler) -> {
                    YuzbirTischWesen wesen = wesen(welt);
                    if (wesen == null) {
                        return;
                    }
                    Yuzbirspiel spiel = wesen.spiel();
                    int getan = 0;
                    // Runs Amca moves until three Per lie on the table, seat 0 is to move, the
                    // hand ends or the game stops, capped at 4000 moves, with the i-th move at
                    // world time plus i.
                    for (int i = 0; i < 4000; i++) {
                        Yuzbir hand = spiel.hand();
                        if (hand == null || spiel.zustand() != Yuzbirspiel.Zustand.LAEUFT
                                || hand.perZahl() >= 3 || spiel.amZug() == 0) {
                            break;
                        }
                        spiel.amcazug(welt.method_8510() + i);
                        spiel.weiter(welt.method_8510() + i);
                        getan++;
                    }
                    Yuzbir hand = spiel.hand();
                    melde("Zeitraffer: " + getan + " Amcazuege, offene Per auf dem Tisch: "
                            + (hand == null ? "?" : hand.perZahl()));
                });
                warte = 30;
                break;

            case 20:
                if (richtung != 0) {
                    warte = 1;
                    return;
                }
                // Auf die Auslage schauen
                schaueAuf(mc, 0.0, Yuzbirlayout.FILZ_OBEN, Yuzbirlayout.PER_ERSTE_Z);
                warte = 4;
                break;

            case 21:
                if (richtung != 0) {
                    warte = 1;
                    return;
                }
                Yuzbirsicht s = sicht();
                // s.tisch holds the Per as the client sees them, for comparison with the server
                // count that case 19 logged.
                melde("Per auf dem Filz, wie der Client sie sieht: "
                        + (s == null ? "keine Sicht" : s.tisch.size()));
                bild(mc, "yuzbir_" + BLICK + "_07_per");
                // Von oben auf den Tisch
                setzeSpielerUeberServer(mc, 0.0, 3.4, 0.9, 180.0F, 78.0F);
                warte = 15;
                break;

            case 22:
                if (richtung != 0) {
                    warte = 1;
                    return;
                }
                schaueAuf(mc, 0.0, Yuzbirlayout.FILZ_OBEN, 0.0);
                warte = 3;
                break;

            // 14 Das Fenster mitten im Spiel oeffnen und die Anleitung pruefen
            case 23:
                if (richtung != 0) {
                    warte = 1;
                    return;
                }
                bild(mc, "yuzbir_" + BLICK + "_08_oben");
                // Checks that the window-key lookup in Yuzbirsteuerung finds this table from the
                // player's position; null means it does not.
                class_2338 fuerTaste = Yuzbirsteuerung.eigenerTischFuerFenster(mc);
                melde("Fenstertaste findet: " + (fuerTaste == null ? "nichts" : fuerTaste));
                if (fuerTaste == null) {
                    beanstandet++;
                    melde("FEHLER: die Fenstertaste findet den 101-Tisch nicht");
                }
                // Opens the table screen directly instead of through the key, so case 24 can
                // inspect it.
                Klientseite.oeffneOberflaeche(KERN);
                warte = 20;
                break;

            case 24: {
                if (richtung != 0) {
                    warte = 1;
                    return;
                }
                // The window height is logged next to the guide counts, because the checks below
                // separate a cut guide from one that lacks room.
                int fensterhoch = mc.method_22683().method_4502();
                melde("Fenster waehrend der Hand: "
                        + (mc.field_1755 == null ? "keins" : mc.field_1755.getClass().getSimpleName())
                        + ", Anleitungszeilen " + YuzbirScreen.anleitungGezeigt
                        + ", zuerst '" + YuzbirScreen.anleitungErste + "'"
                        + " (Bildhoehe " + fensterhoch + ")");
                if (!(mc.field_1755 instanceof YuzbirScreen)) {
                    beanstandet++;
                    melde("FEHLER: das 101-Fenster geht waehrend der Hand nicht auf");
                }
                // Only one of these three errors is reported per run: at least 5 lines when the
                // whole guide fits (it then keeps its fixed order), otherwise at least one line,
                // then the right first hint.
                if (YuzbirScreen.anleitungVollstaendig
                        && YuzbirScreen.anleitungGezeigt < 5) {
                    beanstandet++;
                    melde("FEHLER: die Anleitung ist abgeschnitten, obwohl Platz da waere");
                } else if (YuzbirScreen.anleitungGezeigt < 1) {
                    beanstandet++;
                    melde("FEHLER: keine einzige Anleitungszeile sichtbar");
                } else if (!YuzbirScreen.anleitungVollstaendig
                        && !YuzbirScreen.anleitungErste.equals(YuzbirScreen.anleitungGebraucht)) {
                    beanstandet++;
                    melde("FEHLER: als erster Hinweis steht '" + YuzbirScreen.anleitungErste
                            + "', gebraucht wird '" + YuzbirScreen.anleitungGebraucht + "'");
                }
                bild(mc, "yuzbir_" + BLICK + "_09_fenster_laeuft");
                // Closes the screen before the facing changes.
                mc.method_1507(null);
                warte = 8;
                break;
            }

            default:
                // Moves on to the next facing: on the server the old game goes back to the lobby
                // and every table part is removed, and schritt 0 then rebuilds the table facing
                // the new BLICK. Example: after the fourth facing richtung becomes 4, equal to
                // RICHTUNGEN.length, and the probe ends.
                if (++richtung < RICHTUNGEN.length) {
                    BLICK = RICHTUNGEN[richtung];
                    melde("--- Naechste Aufstellung: Tisch zeigt nach " + BLICK + " ---");
                    aufServer(mc, (server, welt, spieler) -> {
                        YuzbirTischWesen alt = wesen(welt);
                        if (alt != null) {
                            alt.spiel().zurueckInDieLobby();
                        }
                        raeumeAb(welt);
                    });
                    schritt = 0;
                    warte = 25;
                    return;
                }
                melde("101-Sichtprobe fertig.");
                beende(mc);
        }
    }

    // -----------------------------------------------------------------------
    // Werkzeug
    // -----------------------------------------------------------------------

    private static void aufServer(class_310 mc, Auftrag auftrag) {
        // Does nothing when there is no integrated server or player, so a step that depends on the
        // task will later see unchanged state.
        class_1132 server = mc.method_1576();
        if (server == null || mc.field_1724 == null) {
            return;
        }
        // The UUID is read on the client thread, and the server-side player is looked up by it
        // inside the task.
        UUID wer = mc.field_1724.method_5667();
        // Queued to the server thread, so the task runs later; callers set warte to wait for its
        // effect.
        server.execute(() -> {
            class_3218 welt = server.method_30002();
            class_3222 spieler = server.method_3760().method_14602(wer);
            // If the player cannot be found on the server, the task is dropped without a report.
            if (spieler != null) {
                auftrag.tu(server, welt, spieler);
            }
        });
    }

    private static void befehl(MinecraftServer server, String text) {
        // Runs the text through the server's command handling, with the server's command source
        // and level 4 passed to method_9206.
        server.method_3734().method_44252(
                server.method_3739().method_9206(4).method_9217(), text);
    }

    private static void baueUnterlage(class_3218 welt) {
        // Covers a 15 by 15 square around KERN: one block layer at y - 1 forms the floor, and the
        // six layers from KERN's height upward are overwritten with a second block state, so
        // nothing from earlier runs stays in the space the table uses.
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                welt.method_8652(KERN.method_10069(x, -1, z), class_2246.field_10360.method_9564(), 3);
                for (int y = 0; y <= 5; y++) {
                    welt.method_8652(KERN.method_10069(x, y, z), class_2246.field_10124.method_9564(), 3);
                }
            }
        }
    }

    /** Stellt alle Teile des Tisches direkt in die Welt und prueft das frische Blockwesen. */
    private static void stelleTischAuf(class_3218 welt) {
        // Removes the table parts for all four facings first, so the table from the previous
        // facing cannot remain.
        raeumeAb(welt);
        // The base state carries the current facing; each part then gets its own TEIL value and
        // the position that vomKern computes for this facing.
        class_2680 grund = Bloecke.YUZBIR_TISCH.get().method_9564()
                .method_11657(Tischbasis.FACING, BLICK);
        for (Tischteil teil : Tischteil.ALLE) {
            welt.method_8652(teil.vomKern(KERN, BLICK),
                    grund.method_11657(Tischbasis.TEIL, teil), 3);
        }
        YuzbirTischWesen frisch = wesen(welt);
        // Without a block entity at KERN the state check below cannot run, so the method stops
        // after counting the error.
        if (frisch == null) {
            beanstandet++;
            melde("FEHLER: nach dem Aufstellen sitzt kein Blockwesen am Kern");
            return;
        }
        Yuzbirspiel.Zustand zustand = frisch.spiel().zustand();
        // A fresh table must be empty or in the lobby; any other state means a game survived the
        // removal and rebuild.
        if (zustand != Yuzbirspiel.Zustand.LEER && zustand != Yuzbirspiel.Zustand.LOBBY) {
            beanstandet++;
            melde("FEHLER: der frisch gestellte Tisch steht auf " + zustand
                    + " - da haengt noch ein alter Spielstand dran");
        }
    }

    private static void raeumeAb(class_3218 welt) {
        for (Tischteil teil : Tischteil.ALLE) {
            // Each part is cleared at its position for every facing, because the previous table
            // may have faced any of them.
            for (class_2350 d : RICHTUNGEN) {
                welt.method_8652(teil.vomKern(KERN, d), class_2246.field_10124.method_9564(), 3);
            }
        }
    }

    private static void zaehleTischfelder(class_310 mc) {
        if (mc.field_1687 == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        int zahl = 0;
        // Scans 15 by 15 columns from y - 1 to y + 3 around KERN on the client world, so it counts
        // what the client actually received.
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                for (int y = -1; y <= 3; y++) {
                    class_2338 p = KERN.method_10069(x, y, z);
                    class_2680 zustand = mc.field_1687.method_8320(p);
                    if (zustand.method_26204() instanceof Tischbasis) {
                        zahl++;
                        if (sb.length() > 0) {
                            sb.append("; ");
                        }
                        // Each hit is listed as registry path, offset x/y/z from KERN and TEIL
                        // name, with entries separated by semicolons.
                        sb.append(class_7923.field_41175.method_10221(zustand.method_26204()).method_12832())
                                .append(" ").append(x).append("/").append(y).append("/").append(z)
                                .append(" ")
                                .append(zustand.method_11654(Tischbasis.TEIL).method_15434());
                    }
                }
            }
        }
        melde("Tischfelder im Umkreis: " + zahl + " [" + sb + "]");
        // Exactly four Tischbasis blocks are expected; leftover parts from another facing inside
        // the scanned area would raise the count.
        if (zahl != 4) {
            beanstandet++;
            melde("FEHLER: ein 101-Tisch belegt vier Felder, hier sind es " + zahl);
        }
    }

    private static YuzbirTischWesen wesen(class_3218 welt) {
        // YuzbirTischBlock resolves the block entity from KERN and the state there; callers treat
        // null as no table.
        return YuzbirTischBlock.kernWesen(welt, KERN, welt.method_8320(KERN));
    }

    private static void setzeSpieler(class_3218 welt, class_3222 spieler,
                                     double dx, double dy, double dz, float drehung, float neigung) {
        YuzbirTischWesen wesen = wesen(welt);
        // Offsets are added to the table centre, or to the centre of KERN when there is no block
        // entity.
        class_243 mitte = wesen != null ? wesen.tischMitte() : class_243.method_24955(KERN);
        spieler.method_14251(welt, mitte.field_1352 + dx, mitte.field_1351 + dy, mitte.field_1350 + dz,
                drehung, neigung);
    }

    /** Rechnet einen Punkt relativ zur Tischmitte in Weltkoordinaten um. */
    private static class_243 inDieWelt(YuzbirTischWesen wesen, double lx, double ly, double lz) {
        class_243 m = wesen.tischMitte();
        // The offset is added as it is, with no rotation for BLICK, so lx and lz are world-axis
        // offsets whatever the facing.
        return new class_243(m.field_1352 + lx, m.field_1351 + ly, m.field_1350 + lz);
    }

    /** Setzt den Spieler im gegebenen Abstand vor den Tisch, mit Blick zur Tischmitte. */
    private static void setzePlatzdavor(class_3218 welt, class_3222 spieler, double abstand) {
        YuzbirTischWesen wesen = wesen(welt);
        if (wesen == null) {
            return;
        }
        // Stands abstand blocks along +z from the centre and 1.5 above it; the yaw turns back
        // toward the centre, and the pitch is fixed at 28 degrees.
        class_243 wo = inDieWelt(wesen, 0.0, 1.5, abstand);
        class_243 mitte = wesen.tischMitte();
        double dx = mitte.field_1352 - wo.field_1352;
        double dz = mitte.field_1350 - wo.field_1350;
        // Example: dx = 0 and dz = -2.2 give atan2 = -90 degrees, so the yaw is -180.
        float drehung = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        spieler.method_14251(welt, wo.field_1352, wo.field_1351, wo.field_1350, drehung, 28.0F);
    }

    private static void setzeSpielerUeberServer(class_310 mc, double dx, double dy, double dz,
                                                float drehung, float neigung) {
        aufServer(mc, (server, welt, spieler)
                -> setzeSpieler(welt, spieler, dx, dy, dz, drehung, neigung));
    }

    /**
     * Dreht den Blick auf einen Punkt des Tisches. Gibt es eine Tischkamera,
     * wird von ihr aus gerechnet statt vom Auge des Spielers.
     */
    private static void schaueAuf(class_310 mc, double lx, double ly, double lz) {
        // Returns without aiming when there is no player or no YuzbirTischWesen at KERN, and the
        // calling step then goes on with the old view.
        if (mc.field_1724 == null
                || !(mc.field_1687.method_8321(KERN)
                instanceof YuzbirTischWesen w)) {
            return;
        }
        class_243 ziel = inDieWelt(w, lx, ly, lz);
        class_243 auge = mc.field_1724.method_5836(1.0F);
        // If Yuzbirsteuerung reports a table camera for this eye position, the angles are computed
        // from that point instead of the eye.
        class_243 kamera = Yuzbirsteuerung.tischkamera(auge);
        if (kamera != null) {
            auge = kamera;
        }
        double dx = ziel.field_1352 - auge.field_1352;
        double dy = ziel.field_1351 - auge.field_1351;
        double dz = ziel.field_1350 - auge.field_1350;
        double flach = Math.sqrt(dx * dx + dz * dz);
        // Yaw comes from the horizontal offset, and pitch from the height difference over the
        // horizontal distance. Example: a target 1 block lower and 1 block away gives atan2(-1, 1)
        // = -45 degrees, so the pitch is 45.
        float drehung = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float neigung = (float) -Math.toDegrees(Math.atan2(dy, flach));
        mc.field_1724.method_36456(drehung);
        mc.field_1724.method_36457(neigung);
        mc.field_1724.method_5847(drehung);
    }

    private static void schaueAufIstaka(class_310 mc, int platz, int fach) {
        // Yuzbirziele supplies the box of slot fach on seat platz, and its centre is the aim point
        // in table coordinates.
        Yuzbirziele.Kasten k = Yuzbirziele.steinkasten(platz, fach);
        schaueAuf(mc, k.mitteX(), k.mitteY(), k.mitteZ());
    }

    private static Yuzbirsicht sicht() {
        // The client's current view of the table at KERN, or null while there is none.
        return Klientseite.yuzbirSicht(KERN);
    }

    private static int steineInDerHand(Yuzbirsicht s) {
        int zahl = 0;
        // Empty slots hold -1, and every other value counts as a stone.
        for (int stein : s.eigeneIstaka) {
            if (stein != -1) {
                zahl++;
            }
        }
        return zahl;
    }

    private static String zustandText() {
        Yuzbirsicht s = sicht();
        if (s == null) {
            return "noch keine Sicht vom Tisch";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(s.zustand).append(", Platz ").append(s.eigenerPlatz);
        // Hand details are appended only while a hand is running.
        if (s.handDa) {
            sb.append(", am Zug ").append(s.amZug)
                    .append(", Steine in der Hand ").append(steineInDerHand(s))
                    .append(" auf ").append(s.eigeneIstaka.length).append(" Faechern")
                    .append(", Talon ").append(s.talonRest)
                    .append(", Goesterge ").append(s.goesterge)
                    .append(", Per auf dem Tisch ").append(s.tisch.size());
        }
        return sb.toString();
    }

    private static String zielText() {
        Yuzbirziele.Kasten ziel = Yuzbirsteuerung.ziel(KERN);
        // The current crosshair target as art and wert, or "nichts" when there is none.
        return ziel == null ? "nichts" : ziel.art() + " " + ziel.wert();
    }

    private static void bild(class_310 mc, String name) {
        // Writes name.png through class_318 and logs the name from its callback.
        class_318.method_22690(mc.field_1697, name + ".png",
                mc.method_1522(), text -> OkeyMod.LOG.info(
                        "101-Sichtprobe: Bild {}", name));
    }

    private static void melde(String text) {
        // Each line is kept for the final report and also logged at once.
        BERICHT.add(text);
        OkeyMod.LOG.info("[101-Sicht] {}", text);
    }

    private static void beende(class_310 mc) {
        // Set first so no later tick starts another step while the shutdown runs.
        fertig = true;
        OkeyMod.LOG.info("[101-Sicht] ----- Bericht -----");
        // Copied before the loop, because a task on the server thread could still add lines
        // meanwhile.
        for (String zeile : List.copyOf(BERICHT)) {
            OkeyMod.LOG.info("[101-Sicht] {}", zeile);
        }
        OkeyMod.LOG.info("[101-Sicht] {} BEANSTANDUNGEN", beanstandet);
        // The last calls go through mc.execute rather than being made inside the current step:
        // method_8525 on the client world if one is loaded, then method_1592.
        mc.execute(() -> {
            if (mc.field_1687 != null) {
                mc.field_1687.method_8525();
            }
            mc.method_1592();
        });
    }

    /**
     * Server-side work for aufServer; it receives the server, the world from method_30002 and the
     * player found by UUID, and runs on the server thread.
     */
    private interface Auftrag {
        void tu(MinecraftServer server, class_3218 welt, class_3222 spieler);
    }
}
