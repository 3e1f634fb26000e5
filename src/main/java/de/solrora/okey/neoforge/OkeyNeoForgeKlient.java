/*
 * Client-only entry point, loaded just on the client distribution so client classes stay off
 * dedicated servers. On the mod bus it loads Netzlager during client setup, binds the Einsatz menu
 * type to its screen, registers renderers for four block entity types and the seat entity, and
 * registers the table-window key. On the game bus it forwards client ticks, HUD drawing after the
 * GUI and client level unloads to KlientStart, which holds the shared client logic.
 */
package de.solrora.okey.neoforge;

import de.solrora.okey.block.EinsatzMenue;
import de.solrora.okey.client.EinsatzBildschirm;
import de.solrora.okey.client.KlientStart;
import de.solrora.okey.client.Netzlager;
import de.solrora.okey.client.OkeyTischZeichner;
import de.solrora.okey.client.ShishaZeichner;
import de.solrora.okey.client.SitzZeichner;
import de.solrora.okey.client.TavlaTischZeichner;
import de.solrora.okey.client.Tischsteuerung;
import de.solrora.okey.client.YuzbirTischZeichner;
import de.solrora.okey.reg.Blockwesen;
import de.solrora.okey.reg.Menues;
import de.solrora.okey.reg.Wesen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * NeoForge-Klientstart: Zeichner, Tastenzuordnung und Bildschirmzuordnung am Mod-Bus,
 * Tick-Vertrieb und HUD am Forge-Bus über die gemeinsame Klientlogik ({@link KlientStart}).
 */
@Mod(value = "tarsokey", dist = Dist.CLIENT)
public class OkeyNeoForgeKlient {

    public OkeyNeoForgeKlient(IEventBus bus) {
        // Netzlager beim Klientstart laden.
        bus.addListener(FMLClientSetupEvent.class,
                e -> e.enqueueWork(Netzlager::lade));

        // Bildschirme und Zeichner anmelden.
        bus.addListener(RegisterMenuScreensEvent.class,
                e -> e.register(Menues.EINSATZ.get(),
                        (menue, inventar, titel) -> new EinsatzBildschirm((EinsatzMenue) menue, inventar, titel)));
        // The get calls read registered types, so this runs only when NeoForge fires the renderer
        // event after registration.
        bus.addListener(EntityRenderersEvent.RegisterRenderers.class, e -> {
            e.registerBlockEntityRenderer(Blockwesen.OKEY_TISCH.get(), OkeyTischZeichner::new);
            e.registerBlockEntityRenderer(Blockwesen.TAVLA_TISCH.get(), TavlaTischZeichner::new);
            e.registerBlockEntityRenderer(Blockwesen.YUZBIR_TISCH.get(), YuzbirTischZeichner::new);
            e.registerBlockEntityRenderer(Blockwesen.SHISHA.get(), ShishaZeichner::new);
            e.registerEntityRenderer(Wesen.SITZ.get(), SitzZeichner::new);
        });
        bus.addListener(RegisterKeyMappingsEvent.class, e -> {
            // Set before registering so the key only conflicts with other in-game bindings.
            Tischsteuerung.TASTE_FENSTER.setKeyConflictContext(KeyConflictContext.IN_GAME);
            e.register(Tischsteuerung.TASTE_FENSTER);
        });

        // Takte, HUD und Aufräumen laufen über KlientStart.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> KlientStart.tick());
        // Passes the GUI graphics and tick timing through so the HUD draws on top of the vanilla
        // GUI.
        NeoForge.EVENT_BUS.addListener(RenderGuiEvent.Post.class,
                e -> KlientStart.zeichneHud(e.getGuiGraphics(), e.getPartialTick()));
        NeoForge.EVENT_BUS.addListener(LevelEvent.Unload.class, e -> {
            // Unload also fires for server levels of an integrated server; only a client-side
            // unload means the player left the world.
            if (e.getLevel().isClientSide()) {
                KlientStart.weltVerlassen();
            }
        });
    }
}
