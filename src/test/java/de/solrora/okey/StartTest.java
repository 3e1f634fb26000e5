/*
 * Checks what starting the mod and its client leaves registered with the host. On the mod side
 * that is the registry entries under the mod's ids, the payload types for each direction and the
 * platform service, plus the server's action receiver, the command and the block-break hook. On
 * the client side it is the mesh groups, renderers, the window key, the payload receivers and the
 * stake screen. Every check runs against the one host in Spielwelt.WIRT. Client callbacks are
 * called directly through their event invokers, so only a registered listener can produce the
 * effect being checked.
 */
package de.solrora.okey;

import static de.solrora.okey.Tischhilfe.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solrora.okey.block.EinsatzMenue;
import de.solrora.okey.block.OkeyTischBlock;
import de.solrora.okey.block.ShishaBlock;
import de.solrora.okey.block.TavlaTischBlock;
import de.solrora.okey.block.TischBlockItem;
import de.solrora.okey.block.YuzbirTischBlock;
import de.solrora.okey.client.EinsatzBildschirm;
import de.solrora.okey.client.Einblendung;
import de.solrora.okey.client.Klientseite;
import de.solrora.okey.client.Netzlager;
import de.solrora.okey.client.OkeyTischZeichner;
import de.solrora.okey.client.ShishaZeichner;
import de.solrora.okey.client.SitzZeichner;
import de.solrora.okey.client.TavlaTischZeichner;
import de.solrora.okey.client.Tischsteuerung;
import de.solrora.okey.client.YuzbirScreen;
import de.solrora.okey.client.YuzbirTischZeichner;
import de.solrora.okey.fabric.FabricPlattform;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.PaketAktion;
import de.solrora.okey.netz.PaketEreignis;
import de.solrora.okey.netz.PaketHand;
import de.solrora.okey.netz.PaketOeffne;
import de.solrora.okey.netz.PaketTavlaZustand;
import de.solrora.okey.netz.PaketTischzustand;
import de.solrora.okey.netz.PaketYuzbirZustand;
import de.solrora.okey.plattform.Plattform;
import de.solrora.okey.reg.Blockwesen;
import de.solrora.okey.reg.Menues;
import de.solrora.okey.reg.Wesen;
import de.solrora.okey.spiel.Stein;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientWorldEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.launch.Wirt;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3929;
import net.minecraft.class_5614;
import net.minecraft.class_5616;
import net.minecraft.class_5617;
import net.minecraft.class_634;
import net.minecraft.class_7923;
import net.minecraft.class_8710;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 1 and 14: what the mod's start and the client's start register with the host (issue 3). */
class StartTest {

    /**
     * One host for all test classes: whatever a test leaves in the world is still there for the
     * next, so each test places its table at a position of its own.
     */
    private static final Wirt WIRT = Spielwelt.WIRT;

    /**
     * Set only by tests that place a table; JUnit makes a new instance per test, so it is null in
     * the others and aufraeumen then skips the sneak-use.
     */
    private class_2338 tisch;

    /**
     * Runs after every test, passed or failed, so the next test starts with no screen open and the
     * player standing.
     */
    @AfterEach
    void stehAuf() {
        aufraeumen(tisch);
    }

    /**
     * Ids in the mod's namespace; the tab check below expects them to print as tarsokey:<name>.
     */
    private static class_2960 id(String name) {
        return OkeyMod.ort(name);
    }

