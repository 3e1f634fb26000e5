/*
 * Loads binary mesh resources into a static map from mesh name to group name to a flat float
 * array, then feeds those arrays corner by corner into a vertex consumer. lade must run before
 * gruppe, bereit or any drawing returns data; a mesh that fails to load is stored as an empty map,
 * so its groups look absent and draw nothing. Each file holds a four-byte tag, a version int, a
 * group count, and per group a short-prefixed UTF-8 name, a quad count and the floats.
 */
package de.solrora.okey.client;

import de.solrora.okey.OkeyMod;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/**
 * Laedt die Netze aus den .tmesh-Dateien und zeichnet ihre Gruppen.
 *
 * Je Ecke acht Zahlen: Lage (x, y, z), Normale (x, y, z), UV (u, v);
 * vier Ecken bilden ein Viereck.
 */
public final class Netzlager {

    private static final int ZAHLEN_JE_ECKE = 8;
    /**
     * With eight floats per corner and four corners, a quad takes 32 floats; a group of 3 quads
     * holds 96.
     */
    private static final int ZAHLEN_JE_QUAD = ZAHLEN_JE_ECKE * 4;

    /** Dateien unter /assets/tarsokey/meshes/ (Endung .tmesh). */
    public static final String[] NETZNAMEN = {
            "tisch", "istaka", "stein", "stein_einfach", "wuerfel", "shisha",
            "cay_bardak", "amca_koerper", "amca_kopf", "amca_oberarm_l", "amca_oberarm_r",
            "amca_unterarm_l", "amca_unterarm_r", "tavla_brett", "tavla_tisch", "pul",
            "zar_becher", "yuzbir_tisch"
    };

    /** Netzname → Gruppenname → Zahlen (ZAHLEN_JE_QUAD je Viereck). */
    private static final Map<String, Map<String, float[]>> NETZE = new HashMap<>();

    private Netzlager() {
    }

    /** Alle Netze einlesen; laesst sich eines nicht laden, bleibt es leer und wird gemeldet. */
    public static void lade() {
        // Each put replaces an earlier entry under the same name, so a second call to lade reloads
        // every mesh.
        for (String name : NETZNAMEN) {
            try {
                NETZE.put(name, lies(name));
            } catch (IOException | RuntimeException fehler) {
                OkeyMod.LOG.error("Modell {} laesst sich nicht laden", name, fehler);
                // Also catches the NegativeArraySizeException from a negative length or count read
                // in lies, since that is a RuntimeException.
                NETZE.put(name, Map.of());
            }
        }
        int quads = 0;
        for (Map<String, float[]> netz : NETZE.values()) {
            for (float[] gruppe : netz.values()) {
                // Integer division; a trailing part-quad would not be counted, though lies always
                // reads whole quads.
                quads += gruppe.length / ZAHLEN_JE_QUAD;
            }
        }
        OkeyMod.LOG.info("Okey: {} Modelle mit {} Vierecken geladen", NETZE.size(), quads);
    }

    private static Map<String, float[]> lies(String name) throws IOException {
        String pfad = "/assets/tarsokey/meshes/" + name + ".tmesh";
        try (InputStream roh = Netzlager.class.getResourceAsStream(pfad)) {
            // getResourceAsStream yields null for a missing resource, turned into an IOException
            // so lade can log it and store an empty mesh.
            if (roh == null) {
                throw new IOException("fehlt: " + pfad);
            }
            try (DataInputStream ein = new DataInputStream(new BufferedInputStream(roh))) {
                byte[] kennung = new byte[4];
                ein.readFully(kennung);
                if (kennung[0] != 'T' || kennung[1] != 'M' || kennung[2] != 'S' || kennung[3] != 'H') {
                    throw new IOException("keine tmesh-Datei: " + pfad);
                }
                // DataInputStream reads big-endian, so the file's ints, shorts and floats must be
                // big-endian too.
                int fassung = ein.readInt();
                if (fassung != 1) {
                    throw new IOException("unbekannte Fassung " + fassung + " in " + pfad);
                }
                int gruppen = ein.readInt();
                // Keeps the groups in file order; a repeated group name replaces the earlier data.
                Map<String, float[]> netz = new LinkedHashMap<>();
                for (int g = 0; g < gruppen; g++) {
                    // readShort is signed, so a name length above 32767 reads as negative and
                    // makes the array allocation fail.
                    int laenge = ein.readShort();
                    byte[] rohname = new byte[laenge];
                    ein.readFully(rohname);
                    String gruppenname = new String(rohname, StandardCharsets.UTF_8);
                    int anzahl = ein.readInt();
                    // The quad count is scaled to floats; a count of 2 reads 64 floats.
                    float[] daten = new float[anzahl * ZAHLEN_JE_QUAD];
                    for (int i = 0; i < daten.length; i++) {
                        daten[i] = ein.readFloat();
                    }
                    netz.put(gruppenname, daten);
                }
                return netz;
            }
        }
    }

