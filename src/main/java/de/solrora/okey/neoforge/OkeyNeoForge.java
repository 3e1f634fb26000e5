/*
 * Common mod entry point for NeoForge. The constructor first runs the shared OkeyMod.init, which
 * fills the platform's deferred registers, and only then attaches them to the mod bus. It also
 * hooks payload registration on the mod bus: one server-bound action payload and six client-bound
 * state and event payloads, each handled on the receiving side's main thread via enqueueWork. On
 * the game bus it registers the mod's commands and a break hook that cancels block breaking
 * whenever Tischbasis refuses it.
 */
package de.solrora.okey.neoforge;

import de.solrora.okey.OkeyBefehl;
import de.solrora.okey.OkeyMod;
import de.solrora.okey.block.Tischbasis;
import de.solrora.okey.netz.PaketAktion;
import de.solrora.okey.netz.PaketEreignis;
import de.solrora.okey.netz.PaketHand;
import de.solrora.okey.netz.PaketOeffne;
import de.solrora.okey.netz.PaketTavlaZustand;
import de.solrora.okey.netz.PaketTischzustand;
import de.solrora.okey.netz.PaketYuzbirZustand;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * NeoForge-Einstieg des Projekts: die Registries am Mod-Bus laufen über
 * {@link NeoForgePlattform}, Befehle und Abbauschutz hängen am Forge-Bus.
 */
@Mod("tarsokey")
public class OkeyNeoForge {

    /** Paketfassung der Tarsokey-Nutzlasten. */
    private static final String FASSUNG = "1";

    public OkeyNeoForge(IEventBus bus) {
        // Gemeinsame Registrierung, dann die Deferred Register am Mod-Bus anmelden.
        OkeyMod.init();
        // Must follow init, since the registers it attaches are created by registrations made
        // during init.
        NeoForgePlattform.meldeAn(bus);

        // Netzwerk: die Behandlung läuft jeweils in der Warteschlange der empfangenden Seite.
        bus.addListener(RegisterPayloadHandlersEvent.class, OkeyNeoForge::pakete);

        // Befehle und Abbauschutz — Forge-Bus.
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class,
                e -> OkeyBefehl.registriere(e.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(BlockEvent.BreakEvent.class, OkeyNeoForge::abbau);
    }

    private static void pakete(RegisterPayloadHandlersEvent ereignis) {
        // All payloads below are registered under this one version string.
        PayloadRegistrar leitung = ereignis.registrar(FASSUNG);
        // The only server-bound payload; the handler runs off the main thread, so the actual work
        // is queued onto the server thread.
        leitung.playToServer(PaketAktion.TYP, PaketAktion.CODEC,
                (PaketAktion p, IPayloadContext c) -> c.enqueueWork(() -> {
                    // On the server the context player is the sender of the payload.
                    Player akteur = c.player();
                    // The pattern match ensures behandle only ever receives a ServerPlayer; any
                    // other player type drops the action silently.
                    if (akteur instanceof ServerPlayer spieler) {
                        PaketAktion.behandle(p, spieler);
                    }
                }));
        // Each client-bound payload is passed unchanged to its static behandle, queued onto the
        // client thread.
        leitung.playToClient(PaketTischzustand.TYP, PaketTischzustand.CODEC,
                (PaketTischzustand p, IPayloadContext c) -> c.enqueueWork(() -> PaketTischzustand.behandle(p)));
        leitung.playToClient(PaketTavlaZustand.TYP, PaketTavlaZustand.CODEC,
                (PaketTavlaZustand p, IPayloadContext c) -> c.enqueueWork(() -> PaketTavlaZustand.behandle(p)));
        leitung.playToClient(PaketYuzbirZustand.TYP, PaketYuzbirZustand.CODEC,
                (PaketYuzbirZustand p, IPayloadContext c) -> c.enqueueWork(() -> PaketYuzbirZustand.behandle(p)));
        leitung.playToClient(PaketHand.TYP, PaketHand.CODEC,
                (PaketHand p, IPayloadContext c) -> c.enqueueWork(() -> PaketHand.behandle(p)));
        leitung.playToClient(PaketEreignis.TYP, PaketEreignis.CODEC,
                (PaketEreignis p, IPayloadContext c) -> c.enqueueWork(() -> PaketEreignis.behandle(p)));
        // Last client-bound payload, handled the same way as the others.
        leitung.playToClient(PaketOeffne.TYP, PaketOeffne.CODEC,
                (PaketOeffne p, IPayloadContext c) -> c.enqueueWork(() -> PaketOeffne.behandle(p)));
    }

    /** Bricht den Abbau ab, wenn {@link Tischbasis} ihn verweigert. */
    private static void abbau(BlockEvent.BreakEvent ereignis) {
        // getLevel yields a LevelAccessor; only a full Level is checked, otherwise the break goes
        // ahead unchanged.
        if (ereignis.getLevel() instanceof Level welt
                && Tischbasis.verweigertAbbau(welt, ereignis.getPos(), ereignis.getState(), ereignis.getPlayer())) {
            // Cancelling the event stops the block from being removed.
            ereignis.setCanceled(true);
        }
    }
}
