/*
 * Drives an automated check of special cases at the Tavla table as a step machine fed by client
 * ticks. Each END tick either counts down warte or runs one numbered step of weiter. weiter
 * post-increments schritt, so the next step follows unless a case assigns schritt to jump or
 * repeat. The client thread reads the view from Klientseite, takes screenshots and turns the
 * camera, while tasks queued through aufServer build tables, start games and make moves on the
 * server thread. Static fields carry expected values from a server-side step to a later
 * client-side check, and every outcome goes through melde into BERICHT, which beende writes out.
 */
package de.solrora.okey.client;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.block.TavlaTischBlock;
import de.solrora.okey.block.TavlaTischWesen;
import de.solrora.okey.block.Tischbasis;
import de.solrora.okey.block.Tischteil;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Tavlasicht;
import de.solrora.okey.reg.Bloecke;
import de.solrora.okey.spiel.Amca;
import de.solrora.okey.spiel.Tavla;
import de.solrora.okey.spiel.Tavlalayout;
import de.solrora.okey.spiel.Tavlaspiel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Automatische Probe der Sonderfaelle am Tavla-Tisch: Uhr, Einsatzfach,
 * Speichern und Neuladen, mehrere Tische und abgetragene Steine.
 *
 * <p>Gestartet wird sie mit {@code -Dtars.probe.faelle}. Am Ende schreibt
 * sie den Bericht nach {@code probefaelle.txt} im Spielverzeichnis, die
 * Bildschirmfotos daneben.</p>
 */