    @Test
    void modStartRegistersBlocksItemsTypesSoundsMenuTabAndPayloads() {
        // Map.of gives no fixed iteration order, so each assertion carries the name as its message
        // to show which entry failed.
        Map<String, Class<?>> bloecke = Map.of("okey_tisch", OkeyTischBlock.class, "tavla_tisch", TavlaTischBlock.class,
                "yuzbir_tisch", YuzbirTischBlock.class, "shisha", ShishaBlock.class);
        bloecke.forEach((name, art) -> {
            // assertInstanceOf also fails on a null result, so a block missing from the registry
            // shows up here with its name.
            class_2248 block = class_7923.field_41175.method_10223(id(name));
            assertInstanceOf(art, block, name);
            // each block has its block entity type under the same name
            class_2591<?> typ = class_7923.field_41181.method_10223(id(name));
            assertNotNull(typ, name);
            assertTrue(typ.method_20526(block.method_9564()), name);
        });
        // The three tables use TischBlockItem, and each item's method_7711 must return the very
        // block registered under the same id.
        for (String tisch : List.of("okey_tisch", "tavla_tisch", "yuzbir_tisch")) {
            TischBlockItem item = assertInstanceOf(TischBlockItem.class, class_7923.field_41178.method_10223(id(tisch)));
            assertSame(class_7923.field_41175.method_10223(id(tisch)), item.method_7711());
        }
        // The shisha item is only required to be a class_1747 bound to the shisha block, not a
        // TischBlockItem.
        assertSame(class_7923.field_41175.method_10223(id("shisha")),
                assertInstanceOf(class_1747.class, class_7923.field_41178.method_10223(id("shisha"))).method_7711());
        // These items only need to exist; their class is not checked.
        for (String item : List.of("okey_steinsatz", "okey_istaka", "cay")) {
            assertNotNull(class_7923.field_41178.method_10223(id(item)), item);
        }
        // assertSame: the registry must hold the object Wesen.SITZ hands out, not merely an equal
        // one.
        assertSame(Wesen.SITZ.get(), class_7923.field_41177.method_10223(id("sitz")));
        // Each sound event's own id must match the id it is registered under; a mismatch here
        // means the two were built from different names.
        for (String klang : List.of("stein_legen", "stein_ziehen", "mischen", "austeilen", "wuerfeln", "gewinn", "fehler")) {
            assertEquals(id(klang), class_7923.field_41172.method_10223(id(klang)).method_14833(), klang);
        }
        assertSame(Menues.EINSATZ.get(), class_7923.field_41187.method_10223(id("einsatz")));

        // The creative tab is found by the id okey and must show this title.
        class_1761 reiter = class_7923.field_44687.method_10223(id("okey"));
        assertEquals("Tars Okey", reiter.method_7737().getString());
        // Compared as a whole list, so both which seven items appear and their order matter;
        // adding an item to the tab means extending this list.
        assertEquals(List.of("tarsokey:okey_tisch", "tarsokey:tavla_tisch", "tarsokey:yuzbir_tisch", "tarsokey:okey_steinsatz",
                        "tarsokey:okey_istaka", "tarsokey:shisha", "tarsokey:cay"),
                reiter.eintraege().stream().map(s -> class_7923.field_41178.method_10221(s.method_7909()).toString()).toList());

        // Only PaketAktion travels from client to server; the six state and event payloads travel
        // the other way, which the client test below checks from the receiving end.
        assertTrue(PayloadTypeRegistry.playC2S().kennt(PaketAktion.TYP.comp_2242()));
        for (class_8710.class_9154<?> typ : List.of(PaketTischzustand.TYP, PaketTavlaZustand.TYP, PaketYuzbirZustand.TYP,
                PaketHand.TYP, PaketEreignis.TYP, PaketOeffne.TYP)) {
            assertTrue(PayloadTypeRegistry.playS2C().kennt(typ.comp_2242()), typ.toString());
        }
        // The platform service must resolve to the Fabric implementation on this host and report
        // its name as Fabric.
        assertInstanceOf(FabricPlattform.class, Plattform.DIENST);
        assertEquals("Fabric", Plattform.DIENST.name());
    }

    @Test
    void modStartRegistersTheActionReceiverTheCommandAndTheBreakHook() {
        // Kept in the field so stehAuf can make the player stand up from this table.
        tisch = new class_2338(1, 0, 8);
        // Places the table facing north and empties the hand, but does not use the table, so the
        // player is still unseated when the action arrives.
        spiele("hold tarsokey:okey_tisch", "place " + ort(tisch) + " north", LEERE_HAND, "tick");
        // an action from the client reaches PaketAktion's receiver on the server
        List<String> aus = aktion(tisch, Aktionsart.EINSATZ_OEFFNEN, 0);
        // The refusal text proves the receiver ran: an unseated player asking to open the stake
        // window gets this action-bar message.
        assertTrue(hat(aus, "[Aktionsleiste] Take a seat first."), aus::toString);

        // Any chat line counts, as long as it is not the host's unknown-command reply.
        aus = spiele("/okey finde 8");
        assertTrue(hat(aus, "[Chat] ") && !hat(aus, "Unknown or incomplete command"), aus::toString);

        // Using the table seats the player, which makes the table count as in use for the hook
        // below.
        spiele("use " + ort(tisch));
        assertTrue(WIRT.spieler.method_5765());
        // the hook refuses the table in use and lets the floor go
        PlayerBlockBreakEvents.Before haken = PlayerBlockBreakEvents.BEFORE.invoker();
        assertFalse(haken.beforeBlockBreak(WIRT.welt, WIRT.spieler, tisch, WIRT.welt.method_8320(tisch),
                WIRT.welt.method_8321(tisch)));
        // The block under the table is not part of it; null is passed as its block entity.
        class_2338 boden = tisch.method_10069(0, -1, 0);
        assertTrue(haken.beforeBlockBreak(WIRT.welt, WIRT.spieler, boden, WIRT.welt.method_8320(boden), null));
    }

