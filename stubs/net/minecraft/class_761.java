// Stand-in for the host (Minecraft): WorldRenderer; draws block entities, entities and the block outline each frame.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joml.Matrix4f;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

/**
 * Unlike Minecraft's WorldRenderer, which lights each block entity and entity by its own position
 * and turns a renderer's exception into a crash, this stub draws all of them at full light and
 * records each caught RuntimeException in its report and the host log.
 */
public class class_761 {
    /** Host side: full light and the plain overlay, as packed by the game. */
    public static final int LICHT_VOLL = 0xF000F0;
    public static final int OVERLAY_OHNE = 0xA0000;

    private final class_310 mc;
    private Map<class_2591<?>, class_827<?>> blockZeichner;
    private Map<class_1299<?>, class_897<?>> wesenZeichner;
    private final List<String> bericht = new ArrayList<>();
    private class_2338 rahmen;

    class_761(class_310 mc) {
        this.mc = mc;
    }

    /** The twelve edges of the box as lines. */
    public static void method_22980(class_4587 stapel, class_4588 puffer, double x1, double y1, double z1,
                                    double x2, double y2, double z2, float r, float g, float b, float a) {
        class_4587.class_4665 e = stapel.method_23760();
        Matrix4f m = e.method_23761();
        float ax = (float) x1, ay = (float) y1, az = (float) z1, bx = (float) x2, by = (float) y2, bz = (float) z2;
        linie(puffer, e, m, ax, ay, az, bx, ay, az, r, g, b, a);
        linie(puffer, e, m, ax, ay, az, ax, by, az, r, g, b, a);
        linie(puffer, e, m, ax, ay, az, ax, ay, bz, r, g, b, a);
        linie(puffer, e, m, bx, ay, az, bx, by, az, r, g, b, a);
        linie(puffer, e, m, bx, ay, az, bx, ay, bz, r, g, b, a);
        linie(puffer, e, m, ax, by, az, bx, by, az, r, g, b, a);
        linie(puffer, e, m, ax, by, az, ax, by, bz, r, g, b, a);
        linie(puffer, e, m, ax, ay, bz, bx, ay, bz, r, g, b, a);
        linie(puffer, e, m, ax, ay, bz, ax, by, bz, r, g, b, a);
        linie(puffer, e, m, bx, by, az, bx, by, bz, r, g, b, a);
        linie(puffer, e, m, ax, by, bz, bx, by, bz, r, g, b, a);
        linie(puffer, e, m, bx, ay, bz, bx, by, bz, r, g, b, a);
    }

    private static void linie(class_4588 p, class_4587.class_4665 e, Matrix4f m, float x1, float y1, float z1,
                              float x2, float y2, float z2, float r, float g, float b, float a) {
        float nx = x2 - x1, ny = y2 - y1, nz = z2 - z1;
        float l = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (l > 0) { nx /= l; ny /= l; nz /= l; }
        p.method_22918(m, x1, y1, z1).method_22915(r, g, b, a).method_60831(e, nx, ny, nz);
        p.method_22918(m, x2, y2, z2).method_22915(r, g, b, a).method_60831(e, nx, ny, nz);
    }

    /** The six faces of the box, filled. */
    public static void method_3258(class_4587 stapel, class_4588 puffer, double x1, double y1, double z1,
                                   double x2, double y2, double z2, float r, float g, float b, float a) {
        Matrix4f m = stapel.method_23760().method_23761();
        float ax = (float) x1, ay = (float) y1, az = (float) z1, bx = (float) x2, by = (float) y2, bz = (float) z2;
        float[][] flaechen = {
                {ax, ay, az, bx, ay, az, bx, ay, bz, ax, ay, bz},
                {ax, by, az, ax, by, bz, bx, by, bz, bx, by, az},
                {ax, ay, az, ax, by, az, bx, by, az, bx, ay, az},
                {ax, ay, bz, bx, ay, bz, bx, by, bz, ax, by, bz},
                {ax, ay, az, ax, ay, bz, ax, by, bz, ax, by, az},
                {bx, ay, az, bx, by, az, bx, by, bz, bx, ay, bz}};
        for (float[] f : flaechen) {
            for (int i = 0; i < 12; i += 3) puffer.method_22918(m, f[i], f[i + 1], f[i + 2]).method_22915(r, g, b, a);
        }
    }

    /** Outline of the looked-at block, relative to the camera. */
    private void method_22712(class_4587 stapel, class_4588 puffer, class_1297 wesen, double kx, double ky, double kz,
                              class_2338 ort, class_2680 zustand) {
        // Both arguments zustand and wesen are ignored, and the outline is always a whole unit
        // cube, whereas Minecraft traces the block state's outline shape, so a slab or fence still
        // gets a full cube here.
        method_22980(stapel, puffer, ort.method_10263() - kx, ort.method_10264() - ky, ort.method_10260() - kz,
                ort.method_10263() + 1 - kx, ort.method_10264() + 1 - ky, ort.method_10260() + 1 - kz, 0f, 0f, 0f, 0.4f);
        rahmen = ort;
    }

    // ---- Host ----

