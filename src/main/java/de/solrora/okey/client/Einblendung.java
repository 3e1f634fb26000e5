/*
 * Shows one large HUD announcement at a time, either the gösterge tile or the winner's rack, and
 * can remember a table position to open once it ends. zeigeGoesterge and zeigeSieger fill the
 * shared static state (kind, end tick, content) and replace any running announcement. zeichne
 * fades the picture in and out each frame from the ticks left. tick has to run every client tick:
 * once world time reaches endeTick it clears the state and then opens the remembered surface,
 * while vergiss drops both without opening anything.
 */
package de.solrora.okey.client;

import com.mojang.blaze3d.systems.RenderSystem;

import de.solrora.okey.spiel.Partie;
import de.solrora.okey.spiel.Stein;
import de.solrora.okey.spiel.Tischlayout;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/** Die Großansagen: Gösterge-Stein und Siegerhand. */
public final class Einblendung {

    private enum Art { GOESTERGE, SIEGER }

    /**
     * Both durations are counted in world ticks, measured against jetzt.
     */
    private static final int DAUER_GOESTERGE = 100;
    private static final int DAUER_SIEGER = 100;
    /** Ein- und Ausblendzeit in Ticks; der Rest steht still. */
    private static final int EIN = 6;
    private static final int AUS = 20;

    /**
     * null means no announcement; the content fields are read only while this is set.
     */
    private static Art art;
    /**
     * World time at which the running announcement ends.
     */
    private static long endeTick;

    private static int goesterge = -1;
    private static int[] siegerhand = new int[0];
    private static String siegername = "";
    /** wohin gewechselt wird, wenn die Ansage abgelaufen ist */
    private static class_2338 fensterDanach;

    private Einblendung() {}

    public static void zeigeGoesterge(final int stein) {
        // Refuses an invalid tile value, and refuses while no world is loaded, since jetzt then
        // returns -1.
        if (!Stein.gueltig(stein) || jetzt() < 0) return;
        art = Art.GOESTERGE;
        goesterge = stein;
        endeTick = jetzt() + DAUER_GOESTERGE;
        // A gösterge announcement clears any table still pending from a winner announcement, so
        // that surface is never opened.
        fensterDanach = null;
    }

    public static void zeigeSieger(final String name, final int[] istaka, final class_2338 tischort) {
        // The rack needs exactly one entry per slot, because zeichneSieger walks it by row and
        // column.
        if (istaka == null || istaka.length != Partie.PLAETZE) return;
        if (jetzt() < 0) return;
        art = Art.SIEGER;
        siegername = name == null ? "" : name;
        // Cloned, so later changes to the caller's array cannot alter the drawn rack.
        siegerhand = istaka.clone();
        endeTick = jetzt() + DAUER_SIEGER;
        fensterDanach = tischort;
    }

    public static boolean laeuft() {
        // Stays true after the picture has faded out, until tick clears the state.
        return art != null;
    }

    /** bricht die laufende Ansage ab */
    public static void vergiss() {
        art = null;
        fensterDanach = null;
    }

    private static long jetzt() {
        final class_310 mc = class_310.method_1551();
        // Returns -1 without a world; both show methods then refuse to start, and tick keeps
        // waiting.
        return mc.field_1687 == null ? -1 : mc.field_1687.method_8510();
    }

    /** öffnet nach Ablauf der Ansage die gemerkte Oberfläche */
    public static void tick() {
        if (art == null) return;
        if (jetzt() < endeTick) return;
        // The target is copied first because the field is cleared before the surface opens, so the
        // announcement already counts as finished by then.
        final class_2338 ort = fensterDanach;
        art = null;
        fensterDanach = null;
        if (ort != null) Klientseite.oeffneOberflaeche(ort);
    }

