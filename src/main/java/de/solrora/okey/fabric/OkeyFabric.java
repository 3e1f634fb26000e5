/*
 * Sets up the mod on the Fabric side, with the shared OkeyMod.init running first. It then
 * registers the packet types, with one client-to-server action packet and six server-to-client
 * packets. It also attaches the server receiver for actions, the commands and a block-break hook
 * whose false return cancels the break.
 */
package de.solrora.okey.fabric;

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

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/** Einstieg für **Fabric**. */
public class OkeyFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // The shared setup runs before any packet, command or event below is registered.
        OkeyMod.init();

        // Datenpakete anmelden
        PayloadTypeRegistry.playC2S().register(PaketAktion.TYP, PaketAktion.CODEC);
        // A payload type must be registered here before a receiver for it can be registered, on
        // this side or in the client initializer.
        PayloadTypeRegistry.playS2C().register(PaketTischzustand.TYP, PaketTischzustand.CODEC);
        PayloadTypeRegistry.playS2C().register(PaketTavlaZustand.TYP, PaketTavlaZustand.CODEC);
        PayloadTypeRegistry.playS2C().register(PaketYuzbirZustand.TYP, PaketYuzbirZustand.CODEC);
        PayloadTypeRegistry.playS2C().register(PaketHand.TYP, PaketHand.CODEC);
        PayloadTypeRegistry.playS2C().register(PaketEreignis.TYP, PaketEreignis.CODEC);
        PayloadTypeRegistry.playS2C().register(PaketOeffne.TYP, PaketOeffne.CODEC);

        // Each incoming action is handed to PaketAktion.behandle together with the player who sent
        // it.
        ServerPlayNetworking.registerGlobalReceiver(PaketAktion.TYP,
            (paket, kontext) -> PaketAktion.behandle(paket, kontext.player()));

        CommandRegistrationCallback.EVENT.register((befehle, register, umgebung) ->
            OkeyBefehl.registriere(befehle));

        // Den Tisch halten: verweigert die Tischbasis den Abbau, wird er vor dem Brechen abgebrochen.
        PlayerBlockBreakEvents.BEFORE.register((welt, spieler, ort, zustand, wesen) ->
            !Tischbasis.verweigertAbbau(welt, ort, zustand, spieler));

        // This is logged only after every registration above has succeeded.
        OkeyMod.LOG.info("Tars Okey laeuft unter Fabric");
    }
}
