/*
 * Draws a seated, tinted dealer figure at a table seat from meshes kept in Netzlager. zeichne
 * first checks through bereit that the body mesh is loaded. It then opens a pose-stack frame at
 * the stool, turns and bends it, and draws the body, the head in a nested frame, and both arms
 * through zeichneArm. Every mesh goes through zeichneTeil, which draws each named material group
 * through male in one colour from the chosen FARBEN row. A figure is therefore recoloured by
 * picking another row, without changing any texture.
 */
package de.solrora.okey.client;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.spiel.Amcahaltung;
import de.solrora.okey.spiel.Tischlayout;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;

/** Die sitzende Amca-Figur am Tisch mit Teilfärbung. */
public final class AmcaBild {

    /**
     * The textures are shared between groups: cloth carries shirt and trousers, wool carries vest,
     * cap and the leather group, and skin and hair each get their own.
     */
    private static final class_2960 TEX_STOFF = OkeyMod.ort("textures/entity/okey/amca_stoff.png");
    private static final class_2960 TEX_WOLLE = OkeyMod.ort("textures/entity/okey/amca_wolle.png");
    private static final class_2960 TEX_HAUT = OkeyMod.ort("textures/entity/okey/amca_haut.png");
    private static final class_2960 TEX_HAAR = OkeyMod.ort("textures/entity/okey/amca_haar.png");

    /** Vier Aussehen: Hemd, Weste, Mütze, Hose, Schuh, Haut, Haare. */
    private static final int[][] FARBEN = {
            {0xF2F0EA, 0x4A4A52, 0x585860, 0x2E3340, 0x2A2422, 0xC79A72, 0x4A4442},
            {0xDCE4EE, 0x6B4A2E, 0x7A5636, 0x4A3626, 0x33271E, 0xBC8C60, 0x30251E},
            {0xF0E8D4, 0x2E3A58, 0x36436A, 0x4A4A52, 0x241E1C, 0xD0A57E, 0xA8A29A},
            {0xE8E0C8, 0x4E5234, 0x5A5E3C, 0x3A3026, 0x2A2220, 0xB8845A, 0x241E1C},
    };

    // Indizes in eine Farbzeile
    private static final int HEMD = 0;
    private static final int WESTE = 1;
    private static final int MUETZE = 2;
    private static final int HOSE = 3;
    private static final int SCHUH = 4;
    private static final int HAUT = 5;
    private static final int HAAR = 6;

    private AmcaBild() {}

    /** ob das Rohmodell geladen ist */
    public static boolean bereit() {
        // Only the shirt group of the body mesh is probed; a null result means the mesh is not
        // loaded yet, and zeichne then draws nothing at all.
        return Netzlager.gruppe("amca_koerper", "amca_hemd") != null;
    }

    /**
     * Zeichnet die Figur an ihrem Hocker.
     *
     * @param aussehen Index ins Farbschema, Überlauf wird umbrochen
     * @param greift Stärke der Griffgeste
     */
    public static void zeichne(class_4587 stapel, class_4597 puffer, int licht, int overlay,
                               int platz, int aussehen, float greift, float dranZeit, float schaut) {
        // Uses the table's standard stool distance and dealer seat height.
        zeichne(stapel, puffer, licht, overlay, platz, aussehen, greift, dranZeit, schaut,
                Tischlayout.HOCKER_ABSTAND, Tischlayout.AMCA_SITZHOEHE);
    }

    /** Wie oben, aber mit eigenem Abstand und eigener Sitzhöhe. */
    public static void zeichne(class_4587 stapel, class_4597 puffer, int licht, int overlay,
                               int platz, int aussehen, float greift, float dranZeit, float schaut,
                               final double abstand, final double sitzhoehe) {
        if (!bereit()) {
            return;
        }
        // floorMod keeps the row index in 0..3 for any int, negatives included: 5 picks row 1 and
        // -1 picks row 3.
        int[] farbe = FARBEN[Math.floorMod(aussehen, FARBEN.length)];

        float winkel = Tischlayout.platzWinkel(platz);
        // drehe turns the point (0, abstand) by the seat angle; its two results serve as the
        // stool's horizontal position, with sitzhoehe as height.
        double[] hocker = Tischlayout.drehe(0, abstand, winkel);

        // This outer frame is popped as the last step, so the caller's stack comes back unchanged.
        stapel.method_22903();
        stapel.method_22904(hocker[0], sitzhoehe, hocker[1]);
        // Faces the figure along the same angle that placed its stool, before the torso bend, so
        // the bend follows that heading.
        stapel.method_22907(class_7833.field_40716.rotationDegrees(winkel));
        // der Oberkörper beugt sich mit der Griffgeste
        stapel.method_22907(class_7833.field_40714.rotationDegrees(Amcahaltung.beuge(greift)));

        // The body is drawn in the bent frame; head and arms below are offset from this same
        // frame.
        zeichneTeil(stapel, puffer, licht, overlay, "amca_koerper", farbe);

        // Kopf wiegt leicht und dreht sich in Blickrichtung
        stapel.method_22903();
        // The head frame, pushed just above, keeps the head's turn and nod from carrying over to
        // the arms.
        stapel.method_22904(0, Tischlayout.AMCA_GELENK_KOPF_Y, Tischlayout.AMCA_GELENK_KOPF_Z);
        stapel.method_22907(class_7833.field_40716.rotationDegrees(schaut));
        // Nod angle: a slow sine of dranZeit worth up to 2.2 degrees, minus 8 degrees per unit of
        // greift, so at greift 1 and sine 0 the head tilts by -8 degrees.
        stapel.method_22907(class_7833.field_40714.rotationDegrees(
                (float) Math.sin(dranZeit * 0.045f) * 2.2f - greift * 8));
        zeichneTeil(stapel, puffer, licht, overlay, "amca_kopf", farbe);
        stapel.method_22909();

        // Both arms start from the body's bent frame, because the head frame has already been
        // popped.
        zeichneArm(stapel, puffer, licht, overlay, farbe, true, greift, dranZeit);
        zeichneArm(stapel, puffer, licht, overlay, farbe, false, greift, dranZeit);

        stapel.method_22909();
    }

