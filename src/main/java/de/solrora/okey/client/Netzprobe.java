/*
 * A client-side test that drives one of two game clients through a full networked tavla match
 * against the real server, but only when the system property tars.probe.netz is set. It advances
 * one step per client tick. tick gates the run, skips waiting ticks and calls weiter, a switch
 * over the shared counter schritt in which each step acts, sets warte and either moves on or jumps
 * back to retry. The host places a table at BODEN and sets the stakes, both players sit and pay
 * in, and spieleWennDran aims and clicks each player's own moves. Every finding goes through melde
 * into BERICHT, and beende writes it to a file and closes the client.
 */
package de.solrora.okey.client;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Tavlasicht;
import de.solrora.okey.reg.Gegenstaende;
import de.solrora.okey.spiel.Amca;
import de.solrora.okey.spiel.Tavla;
import de.solrora.okey.spiel.Tavlaamca;
import de.solrora.okey.spiel.Tavlalayout;
import de.solrora.okey.spiel.Tavlaspiel;
import de.solrora.okey.spiel.Tavlaziele;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Probe mit zwei Klienten ueber den echten Server.
 *
 * Mit der Eigenschaft tars.probe.netz=1 laeuft der Gastgeber, der den
 * Tisch hinstellt; mit jedem anderen Wert laeuft der Gast.
 */
