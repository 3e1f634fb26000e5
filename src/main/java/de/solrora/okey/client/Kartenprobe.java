/*
 * Drives a scripted camera tour through a fixed set of standpoints in a singleplayer world, and
 * does nothing unless the system property tars.probe.karte is set at launch. On each client tick,
 * weiter advances a step machine held in the static fields schritt, warte and wo. warte holds back
 * each step by a number of ticks. Server-side work (commands, teleports) is queued onto the
 * integrated server thread through aufServer. Each standpoint gets a screenshot, and flagged ones
 * also get a per-tick reading summed over MESSDAUER ticks. At the end, or on any RuntimeException,
 * beende reprints the collected report and shuts the client down.
 */
package de.solrora.okey.client;

import com.mojang.blaze3d.platform.Window;

import de.solrora.okey.OkeyMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Karten-Messung im Raum (Befehle + Bild).<br>
 * Faehrt nacheinander die Standorte ab (Spieler im Zuschauer-Modus), schaut jeweils zum Zielpunkt und
 * macht ein Bild; an ausgewaehlten Standorten werden zusaetzlich die Bilder je Sekunde gemessen.<br>
 * Schaltschutz: nichts laeuft ohne {@code -Dtars.probe.karte} beim Start.
 */
@Mod.EventBusSubscriber(modid = "tarsokey", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Kartenprobe {

    /**
     * Schaltschutz - ohne diese Eigenschaft startet nichts.
     */
    private static final boolean AN = System.getProperty("tars.probe.karte") != null;

    /**
     * Holds the eye position (von) and the target point (nach) as {x, y, z} arrays; messen decides
     * whether step 2 goes on to the measurement in steps 3 and 4 or skips to step 5.
     */
    private record Standort(String name, double[] von, double[] nach, boolean messen) {}

    /**
     * Stellen (wo Spieler steht; wo er hinschaut).
     */
    private static final List<Standort> STANDORTE = List.of(
            new Standort("01_aussen", new double[]{12.5, 72, 34}, new double[]{12.5, 68, 8}, true),
            new Standort("02_eingang", new double[]{12.5, 66.6, 22}, new double[]{12.5, 66, 10}, false),
            new Standort("03_innen_weit", new double[]{23.5, 67.5, 15.5}, new double[]{10, 65.5, 6}, true),
            new Standort("04_tresen", new double[]{8.5, 66.6, 9}, new double[]{8, 66, 2}, false),
            new Standort("05_okeyecke", new double[]{9.5, 66.8, 12}, new double[]{4, 65.6, 8.5}, false),
            new Standort("06_mitteltisch", new double[]{16.5, 66.6, 14}, new double[]{13, 65.6, 10}, false),
            new Standort("07_tavla", new double[]{15.5, 66.6, 11}, new double[]{20, 65.6, 6.5}, false),
            new Standort("08_fernsehecke", new double[]{17.5, 67, 10.5}, new double[]{24, 66.4, 13.5}, false),
            new Standort("09_decke", new double[]{12.5, 66.5, 12}, new double[]{12.5, 70.5, 6}, false),
            new Standort("10_tavla_nah", new double[]{19.5, 66.3, 9.5}, new double[]{19.5, 65.5, 6.2}, false));

    /**
     * Number of ticks sampled per measurement and also the divisor for the average.
     */
    private static final int MESSDAUER = 60;

    /**
     * Current step of the machine in weiter, from 0 to 5; any other value ends the probe through
     * the default branch.
     */
    private static int schritt;
    /**
     * Ticks still to skip before the next step; the first 220 count only once a world, player and
     * integrated server exist.
     */
    private static int warte = 220;
    /**
     * wo indexes STANDORTE and is also what error messages report; messung counts down the
     * remaining samples.
     */
    private static int wo, messung;
    private static long bilderSumme;
    private static boolean fertig;
    private static final List<String> BERICHT = new ArrayList<>();
    /**
     * Counts failed window checks across all calls and is never reset, so the limit in fensterDa
     * covers the whole run.
     */
    private static int holversuche;

    private Kartenprobe() {}

    @SubscribeEvent
    public static void tick(final TickEvent.ClientTickEvent ereignis) {
        // Only the END phase is used, so exactly one step or one countdown happens per client
        // tick.
        if (!AN || fertig || ereignis.phase != TickEvent.Phase.END) return;
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.getSingleplayerServer() == null) return;
        // Closes a pause menu so it neither covers the screenshots nor keeps the singleplayer game
        // paused.
        if (mc.screen instanceof PauseScreen) mc.setScreen(null);
        // Example: warte = 40 skips 40 ticks, and the step runs on the 41st.
        if (warte > 0) {
            warte--;
            return;
        }
        try {
            weiter(mc);
        } catch (RuntimeException fehler) {
            // Any runtime failure ends the whole tour rather than skipping a standpoint.
            melde("FEHLER bei Standort " + wo + ": " + fehler);
            beende(mc);
        }
    }

    private static void weiter(final Minecraft mc) {
        switch (schritt) {
            case 0 -> {
                // Spectator mode with fixed time and clear weather keeps every shot under the same
                // light.
                aufServer(mc, (server, welt, spieler) -> {
                    befehl(server, "gamemode spectator " + spieler.getGameProfile().getName());
                    befehl(server, "time set 4000");
                    befehl(server, "weather clear");
                    befehl(server, "gamerule doDaylightCycle false");
                });
                // Hides the HUD so screenshots show only the world.
                mc.options.hideGui = true;
                zaehleMoebel(mc);
                // While the window is too small, schritt stays 0, so the commands and the
                // furniture log repeat after each 20-tick wait.
                if (!fensterDa(mc)) return;
                final Window fenster = mc.getWindow();
                melde(String.format(Locale.ROOT, "Fenster %dx%d, Sichtweite %d Chunks",
                        fenster.getWidth(), fenster.getHeight(), mc.options.renderDistance().get()));
                // Gives the queued commands time to take effect before the first teleport.
                warte = 60;
                schritt = 1;
            }
            case 1 -> {
                if (wo >= STANDORTE.size()) {
                    beende(mc);
                    return;
                }
                final Standort s = STANDORTE.get(wo);
                // The teleport runs later on the server thread; the 40-tick wait lets the new
                // position reach the client and render before the screenshot.
                aufServer(mc, (server, welt, spieler) ->
                        setze(welt, spieler, s));
                warte = 40;
                schritt = 2;
            }
            case 2 -> {
                bild(mc, STANDORTE.get(wo).name());
                warte = 10;
                // Flagged standpoints go on to measuring, the rest straight to the next
                // standpoint.
                schritt = STANDORTE.get(wo).messen() ? 3 : 5;
            }
            case 3 -> {
                messung = MESSDAUER;
                bilderSumme = 0L;
                schritt = 4;
            }
            case 4 -> {
                // One reading is added per tick while warte stays 0, so 60 consecutive ticks are
                // summed.
                bilderSumme += mc.m_260875_();
                // Pre-decrement stops after exactly MESSDAUER readings; the average is integer
                // division, e.g. a sum of 3570 gives 59.
                if (--messung <= 0) {
                    melde(String.format(Locale.ROOT,
                            "  %-16s %4d Bilder je Sekunde", STANDORTE.get(wo).name(), bilderSumme / MESSDAUER));
                    schritt = 5;
                }
            }
            case 5 -> {
                // Step 1 checks wo against the list size, so going past the last standpoint ends
                // the tour.
                wo++;
                schritt = 1;
            }
            default -> beende(mc);
        }
    }

    /**
     * Prueft, ob das Fenster mindestens 640x360 gross ist; sonst wird es wiederhergestellt, gezeigt und
     * fokussiert. Nach 40 Versuchen wird die Probe abgebrochen.
     */
    private static boolean fensterDa(final Minecraft mc) {
        final Window fenster = mc.getWindow();
        if (fenster.getWidth() >= 640 && fenster.getHeight() >= 360) return true;
        // The 41st failing check aborts; checks are spaced about 21 ticks apart because of warte =
        // 20.
        if (++holversuche > 40) {
            melde("FEHLER: Fenster bleibt " + fenster.getWidth() + "x" + fenster.getHeight()
                    + " - keine brauchbaren Bilder");
            beende(mc);
            return false;
        }
        // Un-minimizes, shows and focuses the native GLFW window so it can reach its full size.
        GLFW.glfwRestoreWindow(fenster.getWindow());
        GLFW.glfwShowWindow(fenster.getWindow());
        GLFW.glfwFocusWindow(fenster.getWindow());
        warte = 20;
        return false;
    }

    /** Merkzettel: stehen die Moebel in den bekannten Ecken, sind ihre Zeichner da, liegen die Netze? (Client-Blick) */
    private static void zaehleMoebel(final Minecraft mc) {
        if (mc.level == null) return;
        // {x, z} pairs, each checked at y = 65.
        final int[][] plaetze = {
                {3, 8}, {3, 14}, {12, 10}, {19, 6}, {20, 6}, {7, 7}, {7, 13}, {15, 10}, {22, 6}, {22, 11}, {22, 15}};
        melde("  Netze: tavla_brett/tavla_rahmen "
                + (Netzlager.gruppe("tavla_brett", "tavla_rahmen") == null ? "FEHLT" : "da")
                + ", tavla_tisch/tisch_holz "
                + (Netzlager.gruppe("tavla_tisch", "tisch_holz") == null ? "FEHLT" : "da")
                + ", Netzlager bereit: " + Netzlager.bereit());
        for (final int[] p : plaetze) {
            final BlockPos ort = new BlockPos(p[0], 65, p[1]);
            final BlockState zustand = mc.level.getBlockState(ort);
            final BlockEntity wesen = mc.level.getBlockEntity(ort);
            String zeichner = "-";
            if (wesen != null) {
                // The dispatcher yields null when no renderer is registered for the block entity's
                // type, which is logged as KEIN ZEICHNER.
                final Object z = mc.getBlockEntityRenderDispatcher().getRenderer(wesen);
                zeichner = (z == null) ? "KEIN ZEICHNER" : z.getClass().getSimpleName();
            }
            // This renderer line is logged ahead of the position line it belongs to.
            melde("      Zeichner: " + zeichner);
            // Strips the Block{...} wrapper from the BlockState text to keep the column narrow.
            melde(String.format(Locale.ROOT, "  %2d|%2d  %-46s  Wesen: %s",
                    p[0], p[1], zustand.toString().replace("Block{", "").replace("}", ""),
                    wesen == null ? "keins" : wesen.getClass().getSimpleName()));
        }
    }

    /** Setzt den Spieler auf "von" und richtet den Blick auf "nach" (Gier und Nick wie Minecraft sie versteht). */
    private static void setze(final ServerLevel welt, final ServerPlayer spieler, final Standort s) {
        final double dx = s.nach()[0] - s.von()[0];
        final double dy = s.nach()[1] - s.von()[1];
        final double dz = s.nach()[2] - s.von()[2];
        // Yaw from the horizontal offset and pitch from the rise over the horizontal distance,
        // with positive pitch looking down. Example 01_aussen: dx = 0, dy = -4, dz = -26 gives yaw
        // -180 (facing -Z) and pitch about 8.75.
        final float gier = (float) Math.toDegrees(Math.atan2(-dx, dz));
        final float nick = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        spieler.teleportTo(welt, s.von()[0], s.von()[1], s.von()[2], gier, nick);
    }

    // ---------- Hilfswerk ----------

    private static void aufServer(final Minecraft mc, final Auftrag auftrag) {
        final MinecraftServer server = mc.getSingleplayerServer();
        if (server == null || mc.player == null) return;
        // The UUID is read on the client thread; the server player is looked up by it on the
        // server thread, and the task is dropped if that player is absent.
        final UUID wer = mc.player.getUUID();
        server.execute(() -> {
            final ServerLevel welt = server.overworld();
            final ServerPlayer spieler = server.getPlayerList().getPlayer(wer);
            if (spieler != null) auftrag.tu(server, welt, spieler);
        });
    }

    private static void befehl(final MinecraftServer server, final String text) {
        // Runs at permission level 4 with feedback suppressed, so commands neither fail for lack
        // of rights nor print to chat.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withPermission(4).withSuppressedOutput(), text);
    }

    private static void bild(final Minecraft mc, final String name) {
        // Saves the current main render target under the game directory; the callback only logs
        // the name and ignores the message it receives.
        Screenshot.grab(mc.gameDirectory, name + ".png", mc.getMainRenderTarget(),
                text -> OkeyMod.LOG.info("[Kartenprobe] Bild {}", name));
    }

    private static void melde(final String text) {
        BERICHT.add(text);
        OkeyMod.LOG.info("[Kartenprobe] {}", text);
    }

    private static void beende(final Minecraft mc) {
        // Set first so tick ignores every later tick while the shutdown is pending.
        fertig = true;
        melde("----- Bericht -----");
        for (final String zeile : BERICHT) OkeyMod.LOG.info("[Kartenprobe] {}", zeile);
        // Queued onto the client thread; it disconnects only if a world is loaded, and stop runs
        // in either case.
        mc.execute(() -> {
            if (mc.level != null) {
                mc.level.disconnect();
                mc.disconnect();
            }
            mc.stop();
        });
    }

    /**
     * Callback given the server, its overworld and the server-side player, invoked on the server
     * thread.
     */
    private interface Auftrag {
        void tu(MinecraftServer server, ServerLevel welt, ServerPlayer spieler);
    }
}