    private static void zeichneArm(class_4587 stapel, class_4597 puffer, int licht, int overlay,
                                   int[] farbe, boolean links, float greift, float dranZeit) {
        // Picks the mesh suffix; vz mirrors the shoulder x offset and the -7 degree splay for the
        // right arm.
        String seite = links ? "l" : "r";
        float vz = links ? 1 : -1;
        // The upper-arm angle then gets a 1.1 degree sway; the right arm's phase is shifted by 1.7
        // radians so the two arms do not swing in step.
        float oben = Amcahaltung.oberarm(greift, links);
        float unten = Amcahaltung.unterarm(greift, links);
        // leichtes Wippen der Arme, je Seite versetzt
        oben += (float) Math.sin(dranZeit * 0.037f + (links ? 0 : 1.7f)) * 1.1f;

        stapel.method_22903();
        stapel.method_22904(Tischlayout.AMCA_SCHULTER_X * vz, Tischlayout.AMCA_SCHULTER_Y,
                Tischlayout.AMCA_SCHULTER_Z);
        stapel.method_22907(class_7833.field_40718.rotationDegrees(-7 * vz));
        stapel.method_22907(class_7833.field_40714.rotationDegrees(oben));
        zeichneTeil(stapel, puffer, licht, overlay, "amca_oberarm_" + seite, farbe);

        // Unterarm am Ellbogen, relativ zum Oberarm gedreht
        stapel.method_22904(0, -Tischlayout.AMCA_ELLBOGEN_AB, 0);
        // After moving down to the elbow along the already rotated upper arm, this rotates by
        // unten - oben about the same axis, so the forearm's overall angle is unten and the sway
        // added to oben leaves its direction unchanged.
        stapel.method_22907(class_7833.field_40714.rotationDegrees(unten - oben));
        zeichneTeil(stapel, puffer, licht, overlay, "amca_unterarm_" + seite, farbe);
        stapel.method_22909();
    }

    // Ein Gliedstück mit Teilfärbung
    private static void zeichneTeil(class_4587 stapel, class_4597 puffer, int licht, int overlay,
                                    String netz, int[] farbe) {
        // Every group is requested for every mesh; male skips the groups a mesh lacks, so one call
        // serves body, head and arm meshes alike.
        male(stapel, puffer, licht, overlay, netz, "amca_hemd", TEX_STOFF, farbe[HEMD]);
        male(stapel, puffer, licht, overlay, netz, "amca_hose", TEX_STOFF, farbe[HOSE]);
        male(stapel, puffer, licht, overlay, netz, "amca_weste", TEX_WOLLE, farbe[WESTE]);
        male(stapel, puffer, licht, overlay, netz, "amca_muetze", TEX_WOLLE, farbe[MUETZE]);
        male(stapel, puffer, licht, overlay, netz, "amca_leder", TEX_WOLLE, farbe[SCHUH]);
        male(stapel, puffer, licht, overlay, netz, "amca_haut", TEX_HAUT, farbe[HAUT]);
        male(stapel, puffer, licht, overlay, netz, "amca_haar", TEX_HAAR, farbe[HAAR]);
        // Augen, Pupillen und Mund in festen Farben
        male(stapel, puffer, licht, overlay, netz, "amca_auge", TEX_HAUT, 0xF4F2EC);
        male(stapel, puffer, licht, overlay, netz, "amca_pupille", TEX_HAUT, 0x241E1C);
        male(stapel, puffer, licht, overlay, netz, "amca_mund", TEX_HAUT, 0x8A4A44);
    }

    private static void male(class_4587 stapel, class_4597 puffer, int licht, int overlay,
                             String netz, String gruppe, class_2960 textur, int farbe) {
        float[] quads = Netzlager.gruppe(netz, gruppe);
        // Missing or empty groups are skipped without error, which is what lets zeichneTeil ask
        // for all ten groups on any mesh.
        if (quads == null || quads.length == 0) return;
        // The 0xRRGGBB value is split into channels of 0..1, for example 0xC79A72 gives about
        // 0.78, 0.60 and 0.45, with full opacity.
        Netzlager.zeichneGefaerbt(stapel, puffer.getBuffer(class_1921.method_23572(textur)),
                quads, licht, overlay,
                ((farbe >> 16) & 0xFF) / 255f, ((farbe >> 8) & 0xFF) / 255f, (farbe & 0xFF) / 255f, 1);
    }
}
