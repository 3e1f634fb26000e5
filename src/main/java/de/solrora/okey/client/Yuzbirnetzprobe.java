/*
 * Runs a scripted, networked test of the 101 table from the client side. Each client tick, a stage
 * number (schritt) picks one stage. The setup stages send commands, move the player to a spot
 * chosen by role, let the host place the table, and have every client find it. Then each selected
 * Spielplan is played in turn: take or leave a seat, set the rules, start, pay the stake, make
 * moves by turning the view onto table boxes and clicking through Yuzbirsteuerung, and check the
 * results. All state is static and shared across stages: warte delays the next stage call,
 * leerlauf counts retries, and every complaint raises beanstandet and goes through melde into the
 * report that beende writes.
 */
package de.solrora.okey.client;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.block.EinsatzMenue;
import de.solrora.okey.block.YuzbirTischWesen;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Netzwerk;
import de.solrora.okey.netz.PaketAktion;
import de.solrora.okey.netz.Yuzbirsicht;
import de.solrora.okey.reg.Gegenstaende;
import de.solrora.okey.spiel.Amca;
import de.solrora.okey.spiel.Stein;
import de.solrora.okey.spiel.Yuzbir;
import de.solrora.okey.spiel.Yuzbirlayout;
import de.solrora.okey.spiel.Yuzbirper;
import de.solrora.okey.spiel.Yuzbirspiel;
import de.solrora.okey.spiel.Yuzbirsuche;
import de.solrora.okey.spiel.Yuzbirziele;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Probe der 101 ueber echtes Netz: Klienten spielen am Tisch der Reihe nach
 * Spiele durch, lichten die Schritte ab und schreiben einen Bericht.
 * <p>
 * Nur unter {@code -Dtars.probe.yuzbir=<Rolle>}; Rolle 1 ist der Gastgeber.
 */
