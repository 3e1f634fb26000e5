// Stand-in for the host (Fabric Loader and the singleplayer game): the launcher. Starts the mods' "main"
// and "client" entrypoints from fabric.mod.json, builds one server world and player and one client world
// and player, then takes lines from standard input, each one thing a player does, and prints what the
// player would see or hear.
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_1132;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3929;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

public final class Wirt {
    /** Half the edge of the stone floor at y = -1 around 0 0. */
    private static final int BODEN = 24;

    public final class_1132 server;
    public final class_3218 welt;
    public final class_3222 spieler;
    public final class_310 mc;
    public final class_638 klientWelt;
    public final class_746 klientSpieler;

    private Wirt() {
        ClassLoader lader = Wirt.class.getClassLoader();
        for (JsonObject mod : MixinLader.mods(lader)) einstieg(mod, "main", lader);
        for (JsonObject mod : MixinLader.mods(lader)) einstieg(mod, "client", lader);

        server = new class_1132();
        welt = server.method_30002();
        mc = class_310.method_1551();
        klientWelt = new class_638(mc);
        welt.spiegleAuf(klientWelt);
        for (int x = -BODEN; x < BODEN; x++) {
            for (int z = -BODEN; z < BODEN; z++) {
                welt.method_8652(new class_2338(x, -1, z), class_2246.field_10360.method_9564(), 3);
            }
        }
        GameProfile profil = new GameProfile(UUID.nameUUIDFromBytes("Spieler".getBytes(StandardCharsets.UTF_8)), "Spieler");
        spieler = new class_3222(server, welt, profil);
        spieler.method_31549().field_7477 = true;
        spieler.method_5814(0.5, 0, 0.5);
        server.method_3760().betritt(spieler);
        klientSpieler = new class_746(mc, klientWelt, profil);
        klientSpieler.method_31549().field_7477 = true;
        klientSpieler.method_5814(0.5, 0, 0.5);
        klientWelt.method_8649(klientSpieler);
        mc.setzeServer(server);
        mc.setzeSpieler(klientSpieler);
        mc.setzeWelt(klientWelt);
        class_3222.MENUE_OEFFNER = this::menueOeffnen;
        mc.setzeInteraktion(new class_310.Interaktion() {
            @Override
            public boolean benutzeBlock(class_746 wer, class_3965 treffer) {
                zumServer();
                return welt.benutzeBlock(spieler, treffer).method_23665();
            }

            @Override
            public boolean benutzeGegenstand(class_746 wer) {
                zumServer();
                class_1799 hand = spieler.method_6047();
                return !hand.method_7960() && hand.method_7909().benutze(welt, spieler, hand);
            }

            @Override
            public boolean greifeBlockAn(class_746 wer, class_3965 treffer) {
                zumServer();
                return welt.brecheAb(spieler, treffer.method_17777());
            }

            @Override
            public void klickeSlot(class_746 wer, class_1703 menue, int slot, boolean schnell) {
                if (spieler.field_7512 != null) spieler.field_7512.klick(slot, schnell, spieler);
                abgleichen();
            }

            @Override
            public void schliesseMenue(class_746 wer, class_1703 menue) {
                if (spieler.field_7512 != null) spieler.field_7512.method_7595(spieler);
                spieler.field_7512 = null;
            }
        });
        abgleichen();
    }

    /** Starts the game as the host does. */
    public static Wirt starte() {
        return new Wirt();
    }

    public static void main(String[] args) throws Exception {
        // The game classes come through the loader that applies the mods' mixins, as Fabric Loader's do.
        if (!(Wirt.class.getClassLoader() instanceof MixinLader)) {
            MixinLader.starte(Wirt.class.getName(), args);
            return;
        }
        Wirt wirt = starte();
        wirt.ausgabe().forEach(System.out::println);
        BufferedReader ein = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String zeile;
        System.out.println("> bereit");
        while ((zeile = ein.readLine()) != null) {
            zeile = zeile.strip();
            if (zeile.isEmpty() || zeile.startsWith("#")) continue;
            if (zeile.equals("quit")) break;
            System.out.println("> " + zeile);
            wirt.zeile(zeile).forEach(System.out::println);
            if (!wirt.mc.laeuft()) break;
        }
        wirt.mc.trennen();
        wirt.ausgabe().forEach(System.out::println);
    }

    // ---- Lines ----

