/*
 * Sets up the client side. It binds a screen to the menu type, renderers to the four table block
 * entities and to the seat entity, and registers a key binding. It attaches receivers for the six
 * server-to-client packets, each of which passes its packet to that packet's static behandle.
 * Every client tick and every HUD frame is routed to KlientStart. Disconnecting and changing
 * worlds both call KlientStart.weltVerlassen, so the stored client state is dropped in either
 * case.
 */
package de.solrora.okey.fabric;

import de.solrora.okey.client.EinsatzBildschirm;
import de.solrora.okey.client.KlientStart;
import de.solrora.okey.client.Netzlager;
import de.solrora.okey.client.OkeyTischZeichner;
import de.solrora.okey.client.ShishaZeichner;
import de.solrora.okey.client.SitzZeichner;
import de.solrora.okey.client.TavlaTischZeichner;
import de.solrora.okey.client.Tischsteuerung;
import de.solrora.okey.client.YuzbirTischZeichner;
import de.solrora.okey.netz.PaketEreignis;
import de.solrora.okey.netz.PaketHand;
import de.solrora.okey.netz.PaketOeffne;
import de.solrora.okey.netz.PaketTavlaZustand;
import de.solrora.okey.netz.PaketTischzustand;
import de.solrora.okey.netz.PaketYuzbirZustand;
import de.solrora.okey.reg.Blockwesen;
import de.solrora.okey.reg.Menues;
import de.solrora.okey.reg.Wesen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientWorldEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_3929;
import net.minecraft.class_5616;

/** Einstieg für **Fabric** auf dem Klienten. */
public class OkeyFabricKlient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // This runs before any receiver or hook below is registered.
        Netzlager.lade();

        // The get() resolves the supplier from registriereMenue, so the menu type must already be
        // registered by the common initializer.
        class_3929.method_17542(Menues.EINSATZ.get(), EinsatzBildschirm::new);

        // Each renderer is created through its constructor reference whenever the game builds the
        // block entity renderers.
        class_5616.method_32144(Blockwesen.OKEY_TISCH.get(), OkeyTischZeichner::new);
        class_5616.method_32144(Blockwesen.TAVLA_TISCH.get(), TavlaTischZeichner::new);
        class_5616.method_32144(Blockwesen.YUZBIR_TISCH.get(), YuzbirTischZeichner::new);
        class_5616.method_32144(Blockwesen.SHISHA.get(), ShishaZeichner::new);
        EntityRendererRegistry.register(Wesen.SITZ.get(), SitzZeichner::new);

        KeyBindingHelper.registerKeyBinding(Tischsteuerung.TASTE_FENSTER);

        // Eingehende Zustandsmeldungen verbuchen
        ClientPlayNetworking.registerGlobalReceiver(PaketTischzustand.TYP,
            (paket, kontext) -> PaketTischzustand.behandle(paket));
        // The receiving context is ignored, and each handler gets only the packet. The payload
        // types themselves were registered in the common initializer; this code only attaches the
        // receivers.
        ClientPlayNetworking.registerGlobalReceiver(PaketTavlaZustand.TYP,
            (paket, kontext) -> PaketTavlaZustand.behandle(paket));
        ClientPlayNetworking.registerGlobalReceiver(PaketYuzbirZustand.TYP,
            (paket, kontext) -> PaketYuzbirZustand.behandle(paket));
        ClientPlayNetworking.registerGlobalReceiver(PaketHand.TYP,
            (paket, kontext) -> PaketHand.behandle(paket));
        ClientPlayNetworking.registerGlobalReceiver(PaketEreignis.TYP,
            (paket, kontext) -> PaketEreignis.behandle(paket));
        ClientPlayNetworking.registerGlobalReceiver(PaketOeffne.TYP,
            (paket, kontext) -> PaketOeffne.behandle(paket));

        // KlientStart.tick runs once at the end of every client tick, after that tick's game
        // update.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> KlientStart.tick());

        // The draw context and tick counter are passed through unchanged.
        HudRenderCallback.EVENT.register((g, zeit) -> KlientStart.zeichneHud(g, zeit));

        // Beim Trennen oder Weltwechsel den Klientenstand verwerfen.
        ClientPlayConnectionEvents.DISCONNECT.register((verbindung, mc) -> KlientStart.weltVerlassen());
        // A world change without a disconnect, such as a dimension switch, also clears the client
        // state.
        ClientWorldEvents.AFTER_CLIENT_WORLD_CHANGE.register((mc, welt) -> KlientStart.weltVerlassen());
    }
}
