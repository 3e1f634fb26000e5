// Stand-in for the host (Minecraft): who runs a command: server or player, where, with which
// permission level. Feedback and errors go to the player's chat, or the server log; recorded.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 welt;
    private final class_243 ort;
    private final int stufe;
    private final String name;
    private final class_3222 spieler;
    private final boolean still;
    private final List<String> rueckmeldungen;

    public class_2168(MinecraftServer server, class_3218 welt, class_243 ort, int stufe, String name, class_3222 spieler) {
        this(server, welt, ort, stufe, name, spieler, false, new ArrayList<>());
    }

    private class_2168(MinecraftServer server, class_3218 welt, class_243 ort, int stufe, String name,
                       class_3222 spieler, boolean still, List<String> rueckmeldungen) {
        this.server = server;
        this.welt = welt;
        this.ort = ort;
        this.stufe = stufe;
        this.name = name;
        this.spieler = spieler;
        this.still = still;
        this.rueckmeldungen = rueckmeldungen;
    }

    public boolean method_9259(int noetig) { return stufe >= noetig; }

    public class_3218 method_9225() { return welt; }

    public class_243 method_9222() { return ort; }

    /** The player running the command, or null. */
    public class_3222 method_44023() { return spieler; }

    public class_2168 method_9206(int neueStufe) {
        return new class_2168(server, welt, ort, neueStufe, name, spieler, still, rueckmeldungen);
    }

    public class_2168 method_9217() {
        return new class_2168(server, welt, ort, stufe, name, spieler, true, rueckmeldungen);
    }

    public void method_9226(Supplier<class_2561> text, boolean anOperatoren) {
        if (still) return;
        sende(text.get(), "");
    }

    public void method_9213(class_2561 text) {
        if (still) return;
        sende(text, "[Fehler] ");
    }

    private void sende(class_2561 text, String vorsatz) {
        rueckmeldungen.add(vorsatz + text.getString());
        if (spieler != null) {
            spieler.method_7353(vorsatz.isEmpty() ? text : class_2561.method_43470(vorsatz + text.getString()), false);
        } else {
            MinecraftServer.melde("[Server] " + vorsatz + text.getString());
        }
    }

    /** Host side: feedback and errors sent so far (shared by copies of this source). */
    public List<String> rueckmeldungen() {
        return Collections.unmodifiableList(rueckmeldungen);
    }
}