@Mod.EventBusSubscriber(modid = "tarsokey", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Probefaelle {

    /**
     * Read once when the class loads; without the property, tick returns at once on every call and
     * nothing else here runs.
     */
    private static final boolean AN = System.getProperty("tars.probe.faelle") != null;

    /**
     * Core position of the main table; flaeche clears x offsets -6 to 16 around it, so the two
     * extra tables at x offsets 5 and 10 fall inside that area.
     */
    private static final BlockPos KERN = new BlockPos(64, 80, 64);
    /** Zwei weitere Tische fuer die Probe mit mehreren Tischen. */
    private static final BlockPos[] WEITERE = { new BlockPos(69, 80, 64), new BlockPos(74, 80, 64) };
    /**
     * Facing shared by every table part that tischAuf places.
     */
    private static final Direction BLICK = Direction.NORTH;

    /**
     * Number of the next step for weiter; besides the plain sequence, steps jump to 10, 12 and 61
     * and back to 7.
     */
    private static int schritt;
    /**
     * Client ticks spent without a world, player or integrated server; it is never reset, so the
     * 3600 limit in tick covers all such ticks of the run, including the reload in steps 10 and
     * 11.
     */
    private static int leerlauf;
    /**
     * Ticks still to skip before the next step; tick only counts it down while world, player and
     * server exist, so a wait set just before leaving the world runs off after the reload.
     */
    private static int warte;
    /**
     * Set first thing in beende, after which tick runs no further step.
     */
    private static boolean fertig;
    /**
     * Number of failed checks; beende prints the all-clear line only when it is zero.
     */
    private static int beanstandet;
    /**
     * Observation counter for step 61, reset to 0 by step 6.
     */
    private static int fachTick;
    /**
     * Tick of the first observation in step 61 that found the slot empty; stays -1 if the stake
     * never vanished and is never reset.
     */
    private static int fachWeg = -1;

    /** Wieviele Steine auf dem Server draussen liegen - der Sollwert fuer den Klienten. */
    private static int amServerDraussen = -1;

    /**
     * Synchronized because melde is called both from the client tick and from tasks running on the
     * server thread.
     */
    private static final List<String> BERICHT = Collections.synchronizedList(new ArrayList<>());

    /** Das Brett vor dem Speichern - der Sollwert nach dem Neuladen. */
    private static int[] brettVorherSpeichern;
    /** Brettsumme vor der Wartezeit der Uhr. */
    private static int uhrZuegeVorher;

    private Probefaelle() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent ereignis) {
        // Handling only the END phase makes each client tick run at most one step.
        if (!AN || fertig || ereignis.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91092_() == null) {
            // The pre-increment compared with 200 fires once per run, and only if a screen is
            // present; it hands that screen and the name "TavlaProbe" to the call.
            if (++leerlauf == 200 && mc.f_91080_ != null) {
                mc.m_231466_().m_233133_(mc.f_91080_, "TavlaProbe");
            }
            // At 20 ticks a second, 3600 idle ticks are three minutes.
            if (leerlauf > 3600) {
                melde("FEHLER: keine Welt geladen");
                beende(mc);
            }
            return;
        }
        if (warte > 0) {
            warte--;
            return;
        }
        try {
            weiter(mc);
        } catch (RuntimeException fehler) {
            // weiter has already advanced schritt, so the failing step is the one before it.
            OkeyMod.LOG.error("Probefaelle: Schritt {} ging schief", schritt - 1, fehler);
            melde("FEHLER in Schritt " + (schritt - 1) + ": " + fehler);
            beende(mc);
        }
    }

    /**
     * Runs the step that schritt held on entry. A case that returns normally leads to the next
     * number on the next run, and each case sets warte to give server tasks and client syncing
     * time. A case that sets schritt overrides this, and a number without a case, such as 19 after
     * the last step, ends the run.
     */
    private static void weiter(Minecraft mc) {
        switch (schritt++) {
            // --- Welt und Tisch ---
            case 0:
                // World setup, table building and the first benutze call share one server task, so
                // they run in this order on the server thread.
                aufServer(mc, (server, welt, spieler) -> {
                    befehl(server, "gamemode creative " + spieler.m_36316_().getName());
                    befehl(server, "time set 6000");
                    befehl(server, "weather clear");
                    befehl(server, "gamerule doDaylightCycle false");
                    flaeche(welt);
                    tischAuf(welt, KERN);
                    TavlaTischWesen wesen = wesen(welt, KERN);
                    if (wesen != null) {
                        wesen.benutze(spieler, false);
                    }
                });
                warte = 50;
                return;

            case 1:
                if (mc.f_91080_ != null) {
                    mc.m_91152_(null);
                }
                aufServer(mc, (server, welt, spieler) -> {
                    Tavlaspiel spiel = spiel(welt, KERN);
                    if (spiel == null) {
                        return;
                    }
                    // A fixed seed and fixed settings make the run repeatable: three set wins, a
                    // move time of 30, which step 2 reports in seconds, and an NPC of strength
                    // NORMAL on seat 1.
                    spiel.setzeZufall(77L);
                    spiel.einstellungen().setzeSatzSiege(3);
                    spiel.einstellungen().setzeZugzeit(30);
                    spiel.npcSetzen(spieler.m_20148_(), 1, Amca.Staerke.NORMAL);
                    // A non-null result is reported as an error text; the run goes on either way.
                    String fehler = spiel.starten(spieler.m_20148_(), welt.m_46467_());
                    if (fehler != null) {
                        melde("FEHLER beim Starten: " + fehler);
                    }
                });
                warte = 30;
                return;

            // --- Die Uhr ---
            case 2: {
                Tavlasicht sicht = sicht(KERN);
                // Without a running game the clock, stake and move steps are skipped by jumping to
                // the reload in step 10, and step 11 then finds no saved board and reports that.
                if (sicht == null || !sicht.partieDa) {
                    melde("FEHLER: keine Partie fuer die Uhrenprobe");
                    schritt = 10;
                    return;
                }
                // Fingerprint of the board before the wait, so step 3 can tell whether anything
                // moved.
                uhrZuegeVorher = brettAbdruck(sicht);
                // zugRest is divided by 20 to print whole seconds.
                melde("Uhr laeuft: Bedenkzeit " + sicht.einstellungen.zugzeit() + " s, Rest " + sicht.zugRest / 20 + " s");
                bild(mc, "faelle_01_uhr_laeuft");
                // Laenger warten als die Bedenkzeit von 30 s.
                warte = 700;
                return;
            }

            case 3: {
                Tavlasicht sicht = sicht(KERN);
                int jetztGezogen = sicht == null ? -1 : brettAbdruck(sicht);
                // The clock counts as having acted if the fingerprint changed, a seat other than 0
                // is to move, or the first die shows a value; an unchanged board with seat 1 to
                // move still passes.
                boolean etwasPassiert = sicht != null && sicht.partieDa
                        && (jetztGezogen != uhrZuegeVorher || sicht.amZug != 0 || sicht.wuerfelbild[0] > 0);
                pruefe("die Uhr hat den Zug uebernommen", etwasPassiert);
                melde("Nach der Wartezeit: am Zug " + (sicht == null ? "?" : sicht.amZug)
                        + ", Wuerfel " + (sicht == null ? "?" : sicht.wuerfelbild[0] + "/" + sicht.wuerfelbild[1]));
                bild(mc, "faelle_02_uhr_abgelaufen");
                warte = 5;
                return;
            }

            // --- Das Einsatzfach ---
            case 4: {
                // Returning to the lobby ends the game from step 1 before the stake test, and the
                // player is given a stack of 12 of the item that step 6 later puts into the slot.
                aufServer(mc, (server, welt, spieler) -> {
                    Tavlaspiel spiel = spiel(welt, KERN);
                    if (spiel != null) {
                        spiel.zurueckInDieLobby();
                    }
                    spieler.m_150109_().m_6211_();
                    spieler.m_150109_().m_36054_(new ItemStack(Items.f_42616_, 12));
                });
                warte = 10;
                return;
            }

            case 5: {
                aufServer(mc, (server, welt, spieler) -> {
                    TavlaTischWesen wesen = wesen(welt, KERN);
                    if (wesen != null) {
                        // Opens the stake slot with index 0 and an empty int array; the 20-tick
                        // wait lets the client show the screen that step 6 checks.
                        wesen.aktion(spieler, Aktionsart.EINSATZ_OEFFNEN, 0, new int[0]);
                    }
                });
                warte = 20;
                return;
            }

            case 6: {
                // Only a ContainerScreen passes; any other screen or none fails, and the class
                // name is logged either way.
                boolean offen = mc.f_91080_ instanceof ContainerScreen;
                pruefe("das Einsatzfach geht als Kistenreihe auf", offen);
                melde("Fenster: " + (mc.f_91080_ == null ? "keins" : mc.f_91080_.getClass().getSimpleName()));
                bild(mc, "faelle_03_einsatzfach");
                // Fuenf Stueck direkt ins Fach legen.
                aufServer(mc, (server, welt, spieler) -> {
                    TavlaTischWesen wesen = wesen(welt, KERN);
                    if (wesen == null) {
                        return;
                    }
                    // Puts a stack of 5 straight into slot 0 of fach 0 on the server, bypassing
                    // the screen, so that step 61 can watch whether it stays.
                    wesen.spiel().fach(0).m_6836_(0, new ItemStack(Items.f_42616_, 5));
                    melde("gelegt: " + wesen.spiel().einsatzDa());
                });
                fachTick = 0;
                // Jumps to the observation loop, which comes back to step 7 when it is done.
                schritt = 61;
                warte = 1;
                return;
            }

            case 7: {
                if (mc.f_91080_ != null) {
                    mc.m_91152_(null);
                }
                aufServer(mc, (server, welt, spieler) -> {
                    TavlaTischWesen wesen = wesen(welt, KERN);
                    if (wesen == null) {
                        return;
                    }
                    boolean drin = wesen.spiel().einsatzDa();
                    boolean abbaubar = wesen.spiel().abbaubar();
                    // The identity hash codes in the log tell the game and fach instances apart
                    // from line to line.
                    melde("Im Fach liegt etwas: " + drin
                            + ", Tisch abbaubar: " + abbaubar
                            + " Spiel#" + System.identityHashCode(wesen.spiel())
                            + " Fach#" + System.identityHashCode(wesen.spiel().fach(0))
                            + " besetzt " + wesen.spiel().besetzteZahl()
                            + " Abholung " + (wesen.spiel().abbaubar() ? "-" : "?"));
                    // At most one of these two failures counts: the abbaubar check only runs when
                    // the stake is there.
                    if (!drin) {
                        beanstandet++;
                        melde("FEHLER: der Einsatz kam nicht im Fach an");
                    } else if (abbaubar) {
                        beanstandet++;
                        melde("FEHLER: ein Tisch mit Einsatz darf nicht abbaubar sein");
                    }
                    // Abbau nachstellen: danach darf kein Einsatz mehr im Tisch liegen.
                    wesen.beimAbbau();
                    // The check follows beimAbbau in the same server task, so no tick can change
                    // the slot in between.
                    boolean leer = !wesen.spiel().einsatzDa();
                    if (!leer) {
                        beanstandet++;
                        melde("FEHLER: der Einsatz blieb beim Abbau im Tisch");
                    } else {
                        melde("Beim Abbau kam der Einsatz zurueck");
                    }
                });
                warte = 15;
                return;
            }

            // --- Zuege durchspielen, bis wieder Platz 0 am Zug ist ---
            case 8: {
                aufServer(mc, (server, welt, spieler) -> {
                    Tavlaspiel spiel = spiel(welt, KERN);
                    if (spiel == null) {
                        return;
                    }
                    // Restarts from the lobby with another fixed seed, a move time of 0 and the
                    // same three set wins.
                    spiel.zurueckInDieLobby();
                    spiel.setzeZufall(4242L);
                    spiel.einstellungen().setzeZugzeit(0);
                    spiel.einstellungen().setzeSatzSiege(3);
                    spiel.starten(spieler.m_20148_(), welt.m_46467_());
                    // Erst 30 beliebige Schritte fuer beide Seiten.
                    for (int i = 0; i < 30; i++) {
                        // Each step gets a time one higher than the last, starting from the
                        // world's current value, so the 30 steps have distinct times.
                        zieheIrgendwas(spiel, welt.m_46467_() + i);
                    }
                    // Dann weiter, bis der Amca den Zug wieder abgegeben hat.
                    for (int i = 0; i < 200 && spiel.amZug() != 0; i++) {
                        // At most 200 further steps; if seat 0 is still not to move after them, a
                        // failure is counted.
                        zieheIrgendwas(spiel, welt.m_46467_() + 30 + i);
                    }
                    if (spiel.amZug() != 0) {
                        melde("FEHLER: der Amca kommt nicht vom Zug herunter");
                        beanstandet++;
                    }
                });
                warte = 20;
                return;
            }

            // --- Speichern und Neuladen ---
            case 9: {
                Tavlasicht sicht = sicht(KERN);
                // Without a game the save and reload are skipped by jumping straight to the client
                // check in step 12.
                if (sicht == null || !sicht.partieDa) {
                    melde("FEHLER: keine Partie vor dem Speichern");
                    schritt = 12;
                    return;
                }
                melde("Vor dem Speichern: " + steineDrauf(sicht) + " Steine auf dem Brett");
                bild(mc, "faelle_04_vor_dem_speichern");
                // Auf dem Server-Thread das Brett merken und die Welt speichern.
                MinecraftServer server = mc.m_91092_();
                if (server != null) {
                    // The snapshot is taken on the server thread, and clone keeps later moves from
                    // changing it before step 11 compares; null records that no game was there.
                    server.execute(() -> {
                        Tavlaspiel spiel = spiel(server.m_129783_(), KERN);
                        brettVorherSpeichern = spiel == null || spiel.partie() == null
                                ? null : spiel.partie().brett().clone();
                        server.m_195514_(true, true, true);
                    });
                }
                warte = 40;
                return;
            }

            case 10:
                melde("Welt wird verlassen und neu geladen");
                // Leaves the world, then passes the current screen and the name "TavlaProbe" to
                // the same call tick uses while no world is loaded.
                mc.f_91073_.m_7462_();
                mc.m_91399_();
                mc.m_231466_().m_233133_(mc.f_91080_, "TavlaProbe");
                // These 200 ticks only run off once world, player and server are back, so step 11
                // runs 200 ticks after the reload has finished.
                warte = 200;
                return;

            case 11:
                if (mc.m_91092_() == null) {
                    warte = 40;
                    schritt = 11;
                    return;
                }
                aufServer(mc, (server, welt, spieler) -> {
                    Tavlaspiel spiel = spiel(welt, KERN);
                    if (spiel == null || spiel.partie() == null) {
                        beanstandet++;
                        melde("FEHLER: nach dem Neuladen liegt keine Partie auf dem Tisch");
                        return;
                    }
                    // Stein fuer Stein vergleichen, nicht nur die Summe.
                    int[] jetzt = spiel.partie().brett();
                    if (brettVorherSpeichern == null) {
                        beanstandet++;
                        melde("FEHLER: vor dem Speichern lag keine Partie auf dem Tisch");
                        return;
                    }
                    // Arrays.equals compares the length and every entry in order.
                    if (!Arrays.equals(brettVorherSpeichern, jetzt)) {
                        beanstandet++;
                        melde("FEHLER: das Brett kam nach dem Neuladen anders zurueck");
                    } else {
                        melde("Nach dem Neuladen steht das Brett Stein fuer Stein wie vorher");
                    }
                    // Ein Schritt zeigt, dass die Partie nach dem Laden weiterlaeuft.
                    zieheIrgendwas(spiel, welt.m_46467_());
                });
                warte = 30;
                return;

            case 12: {
                Tavlasicht sicht = sicht(KERN);
                pruefe("nach dem Neuladen sieht der Klient den Tisch wieder",
                        sicht != null && sicht.partieDa);
                bild(mc, "faelle_05_nach_dem_neuladen");
                warte = 5;
                return;
            }

            // --- Mehrere Tische gleichzeitig ---
            case 13:
                aufServer(mc, (server, welt, spieler) -> {
                    for (BlockPos ort : WEITERE) {
                        tischAuf(welt, ort);
                        Tavlaspiel spiel = spiel(welt, ort);
                        if (spiel != null) {
                            // Each extra table is seeded with its own x coordinate, 69 or 74, so
                            // the two differ; seat 0 gets a random UUID named "Gast" and seat 1 an
                            // NPC of strength LEICHT.
                            spiel.setzeZufall(ort.m_123341_());
                            spiel.einstellungen().setzeZugzeit(0);
                            spiel.platzNehmen(UUID.randomUUID(), "Gast", 0);
                            spiel.npcSetzen(spieler.m_20148_(), 1, Amca.Staerke.LEICHT);
                        }
                    }
                    // Places the player at offsets 6, 3 and 5 from the main table's centre, for
                    // the overview in step 14.
                    setzeSpieler(welt, spieler, 6.0, 3.0, 5.0);
                });
                warte = 40;
                return;

            case 14:
                // Ueberblick: alle drei Tische im Blick.
                schaueAuf(mc, 5.0, Tavlalayout.TISCH_OBEN, 0.0);
                warte = 5;
                return;

            case 15: {
                int gesehen = 0;
                // Counts tables that have a client view, whether or not a game runs on them; the
                // check passes only with all three.
                for (BlockPos ort : new BlockPos[] { KERN, WEITERE[0], WEITERE[1] }) {
                    if (sicht(ort) != null) {
                        gesehen++;
                    }
                }
                pruefe("alle drei Tische melden sich beim Klienten (" + gesehen + ")", gesehen == 3);
                bild(mc, "faelle_06_drei_tische");
                warte = 5;
                return;
            }

            // --- Wieviele Steine liegen draussen ---
            case 16:
                // Auf dem Server ziehen, bis eine Seite mindestens vier Steine
                // abgetragen hat - 0 = 0 wuerde nicht beweisen, dass der Zaehler
                // beim Klienten ankommt.
                aufServer(mc, (server, welt, spieler) -> {
                    Tavlaspiel spiel = spiel(welt, KERN);
                    if (spiel == null) {
                        return;
                    }
                    spiel.zurueckInDieLobby();
                    spiel.setzeZufall(9L);
                    spiel.einstellungen().setzeZugzeit(0);
                    spiel.einstellungen().setzeSatzSiege(3);
                    spiel.starten(spieler.m_20148_(), welt.m_46467_());
                    // Up to 6000 single steps, stopping early once the game is gone, is no longer
                    // LAEUFT, or either side reaches four; if the game ends first, fewer than four
                    // may be out and step 17 then fails.
                    for (int i = 0; i < 6000; i++) {
                        Tavla partie = spiel.partie();
                        if (partie == null || spiel.zustand() != Tavlaspiel.Zustand.LAEUFT
                                || partie.abgetragen(0) >= 4 || partie.abgetragen(1) >= 4) {
                            break;
                        }
                        zieheIrgendwas(spiel, welt.m_46467_() + i);
                    }
                    Tavla partie = spiel.partie();
                    // The larger count of the two sides, or -1 without a game, is the expected
                    // value for step 17.
                    amServerDraussen = partie == null ? -1
                            : Math.max(partie.abgetragen(0), partie.abgetragen(1));
                    melde("Auf dem Tisch liegen draussen: " + (partie == null ? "?"
                            : partie.abgetragen(0) + "/" + partie.abgetragen(1)));
                    // Nah an den Tisch stellen.
                    setzeSpieler(welt, spieler, 0.545f, 0.75, 0.85);
                });
                warte = 40;
                return;

            case 17: {
                // Sind die Steine beim Klienten angekommen und sind es so viele,
                // wie auf dem Tisch liegen?
                Tavlasicht sicht = sicht(KERN);
                // The same maximum on the client side, or -1 without a view. With 5/2 on the
                // server the expected value is 5, and the check passes only if the client's larger
                // value is also 5. It always fails while the server count is below four.
                int beimKlienten = sicht == null ? -1 : Math.max(sicht.abgetragen[0], sicht.abgetragen[1]);
                melde("Der Klient sieht draussen: " + (sicht == null ? "keine Sicht"
                        : sicht.abgetragen[0] + "/" + sicht.abgetragen[1]));
                pruefe("die abgetragenen Steine kommen beim Klienten an",
                        beimKlienten == amServerDraussen && amServerDraussen >= 4);
                // Aus kurzer Entfernung auf den Tisch schauen.
                schaueAuf(mc, 0.58f, 0.7915f, 0.19f);
                warte = 5;
                return;
            }

            case 18:
                // The screenshot comes one step after the camera turn in step 17, so the new view
                // has had 5 ticks to render.
                bild(mc, "faelle_07_abgetragen");
                warte = 5;
                return;

            // --- Einsatzfach 20 Ticks lang beobachten, nach 10 Ticks schliessen ---
            case 61: {
                // On observation 10 the screen is cleared, so observations 0 to 9 see the slot
                // with the window open and those from 10 on after closing.
                boolean schliessenJetzt = fachTick == 10;
                if (schliessenJetzt) {
                    mc.m_91152_(null);
                }
                // Copied to a local because the lambda needs an effectively final value and runs
                // later on the server thread, after fachTick++ below.
                int tick = fachTick;
                aufServer(mc, (server, welt, spieler) -> {
                    TavlaTischWesen wesen = wesen(welt, KERN);
                    if (wesen == null) {
                        return;
                    }
                    boolean drin = wesen.spiel().einsatzDa();
                    // Only the first empty observation is recorded, since fachWeg is no longer
                    // negative afterwards.
                    if (!drin && fachWeg < 0) {
                        fachWeg = tick;
                        melde("Der Einsatz ist in Tick " + tick + " verschwunden"
                                + (tick >= 10 ? " (nach dem Schliessen)" : " (Fenster offen)"));
                    }
                });
                fachTick++;
                // With fachTick running from 0 to 20 this makes 21 observations, and warte = 1
                // skips one tick, so they come every second client tick.
                if (fachTick <= 20) {
                    schritt = 61;
                    warte = 1;
                } else {
                    if (fachWeg < 0) {
                        melde("Der Einsatz lag 20 Ticks lang unveraendert im Fach");
                    }
                    // Back to step 7 for the checks on the stake.
                    schritt = 7;
                    warte = 2;
                }
                return;
            }

            default:
                // Reached as step 19 after the last case, or by any number without a case.
                beende(mc);
        }
    }

    /**
     * Work to run on the server thread, given the server, the level taken from it and the player's
     * server-side object.
     */
    private interface Auftrag {
        void tu(MinecraftServer server, ServerLevel welt, ServerPlayer spieler);
    }

    /**
     * Reports the check as OK or FEHLER; a failure also raises the count that beende reports.
     */
    private static void pruefe(String was, boolean bedingung) {
        if (bedingung) {
            melde("OK: " + was);
        } else {
            beanstandet++;
            melde("FEHLER: " + was);
        }
    }

    /**
     * Weighted sum over the client board: each field value times its index plus one. A value 2 at
     * index 0 and -1 at index 2 give 2·1 + (-1)·3 = -1. Moving one stone of value 1 from index 0
     * to 5 raises the sum by 5, so a move changes it even when the stone count stays the same.
     */
    private static int brettAbdruck(Tavlasicht sicht) {
        int summe = 0;
        for (int zunge = 0; zunge < Tavla.ZUNGEN; zunge++) {
            summe += sicht.feld[zunge] * (zunge + 1);
        }
        return summe;
    }

    /**
     * Sum of the absolute field values: fields 2, -3 and 0 give 5.
     */
    private static int steineDrauf(Tavlasicht sicht) {
        int summe = 0;
        for (int zunge = 0; zunge < Tavla.ZUNGEN; zunge++) {
            summe += Math.abs(sicht.feld[zunge]);
        }
        return summe;
    }

    /** Macht irgendeinen erlaubten Schritt: wuerfeln, den ersten moeglichen Zug ziehen oder abgeben. */
    private static void zieheIrgendwas(Tavlaspiel spiel, long jetzt) {
        Tavla partie = spiel.partie();
        if (partie == null || spiel.zustand() != Tavlaspiel.Zustand.LAEUFT) {
            return;
        }
        // Always acts for the seat that is to move, so repeated calls play for both sides.
        int platz = spiel.amZug();
        // In the WUERFELN phase the step is a roll; otherwise it passes when no move is possible,
        // or else plays the first move in the list.
        if (partie.phase() == Tavla.Phase.WUERFELN) {
            spiel.wuerfeln(platz, jetzt);
            return;
        }
        List<Tavla.Zug> moeglich = partie.moeglicheZuege();
        if (moeglich.isEmpty()) {
            spiel.zugAbgeben(platz, jetzt);
            return;
        }
        Tavla.Zug zug = moeglich.get(0);
        spiel.ziehe(platz, zug.von(), zug.nach(), jetzt);
    }

    // --- Aufbau ---

    private static void flaeche(ServerLevel welt) {
        // Covers 23 × 13 columns around KERN, setting one block state one layer below KERN's
        // height and another from KERN's height up to four above, each with flag 3.
        for (int x = -6; x <= 16; x++) {
            for (int z = -6; z <= 6; z++) {
                welt.m_7731_(KERN.m_7918_(x, -1, z), Blocks.f_50470_.m_49966_(), 3);
                for (int y = 0; y <= 4; y++) {
                    welt.m_7731_(KERN.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    private static void tischAuf(ServerLevel welt, BlockPos kern) {
        // All parts share the facing BLICK and differ only in TEIL, and vomKern gives each part's
        // position from the core.
        BlockState grund = Bloecke.TAVLA_TISCH.get().m_49966_().m_61124_(Tischbasis.FACING, BLICK);
        for (Tischteil teil : TavlaTischBlock.TEILE) {
            welt.m_7731_(teil.vomKern(kern, BLICK), grund.m_61124_(Tischbasis.TEIL, teil), 3);
        }
    }

    private static TavlaTischWesen wesen(ServerLevel welt, BlockPos kern) {
        // Passes the block state actually found at kern; callers here check the result for null.
        return TavlaTischBlock.kernWesen(welt, kern, welt.m_8055_(kern));
    }

    private static Tavlaspiel spiel(ServerLevel welt, BlockPos kern) {
        TavlaTischWesen wesen = wesen(welt, kern);
        return wesen == null ? null : wesen.spiel();
    }

    private static Tavlasicht sicht(BlockPos kern) {
        // A null result means the client has no view of a table at kern.
        return Klientseite.tavlaSicht(kern);
    }

    /** Fuehrt einen Auftrag fuer den eigenen Spieler auf dem Server-Thread aus. */
    private static void aufServer(Minecraft mc, Auftrag auftrag) {
        MinecraftServer server = mc.m_91092_();
        // Without an integrated server or a player nothing is queued, so that step's task does not
        // run.
        if (server == null || mc.f_91074_ == null) {
            return;
        }
        // The UUID is read on the client thread and the server-side player is looked up by it
        // inside the task; if none is found, the task is skipped.
        UUID wer = mc.f_91074_.m_20148_();
        server.execute(() -> {
            ServerLevel welt = server.m_129783_();
            ServerPlayer spieler = server.m_6846_().m_11259_(wer);
            if (spieler != null) {
                auftrag.tu(server, welt, spieler);
            }
        });
    }

    private static void befehl(MinecraftServer server, String befehl) {
        // Runs the command through the server's command handler with a source built with the value
        // 4.
        server.m_129892_().m_230957_(server.m_129893_().m_81325_(4).m_81324_(), befehl);
    }

    private static void setzeSpieler(ServerLevel welt, ServerPlayer spieler, double dx, double dy, double dz) {
        TavlaTischWesen wesen = wesen(welt, KERN);
        // Falls back to a point derived from KERN when no table is found there.
        Vec3 mitte = wesen != null ? wesen.tischMitte() : Vec3.m_82539_(KERN);
        // The offsets are added to the centre, and the fixed values 0 and 30 go in as the last two
        // arguments.
        spieler.m_8999_(welt, mitte.f_82479_ + dx, mitte.f_82480_ + dy, mitte.f_82481_ + dz, 0.0f, 30.0f);
    }

    /**
     * Richtet den Blick auf einen Punkt des Tisches, angegeben in
     * Tischkoordinaten.
     */
    private static void schaueAuf(Minecraft mc, double lx, double ly, double lz) {
        // Needs a player and a table at KERN on the client level; otherwise the view is left as it
        // is.
        if (mc.f_91074_ == null || !(mc.f_91073_.m_7702_(KERN) instanceof TavlaTischWesen w)) {
            return;
        }
        // inDieWelt turns table coordinates into a world point, which is compared with the eye
        // position below.
        Vec3 zielpunkt = w.inDieWelt(lx, ly, lz);
        Vec3 auge = mc.f_91074_.m_20299_(1.0f);
        double dx = zielpunkt.f_82479_ - auge.f_82479_;
        double dy = zielpunkt.f_82480_ - auge.f_82480_;
        double dz = zielpunkt.f_82481_ - auge.f_82481_;
        // Horizontal distance from the eye to the target.
        double flach = Math.sqrt(dx * dx + dz * dz);
        // Horizontal angle is atan2 in degrees minus 90: a target straight along +z (dx 0, dz 1)
        // gives 90 - 90 = 0.
        mc.f_91074_.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        // Vertical angle is the negated elevation: a target 1 higher at a horizontal distance of 1
        // gives -45.
        mc.f_91074_.m_146926_(-(float) Math.toDegrees(Math.atan2(dy, flach)));
    }

    private static void bild(Minecraft mc, String name) {
        // The image is written under the given name in the game directory, and the callback
        // ignores the message it gets.
        Screenshot.m_92295_(mc.f_91069_, name + ".png", mc.m_91385_(), text -> {
        });
    }

    private static void melde(String text) {
        // Every line goes both into the report and into the log at once.
        BERICHT.add(text);
        OkeyMod.LOG.info("[Probefaelle] {}", text);
    }

    private static void beende(Minecraft mc) {
        // Setting this first stops all further steps while the report is written and the world is
        // left.
        fertig = true;
        melde("----- Bericht -----");
        melde(beanstandet == 0 ? "ALLE SONDERFAELLE SAUBER" : beanstandet + " BEANSTANDUNGEN");
        // Iterates over a copy, because server tasks may still add to the shared list.
        for (String zeile : List.copyOf(BERICHT)) {
            OkeyMod.LOG.info("[Probefaelle] {}", zeile);
        }
        try {
            // The report goes into the game directory next to the screenshots; a write failure is
            // only logged, and the shutdown below still happens.
            Files.write(new File(mc.f_91069_, "probefaelle.txt").toPath(), List.copyOf(BERICHT));
        } catch (IOException fehler) {
            OkeyMod.LOG.warn("Probefaelle: Bericht laesst sich nicht schreiben", fehler);
        }
        // Queued on the client thread: leaves the world if one is loaded, then makes the final
        // call.
        mc.execute(() -> {
            if (mc.f_91073_ != null) {
                mc.f_91073_.m_7462_();
                mc.m_91399_();
            }
            mc.m_91395_();
        });
    }
}
