// Stand-in for the host (Minecraft): the server world. Besides the world it offers what a player
// does to blocks (use, break) and mirrors its changes into a client world.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> liste = new ArrayList<>();
        for (class_1657 s : spielerListe) if (s instanceof class_3222 sp) liste.add(sp);
        return liste;
    }

    /** Sends particles to the players; recorded. Returns the number of players it went to. */
    public int method_14199(class_2400 art, double x, double y, double z, int anzahl, double dx, double dy, double dz,
                            double tempo) {
        MinecraftServer.melde(String.format(Locale.ROOT, "[Partikel] %s x%d bei %.2f %.2f %.2f", art, anzahl, x, y, z));
        return spielerListe.size();
    }

    /**
     * Host side: the player right-clicks the block face. As the game does it: unless the player
     * sneaks with something in the hand, the block's use comes first; if it does not take the click,
     * a held block item places its block.
     */
    public class_1269 benutzeBlock(class_3222 spieler, class_3965 treffer) {
        class_2338 pos = treffer.method_17777();
        if (!method_8477(pos)) return class_1269.field_5811;
        class_1799 hand = spieler.method_6047();
        if (!(spieler.method_5715() && !hand.method_7960())) {
            class_1269 antwort = method_8320(pos).benutze(this, spieler, treffer);
            if (antwort.method_23665()) return antwort;
        }
        if (!hand.method_7960() && hand.method_7909() instanceof class_1747 blockItem) {
            return blockItem.method_7712(new class_1750(this, spieler, hand, treffer));
        }
        return class_1269.field_5811;
    }

    /**
     * Host side: the player breaks the block at pos. Outside creative mode the block must make
     * breaking progress (method_9594 greater than 0). Then PlayerBlockBreakEvents.BEFORE may cancel;
     * otherwise the block is removed (which runs method_9536 of the old block). Returns whether it
     * went; the reason is recorded in the host log.
     */
    public boolean brecheAb(class_3222 spieler, class_2338 pos) {
        class_2680 zustand = method_8320(pos);
        if (zustand.method_26215()) {
            MinecraftServer.melde("[Abbau] bei " + pos + " ist nichts");
            return false;
        }
        if (!spieler.method_31549().field_7477 && zustand.abbauFortschritt(spieler, this, pos) <= 0f) {
            MinecraftServer.melde("[Abbau] " + zustand.method_26204() + " bei " + pos + " kommt nicht voran");
            return false;
        }
        class_2586 wesen = method_8321(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(this, spieler, pos, zustand, wesen)) {
            MinecraftServer.melde("[Abbau] " + zustand.method_26204() + " bei " + pos + " abgebrochen");
            return false;
        }
        boolean weg = method_8650(pos, false);
        if (weg) MinecraftServer.melde("[Abbau] " + zustand.method_26204() + " bei " + pos + " abgebaut");
        return weg;
    }

    /**
     * Host side: mirrors this world into the client world as the game's packets would: block changes
     * sent with flag 2 (and the block entity's update packet, if it has one), entities spawned and
     * removed (not players), getting on and off, and forced moves. Entities are matched by id, players
     * by their profile's UUID (the client player is the client's own object). The client world keeps
     * its own time: tick it after the server world each game tick.
     */
    public void spiegleAuf(class_1937 klient) {
        beobachte(new Beobachter() {
            private class_1297 kopieVon(class_1297 wesen) {
                return wesen instanceof class_1657 ? klient.method_18470(wesen.method_5667()) : klient.method_8469(wesen.method_5628());
            }

            @Override
            public void block(class_2338 pos, class_2680 alt, class_2680 neu, int flags) {
                if ((flags & 2) == 0) return;
                klient.method_8652(pos, neu, flags);
                class_2586 wesen = method_8321(pos);
                if (wesen != null && wesen.method_38235() instanceof class_2622 paket) paket.anwenden(klient);
            }

            @Override
            public void wesenDazu(class_1297 wesen) {
                if (wesen instanceof class_1657 || klient.method_8469(wesen.method_5628()) != null) return;
                class_1297 kopie = wesen.method_5864().erzeuge(klient);
                kopie.setzeId(wesen.method_5628());
                kopie.uebernimmLage(wesen);
                klient.method_8649(kopie);
            }

            @Override
            public void wesenWeg(class_1297 wesen) {
                class_1297 kopie = klient.method_8469(wesen.method_5628());
                if (kopie != null && !(kopie instanceof class_1657)) kopie.method_5650(class_1297.class_5529.field_26999);
            }

            @Override
            public void reiten(class_1297 gast, class_1297 fahrzeug) {
                class_1297 kopie = kopieVon(gast);
                if (kopie == null) return;
                if (fahrzeug == null) {
                    kopie.method_5848();
                } else {
                    class_1297 f = kopieVon(fahrzeug);
                    if (f != null) kopie.method_5873(f, true);
                }
            }

            @Override
            public void versetzt(class_1297 wesen) {
                class_1297 kopie = kopieVon(wesen);
                if (kopie != null) kopie.uebernimmLage(wesen);
            }
        });
    }
}
