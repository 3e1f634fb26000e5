package de.solrora.okey.client;

import net.minecraft.class_332;
import net.minecraft.class_9779;

/** Klientseitige Einstiegspunkte: Tick, HUD und Verlassen der Welt. */
public final class KlientStart {

    private KlientStart() {}

    public static void tick() {
        Tischsteuerung.tick();
        Tavlasteuerung.tick();
        Yuzbirsteuerung.tick();
        Sichtprobe.tick();
        Yuzbirsichtprobe.tick();
        Yuzbirhandprobe.tick();
        // May open a surface through Klientseite once a winner announcement has run out.
        Einblendung.tick();
        Zuganzeige.tick();
    }

    /** zeichnet die Einblendungen im HUD */
    public static void zeichneHud(final class_332 bild, final class_9779 zeit) {
        Einblendung.zeichne(bild, zeit);
        Zuganzeige.zeichne(bild, zeit);
    }

    /** setzt beim Verlassen der Welt den klientseitigen Zustand zurück */
    public static void weltVerlassen() {
        // Resets client state so nothing from the world just left carries into the next one.
        Klientseite.vergissAlles();
        Tischsteuerung.vergiss();
        Tavlasteuerung.vergiss();
        Yuzbirsteuerung.vergiss();
    }
}