    /** Host side: builds the renderers anew from the registered factories (as a resource reload). */
    public void neuLaden() {
        blockZeichner = class_5616.erzeugeAlle(new class_5614.class_5615(mc));
        wesenZeichner = EntityRendererRegistry.erzeugeAlle(new class_5617.class_5618(mc));
    }

    /** Host side: one frame of the world, seen from the camera, into the vertex consumers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void zeichneWelt(class_638 welt, class_4184 kamera, float teilTick, class_4597 puffer) {
        if (blockZeichner == null) neuLaden();
        bericht.clear();
        rahmen = null;
        class_243 k = kamera.method_19326();
        class_4604 sicht = new class_4604(kamera, 80);
        class_4587 stapel = new class_4587();

        for (class_2586 be : new ArrayList<>(welt.blockwesen().values())) {
            class_827 zeichner = blockZeichner.get(be.method_11017());
            if (zeichner == null || be.method_11015()) continue;
            class_2338 p = be.method_11016();
            double mx = p.method_10263() + 0.5, my = p.method_10264() + 0.5, mz = p.method_10260() + 0.5;
            double abstand = Math.sqrt(quadrat(mx - k.field_1352) + quadrat(my - k.field_1351) + quadrat(mz - k.field_1350));
            if (abstand >= zeichner.method_33893()) continue;
            if (!zeichner.method_3563(be) && !sicht.sieht(mx, my, mz)) continue;
            int ecken = ecken(puffer);
            stapel.method_22903();
            stapel.method_22904(p.method_10263() - k.field_1352, p.method_10264() - k.field_1351, p.method_10260() - k.field_1350);
            String wer = zeichner.getClass().getSimpleName() + " at " + p.method_10263() + "," + p.method_10264() + "," + p.method_10260();
            try {
                zeichner.method_3569(be, teilTick, stapel, puffer, LICHT_VOLL, OVERLAY_OHNE);
                bericht.add("block entity " + wer + ": " + (ecken(puffer) - ecken) + " vertices");
            } catch (RuntimeException fehler) {
                bericht.add("block entity " + wer + ": ERROR " + fehler);
                mc.vermerke("render error: " + wer + ": " + fehler);
            }
            ausgleichen(stapel, wer);
        }

        for (class_1297 wesen : welt.alleWesen()) {
            class_897 zeichner = wesenZeichner.get(wesen.method_5864());
            if (zeichner == null || (wesen == kamera.wesen() && !kamera.abgeloest())) continue;
            if (!zeichner.method_3933(wesen, sicht, k.field_1352, k.field_1351, k.field_1350)) continue;
            class_243 p = wesen.method_19538();
            int ecken = ecken(puffer);
            stapel.method_22903();
            stapel.method_22904(p.field_1352 - k.field_1352, p.field_1351 - k.field_1351, p.field_1350 - k.field_1350);
            String wer = zeichner.getClass().getSimpleName() + String.format(Locale.ROOT, " at %.2f,%.2f,%.2f",
                    p.field_1352, p.field_1351, p.field_1350);
            try {
                zeichner.method_3936(wesen, wesen.method_36454(), teilTick, stapel, puffer, LICHT_VOLL);
                bericht.add("entity " + wer + ": " + (ecken(puffer) - ecken) + " vertices");
            } catch (RuntimeException fehler) {
                bericht.add("entity " + wer + ": ERROR " + fehler);
                mc.vermerke("render error: " + wer + ": " + fehler);
            }
            ausgleichen(stapel, wer);
        }

        if (mc.field_1765 instanceof class_3965 treffer
                && treffer.method_17783() != class_239.class_240.field_1333) {
            class_2338 ort = treffer.method_17777();
            class_2680 zustand = welt.method_8320(ort);
            if (!zustand.method_26215()) {
                method_22712(stapel, puffer.getBuffer(class_1921.method_23594()), kamera.wesen(),
                        k.field_1352, k.field_1351, k.field_1350, ort, zustand);
            }
        }
        bericht.add(rahmen == null ? "outline: none"
                : "outline: " + rahmen.method_10263() + "," + rahmen.method_10264() + "," + rahmen.method_10260());
    }

    private static double quadrat(double d) { return d * d; }

    private static int ecken(class_4597 puffer) {
        return puffer instanceof class_4597.Zaehler z ? z.ecken() : 0;
    }

    /** A renderer must leave the matrix stack as it found it. */
    private void ausgleichen(class_4587 stapel, String wer) {
        if (stapel.tiefe() != 2) {
            bericht.add("matrix stack unbalanced after " + wer + ": depth " + (stapel.tiefe() - 1));
            mc.vermerke("render error: matrix stack unbalanced after " + wer);
            while (stapel.tiefe() > 2) stapel.method_22909();
        }
        if (stapel.tiefe() == 2) stapel.method_22909();
    }

    /** Host side: what the last frame drew (renderers called, their vertices, the outline). */
    public List<String> bericht() { return new ArrayList<>(bericht); }

    /** Host side: the block whose outline the last frame drew, or null. */
    public class_2338 rahmen() { return rahmen; }
}