@Mod.EventBusSubscriber(modid = "tarsokey", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Yuzbirnetzprobe {

    /**
     * Read once when the class loads; without this property AN is false and tick returns at once,
     * so nothing in this class ever runs.
     */
    private static final String ROLLE = System.getProperty("tars.probe.yuzbir");
    private static final boolean AN = ROLLE != null;
    private static final boolean GASTGEBER = "1".equals(ROLLE);
    /**
     * When set, the property must be a decimal integer. Roles 1 to 3 get their own spot in
     * aufbauPlatz and every other number the default spot, and roles up to a plan's menschen sit
     * while higher roles watch.
     */
    private static final int ROLLE_NR = AN ? Integer.parseInt(ROLLE) : 0;

    /**
     * The table is placed on this block; the teleport spots, the distance check and the cleared
     * region are all offsets from it.
     */
    private static final BlockPos BODEN = new BlockPos(12, -61, 0);
    private static final int EINSATZ = 4;
    /**
     * Counted in calls of spielLaeuft, not in client ticks: with warte = 2 between calls, one
     * count is about three client ticks.
     */
    private static final int SPIEL_FRIST = 7200;

    /** ein Spielplan: Amca-Plaetze, Einsatz, Haende, Cift, Zahl der Menschen und ob das Fach geprueft wird. */
    private record Spielplan(String name, int[] amcaPlaetze, int einsatz, int haende, boolean cift, int menschen, boolean fachtest) {
        /**
         * Only plan G passes fachtest as true; every other plan goes through this constructor and
         * gets false.
         */
        Spielplan(String name, int[] amcaPlaetze, int einsatz, int haende, boolean cift, int menschen) {
            this(name, amcaPlaetze, einsatz, haende, cift, menschen, false);
        }
    }

    /**
     * Auswahl der Spiele per Param {@code tars.probe.yuzbir.spiele} (Anfangs-
     * buchstaben der Spiele, leer = alle).
     */
    private static final String AUSWAHL = System.getProperty("tars.probe.yuzbir.spiele", "");

    /** Die Reihenfolge nach den Buchstaben, mit denen die Spiele besprochen werden. */
    private static final Spielplan[] ALLE_SPIELE = {
            new Spielplan("A - zwei Menschen, ohne Einsatz", new int[0], 0, 2, false, 2),
            new Spielplan("B - zwei Menschen und zwei Amcas", new int[]{1, 3}, 0, 2, false, 2),
            new Spielplan("C - zwei Menschen um vier Smaragde", new int[0], 4, 2, false, 2),
            new Spielplan("D - ein Mensch und drei Amcas", new int[]{1, 2, 3}, 0, 2, false, 1),
            new Spielplan("E - Cift-Oeffnen, zwei Menschen und ein Amca", new int[]{1}, 0, 2, true, 2),
            new Spielplan("F - vier Menschen um vier Smaragde", new int[0], 4, 2, false, 4),
            new Spielplan("G - zwei Menschen, jeder setzt etwas anderes ins Fach", new int[0], 0, 2, false, 2, true)
    };

    /**
     * Fixed at class load, so the selection cannot change during a run.
     */
    private static final Spielplan[] SPIELE = waehle();

    /**
     * Keeps the plans whose first letter occurs in AUSWAHL. Letters that match no plan are
     * ignored, so "GX" gives only G.
     */
    private static Spielplan[] waehle() {
        if (AUSWAHL.isEmpty()) return ALLE_SPIELE;
        List<Spielplan> liste = new ArrayList<>();
        for (Spielplan plan : ALLE_SPIELE) {
            if (AUSWAHL.indexOf(plan.name().charAt(0)) >= 0) liste.add(plan);
        }
        // If no letter matched, the whole list runs rather than none, so a mistyped selection
        // still runs every game.
        return liste.isEmpty() ? ALLE_SPIELE : liste.toArray(new Spielplan[0]);
    }

    /**
     * Stage index for weiter: 0 to 5 are setup, 6 to 11 are one game, and 12 (or any value above
     * 11) ends the probe.
     */
    private static int schritt;
    /**
     * Number of client ticks tick skips before the next stage call; each stage sets it before
     * returning.
     */
    private static int warte;
    /**
     * Retry counter shared by all stages. Each stage compares it against its own limit and resets
     * it to 0 when it moves on, so a limit never carries over from the stage before.
     */
    private static int leerlauf;
    private static boolean fertig;
    /**
     * Position of the table this client found; it stays null until aufbauTischSuchen succeeds, and
     * until then sicht, sende, klickeTisch and schaueAuf do nothing.
     */
    private static BlockPos tisch;
    private static int spielNr;

    /**
     * These hold the spielNr that was last announced and last evaluated, so the one-time parts of
     * spielVorbereiten and spielAuswerten run only once, although those stages are called again
     * and again.
     */
    private static int angesagt = -1;
    private static int ausgewertet = -1;
    private static int spielTicks;
    private static int zuege;
    private static int fehlzielungen;
    private static int beanstandet;
    /**
     * stillstand counts calls without progress while it is my turn; fortschritt is the last
     * fingerprint from standAbdruck, and zuegeGemerkt is the move count at that moment.
     */
    private static int stillstand;
    private static int zuegeGemerkt = -1;
    private static int fortschritt = -1;
    /**
     * The stake item's count before the game, measured in spielVorbereiten; pruefeEinsatz works
     * out the expected count from it.
     */
    private static int smaragdeVormSpiel = -1;

    /**
     * Step of the current move, from 0 to 3: aim, click, aim at the drop target, release. Any
     * value of 3 or more means release.
     */
    private static int zugSchritt;
    /**
     * The target last aimed at; pruefeZielung compares it with what is under the crosshair before
     * each click and release.
     */
    private static Yuzbirziele.Art gemeinteArt;
    private static int gemeinterWert;
    /** was fuer die Oeffnung aus der eigenen Istaka ausgelegt werden soll: Zelle und Istaka-Platz je Stein. */
    private static final List<int[]> AUSLEGEN = new ArrayList<>();
    /**
     * Index of the next stone within the current cell of the layout plan. It is passed to
     * zieleAufZelle and restarts at 0 when the plan moves on to another cell.
     */
    private static int auslegeStelle;

    /**
     * Opening attempts in this game. It rises only when an opening is actually sent in lasseLos,
     * not when planeOeffnung refuses.
     */
    private static int oeffnenVersuche;
    /** abgelehnte Handgriffe in diesem Spiel. */
    private static int abgelehnt;
    /** mitgeschriebene Handgriffe - nur fuer den Bericht, wenn es klemmt. */
    private static int griffe;
    /**
     * Progress of fuelleFach: 0 to 3 are its steps, and 9 means done, which lets spielVorbereiten
     * carry on. It is reset to 0 when a new game is announced.
     */
    private static int fachSchritt;
    /**
     * While this is true, tick does not clear the open screen, so the stake menu opened in the
     * Fachtest stays open for the click.
     */
    private static boolean fachLaeuft;

    /** Was diese Rolle im Fachtest ins Fach legt. */
    private static Item fachSorte() {
        // Role 1 puts one kind of item in the compartment and every other role another, so in plan
        // G the winner should end up with both kinds.
        return ROLLE_NR == 1 ? Items.f_42415_ : Items.f_42417_;
    }

    /**
     * spielAuswerten expects exactly these amounts in the winner's inventory after the Fachtest: 3
     * of role 1's item and 5 of the other's.
     */
    private static int fachMenge() {
        return ROLLE_NR == 1 ? 3 : 5;
    }

    /**
     * Id used in the give command and in the messages. It has to name the same item that fachSorte
     * looks for, or step 1 of fuelleFach never finds the stack.
     */
    private static String fachSortenId() {
        return ROLLE_NR == 1 ? "minecraft:diamond" : "minecraft:gold_ingot";
    }

    private static String fensterName = "";
    private static int fensterWarte;

    private static boolean fensterGezeigt;
    private static boolean kameraGeprueft;

    /** Fachtest: Gegenstand holen, Einsatzfenster oeffnen, den Stapel hineinschieben und nachzaehlen. */
    private static void fuelleFach(Minecraft mc, Yuzbirsicht sicht) {
        // Each call runs one step; the warte values between steps give the server time to answer.
        // spielVorbereiten calls this again and again until the step reaches 9.
        switch (fachSchritt) {
            case 0 -> {
                befehl(mc, "give @s " + fachSortenId() + " " + fachMenge());
                fachSchritt = 1;
                warte = 25;
            }
            case 1 -> {
                // The item from step 0 has not arrived yet, so the same step is polled again every
                // 10 ticks.
                if (fachMit(mc, fachSorte()) < 0) {
                    if (++leerlauf > 60) {
                        beanstandet++;
                        melde("FEHLER: " + fachSortenId() + " kam nie im Inventar an");
                        beende(mc);
                        return;
                    }
                    warte = 10;
                    return;
                }
                leerlauf = 0;
                // Set before the menu is asked for, so that tick's screen clearing cannot close
                // the menu once it arrives.
                fachLaeuft = true;
                sende(Aktionsart.EINSATZ_OEFFNEN, 0, new int[0]);
                fachSchritt = 2;
                warte = 20;
            }
            case 2 -> {
                if (mc.f_91074_.f_36096_ instanceof EinsatzMenue menue) {
                    leerlauf = 0;
                    bild(mc, "yuzbir_" + ROLLE + "_fach_offen");
                    // der Stapel steckt in den Inventarplaetzen des Fensters
                    int gefunden = -1;
                    // Window slots 36 to 71 are searched, where the comment above places the
                    // player's inventory; the first stack of this role's item is the one moved.
                    for (int i = 36; i < 72; i++) {
                        if (menue.f_38839_.get(i).m_7993_().m_150930_(fachSorte())) {
                            gefunden = i;
                            break;
                        }
                    }
                    if (gefunden < 0) {
                        beanstandet++;
                        melde("FEHLER: der Stapel ist im Fenster nicht zu finden");
                        fachLaeuft = false;
                        beende(mc);
                        return;
                    }
                    // A shift-click (QUICK_MOVE) on the found slot moves the whole stack out of
                    // the inventory part into the menu.
                    mc.f_91072_.m_171799_(menue.f_38840_, gefunden, 0, ClickType.QUICK_MOVE, mc.f_91074_);
                    fachSchritt = 3;
                    warte = 15;
                    return;
                }
                if (++leerlauf > 60) {
                    beanstandet++;
                    melde("FEHLER: das Einsatzfenster ging nicht auf");
                    fachLaeuft = false;
                    beende(mc);
                    return;
                }
                warte = 10;
            }
            default -> {
                // The check reads the amount from the latest table view. The 15-tick wait after
                // the click is what gives the server time to send an updated view.
                bild(mc, "yuzbir_" + ROLLE + "_fach_gefuellt");
                mc.f_91074_.m_6915_();
                fachLaeuft = false;
                // A spectator has no seat index, so 0 is taken. That counts as too little and
                // gives a complaint.
                int drin = sicht.eigenerPlatz >= 0 ? sicht.plaetze[sicht.eigenerPlatz].einsatz : 0;
                melde("ins Fach gelegt: " + fachMenge() + "x " + fachSortenId() + ", im Fach liegen jetzt " + drin);
                if (drin < fachMenge()) {
                    beanstandet++;
                    melde("FEHLER: im Fach liegen " + drin + " statt " + fachMenge());
                }
                // 9 marks the Fachtest as done; spielVorbereiten checks fachSchritt < 9 before it
                // calls this method again.
                fachSchritt = 9;
                warte = 20;
            }
        }
    }

    /** oeffnet das Tischfenster; abgelichtet und geschlossen wird es einige Ticks spaeter. */
    private static void zeigeFenster(Minecraft mc, String name) {
        // Without a found table there is nothing to open and fensterWarte stays 0, so the probe is
        // not paused.
        if (tisch == null) return;
        fensterName = name;
        // Tick counts this down: at 1 it takes the screenshot, and at 0 it closes the window and
        // reads YuzbirScreen's instruction counters. That gives the screen 7 ticks to draw before
        // the picture.
        fensterWarte = 8;
        mc.m_91152_(new YuzbirScreen(tisch));
    }

    /**
     * Every line passed to melde, in order; beende writes it to the report file.
     */
    private static final List<String> BERICHT = new ArrayList<>();

    private Yuzbirnetzprobe() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent ereignis) {
        // Only the END phase is handled, so the body runs once per client tick; after beende has
        // set fertig, nothing more runs.
        if (!AN || fertig || ereignis.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Shares leerlauf with the later steps, which start it again in the world (aufbauKonto).
        // 6000 ticks without a world or player ends the probe.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            if (++leerlauf > 6000) {
                beanstandet++;
                melde("FEHLER: kein Spiel betreten");
                beende(mc);
            }
            return;
        }
        // While a table window is being shown, every other stage is paused: no stage runs, and
        // warte is not counted down.
        if (fensterWarte > 0) {
            if (--fensterWarte == 1) {
                bild(mc, "yuzbir_" + ROLLE + "_fenster_" + fensterName);
            } else if (fensterWarte == 0) {
                mc.m_91152_(null);
                int zeilen = YuzbirScreen.anleitungGezeigt;
                melde("Fenster '" + fensterName + "' abgelichtet, " +
                        zeilen + " Anleitungszeilen, zuerst '" + YuzbirScreen.anleitungErste + "'");
                // Only the window shown during a hand is checked; the lobby window is just
                // photographed and reported.
                if ("hand".equals(fensterName)) {
                    // im Handfenster muessen die Anleitungszeilen da sein und mit dem gebrauchten Hinweis beginnen
                    if (YuzbirScreen.anleitungVollstaendig && zeilen < 5) {
                        beanstandet++;
                        melde("FEHLER: nur " + zeilen + " von 5 Anleitungszeilen, obwohl alle Platz haetten");
                    } else if (zeilen < 1) {
                        beanstandet++;
                        melde("FEHLER: keine einzige Anleitungszeile sichtbar");
                    } else if (!YuzbirScreen.anleitungErste.equals(YuzbirScreen.anleitungGebraucht)) {
                        beanstandet++;
                        melde("FEHLER: als erster Hinweis steht '" + YuzbirScreen.anleitungErste
                                + "', gebraucht wird '" + YuzbirScreen.anleitungGebraucht + "'");
                    }
                }
            }
            return;
        }
        // Any open screen is cleared with the same call that closes the table window, so stray
        // screens cannot swallow the simulated clicks. The stake menu of the Fachtest is left
        // open.
        if (mc.f_91080_ != null && !fachLaeuft) mc.m_91152_(null);

        if (warte > 0) {
            warte--;
            return;
        }
        // Any RuntimeException from a stage counts as one complaint and ends the probe at once,
        // with the stage number in the log and the report.
        try {
            weiter(mc);
        } catch (RuntimeException fehler) {
            OkeyMod.LOG.error("101-Netzprobe: Schritt {} ging schief", schritt, fehler);
            beanstandet++;
            melde("FEHLER in Schritt " + schritt + ": " + fehler);
            beende(mc);
        }
    }

    private static void weiter(Minecraft mc) {
        // The stage methods move forward by setting schritt themselves. 12 and every unknown value
        // fall to beende.
        switch (schritt) {
            case 0 -> aufbauKonto(mc);
            case 1 -> aufbauPlatz(mc);
            case 2 -> aufbauNachmessen(mc);
            case 3 -> aufbauTischGeben(mc);
            case 4 -> aufbauTischStellen(mc);
            case 5 -> aufbauTischSuchen(mc);
            case 6 -> spielVorbereiten(mc);
            case 7 -> spielSetzen(mc);
            case 8 -> spielStarten(mc);
            case 9 -> spielEinsatz(mc);
            case 10 -> spielLaeuft(mc);
            case 11 -> spielAuswerten(mc);
            default -> beende(mc);
        }
    }

    // ---- Aufbau am Tisch ----------------------------------------------------

    private static void aufbauKonto(Minecraft mc) {
        // Runs once, as the first stage after a world and player exist. leerlauf is reset here
        // because tick used it to count ticks without a world.
        melde("Als " + mc.f_91074_.m_36316_().getName() + " am Server, Rolle " + (GASTGEBER ? "Gastgeber" : "Gast"));
        leerlauf = 0;
        // Turned back off in beende, so probe mode lasts exactly as long as the probe runs.
        Yuzbirsteuerung.probenmodus(true);
        befehl(mc, "gamemode creative");
        // Gives the stock that the stake games are paid from; pruefeEinsatz measures against the
        // count taken before each game, not against this 32.
        befehl(mc, "give @s minecraft:emerald 32");
        befehl(mc, "time set noon");
        befehl(mc, "gamerule doDaylightCycle false");
        befehl(mc, "gamerule doWeatherCycle false");
        schritt = 1;
        warte = 30;
    }

    /**
     * Each role gets its own spot around BODEN and its own facing, so the clients do not stand on
     * top of each other.
     */
    private static void aufbauPlatz(Minecraft mc) {
        double dx = 0.5;
        double dz = 0.5;
        int blick = 0;
        switch (ROLLE_NR) {
            case 1 -> {
                dz = 3.0;
                blick = 180;
            }
            case 2 -> {
                dz = -2.0;
                blick = 0;
            }
            case 3 -> {
                dx = -2.0;
                blick = 90;
            }
            default -> {
                dx = 3.0;
                blick = 270;
            }
        }
        // Locale.ROOT keeps a decimal point in the coordinates. For role 1 with BODEN at 12, -61,
        // 0 this sends "tp @s 12.5 -60 3.0 180 25".
        befehl(mc, String.format(Locale.ROOT, "tp @s %.1f %d %.1f %d 25",
                BODEN.m_123341_() + dx, BODEN.m_123342_() + 1, BODEN.m_123343_() + dz, blick));
        schritt = 2;
        warte = 30;
    }

    private static void aufbauNachmessen(Minecraft mc) {
        // Measures from the centre of the block above BODEN. Role 1, standing at 12.5, -60, 3.0,
        // is 2.5 blocks away, well under the limit of 8.
        double weg = mc.f_91074_.m_20182_().m_82554_(
                new net.minecraft.world.phys.Vec3(BODEN.m_123341_() + 0.5, BODEN.m_123342_() + 1.0, BODEN.m_123343_() + 0.5));
        melde(String.format(Locale.ROOT, "Ich stehe %.1f Bloecke vom Platz entfernt", weg));
        if (weg > 8) {
            beanstandet++;
            melde("FEHLER: der Sprung an den Tisch hat nicht geklappt");
            beende(mc);
            return;
        }
        schritt = 3;
        warte = 5;
    }

    private static void aufbauTischGeben(Minecraft mc) {
        // Only the host places the table; guests skip straight to the search with a longer wait of
        // 40 ticks, which gives the host time.
        if (!GASTGEBER) {
            schritt = 5;
            warte = 40;
            return;
        }
        // Clears the two block layers above BODEN from x-2 to x+3 and z-2 to z+3, so that nothing
        // blocks the placement or the seats.
        befehl(mc, String.format(Locale.ROOT, "fill %d %d %d %d %d %d minecraft:air",
                BODEN.m_123341_() - 2, BODEN.m_123342_() + 1, BODEN.m_123343_() - 2,
                BODEN.m_123341_() + 3, BODEN.m_123342_() + 2, BODEN.m_123343_() + 3));
        befehl(mc, "give @s tarsokey:yuzbir_tisch");
        schritt = 4;
        warte = 30;
    }

    private static void aufbauTischStellen(Minecraft mc) {
        // Polled every 10 ticks. The give command is repeated every tenth retry, and after 40
        // retries without the table the probe ends.
        int fach = fachMit(mc, Gegenstaende.YUZBIR_TISCH.get());
        if (fach < 0) {
            if (++leerlauf > 40) {
                beanstandet++;
                melde("FEHLER: der 101-Tisch kam nie im Inventar an");
                beende(mc);
                return;
            }
            if (leerlauf % 10 == 0) befehl(mc, "give @s tarsokey:yuzbir_tisch");
            warte = 10;
            return;
        }
        // The found inventory index is set as the active one before the click, so the placement
        // uses the table item.
        mc.f_91074_.m_150109_().f_35977_ = fach;
        net.minecraft.world.phys.Vec3 treffpunkt = new net.minecraft.world.phys.Vec3(
                BODEN.m_123341_() + 0.5, BODEN.m_123342_() + 1.0, BODEN.m_123343_() + 0.5);
        // Simulates a use on the top face of BODEN, aimed at its top centre, so the table ends up
        // on the block above. SUCCESS and CONSUME both count as placed.
        InteractionResult ergebnis = mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND,
                new BlockHitResult(treffpunkt, Direction.UP, BODEN, false));
        melde("101-Tisch hingestellt: " + ergebnis + " (aus Fach " + fach + ")");
        if (ergebnis != InteractionResult.SUCCESS && ergebnis != InteractionResult.CONSUME) {
            beanstandet++;
            melde("FEHLER: der Tisch liess sich nicht hinstellen");
            beende(mc);
            return;
        }
        leerlauf = 0;
        schritt = 5;
        warte = 30;
    }

    private static void aufbauTischSuchen(Minecraft mc) {
        // Takes the known table nearest to the player. A guest may look before the host has placed
        // it, so this waits up to 900 retries of 10 ticks each, with a note every hundredth.
        tisch = naechsterTisch(mc);
        if (tisch == null) {
            if (++leerlauf % 100 == 0) melde("warte auf den Tisch ...");
            if (leerlauf > 900) {
                beanstandet++;
                melde("FEHLER: es kam nie ein 101-Tisch beim Klienten an");
                beende(mc);
                return;
            }
            warte = 10;
            return;
        }
        melde("Tisch gefunden bei " + tisch);
        bild(mc, "yuzbir_" + ROLLE + "_00_tisch");
        // Survival mode comes on only after the table has been found, so all setup commands ran in
        // creative mode and every game runs in survival.
        befehl(mc, "gamemode survival");
        leerlauf = 0;
        schritt = 6;
        warte = 20;
    }

    // ---- die Spiele --------------------------------------------------------

    private static void spielVorbereiten(Minecraft mc) {
        // Past the last selected plan, stage 12 is set, and the next call of weiter ends the
        // probe.
        if (spielNr >= SPIELE.length) {
            schritt = 12;
            return;
        }
        Spielplan plan = SPIELE[spielNr];
        Yuzbirsicht sicht = sicht();
        if (sicht == null) {
            warte = 10;
            return;
        }

        // A new game is prepared only while the table is empty or in the lobby; during the wait
        // after ZURUECK_LOBBY this keeps polling.
        if (sicht.zustand != Yuzbirspiel.Zustand.LEER && sicht.zustand != Yuzbirspiel.Zustand.LOBBY) {
            warte = 10;
            return;
        }
        // Roles up to plan.menschen() sit; for example, in plan B roles 1 and 2 sit and roles 3
        // and 4 stand up or stay spectators.
        boolean sollSitzen = ROLLE_NR <= plan.menschen();
        if (sollSitzen && sicht.eigenerPlatz < 0) {
            // Clicking the table asks for a seat; the seat only shows up in a later view, so this
            // repeats every 20 ticks, up to 600 retries.
            klickeTisch(mc);
            if (++leerlauf > 600) {
                beanstandet++;
                melde("FEHLER: ich bekomme keinen Platz am Tisch");
                beende(mc);
                return;
            }
            warte = 20;
            return;
        }
        if (!sollSitzen && sicht.eigenerPlatz >= 0) {
            sende(Aktionsart.AUFSTEHEN, 0, new int[0]);
            warte = 20;
            return;
        }
        if (angesagt != spielNr) {
            angesagt = spielNr;
            fachSchritt = 0;
            melde("");
            melde("===== Spiel " + plan.name() + " =====");
        }
        // These per-game counters are reset on every call until the stage moves on; fehlzielungen
        // is reset only in spielAuswerten instead.
        leerlauf = 0;
        spielTicks = 0;
        zuege = 0;
        stillstand = 0;
        zuegeGemerkt = -1;
        zugSchritt = 0;
        oeffnenVersuche = 0;
        abgelehnt = 0;
        griffe = 0;
        AUSLEGEN.clear();
        // Measured again on every call, so in the Fachtest the value comes from the last call, the
        // one made after fachSchritt has reached 9.
        smaragdeVormSpiel = zaehle(mc, Items.f_42616_);
        // In the Fachtest this step is repeated until fachSchritt reaches 9. Only then does the
        // game continue. A spectator has no compartment to fill.
        if (plan.fachtest() && sollSitzen && fachSchritt < 9) {
            fuelleFach(mc, sicht);
            return;
        }
        // Shown only by the host and only for the first selected game, so there is one lobby
        // picture per run.
        if (GASTGEBER && spielNr == 0) zeigeFenster(mc, "lobby");
        melde((GASTGEBER ? "Gastgeber" : "Gast " + ROLLE_NR) + " sitzt auf Platz " + sicht.eigenerPlatz
                + ", Smaragde " + smaragdeVormSpiel);
        schritt = 7;
        warte = 10;
    }

    private static void spielSetzen(Minecraft mc) {
        Spielplan plan = SPIELE[spielNr];
        Yuzbirsicht sicht = sicht();
        if (sicht == null) {
            warte = 10;
            return;
        }
        // Guests only mark themselves ready with value 1; all seat and rule changes are sent by
        // the host alone.
        if (!GASTGEBER) {
            // die Gaeste stellen sich auf Bereit, mehr nicht
            sende(Aktionsart.BEREIT, 1, new int[0]);
            schritt = 8;
            warte = 20;
            return;
        }
        // erst die Plaetze ordnen: nicht gewollte Amcas weg, gewollte rein
        for (int platz = 0; platz < 4; platz++) {
            boolean gewollt = false;
            for (int p : plan.amcaPlaetze()) gewollt |= p == platz;
            if (sicht.plaetze[platz].npc && !gewollt) {
                sende(Aktionsart.ONKEL_ENTFERNEN, platz, new int[0]);
                warte = 10;
                return;
            }
        }
        // Fills the wanted Amca seats one per call, at normal strength, in the order the plan
        // lists them.
        for (int platz : plan.amcaPlaetze()) {
            if (!sicht.plaetze[platz].besetzt) {
                sende(Aktionsart.ONKEL_SETZEN, platz, new int[]{Amca.Staerke.NORMAL.ordinal()});
                warte = 10;
                return;
            }
        }
        int menschen = besetzteMenschen(sicht);
        // Waits for the other clients' seat clicks, up to 1200 retries of 20 ticks; until the
        // count is right, no rule is sent.
        if (menschen != plan.menschen()) {
            // noch nicht alle Menschen sitzen
            if (++leerlauf > 1200) {
                beanstandet++;
                melde("FEHLER: es sitzen " + menschen + " Menschen, verabredet waren " + plan.menschen());
                beende(mc);
                return;
            }
            warte = 20;
            return;
        }
        // jetzt die Regeln: Haende, Zugzeit, Cift, Einsatz
        sende(Aktionsart.HAENDE_SETZEN, plan.haende(), new int[0]);
        sende(Aktionsart.ZUGZEIT_SETZEN, 0, new int[0]);
        sende(Aktionsart.CIFT_SETZEN, plan.cift() ? 1 : 0, new int[0]);
        if (plan.einsatz() > 0) {
            // suche gives 0 when the item is missing, so the packet then names inventory index 0.
            sende(Aktionsart.EINSATZ_SETZEN, plan.einsatz(), new int[]{suche(mc, Items.f_42616_)});
        } else {
            sende(Aktionsart.EINSATZ_AUS, 0, new int[0]);
        }
        leerlauf = 0;
        schritt = 8;
        warte = 20;
    }

    private static void spielStarten(Minecraft mc) {
        Yuzbirsicht sicht = sicht();
        if (sicht == null) {
            warte = 10;
            return;
        }
        // EINSATZ counts as started too, because with a stake the game stops to collect it before
        // play; spielEinsatz then handles that state.
        if (sicht.zustand == Yuzbirspiel.Zustand.LAEUFT || sicht.zustand == Yuzbirspiel.Zustand.EINSATZ) {
            Spielplan plan = SPIELE[spielNr];
            melde("Es geht los: " + plan.haende() + " Haende, Cift " + (sicht.einstellungen.cift() ? "an" : "aus")
                    + ", Einsatz " + sicht.einstellungen.einsatzMenge());
            pruefeEinstellungen(sicht, plan);
            leerlauf = 0;
            schritt = 9;
            warte = 5;
            return;
        }
        // The host sends STARTEN when leerlauf is 0, 40, 80 and so on; with calls 10 ticks apart,
        // that is about every 400 ticks until the state changes or 900 retries pass.
        if (GASTGEBER && leerlauf % 40 == 0) sende(Aktionsart.STARTEN, 0, new int[0]);
        if (++leerlauf > 900) {
            beanstandet++;
            melde("FEHLER: das Spiel kam nie in Gang (Zustand " + sicht.zustand + ")");
            beende(mc);
            return;
        }
        warte = 10;
    }

    /**
     * Compares the settings that arrived in the view with the plan. Every mismatch counts
     * separately, so one bad game can add up to four complaints.
     */
    private static void pruefeEinstellungen(Yuzbirsicht sicht, Spielplan plan) {
        if (sicht.einstellungen.haende() != plan.haende()) {
            beanstandet++;
            melde("FEHLER: " + plan.haende() + " Haende eingestellt, angekommen sind " + sicht.einstellungen.haende());
        }
        if (sicht.einstellungen.cift() != plan.cift()) {
            beanstandet++;
            melde("FEHLER: Cift steht falsch: " + sicht.einstellungen.cift());
        }
        if (sicht.einstellungen.einsatzMenge() != plan.einsatz()) {
            beanstandet++;
            melde("FEHLER: Einsatz " + plan.einsatz() + " eingestellt, angekommen ist " + sicht.einstellungen.einsatzMenge());
        }
        // Counts every NPC seat, so a leftover Amca from an earlier game shows up here as a
        // mismatch.
        int amcas = 0;
        for (Yuzbirsicht.Platzsicht p : sicht.plaetze) if (p.npc) amcas++;
        if (amcas != plan.amcaPlaetze().length) {
            beanstandet++;
            melde("FEHLER: " + plan.amcaPlaetze().length + " Amcas gewollt, es sitzen " + amcas);
        }
    }

    private static void spielEinsatz(Minecraft mc) {
        Yuzbirsicht sicht = sicht();
        if (sicht == null) {
            warte = 10;
            return;
        }
        // While the stake is being collected, a seated client pays again on every call until its
        // seat shows eingezahlt; a spectator only waits. After 900 retries the probe gives up.
        if (sicht.zustand == Yuzbirspiel.Zustand.EINSATZ) {
            if (sicht.eigenerPlatz >= 0 && !sicht.plaetze[sicht.eigenerPlatz].eingezahlt) {
                melde("Einsatz steht an - ich zahle ein");
                sende(Aktionsart.EINZAHLEN, 0, new int[0]);
                bild(mc, "yuzbir_" + ROLLE + "_" + (spielNr + 1) + "_einsatz");
            }
            if (++leerlauf > 900) {
                beanstandet++;
                melde("FEHLER: der Einsatz kam nie zusammen");
                beende(mc);
                return;
            }
            warte = 20;
            return;
        }
        // Reached once the state is no longer EINSATZ; in games without a stake this happens on
        // the first call.
        leerlauf = 0;
        schritt = 10;
        warte = 5;
    }

    private static void spielLaeuft(Minecraft mc) {
        Yuzbirsicht sicht = sicht();
        if (sicht == null) {
            warte = 10;
            return;
        }
        // The end of a set hands over to spielAuswerten.
        if (sicht.zustand == Yuzbirspiel.Zustand.SATZENDE) {
            schritt = 11;
            warte = 5;
            return;
        }
        if (++spielTicks > SPIEL_FRIST) {
            beanstandet++;
            melde("FEHLER: das Spiel wurde in " + SPIEL_FRIST + " Ticks nicht fertig (Zustand "
                    + sicht.zustand + ", Hand " + sicht.handNummer + ")");
            berichteStand(mc, sicht);
            beende(mc);
            return;
        }
        // einmal das Tischfenster waehrend einer Hand ablichten
        if (GASTGEBER && !fensterGezeigt && sicht.zustand == Yuzbirspiel.Zustand.LAEUFT
                && sicht.handNummer >= 1 && spielTicks > 200) {
            fensterGezeigt = true;
            zeigeFenster(mc, "hand");
            return;
        }
        // einmal im Sitzen die gerenderte Tischkamera pruefen
        if (!kameraGeprueft && sicht.zustand == Yuzbirspiel.Zustand.LAEUFT && sicht.eigenerPlatz >= 0
                && mc.f_91074_.m_20202_() != null && spielTicks > 40) {
            kameraGeprueft = true;
            pruefeKamera(mc);
        }
        // Only one move step per call, and only on my own turn; when the turn passes, a half-done
        // move starts again from aiming.
        if (sicht.zustand == Yuzbirspiel.Zustand.LAEUFT && sicht.binDran()) {
            spieleZug(mc, sicht);
        } else {
            zugSchritt = 0;
        }
        // Stillstand: der Stand aendert sich nicht, obwohl ich dran bin
        int jetztStand = standAbdruck(sicht);
        if (jetztStand != fortschritt) {
            fortschritt = jetztStand;
            zuegeGemerkt = zuege;
            stillstand = 0;
        } else if (sicht.binDran() && ++stillstand > 200) {
            griffe = 0;
            beanstandet++;
            melde("FEHLER: seit 200 Ticks aendert sich nichts, obwohl ich dran bin ("
                    + (zuege - zuegeGemerkt) + " Handgriffe ohne Wirkung)");
            berichteStand(mc, sicht);
            beende(mc);
            return;
        }
        warte = 2;
    }

    /**
     * Ein Zug in Schritten ueber mehrere Ticks: zielen, klicken, den Ablegeort
     * anzielen, loslassen.
     */
    private static void spieleZug(Minecraft mc, Yuzbirsicht sicht) {
        // One step per call with 2 ticks of warte in between, so the view set by an aiming step
        // has reached the player before the click or release step checks the crosshair.
        switch (zugSchritt) {
            case 0 -> planeUndZiele(mc, sicht);
            case 1 -> klickeGezieltes(mc, sicht);
            case 2 -> zieleAufAblegeort(mc, sicht);
            default -> lasseLos(mc, sicht);
        }
    }

    private static void planeUndZiele(Minecraft mc, Yuzbirsicht sicht) {
        // In the drawing phase the only choice is the source: the previous player's discard or the
        // talon. After the click, klickeGezieltes returns to step 0 without any drop target.
        if (sicht.phase == Yuzbir.Phase.ZIEHEN) {
            // von der Ablage des Vormanns ziehen, wenn ich offen bin und der Stein anzulegen geht, sonst vom Talon
            int vormann = Yuzbirziele.ablageFuer(sicht.eigenerPlatz, sicht.reihenfolge);
            int oben = sicht.plaetze[vormann].obersteAblage;
            if (sicht.binOffen() && oben != -1 && perFuer(sicht, oben) >= 0) {
                zieleAufAblage(mc, sicht, vormann);
            } else {
                zieleAufTalon(mc, sicht);
            }
            zugSchritt = 1;
            return;
        }
        // den Auslegeplan Stein fuer Stein abarbeiten
        if (!AUSLEGEN.isEmpty()) {
            int slot = AUSLEGEN.get(0)[1];
            // An entry whose slot is empty or out of range is dropped and nothing is aimed, so the
            // next call tries the next entry with zugSchritt still 0.
            if (slot < 0 || slot >= sicht.eigeneIstaka.length || sicht.eigeneIstaka[slot] == -1) {
                AUSLEGEN.remove(0);
                return;
            }
            zieleAufIstaka(mc, sicht, slot);
            zugSchritt = 1;
            return;
        }
        // hoechstens zwei Oeffnungsversuche je Spiel
        if (!sicht.binOffen() && oeffnenVersuche < 2 && planeOeffnung(sicht)) return;
        // offen: einen passenden Stein an ein Per anlegen, solange mehr als einer in der Hand ist
        if (sicht.binOffen() && handsteine(sicht).length > 1) {
            for (int stein : handsteine(sicht)) {
                if (perFuer(sicht, stein) >= 0) {
                    zieleAufIstaka(mc, sicht, slotVon(sicht, stein));
                    anlegenStein = stein;
                    zugSchritt = 1;
                    return;
                }
            }
        }
        // sonst einen Stein abwerfen
        int wurf = waehleWurf(sicht);
        // With an empty hand no stone is aimed, and zugSchritt stays 0.
        if (wurf == -1) return;
        anlegenStein = -1;
        zieleAufIstaka(mc, sicht, slotVon(sicht, wurf));
        zugSchritt = 1;
    }

    /**
     * The hand stone planned for a Per; -1 means the move ends in a discard. zieleAufAblegeort
     * finds the Per again through perFuer when it aims.
     */
    private static int anlegenStein = -1;

    private static void klickeGezieltes(Minecraft mc, Yuzbirsicht sicht) {
        // The aim is checked before every click, so a wrong target is counted even when the click
        // itself succeeds.
        pruefeZielung();
        if (sicht.phase == Yuzbir.Phase.ZIEHEN) {
            // In the drawing phase one click completes the move, which counts as one handling and
            // starts the next move from aiming.
            Yuzbirsteuerung.klickProbe();
            zuege++;
            zugSchritt = 0;
            return;
        }
        Yuzbirsteuerung.klickProbe();
        // A stone that did not end up in the hand after the click counts as a complaint; the move
        // starts again from aiming instead of going on to release.
        if (Yuzbirsteuerung.inDerHand() < 0) {
            beanstandet++;
            melde("FEHLER: der Stein liess sich nicht aufnehmen");
            zugSchritt = 0;
            return;
        }
        zugSchritt = 2;
    }

    private static void zieleAufAblegeort(Minecraft mc, Yuzbirsicht sicht) {
        // The drop target follows the same priority as the choice of stone: a layout entry first,
        // then a stone for a Per, otherwise the discard.
        if (!AUSLEGEN.isEmpty()) {
            zieleAufZelle(mc, sicht, AUSLEGEN.get(0)[0], auslegeStelle);
        } else if (anlegenStein != -1) {
            int per = perFuer(sicht, anlegenStein);
            zieleAufPer(mc, sicht, per);
        } else {
            zieleAufAbwurf(mc, sicht);
        }
        zugSchritt = 3;
    }

    private static void lasseLos(Minecraft mc, Yuzbirsicht sicht) {
        pruefeZielung();
        // The held slot and the box under the crosshair are read before the release, which changes
        // both, so the log shows the state at the moment of letting go.
        int inDerHand = Yuzbirsteuerung.inDerHand();
        Yuzbirziele.Kasten unterm = Yuzbirsteuerung.ziel(tisch);
        String grund = Yuzbirsteuerung.lasseLosProbe();
        // Only the first 5 handlings and the first 3 rejections of a game are logged; both
        // counters are reset when the next game is prepared.
        if (++griffe <= 5) {
            melde("  Handgriff: Stein von Platz " + inDerHand + " ueber "
                    + (unterm == null ? "nichts" : unterm.art() + "/" + unterm.wert()) + " losgelassen -> "
                    + (grund == null ? "angenommen" : grund));
        }
        if (grund != null && ++abgelehnt <= 3) {
            melde("Loslassen abgelehnt (" + gemeinteArt + "/" + gemeinterWert + "): " + grund);
        }
        // Counted even when the release was rejected, so zuege counts attempts and not accepted
        // moves.
        zuege++;
        // A layout entry is used up whether or not the server accepted the stone; the stone
        // position within the cell advances with it.
        if (!AUSLEGEN.isEmpty()) {
            AUSLEGEN.remove(0);
            auslegeStelle++;
            // sobald alles ausgelegt ist, offen legen - am Cift mit Paaren, wenn so geplant
            if (AUSLEGEN.isEmpty()) {
                // Pairs are only used when the table plays Cift and planeOeffnung actually found
                // enough pairs; otherwise the opening is sent as ordinary sets.
                boolean paare = sicht.einstellungen.cift() && oeffnenMitPaaren;
                melde("lege offen: " + (paare ? "fuenf Paare" : "Per fuer mindestens 101"));
                Yuzbirsteuerung.oeffneJetzt(tisch, sicht, paare);
                oeffnenVersuche++;
                bild(mc, "yuzbir_" + ROLLE + "_" + (spielNr + 1) + "_geoeffnet");
                warte = 10;
            } else if (AUSLEGEN.get(0)[0] != zelleVorher) {
                auslegeStelle = 0;
                zelleVorher = AUSLEGEN.get(0)[0];
            }
        }
        anlegenStein = -1;
        zugSchritt = 0;
    }

    /**
     * The cell of the layout entry being worked on; lasseLos compares the next entry against it to
     * know when to restart auslegeStelle.
     */
    private static int zelleVorher = -1;
    /**
     * Set by planeOeffnung and read when the opening is sent.
     */
    private static boolean oeffnenMitPaaren;

    /**
     * Tries pairs first when Cift is on, then the best layout from Yuzbirsuche if it is enough to
     * open. Returns false when neither works, when there are too few free cells, or when the hand
     * lacks a stone; in those cases no attempt is counted.
     */
    private static boolean planeOeffnung(Yuzbirsicht sicht) {
        int[] hand = handsteine(sicht);
        List<int[]> teile = null;
        oeffnenMitPaaren = false;
        // beim Cift reichen fuenf Paare
        if (sicht.einstellungen.cift()) {
            List<int[]> paare = Yuzbirsuche.paare(hand, sicht.okey);
            if (paare.size() >= Yuzbir.PAARE_MIN) {
                // At most the first 16 pairs are kept, even when more were found.
                teile = paare.subList(0, Math.min(paare.size(), 16));
                oeffnenMitPaaren = true;
            }
        }
        if (teile == null) {
            Yuzbirsuche.Auslage auslage = Yuzbirsuche.beste(hand, sicht.okey);
            if (auslage != null && auslage.reicht()) teile = auslage.kombinationen();
        }
        if (teile == null || teile.isEmpty()) return false;
        // jede Kombination in eine eigene freie Reihe auf dem Tisch
        int[] laengen = sicht.perLaengen();
        List<Integer> freie = new ArrayList<>();
        for (int i = 0; i < laengen.length; i++) if (laengen[i] == 0) freie.add(i);
        if (freie.size() < teile.size()) {
            melde("zu wenig freie Reihen auf dem Tisch (" + freie.size() + " fuer " + teile.size() + ") - ich werfe lieber");
            return false;
        }
        // Marks the slots already used by the plan, so two copies of the same stone come from two
        // different slots; if the hand holds only one copy, the plan is dropped.
        boolean[] vergeben = new boolean[sicht.eigeneIstaka.length];
        List<int[]> plan = new ArrayList<>();
        for (int i = 0; i < teile.size(); i++) {
            int zelle = freie.get(i);
            for (int stein : teile.get(i)) {
                int slot = freierPlatzMit(sicht, stein, vergeben);
                if (slot < 0) {
                    melde("Auslegeplan verworfen: Stein " + stein + " liegt nicht oft genug auf der Istaka");
                    return false;
                }
                vergeben[slot] = true;
                plan.add(new int[]{zelle, slot});
            }
        }
        // AUSLEGEN is only replaced after the whole plan has been built, so a plan refused halfway
        // through leaves the old list as it was.
        AUSLEGEN.clear();
        AUSLEGEN.addAll(plan);
        auslegeStelle = 0;
        zelleVorher = AUSLEGEN.get(0)[0];
        melde("Oeffnungsplan: " + teile.size() + " Reihen, " + AUSLEGEN.size() + " Steine"
                + (oeffnenMitPaaren ? " (Paare)" : ""));
        return true;
    }

    private static void zieleAufIstaka(Minecraft mc, Yuzbirsicht sicht, int slot) {
        // A missing stone (-1) aims at nothing and leaves the previous target in place.
        if (slot < 0) return;
        Yuzbirziele.Kasten k = Yuzbirziele.steinkasten(sicht.eigenerPlatz, slot);
        // Aims 70% of the way up the stone's box, not at its centre.
        schaueAuf(mc, k.mitteX(), k.y0() + (k.y1() - k.y0()) * 0.7, k.mitteZ());
        gemeinteArt = Yuzbirziele.Art.EIGENER_STEIN;
        gemeinterWert = slot;
    }

    private static void zieleAufTalon(Minecraft mc, Yuzbirsicht sicht) {
        // With an empty talon, a box for one stone is still used, so there is always something to
        // aim at.
        Yuzbirziele.Kasten k = Yuzbirziele.talonkasten(Math.max(1, sicht.talonRest));
        // Aims 0.005 below the top face, so the ray meets the box from above; the other flat
        // targets do the same.
        schaueAuf(mc, k.mitteX(), k.y1() - 0.005, k.mitteZ());
        gemeinteArt = Yuzbirziele.Art.TALON;
        gemeinterWert = 0;
    }

    private static void zieleAufAblage(Minecraft mc, Yuzbirsicht sicht, int platz) {
        Yuzbirziele.Kasten k = Yuzbirziele.ablagekasten(platz, sicht.reihenfolge);
        schaueAuf(mc, k.mitteX(), k.y1() - 0.005, k.mitteZ());
        gemeinteArt = Yuzbirziele.Art.ABLAGE;
        gemeinterWert = platz;
    }

    private static void zieleAufAbwurf(Minecraft mc, Yuzbirsicht sicht) {
        // auf die eigene Ablage, ausser der Abwurfort weicht davon ab
        int platz = sicht.eigenerPlatz;
        // The own discard pile is the target unless Yuzbirziele says the discard spot for this
        // seat and order lies elsewhere; the target kind recorded for the check follows that
        // choice.
        boolean eigen = !Yuzbirziele.abwurfWeichtAb(platz, sicht.reihenfolge);
        Yuzbirziele.Kasten k = eigen ? Yuzbirziele.ablagekasten(platz, sicht.reihenfolge)
                : Yuzbirziele.abwurfkasten(platz);
        schaueAuf(mc, k.mitteX(), k.y1() - 0.005, k.mitteZ());
        gemeinteArt = eigen ? Yuzbirziele.Art.ABLAGE : Yuzbirziele.Art.ABWURF;
        gemeinterWert = platz;
    }

    private static void zieleAufZelle(Minecraft mc, Yuzbirsicht sicht, int zelle, int stelle) {
        Yuzbirziele.Kasten k = Yuzbirziele.zellenkasten(zelle);
        // Stone positions beyond index 5 all get the position of index 5; the height comes from
        // the cell's box.
        double[] p = Yuzbirlayout.perStein(zelle, Math.min(stelle, 5));
        schaueAuf(mc, p[0], k.y1() - 0.005, p[2]);
        gemeinteArt = Yuzbirziele.Art.FREIE_ZELLE;
        gemeinterWert = zelle;
    }

    private static void zieleAufPer(Minecraft mc, Yuzbirsicht sicht, int per) {
        // If perFuer no longer finds a Per at drop time, the stone is discarded instead.
        if (per < 0) {
            zieleAufAbwurf(mc, sicht);
            return;
        }
        int laenge = sicht.perLaengen()[per];
        // A box for at least one stone, so an empty Per still gives a target.
        Yuzbirziele.Kasten k = Yuzbirziele.perkasten(per, Math.max(1, laenge));
        schaueAuf(mc, k.mitteX(), k.y1() - 0.005, k.mitteZ());
        gemeinteArt = Yuzbirziele.Art.PER;
        gemeinterWert = per;
    }

    /**
     * Prueft, ob die gerenderte Tischkamera dort sitzt, wo der Klickstrahl
     * beginnt.
     */
    private static void pruefeKamera(Minecraft mc) {
        net.minecraft.world.phys.Vec3 auge = mc.f_91074_.m_20299_(1.0f);
        // The expected spot comes from Yuzbirsteuerung; the actual spot is the position of the
        // camera the game rendered with.
        net.minecraft.world.phys.Vec3 soll = Yuzbirsteuerung.tischkamera(auge);
        net.minecraft.world.phys.Vec3 ist = mc.f_91063_.m_109153_().m_90583_();
        if (soll == null) {
            beanstandet++;
            melde("FEHLER: im Sitzen am 101-Tisch gibt es keine Tischkamera");
            return;
        }
        // hoch is the vertical offset from the eye and vor the horizontal one. For example, a
        // camera at eye + (0, 0.45, 0.3) gives hoch 0.45 and vor 0.3 and passes.
        double hoch = ist.f_82480_ - auge.f_82480_;
        double vor = Math.sqrt((ist.f_82479_ - auge.f_82479_) * (ist.f_82479_ - auge.f_82479_)
                + (ist.f_82481_ - auge.f_82481_) * (ist.f_82481_ - auge.f_82481_));
        double abweichung = ist.m_82554_(soll);
        melde(String.format(Locale.ROOT,
                "Tischkamera: gerendert %.3f ueber und %.3f vor dem Auge (soll %.2f / %.2f), %.4f vom Anfang des Klickstrahls entfernt",
                hoch, vor, 0.45, 0.3, abweichung));
        // Each value may differ by at most 0.001: the distance to Yuzbirsteuerung's camera, and
        // the offsets from 0.45 up and 0.3 forward.
        if (abweichung > 0.001 || Math.abs(hoch - 0.45) > 0.001 || Math.abs(vor - 0.3) > 0.001) {
            beanstandet++;
            melde("FEHLER: die gerenderte Kamera sitzt nicht, wo der Klickstrahl beginnt");
        }
        bild(mc, "yuzbir_forge_tischkamera");
    }

    /**
     * Zaehlt eine Fehlzielung, wenn unter dem Fadenkreuz nicht das gemeinte
     * Ziel liegt.
     */
    private static void pruefeZielung() {
        // A miss counts when nothing is under the crosshair, or when the kind or value differs;
        // each miss also writes one log line.
        Yuzbirziele.Kasten unterm = Yuzbirsteuerung.ziel(tisch);
        if (unterm == null || unterm.art() != gemeinteArt || unterm.wert() != gemeinterWert) {
            fehlzielungen++;
            melde("Fehlzielung: gemeint " + gemeinteArt + "/" + gemeinterWert + ", getroffen "
                    + (unterm == null ? "nichts" : unterm.art() + "/" + unterm.wert()));
        }
    }

    /**
     * The offsets are relative to the table centre. The angles are measured from the table camera
     * when there is one, so the aim matches where the click ray starts.
     */
    private static void schaueAuf(Minecraft mc, double lx, double ly, double lz) {
        if (tisch == null || mc.f_91074_ == null) return;
        if (!(mc.f_91073_.m_7702_(tisch) instanceof YuzbirTischWesen w)) return;
        net.minecraft.world.phys.Vec3 mitte = w.tischMitte();
        net.minecraft.world.phys.Vec3 zielpunkt = new net.minecraft.world.phys.Vec3(
                mitte.f_82479_ + lx, mitte.f_82480_ + ly, mitte.f_82481_ + lz);

        net.minecraft.world.phys.Vec3 auge = mc.f_91074_.m_20299_(1.0f);
        net.minecraft.world.phys.Vec3 kamera = Yuzbirsteuerung.tischkamera(auge);
        if (kamera != null) auge = kamera;
        double dx = zielpunkt.f_82479_ - auge.f_82479_;
        double dy = zielpunkt.f_82480_ - auge.f_82480_;
        double dz = zielpunkt.f_82481_ - auge.f_82481_;
        double flach = Math.sqrt(dx * dx + dz * dz);
        // yaw = atan2(dz, dx) - 90 degrees, so a target straight along +z (dx 0, dz 1) gives 0.
        mc.f_91074_.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        // Pitch is the negated elevation angle: a target 1 below the eye at a flat distance of 1
        // gives +45, and a target above gives a negative value.
        mc.f_91074_.m_146926_((float) -Math.toDegrees(Math.atan2(dy, flach)));
    }

    private static void spielAuswerten(Minecraft mc) {
        Yuzbirsicht sicht = sicht();
        Spielplan plan = SPIELE[spielNr];
        if (sicht == null) {
            warte = 10;
            return;
        }
        // The first call for a game does all checks that need only the final view; stake games
        // then come back here for the inventory check.
        if (ausgewertet != spielNr) {
            ausgewertet = spielNr;
            bild(mc, "yuzbir_" + ROLLE + "_" + (spielNr + 1) + "_ende");
            StringBuilder stand = new StringBuilder("Endstand:");
            for (int i = 0; i < 4; i++) {
                if (sicht.plaetze[i].besetzt) {
                    stand.append(" ").append(sicht.plaetze[i].name).append(" ").append(sicht.plaetze[i].punkte);
                }
            }
            melde(stand.toString());
            melde("Sieger: " + (sicht.satzSieger >= 0 ? sicht.plaetze[sicht.satzSieger].name : "keiner")
                    + ", eigene Handgriffe " + zuege);
            if (sicht.satzSieger < 0) {
                beanstandet++;
                melde("FEHLER: kein Satzsieger");
            } else {
                // The winner must hold the lowest score: any occupied seat with fewer points than
                // the winner counts as one complaint.
                for (int i = 0; i < 4; i++) {
                    if (sicht.plaetze[i].besetzt
                            && sicht.plaetze[i].punkte < sicht.plaetze[sicht.satzSieger].punkte) {
                        beanstandet++;
                        melde("FEHLER: " + sicht.plaetze[i].name + " hat weniger Punkte als der Sieger");
                    }
                }
            }
            if (sicht.handNummer != plan.haende()) {
                beanstandet++;
                melde("FEHLER: " + plan.haende() + " Haende verabredet, gespielt wurden " + sicht.handNummer);
            }
            // mit Einsatz wird erst nach einer Wartezeit nachgezaehlt
            if (plan.einsatz() > 0) {
                leerlauf = 0;
                schritt = 11;
                warte = 20;
                return;
            }
            // im Fachtest erwartet: der Sieger hat beide Faecher, der Verlierer nichts
            if (plan.fachtest()) {
                // A spectator counts as a loser, so it must have none of either item.
                boolean gewonnen = sicht.eigenerPlatz >= 0 && sicht.satzSieger == sicht.eigenerPlatz;
                int diamanten = zaehle(mc, Items.f_42415_);
                int gold = zaehle(mc, Items.f_42417_);
                melde("Nach dem Satz: " + diamanten + " Diamanten, " + gold + " Goldbarren ("
                        + (gewonnen ? "gewonnen" : "verloren") + ")");
                // The winner gets both compartments, 3 and 5, the loser gets nothing back, and
                // spectators end with 0 of each.
                int sollDiamant = gewonnen ? 3 : 0;
                int sollGold = gewonnen ? 5 : 0;
                if (diamanten != sollDiamant || gold != sollGold) {
                    beanstandet++;
                    melde("FEHLER: erwartet waren " + sollDiamant + " Diamanten und "
                            + sollGold + " Goldbarren");
                }
            }
            // der Zuschauer darf keine Istaka mitgeschickt bekommen
            if (sicht.eigenerPlatz < 0) {
                if (sicht.eigeneIstaka.length != 0) {
                    beanstandet++;
                    melde("FEHLER: der Zuschauer bekommt eine Istaka mitgeschickt");
                } else {
                    melde("Zuschauersicht ist sauber: keine eigene Istaka, aber "
                            + sicht.tisch.size() + " offene Per zu sehen");
                }
            }
            if (fehlzielungen > 0) {
                beanstandet++;
                melde("FEHLER: " + fehlzielungen + " Fehlzielungen in diesem Spiel");
            }
            fehlzielungen = 0;
            // Two failed attempts while still closed count as a complaint only for seated clients.
            if (oeffnenVersuche >= 2 && sicht.eigenerPlatz >= 0 && !sicht.binOffen()) {
                beanstandet++;
                melde("FEHLER: das Oeffnen ist " + oeffnenVersuche + " Mal abgeblitzt, obwohl der Vorschlag reichte");
            }
            naechstesSpiel(mc, sicht);
            return;
        }

        // Later calls for a stake game: 7 calls with 20 ticks of waiting each, and the eighth
        // checks the inventory.
        schritt = 11;
        if (++leerlauf < 8) {
            warte = 20;
            return;
        }
        pruefeEinsatz(mc, sicht, plan);
        if (fehlzielungen > 0) {
            beanstandet++;
            melde("FEHLER: " + fehlzielungen + " Fehlzielungen in diesem Spiel");
        }
        fehlzielungen = 0;
        naechstesSpiel(mc, sicht);
    }

    private static void pruefeEinsatz(Minecraft mc, Yuzbirsicht sicht, Spielplan plan) {
        if (plan.einsatz() <= 0) return;
        // Spectators never count as winners, and their stock must stay the same.
        boolean gewonnen = sicht.eigenerPlatz >= 0 && sicht.satzSieger == sicht.eigenerPlatz;
        int jetzt = zaehle(mc, Items.f_42616_);
        // jeder Sitzende zahlt den Einsatz, ein Zuschauer nichts; der Sieger bekommt alle Einsaetze
        int erwartet = smaragdeVormSpiel - (sicht.eigenerPlatz >= 0 ? plan.einsatz() : 0)
                + (gewonnen ? plan.menschen() * plan.einsatz() : 0);
        melde(String.format("Smaragde jetzt %d, erwartet %d (%s)", jetzt, erwartet, gewonnen ? "gewonnen" : "verloren"));
        if (jetzt != erwartet) {
            beanstandet++;
            melde("FEHLER: der Einsatz stimmt nicht");
        }
    }

    private static void naechstesSpiel(Minecraft mc, Yuzbirsicht sicht) {
        // spielNr rises even when the game ended with complaints; only the host sends the table
        // back to the lobby, and 60 ticks of waiting give the others time to see it.
        spielNr++;
        leerlauf = 0;
        if (GASTGEBER) sende(Aktionsart.ZURUECK_LOBBY, 0, new int[0]);
        schritt = spielNr >= SPIELE.length ? 12 : 6;
        warte = 60;
    }

    // ---- Bericht ------------------------------------------------------------

    private static void berichteStand(Minecraft mc, Yuzbirsicht sicht) {
        // A snapshot for a game that ran too long or stopped moving: turn, phase, talon, held
        // stone, view age and layout progress, and a screenshot.
        Yuzbirziele.Kasten unterm = Yuzbirsteuerung.ziel(tisch);
        melde("  Platz " + sicht.eigenerPlatz + ", am Zug " + sicht.amZug + ", Phase " + sicht.phase
                + ", Zustand " + sicht.zustand + ", Hand " + sicht.handNummer);
        melde("  Talon " + sicht.talonRest + ", Per auf dem Tisch " + sicht.tisch.size()
                + ", eigene Steine " + handsteine(sicht).length + ", Schuld " + sicht.schuldStein);
        melde("  Steuerung am Tisch " + Yuzbirsteuerung.tisch()
                + ", unter dem Fadenkreuz " + (unterm == null ? "nichts" : unterm.art() + "/" + unterm.wert())
                + ", in der Hand " + Yuzbirsteuerung.inDerHand());
        melde("  Sicht ist " + (mc.f_91073_.m_46467_() - sicht.empfangenTick) + " Ticks alt, Auslegeplan "
                + AUSLEGEN.size() + " Steine, " + abgelehnt + " abgelehnte Handgriffe, Vorschlag liegt aus: "
                + Yuzbirsteuerung.vorschlagDa(tisch) + ", offen: " + sicht.binOffen()
                + ", Spielart " + sicht.plaetze[Math.max(0, sicht.eigenerPlatz)].spielart);
        bild(mc, "yuzbir_" + ROLLE + "_stillstand");
    }

    // ---- Sicht und Plan -----------------------------------------------------

    private static Yuzbirsicht sicht() {
        // The view the client last received for the found table; null before that table exists.
        return tisch == null ? null : Klientseite.yuzbirSicht(tisch);
    }

    /** wie weit das Spiel gekommen ist - Veraenderung heisst, es tut sich noch was. */
    private static int standAbdruck(Yuzbirsicht sicht) {
        // The state mixed into one int. Overflow just wraps, which does no harm because the value
        // is only compared for equality with the last one.
        int wert = sicht.talonRest * 31 + sicht.handNummer * 7919 + sicht.amZug * 131
                + sicht.phase.ordinal() * 17 + sicht.tisch.size() * 271;
        for (Yuzbirsicht.Platzsicht p : sicht.plaetze) {
            wert = wert * 37 + p.handGroesse * 3 + p.ablageHoch * 11 + p.spielart;
        }
        for (Yuzbirsicht.Persicht per : sicht.tisch) wert = wert * 41 + per.steine.length;
        return wert;
    }

    private static int[] handsteine(Yuzbirsicht sicht) {
        List<Integer> liste = new ArrayList<>();
        // -1 marks an empty slot on the own Istaka; the stones keep their slot order.
        for (int stein : sicht.eigeneIstaka) if (stein != -1) liste.add(stein);
        int[] feld = new int[liste.size()];
        for (int i = 0; i < feld.length; i++) feld[i] = liste.get(i);
        return feld;
    }

    /** ein Platz der eigenen Istaka, auf dem dieser Stein liegt und noch nicht verplant ist. */
    private static int freierPlatzMit(Yuzbirsicht sicht, int stein, boolean[] vergeben) {
        // The first slot holding this stone that the plan has not used yet, so a stone needed
        // twice needs two copies.
        for (int i = 0; i < sicht.eigeneIstaka.length; i++) {
            if (!vergeben[i] && sicht.eigeneIstaka[i] == stein) return i;
        }
        return -1;
    }

    private static int slotVon(Yuzbirsicht sicht, int stein) {
        // The first slot holding the stone, or -1. Aiming at -1 is ignored by zieleAufIstaka.
        for (int i = 0; i < sicht.eigeneIstaka.length; i++) if (sicht.eigeneIstaka[i] == stein) return i;
        return -1;
    }

    /** Nummer eines Per auf dem Tisch, an das dieser Stein angelegt werden kann, sonst -1. */
    private static int perFuer(Yuzbirsicht sicht, int stein) {
        // Spectators and players whose seat's play kind is 2 never add to a Per. Pair Per are
        // skipped as well, and each other Per is rebuilt from its stones to ask for a place.
        if (sicht.eigenerPlatz < 0 || sicht.plaetze[sicht.eigenerPlatz].spielart == 2) return -1;
        for (Yuzbirsicht.Persicht ps : sicht.tisch) {
            if (ps.art == Yuzbirper.Art.PAAR.ordinal()) continue;
            Yuzbirper per = Yuzbirper.aus(ps.steine, sicht.okey);
            // Returns the Per's own number, which zieleAufPer uses as an index into perLaengen.
            if (per != null && per.stelleFuer(stein, sicht.okey) >= 0) return ps.nummer;
        }
        return -1;
    }

    /**
     * Abwurf: der hoechste Stein, der in keiner Kombination gebraucht wird,
     * sonst der billigste; Joker nur, wenn nichts anderes bleibt.
     */
    private static int waehleWurf(Yuzbirsicht sicht) {
        int[] hand = handsteine(sicht);
        if (hand.length == 0) return -1;
        List<Integer> gebraucht = new ArrayList<>();
        Yuzbirsuche.Auslage auslage = Yuzbirsuche.beste(hand, sicht.okey);
        if (auslage != null) {
            for (int[] teil : auslage.kombinationen()) for (int stein : teil) gebraucht.add(stein);
        }
        int bester = -1;
        int besterWert = -1;
        int billigster = -1;
        int billigsterWert = Integer.MAX_VALUE;
        // Jokers are skipped. A stone whose effective value is not valid counts as 0, so it always
        // qualifies as the cheapest.
        for (int stein : hand) {
            if (Stein.istJoker(stein, sicht.okey)) continue;
            int wirk = Stein.wirkwert(stein, sicht.okey);
            int wert = Stein.gueltig(wirk) ? Stein.zahl(wirk) : 0;
            if (wert < billigsterWert) {
                billigsterWert = wert;
                billigster = stein;
            }
            // The best stone is the highest one not used in any combination. If every non-joker is
            // used, the cheapest is thrown, and hand[0] only when the hand holds nothing but
            // jokers; with values 3, 7 and 12, where 12 is used, 7 is thrown.
            if (!gebraucht.contains(stein) && wert > besterWert) {
                besterWert = wert;
                bester = stein;
            }
        }
        if (bester != -1) return bester;
        if (billigster != -1) return billigster;
        return hand[0];
    }

    // ---- Mittel -------------------------------------------------------------

    /** Menschen - keine Amca-Plaetze und keine Zuschauer. */
    private static int besetzteMenschen(Yuzbirsicht sicht) {
        int n = 0;
        // Counts occupied seats that are not NPCs; spectators hold no seat and never count.
        for (Yuzbirsicht.Platzsicht p : sicht.plaetze) if (p.besetzt && !p.npc) n++;
        return n;
    }

    private static BlockPos naechsterTisch(Minecraft mc) {
        // Keeps the table with the smallest distance value, or null while the client knows of
        // none.
        BlockPos beste = null;
        double naechste = Double.MAX_VALUE;
        for (BlockPos ort : Klientseite.yuzbirTische()) {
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
        // Clicks the top of the table block at felt height in its centre; spielVorbereiten uses
        // this to ask for a seat.
        net.minecraft.world.phys.Vec3 mitte = new net.minecraft.world.phys.Vec3(
                tisch.m_123341_() + 0.5, tisch.m_123342_() + Yuzbirlayout.FILZ_OBEN, tisch.m_123343_() + 0.5);
        mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND,
                new BlockHitResult(mitte, Direction.UP, tisch, false));
    }

    private static void befehl(Minecraft mc, String text) {
        // Without a player or connection the command is silently dropped; callers do not check
        // whether it arrived.
        if (mc.f_91074_ == null || mc.f_91074_.f_108617_ == null) return;
        mc.f_91074_.f_108617_.m_246623_(text);
    }

    private static void sende(Aktionsart art, int wert, int[] feld) {
        // Without a table there is no position to address, so the action is dropped.
        if (tisch == null) return;
        Netzwerk.KANAL.sendToServer(new PaketAktion(tisch, art, wert, feld));
    }

    private static int suche(Minecraft mc, Item sorte) {
        int fach = fachMit(mc, sorte);
        return fach < 0 ? 0 : fach;
    }

    /**
     * The first inventory index holding this item, or -1; the index counts across the whole player
     * inventory.
     */
    private static int fachMit(Minecraft mc, Item sorte) {
        for (int i = 0; i < mc.f_91074_.m_150109_().m_6643_(); i++) {
            if (mc.f_91074_.m_150109_().m_8020_(i).m_150930_(sorte)) return i;
        }
        return -1;
    }

    private static int zaehle(Minecraft mc, Item sorte) {
        // Adds up the stack sizes of every stack of this item, so split stacks are counted in
        // full.
        int summe = 0;
        for (int i = 0; i < mc.f_91074_.m_150109_().m_6643_(); i++) {
            ItemStack stapel = mc.f_91074_.m_150109_().m_8020_(i);
            if (stapel.m_150930_(sorte)) summe += stapel.m_41613_();
        }
        return summe;
    }

    private static void bild(Minecraft mc, String name) {
        // Saves name.png among the game's screenshots; the result message passed to the callback
        // is ignored.
        Screenshot.m_92295_(mc.f_91069_, name + ".png", mc.m_91385_(), t -> {
        });
    }

    private static void melde(String text) {
        // Each line goes both into the report and into the mod log, tagged with the role.
        BERICHT.add(text);
        OkeyMod.LOG.info("[101-Netzprobe{}] {}", ROLLE, text);
    }

    private static void beende(Minecraft mc) {
        // fertig is set first, so tick ignores every later tick even before the world is left.
        fertig = true;
        Yuzbirsteuerung.probenmodus(false);
        melde("");
        melde("----- Bericht -----");
        melde(spielNr + " von " + SPIELE.length + " Spielen durchgespielt");
        melde(beanstandet == 0 ? "KEINE BEANSTANDUNGEN" : beanstandet + " BEANSTANDUNGEN");
        try {
            // One report per role, named yuzbirprobe plus the role, in the game directory; a write
            // error is only logged, and shutdown goes on anyway.
            Files.write(new File(mc.f_91069_, "yuzbirprobe" + ROLLE + ".txt").toPath(), BERICHT);
        } catch (IOException fehler) {
            OkeyMod.LOG.warn("101-Netzprobe: Bericht laesst sich nicht schreiben", fehler);
        }
        // The shutdown is queued on the client thread, so it runs after the current tick; the
        // world-related calls are made only while a world is loaded, and the last call always
        // runs.
        mc.execute(() -> {
            if (mc.f_91073_ != null) {
                mc.f_91073_.m_7462_();
                mc.m_91399_();
            }
            mc.m_91395_();
        });
    }
}