    @Test
    void clientStartRegistersMeshesRenderersKeyReceiversAndStakeScreen() {
        // Mesh groups can only be looked up once Netzlager reports ready.
        assertTrue(Netzlager.bereit());
        // Each pair is a mesh name and a group within it; the test only requires each lookup to be
        // non-null.
        String[][] gruppen = {{"tisch", "tisch_holz"}, {"istaka", "istaka_holz"}, {"amca_koerper", "amca_hemd"},
                {"pul", "pul"}, {"tavla_brett", "tavla_rahmen"}, {"tavla_tisch", "tisch_filz"}, {"wuerfel", "wuerfel"},
                {"yuzbir_tisch", "yuzbir_filz"}, {"zar_becher", "tavla_leder"}};
        for (String[] g : gruppen) assertNotNull(Netzlager.gruppe(g[0], g[1]), g[0] + "/" + g[1]);

        // erzeugeAlle builds every registered block entity renderer from a context on the host's
        // client, giving a map from type to renderer.
        var blockZeichner = class_5616.erzeugeAlle(new class_5614.class_5615(WIRT.mc));
        assertInstanceOf(OkeyTischZeichner.class, blockZeichner.get(Blockwesen.OKEY_TISCH.get()));
        assertInstanceOf(TavlaTischZeichner.class, blockZeichner.get(Blockwesen.TAVLA_TISCH.get()));
        assertInstanceOf(YuzbirTischZeichner.class, blockZeichner.get(Blockwesen.YUZBIR_TISCH.get()));
        assertInstanceOf(ShishaZeichner.class, blockZeichner.get(Blockwesen.SHISHA.get()));
        // The seat entity gets its renderer the same way, from the entity renderer registry.
        assertInstanceOf(SitzZeichner.class,
                EntityRendererRegistry.erzeugeAlle(new class_5617.class_5618(WIRT.mc)).get(Wesen.SITZ.get()));

        // Looked up by its translation key; it must be the same object as
        // Tischsteuerung.TASTE_FENSTER, default to O, sit in the mod's category and appear in the
        // key list of WIRT.mc.field_1690.
        class_304 taste = class_304.nachSchluessel("key.tarsokey.fenster");
        assertSame(Tischsteuerung.TASTE_FENSTER, taste);
        assertEquals(GLFW.GLFW_KEY_O, taste.code());
        assertEquals("key.categories.tarsokey", taste.kategorie());
        assertTrue(WIRT.mc.field_1690.tasten().contains(taste));

        // Each of the six server-to-client payload types needs a client receiver.
        for (class_8710.class_9154<?> typ : List.of(PaketTischzustand.TYP, PaketTavlaZustand.TYP, PaketYuzbirZustand.TYP,
                PaketHand.TYP, PaketEreignis.TYP, PaketOeffne.TYP)) {
            assertTrue(ClientPlayNetworking.empfaengt(typ.comp_2242()), typ.toString());
        }
        // the client takes no actions: those go to the server
        assertFalse(ClientPlayNetworking.empfaengt(PaketAktion.TYP.comp_2242()));

        // the stake menu's type gets the stake screen
        EinsatzMenue kopie = EinsatzMenue.ausKopf(Menues.EINSATZ.get(), 77, WIRT.klientSpieler.method_31548(),
                new EinsatzMenue.Kopf(0, new String[]{"Spieler", "", "", ""}));
        // oeffne must find the screen registered for this menu type; escape then has to close it,
        // because later tests expect no screen open.
        assertTrue(class_3929.oeffne(Menues.EINSATZ.get(), kopie, class_2561.method_43471("tarsokey.einsatz.titel")));
        assertInstanceOf(EinsatzBildschirm.class, WIRT.mc.field_1755);
        spiele("key key.keyboard.escape");
        assertNull(WIRT.mc.field_1755);
    }

    @Test
    void clientStartTicksDrawsTheHudAndForgetsOnLeaving() {
        // Seats the player at a Yüzbir table, lets its state reach the client, and closes the
        // window that the use opened.
        tisch = new class_2338(4, 0, 8);
        spiele("hold tarsokey:yuzbir_tisch", "place " + ort(tisch) + " north", "use " + ort(tisch), "tick",
                "key key.keyboard.escape", "tick");
        assertNull(WIRT.mc.field_1755);
        // The client now keeps a Yüzbir view for this position, which the disconnect below must
        // clear.
        assertNotNull(Klientseite.yuzbirSicht(tisch));

        // the end-of-tick callback runs KlientStart.tick, which takes the window key
        Tischsteuerung.TASTE_FENSTER.tippe();
        // Calling the end-tick invoker by hand, instead of a tick line, shows that the registered
        // callback opens the screen from the key press.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(WIRT.mc);
        assertInstanceOf(YuzbirScreen.class, WIRT.mc.field_1755);
        spiele("key key.keyboard.escape");

        // the HUD callback draws the overlays
        Einblendung.zeigeGoesterge(Stein.von(Stein.ROT, 5));
        String hud = String.join("\n", spiele("tick", "hud"));
        assertTrue(hud.contains("Gösterge"), hud + " " + WIRT.mc.field_1755);

        // leaving the server forgets the tables and the overlay ...
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(WIRT.mc), WIRT.mc);
        assertNull(Klientseite.yuzbirSicht(tisch));
        assertFalse(Einblendung.laeuft());
        assertFalse(String.join("\n", spiele("tick", "hud")).contains("Gösterge"));
        // ... until the server sends the table again (once a second)
        warte("die Sicht des Tisches", 40, () -> Klientseite.yuzbirSicht(tisch) != null);
        // so does a change of world
        ClientWorldEvents.AFTER_CLIENT_WORLD_CHANGE.invoker().afterWorldChange(WIRT.mc, WIRT.klientWelt);
        assertNull(Klientseite.yuzbirSicht(tisch));
        warte("die Sicht des Tisches", 40, () -> Klientseite.yuzbirSicht(tisch) != null);
    }
}
