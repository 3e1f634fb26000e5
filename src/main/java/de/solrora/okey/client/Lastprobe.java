package de.solrora.okey.client;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.block.OkeyTischBlock;
import de.solrora.okey.block.Tischteil;
import de.solrora.okey.reg.Bloecke;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Laststufen aufbauen und messen (Befehle, unten im Bericht).<br>
 * Stellt je Stufe eine Anzahl Okey-Tische und Shishas auf und misst, wie viele Bilder je Sekunde dabei bleiben.<br>
 * Jede Stufe startet mit leerem Raum und steht {@link #RUHE} Ticks; danach erst wird gemessen.<br>
 * Schaltschutz: nichts laeuft ohne {@code -Dtars.probe.last} beim Start.
 */
@Mod.EventBusSubscriber(modid = "tarsokey", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Lastprobe {

    /**
     * Schaltschutz - ohne diese Eigenschaft startet nichts.
     */
    private static final boolean AN = System.getProperty("tars.probe.last") != null;

    /** {Tische, Shishas} je Stufe - von leicht bis Schmerzgrenze. */
    private static final int[][] STUFEN = {
            {0, 0}, {2, 5}, {4, 10}, {6, 15}, {8, 20}, {12, 30}, {16, 40}, {25, 63},
    };

    /** Vierecke je Baumuster. */
    private static final int TISCH_QUADS = 2022;
    /**
     * These counts only feed the report. Example: stage {2, 5} gives 2*2022 + 5*2527 = 16679.
     */
    private static final int SHISHA_QUADS = 2527;

    private static final BlockPos MITTE = new BlockPos(0, -60, 0);
    /**
     * The room spans -13..13 around MITTE. Floor and clearing reach 6 further, which is 39 blocks
     * per side.
     */
    private static final int RAUM = 13; // halbe Kantenlaenge des Raums um die MITTE
    private static final int MESSDAUER = 60;
    /**
     * Ticks a stage stands after setup before sampling starts.
     */
    private static final int RUHE = 60;

    private static int schritt;
    private static int warte = 200; // Welt laden abwarten
    private static int stufe;
    private static int messung;
    private static long bilderSumme;
    private static boolean fertig;
    private static final List<String> BERICHT = new ArrayList<>();

    private Lastprobe() {}

    @SubscribeEvent
    public static void tick(final TickEvent.ClientTickEvent ereignis) {
        if (!AN || fertig || ereignis.phase != TickEvent.Phase.END) return;
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.getSingleplayerServer() == null) return;
        if (warte > 0) {
            warte--;
            return;
        }
        try {
            weiter(mc);
        } catch (RuntimeException fehler) {
            melde("FEHLER in Schritt " + schritt + ": " + fehler);
            beende(mc);
        }
    }

    private static void weiter(final Minecraft mc) {
        switch (schritt) {
            case 0 -> {
                // Platte legen, Spieler vor die Raumecke setzen, Ruhe schaffen
                aufServer(mc, (server, welt, spieler) -> {
                    befehl(server, "gamemode spectator " + spieler.getGameProfile().getName());
                    befehl(server, "time set 6000");
                    befehl(server, "weather clear");
                    befehl(server, "gamerule doDaylightCycle false");
                    // The floor is laid once at one block below MITTE. Later stages only clear the
                    // furniture layer.
                    flaeche(welt);
                    blickInDenRaum(welt, spieler);
                });
                warte = 80;
                schritt = 1;
            }
            case 1 -> {
                if (stufe >= STUFEN.length) {
                    beende(mc);
                    return;
                }
                final int[] s = STUFEN[stufe];
                aufServer(mc, (server, welt, spieler) -> {
                    // Clearing first means each stage starts from an empty room instead of adding
                    // to the previous one.
                    raeumeAb(welt);
                    stelleAuf(welt, s[0], s[1]);
                    blickInDenRaum(welt, spieler);
                });
                warte = RUHE;
                schritt = 2;
            }
            case 2 -> {
                messung = MESSDAUER;
                bilderSumme = 0L;
                schritt = 3;
            }
            case 3 -> {
                bilderSumme += mc.m_260875_();
                if (--messung <= 0) {
                    final int[] s = STUFEN[stufe];
                    melde(String.format(Locale.ROOT,
                            "  %2d Tische + %2d Shishas = %2d Blockwesen  (%6d Vierecke)  %4d Bilder",
                            s[0], s[1], s[0] + s[1], s[0] * TISCH_QUADS + s[1] * SHISHA_QUADS, bilderSumme / MESSDAUER));
                    // Advances to the next stage. Step 1 ends the run once all STUFEN are done.
                    stufe++;
                    schritt = 1;
                }
            }
            default -> beende(mc);
        }
    }

    /** Spieler steht schraeg vor der Raumecke und schaut leicht nach unten in den Raum. */
    private static void blickInDenRaum(final ServerLevel welt, final ServerPlayer spieler) {
        // From the corner at -16.5|-16.5, yaw -45 faces between +x and +z, toward the centre.
        // Pitch 12 tilts the view down.
        spieler.teleportTo(welt, MITTE.getX() - RAUM - 3.5, MITTE.getY() + 3.0, MITTE.getZ() - RAUM - 3.5, -45f, 12f);
    }

    private static void flaeche(final ServerLevel welt) {
        for (int x = -RAUM - 6; x <= RAUM + 6; x++) {
            for (int z = -RAUM - 6; z <= RAUM + 6; z++) {
                // Flag 2 sends the change to clients without neighbour updates.
                welt.setBlock(new BlockPos(MITTE.getX() + x, MITTE.getY() - 1, MITTE.getZ() + z),
                        Blocks.f_50470_.defaultBlockState(), 2);
            }
        }
    }

    /** Stellt {@code tische} Okey-Tische und {@code shishas} Shishas als Raster im Innenraum auf. */
    private static void stelleAuf(final ServerLevel welt, final int tische, final int shishas) {
        for (int i = 0; i < tische; i++) {
            // Tables sit 4 per row, 7 apart in x and 6 apart in z. Example i=5: column 1, row 1,
            // giving x=-4, z=-5.
            final int x = MITTE.getX() - RAUM + 2 + (i % 4) * 7;
            final int z = MITTE.getZ() - RAUM + 2 + (i / 4) * 6;
            welt.setBlock(new BlockPos(x, MITTE.getY(), z),
                    Bloecke.OKEY_TISCH.get().defaultBlockState()
                            .setValue(OkeyTischBlock.FACING, Direction.NORTH)
                            .setValue(OkeyTischBlock.TEIL, Tischteil.KERN), 3);
        }
        for (int i = 0; i < shishas; i++) {
            // Shishas sit 7 per row, 4 apart in x and 3 apart in z. Example i=9: column 2, row 1,
            // giving x=0, z=-7. Their rows fall between the tables' two-block rows, so no shisha
            // takes a table's cell.
            final int x = MITTE.getX() - RAUM + 5 + (i % 7) * 4;
            final int z = MITTE.getZ() - RAUM + 3 + (i / 7) * 3;
            welt.setBlock(new BlockPos(x, MITTE.getY(), z), Bloecke.SHISHA.get().defaultBlockState(), 3);
        }
    }

    /** Raeumt die Ebene der Moebel frei (Luft) - vor jeder Stufe. */
    private static void raeumeAb(final ServerLevel welt) {
        for (int x = -RAUM - 6; x <= RAUM + 6; x++) {
            for (int z = -RAUM - 6; z <= RAUM + 6; z++) {
                final BlockPos ort = new BlockPos(MITTE.getX() + x, MITTE.getY(), MITTE.getZ() + z);
                // Only non-air blocks are replaced, which avoids needless block updates on empty
                // spots.
                if (!welt.getBlockState(ort).isAir()) welt.setBlock(ort, Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    // ---------- Hilfswerk ----------

    private static void aufServer(final Minecraft mc, final Auftrag auftrag) {
        final MinecraftServer server = mc.getSingleplayerServer();
        if (server == null || mc.player == null) return;
        final UUID wer = mc.player.getUUID();
        server.execute(() -> {
            final ServerLevel welt = server.overworld();
            final ServerPlayer spieler = server.getPlayerList().getPlayer(wer);
            if (spieler != null) auftrag.tu(server, welt, spieler);
        });
    }

    private static void befehl(final MinecraftServer server, final String text) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withPermission(4).withSuppressedOutput(), text);
    }

    private static void melde(final String text) {
        BERICHT.add(text);
        OkeyMod.LOG.info("[Lastprobe] {}", text);
    }

    private static void beende(final Minecraft mc) {
        fertig = true;
        melde("----- Bericht -----");
        for (final String zeile : BERICHT) OkeyMod.LOG.info("[Lastprobe] {}", zeile);
        mc.execute(() -> {
            if (mc.level != null) {
                mc.level.disconnect();
                mc.disconnect();
            }
            mc.stop();
        });
    }

    private interface Auftrag {
        void tu(MinecraftServer server, ServerLevel welt, ServerPlayer spieler);
    }
}