    public static void zeichne(final class_332 bild, final class_9779 zeit) {
        final class_310 mc = class_310.method_1551();
        // Needs a player as well as an active announcement.
        if (art == null || mc.field_1724 == null) return;
        // Im Menü oder mit weggeklapptem HUD ist kein Platz für Abbilder
        if (mc.field_1690.field_1842 || mc.field_1755 != null) return;

        // Subtracting the partial tick makes the fade move smoothly between ticks.
        final float rest = endeTick - jetzt() - zeit.method_60637(true);
        if (rest <= 0) return;
        // The next line fades in over the first 6 ticks and out over the last 20, and the smaller
        // value wins: with 100 ticks in total, rest 97 gives 3 / 6 = 0.5, and rest 10 gives 10 /
        // 20 = 0.5.
        final int ganz = art == Art.GOESTERGE ? DAUER_GOESTERGE : DAUER_SIEGER;
        // Einblenden aus dem vergangenen, Ausblenden aus dem restlichen Stück
        float staerke = Math.min(Math.min(1, (ganz - rest) / EIN), rest / AUS);
        // Clamped to 0..1 so the alpha computed from it stays within 0..255.
        staerke = Math.max(0f, Math.min(1f, staerke));

        final int breite = mc.method_22683().method_4486();
        final int mitteX = breite / 2;
        final int hoehe = mc.method_22683().method_4502();
        // Blending is enabled for the translucent panels and tiles, and switched off again after
        // drawing.
        RenderSystem.enableBlend();

        if (art == Art.GOESTERGE) {
            zeichneGoesterge(bild, mc, mitteX, hoehe / 2 - 116, staerke);
        } else {
            zeichneSieger(bild, mc, breite, hoehe, staerke);
        }

        RenderSystem.disableBlend();
    }

    private static void zeichneGoesterge(final class_332 bild, final class_310 mc,
                                         final int mitteX, final int obenY, final float staerke) {
        // 112 by 168 keeps the 2:3 shape of the 64 by 96 atlas cell that stein draws.
        final int b = 112;
        final int h = 168;
        // The panel reaches 116 pixels either side of the centre and runs from 14 above to 212
        // below obenY, enclosing title, tile and hint.
        tafel(bild, mitteX - 116, obenY - 14, mitteX + 116, obenY + 212, staerke);

        bild.method_27534(mc.field_1772,
                class_2561.method_43471("tarsokey.joker.titel"), mitteX, obenY + 4, farbe(0xE8C868, staerke));

        stein(bild, goesterge, mitteX - b / 2, obenY + 24, b, h, staerke);

        bild.method_27534(mc.field_1772,
                class_2561.method_43471("tarsokey.joker.hinweis"), mitteX, obenY + h + 30, farbe(0xB8AC9C, staerke));
    }

