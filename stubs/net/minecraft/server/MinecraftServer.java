// Stand-in for the host (Minecraft): the server: its world, players and commands; a queue of tasks;
// and the host log, where everything a player would see or hear is recorded for the launcher.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public abstract class MinecraftServer implements Executor {
    private static final List<String> AUSGABE = new ArrayList<>();

    private final class_3218 welt;
    private final class_3324 spieler;
    private final class_2170 befehle;
    private final Queue<Runnable> auftraege = new ConcurrentLinkedQueue<>();

    /** Builds world, player list and commands; the mods must be initialised before. */
    protected MinecraftServer(class_2170.class_5364 umgebung) {
        this.welt = new class_3218(this);
        this.spieler = new class_3324(this);
        this.befehle = new class_2170(umgebung);
    }

    /** Host side: records a line of what a player would see or hear. */
    public static synchronized void melde(String zeile) {
        AUSGABE.add(zeile);
    }

    /** Host side: the lines recorded since the last call, taken out of the log. */
    public static synchronized List<String> nimmAusgabe() {
        List<String> alle = new ArrayList<>(AUSGABE);
        AUSGABE.clear();
        return alle;
    }

    public class_3218 method_30002() { return welt; }

    public class_3324 method_3760() { return spieler; }

    public class_2170 method_3734() { return befehle; }

    /** The server's own command source: level 4, at 0 0 0 of the world. */
    public class_2168 method_3739() {
        return new class_2168(this, welt, new class_243(0, 0, 0), 4, "Server", null);
    }

    /** Queues the task; it runs at the start of the next tick. */
    @Override
    public void execute(Runnable auftrag) {
        auftraege.add(auftrag);
    }

    /** Host side: one tick: queued tasks, then the world. */
    public void takt() {
        Runnable r;
        while ((r = auftraege.poll()) != null) r.run();
        welt.takt();
    }
}