    /** Die Vierecke einer Gruppe; {@code null}, wenn Netz oder Gruppe fehlen. */
    public static float[] gruppe(String netz, String gruppe) {
        Map<String, float[]> gefunden = NETZE.get(netz);
        return gefunden == null ? null : gefunden.get(gruppe);
    }

    /** Sind die Netze geladen? Geprueft wird am Tischholz. */
    public static boolean bereit() {
        // NETZE is non-empty after lade even if every file failed, so the tisch_holz group is what
        // actually proves the table mesh loaded.
        return !NETZE.isEmpty() && gruppe("tisch", "tisch_holz") != null;
    }

    /** Gruppe ungefaerbt zeichnen. */
    public static void zeichne(class_4587 stapel, class_4588 bau, float[] quads, int licht, int overlay) {
        // A tint of 1 in every channel keeps the texture colours unchanged and fully opaque.
        zeichneGefaerbt(stapel, bau, quads, licht, overlay, 1f, 1f, 1f, 1f);
    }

    /** Gruppe zeichnen und dabei faerben. */
    public static void zeichneGefaerbt(class_4587 stapel, class_4588 bau, float[] quads, int licht, int overlay,
                                       float rot, float gruen, float blau, float deckung) {
        // A null or empty group, as gruppe returns for missing data, draws nothing.
        if (quads == null || quads.length == 0) return;
        Matrix4f ort = stapel.method_23760().method_23761();
        // Each step emits one vertex; offsets 0 to 2 are position, 3 to 5 normal, 6 and 7 UV, and
        // every four vertices form one quad.
        for (int i = 0; i < quads.length; i += ZAHLEN_JE_ECKE) {
            bau.method_22918(ort, quads[i], quads[i + 1], quads[i + 2])
                    .method_22915(rot, gruen, blau, deckung)
                    .method_22913(quads[i + 6], quads[i + 7])
                    .method_22922(overlay)
                    .method_60803(licht)
                    .method_60831(stapel.method_23760(), quads[i + 3], quads[i + 4], quads[i + 5]);
        }
    }

    /**
     * Gruppe zeichnen, deren UV nur ein Feld des Atlas belegt. Die Vierecke
     * tragen UV in 0..1; u0/v0/ub/vh bilden sie in den Feldbereich ab.
     */
    public static void zeichneImAtlasfeld(class_4587 stapel, class_4588 bau, float[] quads,
                                          int licht, int overlay, float u0, float v0, float ub, float vh) {
        if (quads == null || quads.length == 0) return;
        Matrix4f ort = stapel.method_23760().method_23761();
        for (int i = 0; i < quads.length; i += ZAHLEN_JE_ECKE) {
            // UV is scaled into the atlas field; with u0 0.25, ub 0.125 and u 0.5 the vertex gets
            // 0.3125.
            bau.method_22918(ort, quads[i], quads[i + 1], quads[i + 2])
                    .method_22915(1f, 1f, 1f, 1f)
                    .method_22913(u0 + quads[i + 6] * ub, v0 + quads[i + 7] * vh)
                    .method_22922(overlay)
                    .method_60803(licht)
                    .method_60831(stapel.method_23760(), quads[i + 3], quads[i + 4], quads[i + 5]);
        }
    }
}
