// Stand-in for the host (Minecraft): DrawContext; keeps every text, box, texture and item drawn in a frame.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joml.Vector3f;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_332 {
    /** Host side: one drawn thing, in screen coordinates (after the matrix stack). */
    public record Eintrag(String art, int x0, int y0, int x1, int y1, int farbe, int farbe2, String text) {
        @Override
        public String toString() {
            return switch (art) {
                case "text" -> "text " + x0 + "," + y0 + ": " + text;
                case "fill" -> "fill " + x0 + "," + y0 + "-" + x1 + "," + y1 + " " + hex(farbe);
                case "gradient" -> "gradient " + x0 + "," + y0 + "-" + x1 + "," + y1 + " " + hex(farbe) + " " + hex(farbe2);
                case "texture" -> "texture " + text + " " + x0 + "," + y0 + " " + (x1 - x0) + "x" + (y1 - y0)
                        + (farbe2 != 255 ? " alpha " + farbe2 : "");
                default -> art + " " + x0 + "," + y0 + ": " + text;
            };
        }

        private static String hex(int farbe) {
            return String.format(Locale.ROOT, "#%08X", farbe);
        }
    }

    private final class_4587 stapel = new class_4587();
    private final List<Eintrag> eintraege = new ArrayList<>();

    public class_4587 method_51448() { return stapel; }

    // ---- Flaechen ----

    public void method_25294(int x1, int y1, int x2, int y2, int farbe) {
        flaeche("fill", x1, y1, x2, y2, farbe, farbe);
    }

    public void method_25296(int x1, int y1, int x2, int y2, int oben, int unten) {
        flaeche("gradient", x1, y1, x2, y2, oben, unten);
    }

    private void flaeche(String art, int x1, int y1, int x2, int y2, int farbe, int farbe2) {
        Vector3f a = punkt(Math.min(x1, x2), Math.min(y1, y2));
        Vector3f b = punkt(Math.max(x1, x2), Math.max(y1, y2));
        eintraege.add(new Eintrag(art, Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y),
                farbe, farbe2, null));
    }

    // ---- Texturen ----

    public void method_25302(class_2960 textur, int x, int y, int u, int v, int breite, int hoehe) {
        // Here u and v are ignored, unlike the game, which takes the drawn part of the texture
        // from there.
        textur(textur, x, y, breite, hoehe);
    }

    public void method_25290(class_2960 textur, int x, int y, float u, float v, int breite, int hoehe,
                             int texBreite, int texHoehe) {
        textur(textur, x, y, breite, hoehe);
    }

    public void method_25293(class_2960 textur, int x, int y, int breite, int hoehe, float u, float v,
                             int feldBreite, int feldHoehe, int texBreite, int texHoehe) {
        textur(textur, x, y, breite, hoehe);
    }

    /**
     * Every texture overload ends here with u, v, region size and texture size dropped, so only
     * the target rectangle and the opacity are recorded. The game maps those values to texture
     * coordinates.
     */
    private void textur(class_2960 textur, int x, int y, int breite, int hoehe) {
        Vector3f a = punkt(x, y);
        Vector3f b = punkt(x + breite, y + hoehe);
        int deckung = Math.round(RenderSystem.shaderFarbe()[3] * 255);
        eintraege.add(new Eintrag("texture", Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y),
                0, deckung, String.valueOf(textur)));
    }

    // ---- Text ----

    public int method_51439(class_327 schrift, class_2561 text, int x, int y, int farbe, boolean schatten) {
        return schrift.zeichne(this, text.getString(), x, y, farbe, schatten);
    }

    public int method_51433(class_327 schrift, String text, int x, int y, int farbe, boolean schatten) {
        return text == null ? 0 : schrift.zeichne(this, text, x, y, farbe, schatten);
    }

    public int method_27535(class_327 schrift, class_2561 text, int x, int y, int farbe) {
        return method_51439(schrift, text, x, y, farbe, true);
    }

    public int method_25303(class_327 schrift, String text, int x, int y, int farbe) {
        return method_51433(schrift, text, x, y, farbe, true);
    }

    public void method_27534(class_327 schrift, class_2561 text, int mitteX, int y, int farbe) {
        String s = text.getString();
        schrift.zeichne(this, s, mitteX - schrift.method_1727(s) / 2, y, farbe, true);
    }

    public void method_25300(class_327 schrift, String text, int mitteX, int y, int farbe) {
        schrift.zeichne(this, text, mitteX - schrift.method_1727(text) / 2, y, farbe, true);
    }

    public void method_51440(class_327 schrift, class_2561 text, int x, int y, int breite, int farbe) {
        int zeileY = y;
        for (String zeile : schrift.umbrechen(text.getString(), breite)) {
            schrift.zeichne(this, zeile, x, zeileY, farbe, false);
            zeileY += class_327.ZEILENHOEHE;
        }
    }

    /** Host side: called by the text renderer for each drawn string. */
    void vermerkeText(String text, float x, float y, int farbe, boolean schatten) {
        Vector3f p = punkt(x, y);
        eintraege.add(new Eintrag("text", Math.round(p.x), Math.round(p.y), Math.round(p.x), Math.round(p.y),
                farbe, schatten ? 1 : 0, text));
    }

    // ---- Gegenstaende ----

    public void method_51427(class_1799 stapel, int x, int y) {
        // Records the item's name and count in a 16 by 16 box instead of rendering the item's
        // model as the game does.
        if (stapel == null || stapel.method_7960()) return;
        Vector3f p = punkt(x, y);
        eintraege.add(new Eintrag("item", Math.round(p.x), Math.round(p.y), Math.round(p.x) + 16, Math.round(p.y) + 16,
                0, 0, stapel.method_7964().getString() + " x" + stapel.method_7947()));
    }

    /** The count in the slot's corner, when it is not 1. */
    public void method_51431(class_327 schrift, class_1799 stapel, int x, int y) {
        // Only the count is drawn here; the game also draws the durability bar and the cooldown
        // overlay in this call.
        if (stapel == null || stapel.method_7960() || stapel.method_7947() == 1) return;
        String zahl = String.valueOf(stapel.method_7947());
        schrift.zeichne(this, zahl, x + 19 - 2 - schrift.method_1727(zahl), y + 6 + 3, 0xFFFFFF, true);
    }

    /**
     * Records only the item's name at x, y, unlike the game, which renders the whole tooltip box
     * with all its lines.
     */
    public void method_51446(class_327 schrift, class_1799 stapel, int x, int y) {
        if (stapel == null || stapel.method_7960()) return;
        Vector3f p = punkt(x, y);
        eintraege.add(new Eintrag("tooltip", Math.round(p.x), Math.round(p.y), Math.round(p.x), Math.round(p.y),
                0, 0, stapel.method_7964().getString()));
    }

    // ---- Host ----

    private Vector3f punkt(float x, float y) {
        return stapel.method_23760().method_23761().transformPosition(x, y, 0, new Vector3f());
    }

    /** Host side: everything drawn, in order. */
    public List<Eintrag> eintraege() { return eintraege; }

    /** Host side: everything drawn as printable lines. */
    public List<String> zeilen() {
        List<String> z = new ArrayList<>();
        for (Eintrag e : eintraege) z.add(e.toString());
        return z;
    }

    /** Host side: only the texts, tooltips and items, as printable lines. */
    public List<String> texte() {
        List<String> z = new ArrayList<>();
        for (Eintrag e : eintraege) {
            if (!e.art().equals("fill") && !e.art().equals("gradient") && !e.art().equals("texture")) z.add(e.toString());
        }
        return z;
    }
}
