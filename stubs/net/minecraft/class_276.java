// Stand-in for the host (Minecraft): Framebuffer; holds the 2D picture of the last frame.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class class_276 {
    private final class_1041 fenster;
    private final List<class_332.Eintrag> bild = new ArrayList<>();

    class_276(class_1041 fenster) {
        this.fenster = fenster;
    }

    /** Host side: the things drawn in the last frame (HUD and screen), in GUI pixels. */
    void nimmBild(List<class_332.Eintrag> eintraege) {
        bild.clear();
        bild.addAll(eintraege);
    }

    /** Host side: paints boxes, gradients, textures and items of the last frame at full size. */
    public BufferedImage alsBild() {
        int s = fenster.skala();
        BufferedImage b = new BufferedImage(fenster.breite(), fenster.hoehe(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) b.setRGB(x, y, 0xFF7FA7D8);
        // Unlike Minecraft's framebuffer, which holds really rendered pixels, this stub paints
        // each recorded entry as a plain box over a fixed sky color: text as one tinted block of 6
        // by 8 GUI pixels per character, textures and items as flat gray.
        for (class_332.Eintrag e : bild) {
            switch (e.art()) {
                case "fill", "gradient" -> male(b, e.x0() * s, e.y0() * s, e.x1() * s, e.y1() * s, e.farbe(), e.farbe2());
                case "texture", "item" -> male(b, e.x0() * s, e.y0() * s, e.x1() * s, e.y1() * s, 0x80808080, 0x80808080);
                case "text" -> male(b, e.x0() * s, e.y0() * s, (e.x0() + 6 * e.text().length()) * s,
                        (e.y0() + 8) * s, 0xA0000000 | (e.farbe() & 0xFFFFFF), 0xA0000000 | (e.farbe() & 0xFFFFFF));
                default -> { }
            }
        }
        return b;
    }

    private static void male(BufferedImage b, int x0, int y0, int x1, int y1, int oben, int unten) {
        for (int y = Math.max(0, y0); y < Math.min(b.getHeight(), y1); y++) {
            float t = y1 - y0 <= 1 ? 0f : (y - y0) / (float) (y1 - y0 - 1);
            int farbe = mische(oben, unten, t);
            for (int x = Math.max(0, x0); x < Math.min(b.getWidth(), x1); x++) {
                b.setRGB(x, y, ueber(farbe, b.getRGB(x, y)));
            }
        }
    }

    private static int mische(int a, int b, float t) {
        int r = 0;
        for (int k = 0; k < 32; k += 8) {
            int ka = (a >>> k) & 0xFF;
            int kb = (b >>> k) & 0xFF;
            r |= (Math.round(ka + (kb - ka) * t) & 0xFF) << k;
        }
        return r;
    }

    private static int ueber(int vorne, int hinten) {
        float al = ((vorne >>> 24) & 0xFF) / 255f;
        int r = 0xFF000000;
        for (int k = 0; k < 24; k += 8) {
            int kv = (vorne >>> k) & 0xFF;
            int kh = (hinten >>> k) & 0xFF;
            r |= Math.round(kv * al + kh * (1 - al)) << k;
        }
        return r;
    }
}
