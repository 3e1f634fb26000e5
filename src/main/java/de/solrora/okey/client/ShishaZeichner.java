/*
 * Draws the water pipe block entity from tinted groups of the shisha mesh. The render method waits
 * for the mesh store, moves to the block centre and turns the model by the block's facing. It then
 * draws the opaque parts followed by the two translucent ones, all through male, which splits a
 * packed RGB colour and hands it to the mesh store with an opacity. Whether the pipe is smoking
 * changes only the coal's colour and light.
 */
package de.solrora.okey.client;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.block.ShishaBlock;
import de.solrora.okey.block.ShishaWesen;

import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/**
 * Zeichnet die Nargile aus den Teilen des Shisha-Netzes, jedes Teil eigens gefärbt.
 * Die Kohle glüht voll beleuchtet, solange die Nargile raucht.
 */
public class ShishaZeichner implements class_827<ShishaWesen> {

    private static final class_2960 TEX_MESSING = OkeyMod.ort("textures/entity/okey/tisch_messing.png");
    private static final class_2960 TEX_GLATT = OkeyMod.ort("textures/entity/okey/stein_rand.png");
    private static final class_2960 TEX_WOLLE = OkeyMod.ort("textures/entity/okey/amca_wolle.png");
    private static final class_2960 TEX_STOFF = OkeyMod.ort("textures/entity/okey/amca_stoff.png");
    private static final class_2960 TEX_HOLZ = OkeyMod.ort("textures/entity/okey/istaka_holz.png");
    private static final class_2960 TEX_RAUH = OkeyMod.ort("textures/entity/okey/stein_ruecken.png");

    public ShishaZeichner(class_5614.class_5615 ctx) {
    }

    @Override
    public void method_3569(ShishaWesen wesen, float tickProgress, class_4587 pose,
                            class_4597 buffers, int light, int overlay) {
        if (!Netzlager.bereit()) return;

        class_2680 zustand = wesen.method_11010();
        // When the state has no FACING property, the default direction is used instead.
        class_2350 richtung = zustand.method_28498(ShishaBlock.FACING)
                ? zustand.method_11654(ShishaBlock.FACING) : class_2350.field_11043;
        pose.method_22903();
        pose.method_22904(0.5, 0.0, 0.5);
        // The turn follows the centring, so the model pivots about the block middle; the negative
        // facing angle sets its direction.
        pose.method_22907(class_7833.field_40716.rotationDegrees(-richtung.method_10144()));

        festes(pose, buffers, light, overlay, "shisha_metall", TEX_MESSING, 0xC79A42);
        festes(pose, buffers, light, overlay, "shisha_ton", TEX_WOLLE, 0x6E3A22);
        festes(pose, buffers, light, overlay, "shisha_schlauch", TEX_STOFF, 0x5A1A1A);
        festes(pose, buffers, light, overlay, "shisha_holz", TEX_HOLZ, 0x4A2A14);
        // While smoking, 0x00F000F0 is passed as packed light, so the coal is drawn at full
        // brightness whatever its surroundings; otherwise it takes the block's light.
        int kohleLicht = wesen.raucht() ? 0x00F000F0 : light;
        festes(pose, buffers, kohleLicht, overlay, "shisha_kohle", TEX_RAUH,
                wesen.raucht() ? 0xE06A28 : 0x2E2724);
        // Translucent parts come after all opaque ones; the water at 0.8 opacity is drawn before
        // the glass at 0.45.
        durchscheinend(pose, buffers, light, overlay, "shisha_wasser", TEX_GLATT, 0x4A7A84, 0.8f);
        durchscheinend(pose, buffers, light, overlay, "shisha_glas", TEX_GLATT, 0x6E96A4, 0.45f);
        pose.method_22909();
    }

    /** Ein undurchsichtiges Teil. */
    private void festes(class_4587 pose, class_4597 buffers, int light, int overlay,
                        String gruppe, class_2960 textur, int farbe) {
        male(pose, buffers.getBuffer(class_1921.method_23572(textur)),
                light, overlay, gruppe, farbe, 1f);
    }

    private void durchscheinend(class_4587 pose, class_4597 buffers, int light,
                                int overlay, String gruppe, class_2960 textur, int farbe, float deckung) {
        male(pose, buffers.getBuffer(class_1921.method_23580(textur)),
                light, overlay, gruppe, farbe, deckung);
    }

    private void male(class_4587 pose, class_4588 bau, int light, int overlay,
                      String gruppe, int farbe, float deckung) {
        // A colour such as 0xC79A42 splits into 199, 154 and 66, about 0.78, 0.60 and 0.26, and
        // deckung becomes the alpha.
        Netzlager.zeichneGefaerbt(pose, bau, Netzlager.gruppe("shisha", gruppe), light, overlay,
                ((farbe >> 16) & 0xFF) / 255f,
                ((farbe >> 8) & 0xFF) / 255f,
                (farbe & 0xFF) / 255f, deckung);
    }

    public int method_33893() {
        // Distance in blocks up to which the pipe is drawn, shorter than the table's 64.
        return 48;
    }
}
