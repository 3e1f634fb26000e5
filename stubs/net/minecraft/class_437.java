// Stand-in for the host (Minecraft): Screen, with title, size, buttons, init, tick and render.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    /** Host side: the client that shows the screen. */
    protected class_310 klient;
    private final List<class_4185> kinder = new ArrayList<>();

    protected class_437(class_2561 titel) {
        this.field_22785 = titel;
    }

    /** Adds the widgets; called on every (re)init. */
    protected void method_25426() {}

    public void method_25393() {}

    public void method_25394(class_332 bild, int mausX, int mausY, float teilTick) {
        method_25420(bild, mausX, mausY, teilTick);
        for (class_4185 k : new ArrayList<>(kinder)) k.zeichne(bild, mausX, mausY, teilTick);
    }

    /** Darkens the world behind the screen. */
    public void method_25420(class_332 bild, int mausX, int mausY, float teilTick) {
        if (klient != null && klient.field_1687 != null) {
            bild.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
        } else {
            bild.method_25294(0, 0, field_22789, field_22790, 0xFF000000);
        }
    }

    public boolean method_25421() { return true; }

    public void method_25419() {
        if (klient != null) klient.method_1507(null);
    }

    protected <T extends class_4185> T method_37063(T knopf) {
        kinder.add(knopf);
        return knopf;
    }

    protected void method_37067() {
        kinder.clear();
    }

    // ---- Host ----

    /** Host side: gives the screen its client and size, drops the widgets and runs init. */
    public final void hostInit(class_310 mc, int breite, int hoehe) {
        this.klient = mc;
        this.field_22793 = mc.field_1772;
        this.field_22789 = breite;
        this.field_22790 = hoehe;
        method_37067();
        method_25426();
    }

    /** Host side: Escape; closes the screen. */
    public void hostEscape() {
        method_25419();
    }

    /** Host side: the title as text. */
    public String titel() { return field_22785.getString(); }

    /** Host side: the buttons, in the order they were added. */
    public List<class_4185> knoepfe() { return new ArrayList<>(kinder); }

    /** Host side: the first shown button whose text is the given text, or null. */
    public class_4185 knopf(String text) {
        for (class_4185 k : kinder) {
            if (k.sichtbar && k.method_25369().getString().equals(text)) return k;
        }
        for (class_4185 k : kinder) {
            if (k.sichtbar && k.method_25369().getString().equalsIgnoreCase(text.trim())) return k;
        }
        return null;
    }

    /** Host side: presses the button with the text; false when there is none or it is inactive. */
    public boolean druecke(String text) {
        class_4185 k = knopf(text);
        return k != null && k.druecke();
    }
}