    /** Does one line as the player and returns what the player sees or hears of it. */
    public List<String> zeile(String zeile) {
        List<String> raus = new ArrayList<>();
        String[] t = zeile.split("\\s+");
        try {
            switch (t[0]) {
                case "give" -> {
                    if (!spieler.method_31548().method_7394(stapel(t))) raus.add("Inventar voll");
                }
                case "hold" -> spieler.method_31548().method_5447(spieler.method_31548().field_7545, stapel(t));
                case "inv" -> raus.add("Inventar: " + spieler.method_31548());
                case "place" -> {
                    if (t.length > 4) drehe(class_2350.ausName(t[4]).method_10144(), 0);
                    class_2338 ort = ort(t);
                    welt.benutzeBlock(spieler, new class_3965(new class_243(ort.method_10263() + 0.5, ort.method_10264(),
                            ort.method_10260() + 0.5), class_2350.field_11036, ort.method_10069(0, -1, 0), false));
                }
                case "use", "sneakuse" -> {
                    class_2338 ort = ort(t);
                    spieler.method_5660(t[0].equals("sneakuse"));
                    welt.benutzeBlock(spieler, new class_3965(class_243.method_24953(ort).method_1031(0, 0.5, 0),
                            class_2350.field_11036, ort, false));
                    spieler.method_5660(false);
                }
                case "break" -> welt.brecheAb(spieler, ort(t));
                case "look" -> schaue(Double.parseDouble(t[1]), Double.parseDouble(t[2]), Double.parseDouble(t[3]));
                case "press" -> mc.benutzenDruecken();
                case "release" -> mc.benutzenLoslassen();
                case "attack" -> mc.angreifen();
                case "key" -> {
                    if (!mc.drueckeTaste(t[1])) raus.add("Keine Taste " + t[1]);
                    takt();
                }
                case "click" -> {
                    String text = zeile.substring(zeile.indexOf(' ') + 1);
                    if (!mc.drueckeKnopf(text)) raus.add("Kein Knopf \"" + text + "\"");
                }
                case "slot" -> {
                    if (!mc.klickeSlot(Integer.parseInt(t[1]), t.length > 2 && t[2].equals("quick"))) raus.add("Kein Fach " + t[1]);
                }
                case "tick" -> {
                    int n = t.length > 1 ? Integer.parseInt(t[1]) : 1;
                    // A stopped client (method_1592) ends the game: no more ticks.
                    for (int i = 0; i < n && mc.laeuft(); i++) takt();
                }
                case "screen" -> raus.add(mc.field_1755 == null ? "Kein Fenster offen"
                        : mc.field_1755.getClass().getSimpleName() + ":\n  " + String.join("\n  ", mc.letzterSchirm().texte()));
                case "hud" -> raus.add("HUD:\n  " + String.join("\n  ", mc.letzterHud().texte()));
                case "world" -> raus.add("World:\n  " + String.join("\n  ", mc.weltZeichner().bericht()));
                case "reload" -> neuLaden();
                default -> {
                    if (zeile.startsWith("/")) {
                        zumServer();
                        server.method_3734().method_44252(spieler.befehlsquelle(), zeile.substring(1));
                    } else {
                        raus.add("Unbekannte Zeile: " + zeile);
                    }
                }
            }
        } catch (RuntimeException e) {
            raus.add("Fehler bei \"" + zeile + "\": " + e);
        }
        if (!t[0].equals("tick") && !t[0].equals("key")) {
            liefere();
            abgleichen();
            mc.zeichneBild(1f);
        }
        raus.addAll(0, ausgabe());
        return raus;
    }

    /** One game tick: server, packets, client tick, one frame. */
    public void takt() {
        liefere();
        server.takt();
        liefere();
        abgleichen();
        klientWelt.takt();
        mc.tick();
        liefere();
        mc.zeichneBild(1f);
    }

    /** What was recorded since the last call: the server's and the client's lines. */
    public List<String> ausgabe() {
        List<String> raus = new ArrayList<>(MinecraftServer.nimmAusgabe());
        raus.addAll(mc.nimmProtokoll());
        return raus;
    }

    // ---- The host's plumbing ----

    /** Delivers the payloads on their way, both directions, until none is left. */
    private void liefere() {
        for (int runde = 0; runde < 8; runde++) {
            List<ServerPlayNetworking.Sendung> zumKlienten = ServerPlayNetworking.abholen();
            List<ClientPlayNetworking.Sendung> zumServer = ClientPlayNetworking.abholen();
            if (zumKlienten.isEmpty() && zumServer.isEmpty()) return;
            // Only the player of this process has a client: what goes to other players goes to theirs.
            for (ServerPlayNetworking.Sendung s : zumKlienten) {
                if (s.an() == spieler) ClientPlayNetworking.empfange(s.id(), s.bytes());
            }
            for (ClientPlayNetworking.Sendung s : zumServer) ServerPlayNetworking.empfange(spieler, s.id(), s.bytes());
        }
    }

    /** The client's pose goes to the server, as the movement packets carry it. */
    private void zumServer() {
        if (klientSpieler.method_5854() == null) {
            spieler.method_5814(klientSpieler.method_23317(), klientSpieler.method_23318(), klientSpieler.method_23321());
        }
        spieler.method_36456(klientSpieler.method_36454());
        spieler.method_5847(klientSpieler.method_36454());
        spieler.method_36457(klientSpieler.method_36455());
        spieler.method_31548().field_7545 = klientSpieler.method_31548().field_7545;
    }