@Mod.EventBusSubscriber(modid = "tarsokey", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Netzprobe {

    /**
     * Null when the property is absent; then AN is false and tick returns at once, so the class
     * does nothing.
     */
    private static final String ROLLE = System.getProperty("tars.probe.netz");
    private static final boolean AN = ROLLE != null;
    /**
     * Only the exact value "1" makes the host; any other value that is set makes the guest.
     */
    private static final boolean GASTGEBER = "1".equals(ROLLE);

    /**
     * Floor block the host places the table on; the teleport targets and the distance check in
     * step 15 are measured from it.
     */
    private static final BlockPos BODEN = new BlockPos(12, -61, 0);

    /**
     * Emeralds each player stakes; step 13 expects the count to drop by this and, after a win, to
     * rise by twice it.
     */
    private static final int EINSATZ = 4;

    /**
     * Current step of the state machine; weiter increments it on entry, so a step that must repeat
     * writes its own number back.
     */
    private static int schritt;
    /**
     * Ticks still to skip before weiter runs again; warte = 30 means the next step runs on the
     * 31st tick.
     */
    private static int warte;
    /**
     * One counter is shared by every waiting step. It starts again on entering the world and once
     * both sit, so the limits of 600 count only the wait of their own step.
     */
    private static int leerlauf;
    /**
     * Set once by beende; after that, tick does nothing.
     */
    private static boolean fertig;

    /** Der naechste Tisch, den dieser Klient kennt. */
    private static BlockPos tisch;

    /**
     * Own completed stone moves, counted in spieleWennDran; dice rolls are not counted.
     */
    private static int zuege;
    /**
     * Clicks where the crosshair was not on the intended tongue; any nonzero count adds one
     * complaint in step 13.
     */
    private static int fehlzielungen;
    /**
     * Number of complaints; zero is reported as no complaints in the final report.
     */
    private static int beanstandet;
    /**
     * Passes of step 11 in a row without zuege changing, including passes while the other player
     * is on turn.
     */
    private static int stillstand;
    /**
     * Starts at -1 so the first pass of step 11 always differs from zuege (0) and resets
     * stillstand.
     */
    private static int zuegeGemerkt = -1;
    /**
     * Emerald count taken once the player sits in step 7; -1 until then.
     */
    private static int smaragdeVorher = -1;
    /**
     * Sub-step of the current move: 0 aims at the source or the dice, 1 clicks the source, 2
     * clicks the target.
     */
    private static int zugSchritt;
    /**
     * Integer.MIN_VALUE means no source tongue is set, which is how sub-step 1 tells a dice roll
     * from a stone move.
     */
    private static int zugQuelle = Integer.MIN_VALUE;
    private static int zugZiel = Integer.MIN_VALUE;

    /**
     * Every reported line in order; beende writes it out in full.
     */
    private static final List<String> BERICHT = new ArrayList<>();

    /** Waehlt die eigenen Zuege. */
    private static final Tavlaamca KOPF = new Tavlaamca();
    /**
     * The fixed seeds 11 and 22 give each role the same random sequence on every run, so the
     * choices of KOPF repeat.
     */
    private static final Random ZUFALL = new Random(GASTGEBER ? 11 : 22);

    private Netzprobe() {}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent ereignis) {
        // Only the END phase of each client tick counts, so weiter runs at most once per tick.
        if (!AN || fertig || ereignis.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Before a world is loaded, the idle counter grows each tick; past 6000 ticks the run ends
        // with a complaint.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            if (++leerlauf > 6000) {
                beanstandet++;
                melde("FEHLER: kein Spiel betreten");
                beende(mc);
            }
            return;
        }

        // A pause screen is closed on every tick it is found open.
        if (Minecraft.m_91087_().f_91080_ instanceof net.minecraft.client.gui.screens.PauseScreen) {
            Minecraft.m_91087_().m_91152_(null);
        }

        // Was gerade auf dem Schirm steht, merke ich mir - ein nicht
        // weggeklicktes Fenster hat schon Partien aufgehaengt.
        if (Minecraft.m_91087_().f_91080_ != null) {
            // fensterTicks sums all ticks with any screen open and is never reset; the stall
            // report prints it.
            fensterTicks++;
            String art = Minecraft.m_91087_().f_91080_.getClass().getSimpleName();
            // A line is logged when the screen class differs from the last logged one, or on every
            // 100th screen tick. letztesFenster is not cleared when a screen closes, so reopening
            // the same kind is logged only at the 100 mark.
            if (!art.equals(letztesFenster) || fensterTicks % 100 == 0) {
                letztesFenster = art;
                melde("  Fenster offen: " + art + " (Tick " + fensterTicks + ")");
            }
        }

        // While warte counts down, weiter is skipped; a step that sets warte = 10 and returns runs
        // again after 10 idle ticks.
        if (warte > 0) {
            warte--;
            return;
        }

        // Any runtime error in a step counts a complaint and ends the whole run.
        try {
            weiter(mc);
        } catch (RuntimeException fehler) {
            // weiter has already advanced schritt, so the failing step is the one before it.
            OkeyMod.LOG.error("Netzprobe: Schritt {} ging schief", schritt - 1, fehler);
            beanstandet++;
            melde("FEHLER in Schritt " + (schritt - 1) + ": " + fehler);
            beende(mc);
        }
    }

    private static int fensterTicks;
    private static String letztesFenster = "";

    private static void weiter(Minecraft mc) {
        // Post-increment: inside a case, schritt already holds the next step, so cases that finish
        // normally just continue, and cases that loop must set schritt back.
        switch (schritt++) {
            case 0 -> {
                melde("Als " + mc.f_91074_.m_36316_().getName() + " am Server, Rolle " + (GASTGEBER ? "Gastgeber" : "Gast"));
                leerlauf = 0;
                // The ten emeralds are given while in creative mode; survival is set later, in
                // step 4 for the host and step 5 for the guest.
                befehl(mc, "gamemode creative");
                befehl(mc, "give @s minecraft:emerald 10");
                warte = 30;
            }
            // Erst an den Platz springen; Schritt 15 prueft, ob es
            // geklappt hat.
            case 1 -> {
                // Steps 1 and 15 form a detour: after the teleport, the default branch checks the
                // distance and sets schritt back to 2.
                schritt = 15;
                // The host goes to x 12.5, y -60, z 2.5 facing yaw 180, and the guest to z -2.5
                // facing yaw 0, both at pitch 20, so each faces the table centre at z 0.5.
                double z = GASTGEBER ? 2.5 : -2.5;
                // Gastgeber und Gast stehen sich am Tisch gegenueber.
                befehl(mc, String.format(java.util.Locale.ROOT, "tp @s %.1f %d %.1f %d 20",
                        BODEN.m_123341_() + 0.5, BODEN.m_123342_() + 1,
                        BODEN.m_123343_() + z, GASTGEBER ? 180 : 0));
                warte = 30;
            }
            case 2 -> {
                // The guest places nothing and jumps straight to step 5 after 40 ticks, which
                // leaves the host time to place the table.
                if (!GASTGEBER) {
                    schritt = 5;
                    warte = 40;
                    return;
                }
                befehl(mc, "give @s tarsokey:tavla_tisch");
                warte = 25;
            }
            case 3 -> {
                // Makes the slot holding the table item the held slot; suche returns 0 when no
                // slot has it.
                mc.f_91074_.m_150109_().f_35977_ = suche(mc, Gegenstaende.TAVLA_TISCH.get());
                Vec3 treffpunkt = new Vec3(BODEN.m_123341_() + 0.5, BODEN.m_123342_() + 1.0, BODEN.m_123343_() + 0.5);
                // Simulates a main-hand use on the top face of BODEN, which places the held table
                // on the block above it.
                var ergebnis = mc.f_91072_.m_233732_(mc.f_91074_, net.minecraft.world.InteractionHand.MAIN_HAND,
                        new BlockHitResult(treffpunkt, Direction.UP, BODEN, false));
                melde("Tisch hingestellt: " + ergebnis);
                warte = 30;
            }
            case 4 -> {
                befehl(mc, "gamemode survival");
                warte = 20;
            }
            // Ab hier beide: den naechsten Tisch suchen. Der Gast geht
            // erst jetzt in Ueberleben.
            case 5 -> {
                // Sent again on each retry of step 5, since the step repeats from the top.
                if (!GASTGEBER) befehl(mc, "gamemode survival");
                // Nearest table the client knows of; null while none has arrived.
                tisch = naechsterTisch(mc);
                if (tisch == null) {
                    if (++leerlauf % 100 == 0) melde("warte auf den Tisch ...");
                    // With warte 10 per try, 600 tries take about 6600 ticks.
                    if (leerlauf > 600) {
                        beanstandet++;
                        melde("FEHLER: es kam nie ein Tisch beim Klienten an");
                        beende(mc);
                        return;
                    }
                    schritt = 5;
                    warte = 10;
                    return;
                }
                melde("Tisch gefunden bei " + tisch);
                warte = 5;
            }
            case 6 -> {
                // Simulated click on the table top to take a seat.
                klickeTisch(mc);
                warte = 25;
            }
            case 7 -> {
                Tavlasicht sicht = sicht();
                // A seat counts once the view shows an own place of 0 or more; a negative place
                // means not seated.
                if (sicht == null || sicht.eigenerPlatz < 0) {
                    if (++leerlauf % 60 == 0) {
                        melde("sitze noch nicht - noch ein Versuch");
                        // On every 60th failed check the click is repeated, roughly every 660
                        // ticks.
                        klickeTisch(mc);
                    }
                    schritt = 7;
                    warte = 10;
                    return;
                }
                // A screen opened by the click is closed before going on.
                if (mc.f_91080_ != null) mc.m_91152_(null);
                melde("Ich sitze auf Platz " + sicht.eigenerPlatz);
                // The guest reports ready right after sitting and again in step 8.
                if (!GASTGEBER) sende(Aktionsart.BEREIT, 1, new int[0]);
                // Taken after sitting and before any stake, as the base for the check in step 13.
                smaragdeVorher = zaehle(mc, Items.f_42616_);
                melde("Smaragde vor dem Einsatz: " + smaragdeVorher);
                warte = 20;
            }
            case 8 -> {
                Tavlasicht sicht = sicht();
                // Waits without a limit until both places show as taken.
                if (sicht == null || !sicht.plaetze[0].besetzt || !sicht.plaetze[1].besetzt) {
                    if (++leerlauf % 100 == 0) melde("warte auf den anderen Spieler ...");
                    schritt = 8;
                    warte = 10;
                    return;
                }
                melde("Beide sitzen: " + sicht.plaetze[0].name + " und " + sicht.plaetze[1].name);
                leerlauf = 0;
                bild(mc, "netz_" + ROLLE + "_01_beide_sitzen");
                if (GASTGEBER) {
                    // Ein Sieg reicht, keine Zugzeit, Einsatz aus dem Smaragdfach.
                    int fach = suche(mc, Items.f_42616_);
                    sende(Aktionsart.SIEGE_SETZEN, 1, new int[0]);
                    sende(Aktionsart.ZUGZEIT_SETZEN, 0, new int[0]);
                    // The stake message carries the slot found by suche as its only field entry,
                    // with wert EINSATZ, here 4.
                    sende(Aktionsart.EINSATZ_SETZEN, EINSATZ, new int[]{fach});
                } else {
                    sende(Aktionsart.BEREIT, 1, new int[0]);
                }
                warte = 25;
            }
            case 9 -> {
                if (GASTGEBER) {
                    Tavlasicht sicht = sicht();
                    melde("Einsatz steht: " + (sicht == null ? "?" : sicht.einstellungen.einsatzMenge() + " Stueck"));
                    // The host starts the match here; if the table is still in the lobby, step 10
                    // sends the start again.
                    sende(Aktionsart.STARTEN, 0, new int[0]);
                }
                warte = 30;
            }
            case 10 -> {
                Tavlasicht sicht = sicht();
                // After paying in, the step returns without setting schritt. schritt already holds
                // 11, so the run moves to step 11, which waits there until the match runs.
                if (sicht != null && sicht.zustand == Tavlaspiel.Zustand.EINSATZ) {
                    melde("Einsatzfenster ist offen - ich zahle ein");
                    bild(mc, "netz_" + ROLLE + "_02_einsatz");
                    sende(Aktionsart.EINZAHLEN, 0, new int[0]);
                    warte = 30;
                    return;
                }
                // A missing view or any state other than EINSATZ and LAEUFT counts as waiting;
                // after 600 tries the run ends.
                if (sicht == null || sicht.zustand != Tavlaspiel.Zustand.LAEUFT) {
                    if (++leerlauf % 100 == 0) melde("warte auf den Einsatz ... (" + (sicht == null ? "keine Sicht" : sicht.zustand) + ")");
                    // Den Start erneut schicken, solange die Partie noch
                    // in der Lobby steht.
                    if (GASTGEBER && sicht != null && sicht.zustand == Tavlaspiel.Zustand.LOBBY && (leerlauf % 40 == 0)) {
                        sende(Aktionsart.STARTEN, 0, new int[0]);
                    }
                    if (leerlauf > 600) {
                        beanstandet++;
                        melde("FEHLER: die Partie kam nie in Gang");
                        beende(mc);
                        return;
                    }
                    schritt = 10;
                    warte = 10;
                    return;
                }
                // schritt is already 11 after the increment; the case ends with no wait, so step
                // 11 runs on the next tick.
                schritt = 11;
            }
            case 11 -> {
                Tavlasicht sicht = sicht();
                // A missing or not running view waits here without a limit. The one exception is
                // an ended round or match, which moves on to step 12 at once.
                if (sicht == null || sicht.zustand != Tavlaspiel.Zustand.LAEUFT) {
                    if (sicht != null && (sicht.zustand == Tavlaspiel.Zustand.SATZENDE
                            || sicht.zustand == Tavlaspiel.Zustand.PARTIEENDE)) {
                        schritt = 12;
                        return;
                    }
                    if (++leerlauf % 200 == 0) melde("warte auf den Anwurf ...");
                    schritt = 11;
                    warte = 10;
                    return;
                }
                // Offene Fenster schliessen, bevor gespielt wird.
                if (mc.f_91080_ != null) mc.m_91152_(null);
                spieleWennDran(mc, sicht);
                // A new own move resets stillstand; otherwise each pass adds one. With warte 2 per
                // pass, 151 passes span about 453 ticks, and the other player's turns count too.
                if (zuege != zuegeGemerkt) {
                    zuegeGemerkt = zuege;
                    stillstand = 0;
                } else if (++stillstand > 150) {
                    // Zu lange kein einziger Zug: alles melden, was der
                    // Spieler am Tisch sieht, damit sich das nachlesen
                    // laesst.
                    Tavlaziele.Kasten unterm = Tavlasteuerung.ziel(tisch);
                    // The dump lists the turn state, dice, controller, the box under the
                    // crosshair, the open screen and the age of the view in world ticks, then ends
                    // the run.
                    beanstandet++;
                    melde("FEHLER: seit 300 Ticks kein Zug mehr. Platz " + sicht.eigenerPlatz + ", am Zug "
                            + sicht.amZug + ", Phase " + sicht.phase + ", Wuerfel " + sicht.wuerfelbild[0]
                            + "/" + sicht.wuerfelbild[1] + ", Steuerung am Tisch " + Tavlasteuerung.tisch()
                            + ", unter dem Fadenkreuz " + (unterm == null ? "nichts" : unterm.art() + " " + unterm.wert())
                            + ", Fenster " + (mc.f_91080_ == null ? "keins" : mc.f_91080_.getClass().getSimpleName())
                            + ", Sicht ist " + (mc.f_91073_.m_46467_() - sicht.empfangenTick) + " Ticks alt");
                    // The block entity at the table decides whether the table-space check below
                    // can run.
                    net.minecraft.world.level.block.entity.BlockEntity wesen = mc.f_91073_.m_7702_(tisch);
                    melde("  partieDa " + sicht.partieDa + ", Ausgang " + sicht.ausgang + ", Zustand "
                            + sicht.zustand + ", Fenster war in " + fensterTicks + " Ticks offen");
                    melde("  Blockwesen am Tisch: " + (wesen == null ? "keins" : wesen.getClass().getSimpleName()));
                    melde(String.format(java.util.Locale.ROOT,
                            "  Ich: %.2f/%.2f/%.2f, Blick %.1f/%.1f, sitze auf %s",
                            mc.f_91074_.m_20185_(), mc.f_91074_.m_20188_(), mc.f_91074_.m_20189_(),
                            mc.f_91074_.m_146908_(), mc.f_91074_.m_146909_(),
                            mc.f_91074_.m_20202_() == null ? "nichts" : mc.f_91074_.m_20202_().m_6095_().toString()));
                    if (wesen instanceof de.solrora.okey.block.TavlaTischWesen w) {
                        // Alles im Tischmass, dann muesste man da sehen
                        // koennen, ob das Auge oder der Blick daneben liegt.
                        Vec3 aug = w.insTischmass(mc.f_91074_.m_20299_(1f));
                        Vec3 bl = w.richtungInsTischmass(mc.f_91074_.m_20252_(1f));
                        // Boxes are built for the own place and the player on turn, with a flag
                        // for the WUERFELN phase; the hit test uses a reach of 8.0.
                        java.util.List<Tavlaziele.Kasten> kaesten = Tavlaziele.kaesten(
                                sicht.eigenerPlatz, sicht.amZug,
                                sicht.phase == de.solrora.okey.spiel.Tavla.Phase.WUERFELN);
                        Tavlaziele.Treffer tr = Tavlaziele.treffer(kaesten,
                                aug.f_82479_, aug.f_82480_, aug.f_82481_,
                                bl.f_82479_, bl.f_82480_, bl.f_82481_, 8.0);
                        melde(String.format(java.util.Locale.ROOT,
                                "  Im Tischmass: Auge %.3f/%.3f/%.3f, Blick %.3f/%.3f/%.3f, %d Kaesten, Treffer %s",
                                aug.f_82479_, aug.f_82480_, aug.f_82481_,
                                bl.f_82479_, bl.f_82480_, bl.f_82481_, kaesten.size(),
                                tr == null ? "keiner" : tr.kasten().art().toString()));
                    }
                    bild(mc, "netz_" + ROLLE + "_stillstand");
                    beende(mc);
                    return;
                }
                schritt = 11;
                warte = 2;
            }
            default -> {
                // schritt - 1 is the running step, since the switch incremented it; this branch
                // serves steps 12, 13 and 15, and any other number ends the run.
                if (schritt - 1 == 12) {
                    Tavlasicht sicht = sicht();
                    // A satzSieger below 0 is reported as no winner.
                    melde("Partie vorbei: Sieger " + (sicht == null ? "?" : sicht.satzSieger >= 0 ? sicht.plaetze[sicht.satzSieger].name : "keiner")
                            + ", eigene Zuege " + zuege);
                    bild(mc, "netz_" + ROLLE + "_03_ende");
                    // Noch ein paar Ticks warten, bis das Ergebnis
                    // angekommen ist.
                    schritt = 13;
                    warte = 60;
                    return;
                }
                if (schritt - 1 == 13) {
                    Tavlasicht sicht = sicht();
                    int jetzt = zaehle(mc, Items.f_42616_);
                    // Ich habe EINSATZ eingezahlt - und, wenn ich
                    // gewonnen habe, das Doppelte raus.
                    boolean gewonnen = sicht != null && sicht.satzSieger >= 0
                            && sicht.satzSieger == sicht.eigenerPlatz;
                    // With 10 emeralds before and a stake of 4, a win expects 10 - 4 + 8 = 14 and
                    // a loss expects 6.
                    int erwartet = smaragdeVorher - EINSATZ + (gewonnen ? 2 * EINSATZ : 0);
                    melde(String.format("Smaragde jetzt %d, erwartet %d (%s)", jetzt, erwartet, gewonnen ? "gewonnen" : "verloren"));
                    if (jetzt != erwartet) {
                        beanstandet++;
                        melde("FEHLER: der Einsatz stimmt nicht");
                    }
                    // Any number of misaimed clicks counts as a single complaint.
                    if (fehlzielungen > 0) beanstandet++;
                    melde("Fehlzielungen: " + fehlzielungen);
                    // schritt is now 14, which no branch handles, so after 10 ticks the final
                    // check below ends the run.
                    warte = 10;
                    return;
                }
                if (schritt - 1 == 15) {
                    // Pruefen, ob der Sprung an den Platz geklappt hat.
                    double weg = mc.f_91074_.m_20182_().m_82554_(
                            new Vec3(BODEN.m_123341_() + 0.5, BODEN.m_123342_() + 1.0, BODEN.m_123343_() + 0.5));
                    melde(String.format(java.util.Locale.ROOT, "Ich stehe %.1f Bloecke vom Platz entfernt", weg));
                    // When the teleport worked, the host is 2.0 blocks from the table-top centre
                    // and the guest 3.0; more than 8.0 fails.
                    if (weg > 8.0) {
                        beanstandet++;
                        melde("FEHLER: der Sprung an den Tisch hat nicht geklappt");
                        beende(mc);
                        return;
                    }
                    // Back to the regular path at step 2.
                    schritt = 2;
                    warte = 5;
                    return;
                }
                beende(mc);
            }
        }
    }

    /** Zielt und klickt in kleinen Schritten, solange dieser Spieler am Zug ist. */
    private static void spieleWennDran(Minecraft mc, Tavlasicht sicht) {
        // When it is not this player's turn, or no match is shown, the sub-step resets, so a
        // half-done move is dropped when the turn passes.
        if (!sicht.partieDa || sicht.amZug != sicht.eigenerPlatz) {
            zugSchritt = 0;
            return;
        }
        switch (zugSchritt) {
            case 0 -> {
                if (sicht.phase == Tavla.Phase.WUERFELN) {
                    // A dice roll is a single click on the dice for the own place; setting
                    // zugQuelle to the marker identifies it as a roll.
                    schaueAuf(mc, Tavlalayout.wuerfelX(0), 0.8035F, Tavlalayout.wuerfelZ(sicht.eigenerPlatz));
                    zugQuelle = Integer.MIN_VALUE;
                    zugSchritt = 1;
                    return;
                }
                // The move is chosen on a board rebuilt from the received view.
                Tavla brett = sicht.alsPartie();
                List<Tavla.Zug> moeglich = brett.moeglicheZuege();
                if (moeglich.isEmpty()) {
                    // With no legal move a click is still sent and the sub-step stays 0, so the
                    // next pass looks again.
                    Tavlasteuerung.klickProbe();
                    return;
                }
                // KOPF picks at normal strength with the seeded random; a null choice falls back
                // to the first legal move.
                Tavla.Zug zug = KOPF.waehle(brett, sicht.eigenerPlatz, Amca.Staerke.NORMAL, ZUFALL);
                if (zug == null) zug = moeglich.get(0);
                zugQuelle = zug.von();
                zugZiel = zug.nach();
                schaueAufZunge(mc, zugQuelle);
                zugSchritt = 1;
            }
            case 1 -> {
                // Aim is checked only for stone moves, and a miss is only counted: the click is
                // sent either way.
                if (zugQuelle != Integer.MIN_VALUE && !trifft(zugQuelle)) fehlzielungen++;
                Tavlasteuerung.klickProbe();
                // Nach dem Wuerfeln ist dieser Zug schon fertig.
                if (zugQuelle == Integer.MIN_VALUE) {
                    zugSchritt = 0;
                    return;
                }
                // Nichts gewaehlt: der Klick hat den Stein gleich gezogen.
                if (Tavlasteuerung.gewaehlt(tisch) == Integer.MIN_VALUE) {
                    // A move that finishes in one click counts the same as a two-click move.
                    zuege++;
                    zugSchritt = 0;
                    return;
                }
                schaueAufZunge(mc, zugZiel);
                zugSchritt = 2;
            }
            default -> {
                // The second click, on the target, completes the move and counts it.
                if (!trifft(zugZiel)) fehlzielungen++;
                Tavlasteuerung.klickProbe();
                zuege++;
                zugSchritt = 0;
            }
        }
    }

    /**
     * True only when the controller's box under the crosshair maps to the intended tongue; no box
     * gives false.
     */
    private static boolean trifft(int gemeint) {
        Tavlaziele.Kasten ziel = Tavlasteuerung.ziel(tisch);
        return ziel != null && ziel.alsZunge() == gemeint;
    }

    private static Tavlasicht sicht() {
        // Without a known table there is no view; otherwise this returns the client's stored view
        // for that table.
        return tisch == null ? null : Klientseite.tavlaSicht(tisch);
    }

    /** Der Tisch, der dem Spieler am naechsten steht. */
    private static BlockPos naechsterTisch(Minecraft mc) {
        // Starts with no table and the largest double, so the first table always wins; an empty
        // list returns null, and ties keep the earlier table.
        BlockPos beste = null;
        double naechste = Double.MAX_VALUE;
        for (BlockPos ort : Klientseite.tavlaTische()) {
            double abstand = ort.m_203193_(mc.f_91074_.m_20182_());
            if (abstand < naechste) {
                naechste = abstand;
                beste = ort;
            }
        }
        return beste;
    }

    private static void klickeTisch(Minecraft mc) {
        if (tisch == null) return;
        // Aims at the block centre at height 0.81 above its base, on the up face.
        Vec3 mitte = new Vec3(tisch.m_123341_() + 0.5, tisch.m_123342_() + 0.81, tisch.m_123343_() + 0.5);
        mc.f_91072_.m_233732_(mc.f_91074_, net.minecraft.world.InteractionHand.MAIN_HAND,
                new BlockHitResult(mitte, Direction.UP, tisch, false));
    }

    private static void befehl(Minecraft mc, String text) {
        // Without a player or a connection, the command is silently dropped.
        if (mc.f_91074_ != null && mc.f_91074_.f_108617_ != null) {
            // Commands are passed without a leading slash.
            mc.f_91074_.f_108617_.m_246623_(text);
        }
    }

    private static void sende(Aktionsart art, int wert, int[] feld) {
        // Without a known table, nothing is sent.
        if (tisch == null) return;
        de.solrora.okey.netz.Netzwerk.KANAL.sendToServer(new de.solrora.okey.netz.PaketAktion(tisch, art, wert, feld));
    }

    /**
     * Returns the first matching slot across the whole inventory, or 0 when none matches, so 0
     * also stands for not found.
     */
    private static int suche(Minecraft mc, net.minecraft.world.item.Item sorte) {
        for (int i = 0; i < mc.f_91074_.m_150109_().m_6643_(); i++) {
            if (mc.f_91074_.m_150109_().m_8020_(i).m_150930_(sorte)) return i;
        }
        return 0;
    }

    private static int zaehle(Minecraft mc, net.minecraft.world.item.Item sorte) {
        int summe = 0;
        // Sums stack sizes over every inventory slot; an inventory without the item gives 0.
        for (int i = 0; i < mc.f_91074_.m_150109_().m_6643_(); i++) {
            net.minecraft.world.item.ItemStack stapel = mc.f_91074_.m_150109_().m_8020_(i);
            if (stapel.m_150930_(sorte)) summe += stapel.m_41613_();
        }
        return summe;
    }

    /** Dreht den Blick auf einen Punkt im Tischmass. */
    private static void schaueAuf(Minecraft mc, double lx, double ly, double lz) {
        // With no table, no player, or no tavla block entity there, the view stays unchanged.
        if (tisch == null || mc.f_91074_ == null) return;
        if (!(mc.f_91073_.m_7702_(tisch) instanceof de.solrora.okey.block.TavlaTischWesen w)) return;
        // The table entity maps table coordinates into world coordinates.
        Vec3 zielpunkt = w.inDieWelt(lx, ly, lz);
        Vec3 auge = mc.f_91074_.m_20299_(1f);
        double dx = zielpunkt.f_82479_ - auge.f_82479_;
        double dy = zielpunkt.f_82480_ - auge.f_82480_;
        double dz = zielpunkt.f_82481_ - auge.f_82481_;
        // Yaw example: a target straight along +z (dx 0, dz 1) gives atan2 = 90 degrees, minus 90,
        // so yaw 0.
        double flach = Math.sqrt(dx * dx + dz * dz);
        // Gier und Nicken so, wie Minecraft sie zaehlt.
        mc.f_91074_.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        // Pitch example: a target 1 block up and 1 block across gives atan2 = 45 degrees, so pitch
        // -45, looking upward.
        mc.f_91074_.m_146926_((float) -Math.toDegrees(Math.atan2(dy, flach)));
    }

    private static void schaueAufZunge(Minecraft mc, int zunge) {
        // The bear-off and bar tongues have their own spots; a missing view or a negative own
        // place falls back to place 0.
        if (zunge == Tavla.RAUS) {
            // Rauswurf: auf das Ablagefeld des eigenen Platzes schauen.
            Tavlasicht s = sicht();
            int eigen = s == null ? 0 : Math.max(0, s.eigenerPlatz);
            schaueAuf(mc, Tavlalayout.rausX(0), Tavlalayout.TISCH_OBEN, Tavlalayout.rausZ(eigen));
            return;
        }
        if (zunge == Tavla.BALKEN) {
            // Vom Balken: auf den Balken des eigenen Platzes schauen.
            Tavlasicht s = sicht();
            int eigen = s == null ? 0 : Math.max(0, s.eigenerPlatz);
            schaueAuf(mc, 0.0, 0.8035F, Tavlalayout.balkenZ(eigen, 0));
            return;
        }
        // An ordinary tongue is aimed at its middle: the tongue's x, height 0.8035, and z halfway
        // between root and tip.
        schaueAuf(mc, Tavlalayout.zungeX(zunge), 0.8035F,
                (Tavlalayout.zungeWurzelZ(zunge) + Tavlalayout.zungeSpitzeZ(zunge)) / 2f);
    }

    private static void bild(Minecraft mc, String name) {
        // Saves a picture of the main render target under the given name within the game
        // directory; the message passed to the callback is discarded.
        net.minecraft.client.Screenshot.m_92295_(mc.f_91069_, name + ".png",
                mc.m_91385_(), t -> {});
    }

    private static void melde(String text) {
        // Each line is kept for the report and also logged at once, tagged with the role.
        BERICHT.add(text);
        OkeyMod.LOG.info("[Netzprobe{}] {}", ROLLE, text);
    }

    private static void beende(Minecraft mc) {
        // Set first, so tick stops calling weiter while the rest runs.
        fertig = true;
        melde("----- Bericht -----");
        melde(beanstandet == 0 ? "KEINE BEANSTANDUNGEN" : beanstandet + " BEANSTANDUNGEN");
        // The report lines are logged again as one block, ending with the two summary lines.
        for (String zeile : BERICHT) OkeyMod.LOG.info("[Netzprobe{}] {}", ROLLE, zeile);
        try {
            // The report goes to netzprobe plus the role value in the game directory, for example
            // netzprobe1.txt for the host; a write failure is only logged.
            Files.write(new File(mc.f_91069_, "netzprobe" + ROLLE + ".txt").toPath(), BERICHT);
        } catch (IOException fehler) {
            OkeyMod.LOG.warn("Netzprobe: Bericht laesst sich nicht schreiben", fehler);
        }
        // Disconnecting and stopping the client are queued on the client thread instead of running
        // inside the current tick.
        mc.execute(() -> {
            if (mc.f_91073_ != null) {
                mc.f_91073_.m_7462_();
                mc.m_91399_();
            }
            mc.m_91395_();
        });
    }
}
