// Stand-in for the host (Minecraft): MinecraftClient, the client singleton: player, world, screen, input, ticks and frames.
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientWorldEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_310 implements Executor {
    /** Host side: what the client asks of the game (the server side is wired in by the host). */
    public interface Interaktion {
        /** Right click on a block; true when the click was used up. */
        boolean benutzeBlock(class_746 spieler, class_3965 treffer);

        /** Right click with the held item into the air. */
        boolean benutzeGegenstand(class_746 spieler);

        /** Left click on a block; true when it broke. */
        boolean greifeBlockAn(class_746 spieler, class_3965 treffer);

        /** A click on a slot of the open menu (the client's copy). */
        default void klickeSlot(class_746 spieler, class_1703 menue, int slot, boolean schnell) {
            menue.klick(slot, schnell, spieler);
        }

        /** The open menu's screen was closed. */
        default void schliesseMenue(class_746 spieler, class_1703 menue) {
        }
    }

    /** Host side: reach of the crosshair in blocks (creative). */
    public static final double REICHWEITE = 5.0;

    private static class_310 instanz;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final File field_1697;
    public class_239 field_1765;
    private int field_1752;

    private final Thread faden = Thread.currentThread();
    private final Queue<Runnable> auftraege = new ConcurrentLinkedQueue<>();
    private int laufendeAuftraege;
    private final class_1144 klaenge = new class_1144(this);
    private final class_1041 fenster = new class_1041(1280, 720, 2);
    private final class_276 bildpuffer = new class_276(fenster);
    private final class_4184 kamera = new class_4184();
    private final class_761 weltZeichner = new class_761(this);
    private final List<String> protokoll = new ArrayList<>();
    private class_1132 server;
    private class_634 verbindung;
    private Interaktion interaktion;
    private class_1703 offenesMenue;
    private boolean laeuft = true;
    /** The mouse stays outside the window (-1, -1): nothing is hovered. */
    private static final int MAUS_AUSSEN = -1;
    private long ticks;
    private class_332 letzterHud = new class_332();
    private class_332 letzterSchirm = new class_332();
    private class_4597.Zaehler letzteWelt;

    protected class_310(File ordner) {
        this.field_1697 = ordner;
    }

    public static class_310 method_1551() {
        if (instanz == null) instanz = new class_310(new File(System.getProperty("tars.spielordner", "run")));
        return instanz;
    }

    // ---- Vanilla ----

    /** Shows the screen (null closes the open one). */
    public void method_1507(class_437 neu) {
        class_437 alt = field_1755;
        if (alt == neu && neu != null) return;
        field_1755 = neu;
        if (alt instanceof class_465<?> h && h.menue() == offenesMenue) offenesMenue = null;
        if (neu != null) {
            neu.hostInit(this, fenster.method_4486(), fenster.method_4502());
            vermerke("screen: open " + neu.getClass().getSimpleName() + " \"" + neu.titel() + "\"");
        } else if (alt != null) {
            vermerke("screen: closed " + alt.getClass().getSimpleName());
        }
    }

    public class_1144 method_1483() { return klaenge; }

    public class_1041 method_22683() { return fenster; }

    public class_1132 method_1576() { return server; }

    public class_7196 method_41735() { return new class_7196(this); }

    public class_276 method_1522() { return bildpuffer; }

    /** Asks the client to stop after this tick. */
    public void method_1592() {
        laeuft = false;
        vermerke("client: stop");
    }

    /** Runs now on the client thread (outside a running task), otherwise queues it for the next tick. */
    @Override
    public void execute(Runnable auftrag) {
        if (Thread.currentThread() == faden && laufendeAuftraege == 0) {
            auftrag.run();
        } else {
            auftraege.add(auftrag);
        }
    }

    /** Use click: uses the held item on the block in the crosshair, or into the air. */
    private void method_1583() {
        field_1752 = 4;
        if (field_1724 == null || interaktion == null) return;
        if (field_1765 instanceof class_3965 treffer && field_1765.method_17783() != class_239.class_240.field_1333) {
            if (interaktion.benutzeBlock(field_1724, treffer)) return;
        }
        if (!field_1724.method_6047().method_7960()) interaktion.benutzeGegenstand(field_1724);
    }

    /** Attack click: hits the block in the crosshair; true when it broke. */
    private boolean method_1536() {
        if (field_1724 == null || interaktion == null || field_1765 == null) return false;
        if (field_1765 instanceof class_3965 treffer && field_1765.method_17783() != class_239.class_240.field_1333) {
            return interaktion.greifeBlockAn(field_1724, treffer);
        }
        return false;
    }

    // ---- Host: ticks and frames ----

    /** Host side: one client tick (queued tasks, screen tick, input, END_CLIENT_TICK). */
    public void tick() {
        laufeAuftraege();
        if (field_1752 > 0) field_1752--;
        zielAktualisieren();
        if (field_1755 != null) field_1755.method_25393();
        if (field_1755 == null) eingaben();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        ticks++;
    }

    private void laufeAuftraege() {
        Runnable r;
        laufendeAuftraege++;
        try {
            while ((r = auftraege.poll()) != null) r.run();
        } finally {
            laufendeAuftraege--;
        }
    }

    /** Takes the presses of the attack and use keys; a held use key repeats when the cooldown ran out. */
    private void eingaben() {
        if (field_1724 == null) return;
        while (field_1690.angriff.method_1436()) method_1536();
        while (field_1690.field_1904.method_1436()) method_1583();
        if (field_1690.field_1904.method_1434() && field_1752 == 0) method_1583();
    }

    /** Host side: the block the player looks at, up to REICHWEITE. */
    public void zielAktualisieren() {
        if (field_1687 == null || field_1724 == null) {
            field_1765 = null;
            return;
        }
        class_243 auge = field_1724.method_5836(1.0F);
        class_243 blick = field_1724.method_5828(1.0F);
        class_243 ende = auge.method_1031(blick.field_1352 * REICHWEITE, blick.field_1351 * REICHWEITE,
                blick.field_1350 * REICHWEITE);
        field_1765 = field_1687.method_17742(new class_3959(auge, ende, class_3959.class_3960.field_23142,
                class_3959.class_242.field_1348, field_1724));
    }

    /**
     * Host side: draws one frame: the camera, the world (block entity renderers, entity renderers,
     * block outline), the HUD callback and the open screen.
     */
    public void zeichneBild(float teilTick) {
        class_332 hud = new class_332();
        letzteWelt = null;
        if (field_1687 != null && field_1724 != null) {
            zielAktualisieren();
            class_5498 sicht = field_1690.method_31044();
            kamera.method_19321(field_1687, field_1724, !sicht.method_31034(), sicht.vonVorne(), teilTick);
            class_243 k = kamera.method_19326();
            letzteWelt = new class_4597.Zaehler(k.field_1352, k.field_1351, k.field_1350);
            weltZeichner.zeichneWelt(field_1687, kamera, teilTick, letzteWelt);
            HudRenderCallback.EVENT.invoker().onHudRender(hud, class_9779.fest(teilTick));
        }
        class_332 schirm = new class_332();
        if (field_1755 != null) field_1755.method_25394(schirm, MAUS_AUSSEN, MAUS_AUSSEN, teilTick);
        letzterHud = hud;
        letzterSchirm = schirm;
        List<class_332.Eintrag> alles = new ArrayList<>(hud.eintraege());
        alles.addAll(schirm.eintraege());
        bildpuffer.nimmBild(alles);
    }

    // ---- Host: input ----

    /** Host side: the use button goes down (handled at once, as the next tick would). */
    public void benutzenDruecken() {
        field_1690.field_1904.druecke();
        if (field_1755 == null) {
            zielAktualisieren();
            eingaben();
        }
    }

    /** Host side: the use button comes up. */
    public void benutzenLoslassen() {
        field_1690.field_1904.loslassen();
    }

    /** Host side: one click of the attack button (handled at once). */
    public void angreifen() {
        field_1690.angriff.tippe();
        if (field_1755 == null) {
            zielAktualisieren();
            eingaben();
        }
    }

    /**
     * Host side: presses and releases the key binding with this translation key; it takes effect in
     * the next tick. With a screen open the key goes to the screen (Escape closes it) and binds
     * nothing. False when there is no such binding.
     */
    public boolean drueckeTaste(String schluessel) {
        if (field_1755 != null) {
            if (schluessel.equals("key.keyboard.escape")) {
                field_1755.hostEscape();
                return true;
            }
            vermerke("key: " + schluessel + " goes to the open screen");
            return class_304.nachSchluessel(schluessel) != null;
        }
        class_304 taste = class_304.nachSchluessel(schluessel);
        if (taste == null) return false;
        taste.tippe();
        return true;
    }

    /** Host side: presses the button with this text on the open screen. */
    public boolean drueckeKnopf(String text) {
        return field_1755 != null && field_1755.druecke(text);
    }

    /** Host side: clicks slot n of the open container screen. */
    public boolean klickeSlot(int n, boolean schnell) {
        return field_1755 instanceof class_465<?> h && h.klickeSlot(n, schnell);
    }

    /** Host side: whether the singleplayer game stands still (a pausing screen is open). */
    public boolean pausiert() {
        return server != null && field_1755 != null && field_1755.method_25421();
    }

    // ---- Host: world, player, server ----

    /** Host side: joins the world; replacing a world fires AFTER_CLIENT_WORLD_CHANGE. */
    public void setzeWelt(class_638 welt) {
        class_638 alt = field_1687;
        field_1687 = welt;
        if (welt != null && verbindung == null) verbindung = new class_634(this);
        if (alt != null && welt != null && alt != welt) {
            ClientWorldEvents.AFTER_CLIENT_WORLD_CHANGE.invoker().afterWorldChange(this, welt);
        }
    }

    public void setzeSpieler(class_746 spieler) { field_1724 = spieler; }

    public void setzeServer(class_1132 server) { this.server = server; }

    public void setzeInteraktion(Interaktion interaktion) { this.interaktion = interaktion; }

    /** Host side: leaves the world: DISCONNECT, then world, player and screen are gone. */
    public void trennen() {
        if (verbindung == null && field_1687 == null) return;
        class_634 v = verbindung != null ? verbindung : new class_634(this);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(v, this);
        verbindung = null;
        method_1507(null);
        field_1687 = null;
        field_1724 = null;
        field_1765 = null;
        offenesMenue = null;
        vermerke("client: disconnected");
    }

    // ---- Host: menus ----

    void menueOeffnen(class_1703 menue) { offenesMenue = menue; }

    void menueSchliessen(class_1703 menue) {
        if (interaktion != null && field_1724 != null) interaktion.schliesseMenue(field_1724, menue);
        if (offenesMenue == menue) offenesMenue = null;
    }

    void slotKlick(class_1703 menue, int n, boolean schnell) {
        if (field_1724 == null) return;
        if (interaktion != null) interaktion.klickeSlot(field_1724, menue, n, schnell);
        else menue.klick(n, schnell, field_1724);
    }

    /** Host side: the client's copy of the menu whose screen is open, or null. */
    public class_1703 offenesMenue() { return offenesMenue; }

    // ---- Host: what the player sees and hears ----

    /** Host side: a chat line or (overlay) an action-bar line for the player. */
    public void zeigeNachricht(class_2561 text, boolean overlay) {
        vermerke((overlay ? "actionbar: " : "chat: ") + text.getString());
    }

    /** Host side: adds a line to the client's log. */
    public void vermerke(String zeile) {
        protokoll.add(zeile);
    }

    /** Host side: takes the log lines (chat, action bar, sounds, screens) since the last call. */
    public List<String> nimmProtokoll() {
        List<String> raus = new ArrayList<>(protokoll);
        protokoll.clear();
        return raus;
    }

    /** Host side: the HUD drawn in the last frame. */
    public class_332 letzterHud() { return letzterHud; }

    /** Host side: the screen drawn in the last frame (empty without a screen). */
    public class_332 letzterSchirm() { return letzterSchirm; }

    /** Host side: the world's vertices of the last frame per layer, or null without a world. */
    public class_4597.Zaehler letzteWelt() { return letzteWelt; }

    public class_761 weltZeichner() { return weltZeichner; }

    public class_4184 kamera() { return kamera; }

    public boolean laeuft() { return laeuft; }

    public long ticks() { return ticks; }
}