    private static void zeichneSieger(final class_332 bild, final class_310 mc,
                                      final int breite, final int hoehe, final float staerke) {
        // 2×11-Raster mittig; so breit die Bildschirmbreite es erlaubt
        final int reihe = Tischlayout.REIHE_PLAETZE;
        final int luft = 3;
        // Tile width is what fits into the screen width less 44, per slot, minus the gap, clamped
        // to 14..34; a width of 480 with 11 slots gives 436 / 11 = 39, minus 3 = 36, clamped to
        // 34, so h = 51 and stufe = 4.
        final int b = Math.max(14, Math.min(34, (breite - 44) / reihe - luft));
        final int h = b * 3 / 2;
        final int stufe = Math.max(3, b / 8);
        final int rand = 10;
        // Board width is the tiles with their gaps plus a 10-pixel margin on each side; board
        // height is two rows of tile plus ledge, with 6 pixels above, between and below (18 in
        // total).
        final int brettB = reihe * (b + luft) - luft + 2 * rand;
        final int brettH = 2 * (h + stufe) + 18;
        final int x0 = (breite - brettB) / 2;
        // The board's top stays at least 26 pixels down, so the name panel starting 22 above it
        // stays on screen.
        final int y0 = Math.max(26, (hoehe - brettH) / 2);

        // Namenstafel über dem Brett
        final int titelB = Math.max(brettB, mc.field_1772.method_27525(
                class_2561.method_43469("tarsokey.sieger.titel", siegername)) + 24);
        // The name panel is as wide as the board, or wider for a long name, with 12 pixels of
        // padding per side.
        tafel(bild, (breite - titelB) / 2, y0 - 22, (breite + titelB) / 2, y0 - 4, staerke);
        bild.method_27534(mc.field_1772,
                class_2561.method_43469("tarsokey.sieger.titel", siegername), breite / 2, y0 - 17,
                farbe(0xE8C868, staerke));

        // Arbeitsbrett: Holz mit Hellkante, zwei Fächer mit Sims
        final int deck = ((int) (255 * staerke)) << 24;
        // deck holds only the alpha byte; it is ORed onto both gradient colours so the board fades
        // along with the rest.
        bild.method_25296(x0, y0, x0 + brettB, y0 + brettH, deck | 0x6B4526, deck | 0x3E2614);
        bild.method_25294(x0, y0, x0 + brettB, y0 + 2, farbe(0xC8A44E, staerke));
        bild.method_25294(x0, y0 + brettH - 2, x0 + brettB, y0 + brettH, farbe(0x24150A, staerke));
        for (int zeile = 0; zeile < 2; zeile++) {
            // Row top; each row's ledge is drawn directly beneath its tiles at y + h.
            final int y = y0 + 6 + zeile * (h + stufe + 6);
            bild.method_25294(x0 + 4, y + h, x0 + brettB - 4, y + h + stufe, farbe(0x2A190C, staerke));
            bild.method_25294(x0 + 4, y + h, x0 + brettB - 4, y + h + 1, farbe(0x8A6030, staerke));
            for (int spalte = 0; spalte < reihe; spalte++) {
                final int slot = zeile * reihe + spalte;
                // Stops early if the rack holds fewer entries than two full rows.
                if (slot >= siegerhand.length) break;
                // -1 marks an empty slot, which stays bare wood; any other invalid value is drawn
                // by stein as a tile back.
                if (siegerhand[slot] == -1) continue;
                final int x = x0 + rand + spalte * (b + luft);
                // Schlagschatten, damit die Steine vom Holz absetzen
                bild.method_25294(x + 1, y + 2, x + b + 1, y + h + 1, ((int) (96 * staerke)) << 24);
                stein(bild, siegerhand[slot], x, y, b, h, staerke);
            }
        }
    }

    private static int farbe(final int rgb, final float staerke) {
        // Places the fade as alpha in the top byte over a 0xRRGGBB colour; at staerke 1 the alpha
        // is 0xFF.
        return ((int) (255 * staerke)) << 24 | rgb;
    }

    /** Tafel mit halbtransparentem Grund und Hellkanten. */
    private static void tafel(final class_332 bild, final int x0, final int y0, final int x1, final int y1,
                              final float staerke) {
        // A black fill at up to 192 alpha, then 2-pixel gold edges along the top and bottom.
        bild.method_25294(x0, y0, x1, y1, ((int) (192 * staerke)) << 24);
        bild.method_25294(x0, y0, x1, y0 + 2, farbe(0xC8A44E, staerke));
        bild.method_25294(x0, y1 - 2, x1, y1, farbe(0xC8A44E, staerke));
    }

    /** Zeichnet einen Stein; ungültige Werte zeigen die Rückseite. */
    private static void stein(final class_332 bild, final int wert, final int x, final int y,
                              final int b, final int h, final float staerke) {
        // The shader colour carries the fade for textured drawing, and it is reset afterwards so
        // later drawing is not faded.
        RenderSystem.setShaderColor(1f, 1f, 1f, staerke);
        if (!Stein.gueltig(wert)) {
            bild.method_25293(Steinbild.TEX_RUECKEN, x, y, b, h, 0, 0, 128, 128, 128, 128);
        } else {
            // atlasfeld gives the cell corner as fractions of the 1024 by 512 face atlas;
            // multiplying gives the pixel position of a 64 by 96 cell, which is scaled to b by h.
            final float[] feld = Steinbild.atlasfeld(wert);
            bild.method_25293(Steinbild.TEX_GESICHT, x, y, b, h,
                    feld[0] * 1024.0F, feld[1] * 512.0F, 64, 96,
                    1024, 512);
        }
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }
}
