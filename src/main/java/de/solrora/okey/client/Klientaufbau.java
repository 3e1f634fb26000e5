/*
 * Wires the client side of the mod. On the mod bus, client setup loads the Netzlager model catalog
 * and ties a screen to the Einsatz menu. Renderers are also registered there for four block entity
 * types and the seat entity. On the Forge bus, unloading a client-side level clears the client
 * game records and the three table controls.
 */
package de.solrora.okey.client;

import de.solrora.okey.reg.Blockwesen;
import de.solrora.okey.reg.Menues;
import de.solrora.okey.reg.Wesen;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Klient-Verdrahtung: Bildschirm an das Menue, Zeichner an die Blockwesen, Klient-Buch aufraeumen.
 */
public final class Klientaufbau {

    private Klientaufbau() {}

    @Mod.EventBusSubscriber(modid = "tarsokey", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Aufbau {

        private Aufbau() {}

        @SubscribeEvent
        public static void start(final FMLClientSetupEvent ereignis) {
            // Client setup runs in parallel; enqueueWork defers this block to the main thread,
            // where the screen registry may be changed.
            ereignis.enqueueWork(() -> {
                // Modell-Katalog laden
                Netzlager.lade();

                // This factory builds an EinsatzBildschirm each time the client opens a menu of
                // this type.
                MenuScreens.register(Menues.EINSATZ.get(),
                        (menue, inventar, titel) -> new EinsatzBildschirm(menue, inventar, titel));
            });
        }

        /** Zeichner fuer die Blockwesen und den Sitz. */
        @SubscribeEvent
        public static void zeichner(final EntityRenderersEvent.RegisterRenderers ereignis) {
            ereignis.registerBlockEntityRenderer(Blockwesen.OKEY_TISCH.get(), OkeyTischZeichner::new);
            ereignis.registerBlockEntityRenderer(Blockwesen.TAVLA_TISCH.get(), TavlaTischZeichner::new);
            ereignis.registerBlockEntityRenderer(Blockwesen.YUZBIR_TISCH.get(), YuzbirTischZeichner::new);
            ereignis.registerBlockEntityRenderer(Blockwesen.SHISHA.get(), ShishaZeichner::new);
            ereignis.registerEntityRenderer(Wesen.SITZ.get(), SitzZeichner::new);
        }
    }

    @Mod.EventBusSubscriber(modid = "tarsokey", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Lauf {

        private Lauf() {}

        /**
         * Klient-Welt weg - das Buch der Partien und die Steuerungen werden geleert.
         */
        @SubscribeEvent
        public static void weltWeg(final LevelEvent.Unload ereignis) {
            // In singleplayer, server levels unload through the same event; only client levels
            // clear client state.
            if (!ereignis.getLevel().isClientSide()) return;
            // Clearing here keeps state from a previous world out of the next one.
            Klientseite.vergissAlles();
            Tischsteuerung.vergiss();
            Tavlasteuerung.vergiss();
            Yuzbirsteuerung.vergiss();
        }
    }
}