    /** The server's player inventory and open menu go to the client, as the slot updates carry them. */
    private void abgleichen() {
        class_1661 von = spieler.method_31548();
        class_1661 nach = klientSpieler.method_31548();
        for (int i = 0; i < von.method_5439(); i++) nach.method_5447(i, von.method_5438(i).method_7972());
        nach.field_7545 = von.field_7545;
        class_1703 offen = spieler.field_7512;
        if (offen != null && !offen.method_7597(spieler)) {
            offen.method_7595(spieler);
            spieler.field_7512 = null;
            if (mc.offenesMenue() != null) mc.method_1507(null);
            return;
        }
        if (offen != null && mc.offenesMenue() != null) offen.abgleichen(mc.offenesMenue());
    }

    /** The server opened a menu: the client builds its copy from the opening data and shows its screen. */
    private void menueOeffnen(class_3222 wer, net.minecraft.class_3908 anbieter, class_1703 menue) {
        if (wer != spieler) return; // another player's screen opens on his own client
        class_9129 daten = new class_9129();
        if (anbieter instanceof ExtendedScreenHandlerFactory<?> erweitert
                && menue.method_17358() instanceof ExtendedScreenHandlerType<?, ?> typ) {
            schreibe(typ.getPacketCodec(), erweitert.getScreenOpeningData(wer), daten);
        }
        class_1703 kopie = menue.method_17358().klientMenue(menue.field_7763, klientSpieler.method_31548(),
                new class_9129(daten.bytes()));
        if (!class_3929.oeffne(menue.method_17358(), kopie, anbieter.method_5476())) {
            mc.vermerke("screen: kein Fenster fuer " + menue.method_17358());
        }
        menue.abgleichen(kopie);
    }

    @SuppressWarnings("unchecked")
    private static <D> void schreibe(class_9139<? super class_9129, D> codec, Object daten, class_9129 puffer) {
        codec.encode(puffer, (D) daten);
    }

    private void drehe(float drehung, float neigung) {
        klientSpieler.method_36456(drehung);
        klientSpieler.method_5847(drehung);
        klientSpieler.method_36457(neigung);
        zumServer();
    }

    /** Turns the client player so that the view from the camera of the last frame (the crosshair) meets the point. */
    private void schaue(double x, double y, double z) {
        class_243 auge = mc.kamera().method_19326();
        double dx = x - auge.field_1352;
        double dy = y - auge.field_1351;
        double dz = z - auge.field_1350;
        float drehung = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float neigung = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        drehe(drehung, neigung);
    }

    /**
     * Quitting and starting again: the client leaves (DISCONNECT), the player is off his seat, every block
     * entity of the server world is written to NBT and a new one, made from its block state, reads it; the
     * client joins again and gets the new ones with their chunk data.
     */
    private void neuLaden() {
        mc.trennen();
        if (spieler.method_5765()) spieler.method_5848();
        for (class_2586 alt : new ArrayList<>(welt.blockwesen().values())) {
            class_2586 neu = neuAus(alt, alt.speichere(class_7225.class_7874.ALLE));
            welt.setzeBlockwesen(neu);
            klientWelt.setzeBlockwesen(neuAus(neu, neu.method_16887(class_7225.class_7874.ALLE)));
        }
        mc.setzeSpieler(klientSpieler);
        mc.setzeWelt(klientWelt);
    }

    /** A new block entity from the old one's block state that reads the data. */
    private static class_2586 neuAus(class_2586 alt, class_2487 daten) {
        class_2680 zustand = alt.method_11010();
        class_2586 neu = ((class_2343) zustand.method_26204()).method_10123(alt.method_11016(), zustand);
        neu.lade(daten, class_7225.class_7874.ALLE);
        return neu;
    }

    private static class_2338 ort(String[] t) {
        return new class_2338(Integer.parseInt(t[1]), Integer.parseInt(t[2]), Integer.parseInt(t[3]));
    }

    /** "ITEM [COUNT]" from the line's second and third word. */
    private static class_1799 stapel(String[] t) {
        class_1792 item = class_7923.field_41178.method_10223(class_2960.lies(t[1].toLowerCase(Locale.ROOT)));
        if (item == null) throw new IllegalArgumentException("Unbekannter Gegenstand " + t[1]);
        return new class_1799(item, t.length > 2 ? Integer.parseInt(t[2]) : 1);
    }

    // ---- Mods ----

    private static void einstieg(JsonObject mod, String art, ClassLoader lader) {
        JsonObject einstiege = mod.getAsJsonObject("entrypoints");
        if (einstiege == null || !einstiege.has(art)) return;
        for (JsonElement e : einstiege.getAsJsonArray(art)) {
            String klasse = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            try {
                Object ziel = Class.forName(klasse, true, lader).getDeclaredConstructor().newInstance();
                if (art.equals("main")) ((ModInitializer) ziel).onInitialize();
                else ((ClientModInitializer) ziel).onInitializeClient();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Einstieg " + klasse + " nicht ladbar", ex);
            }
        }
    }
}
