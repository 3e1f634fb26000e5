package de.solrora.okey.spiel;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Die Haltung des Amca: Gelenkwinkel der Arme und die daraus folgenden Gelenkorte.
 * <p>
 * Reine Geometrie — keine Minecraft-Typen.
 * <p>
 * <b>Matrixfolge je Arm</b> (y hoch, Vorzeichen s ∈ {+1 links, −1 rechts}):
 * <pre>
 *   translate(hocker.x, 0.479, hocker.z) · rotateY(Platzwinkel)
 *               · rotateX(Beuge)                        → Oberkörperbeuge
 *               · translate(s·0.215, 0.495, 0.01)       → Schultergelenk
 *               · rotateZ(-s·7)
 *               · rotateX(Oberarm)
 *               · translate(0, -0.215, 0)               → Ellbogen
 *               · rotateX(Unterarm - Oberarm)
 *               · translate(0, -0.222, 0)               → Hand
 * </pre>
 */
public final class Amcahaltung {

    /** Oberarmwinkel in Ruhe, in Grad. */
    public static final float ARM_RUHE_OBEN = 22.0F;

    /** Unterarmwinkel in Ruhe, in Grad. */
    public static final float ARM_RUHE_UNTEN = 100.0F;

    /** Oberarmwinkel des rechten Arms beim Greifen, in Grad. */
    public static final float ARM_GRIFF_OBEN = 84.0F;

    /** Unterarmwinkel des rechten Arms beim Greifen, in Grad. */
    public static final float ARM_GRIFF_UNTEN = 98.0F;

    /** Beugewinkel des Oberkörpers beim vollen Greifen, in Grad. */
    public static final float BEUGE_GRIFF = 18.0F;

    /** Länge vom Ellbogen bis zur Hand. */
    public static final float HAND_AB = 0.222F;

    private Amcahaltung() {
    }

    /** Oberarmwinkel in Grad, abhängig vom Greifgrad. */
    public static float oberarm(float greift, boolean links) {
        // greift is not clamped; 0 gives rest and 1 the full grip.
        return links
                ? ARM_RUHE_OBEN + 18 * greift
                : ARM_RUHE_OBEN + (ARM_GRIFF_OBEN - ARM_RUHE_OBEN) * greift;
    }

    /** Unterarmwinkel in Grad, abhängig vom Greifgrad. */
    public static float unterarm(float greift, boolean links) {
        // The left arm goes from 100 to 118 degrees at greift 1, the right arm from 100 to 98.
        return links
                ? ARM_RUHE_UNTEN + 18 * greift
                : ARM_RUHE_UNTEN + (ARM_GRIFF_UNTEN - ARM_RUHE_UNTEN) * greift;
    }

    /** Beugewinkel in Grad — negativ beim Greifen. */
    public static float beuge(float greift) {
        // At greift 1 this gives -18 degrees.
        return -greift * BEUGE_GRIFF;
    }

    /**
     * Ort der drei Arm-Gelenke relativ zur Tischmitte.
     * Reihenfolge: Schulter, Ellbogen, Hand.
     */
    public static Vector3f[] arm(int platz, float greift, boolean links) {
        float winkel = Tischlayout.platzWinkel(platz);
        // Der Hocker des Platzes, um den der Amca sitzt.
        double[] hocker = Tischlayout.drehe(0, Tischlayout.HOCKER_ABSTAND, winkel);
        float s = links ? 1 : -1;
        // JOML multiplies on the right, so each step acts in the frame of the previous one.
        // Reordering the calls changes the pose.
        Matrix4f m = new Matrix4f()
                .translate((float) hocker[0], 0.479F, (float) hocker[1])
                .rotateY((float) Math.toRadians(winkel))
                .rotateX((float) Math.toRadians(beuge(greift)))
                .translate(0.215F * s, 0.495F, 0.01F)
                .rotateZ((float) Math.toRadians(-7 * s))
                .rotateX((float) Math.toRadians(oberarm(greift, links)));
        // The rotations before this do not move the origin, so the translation is the shoulder
        // point.
        Vector3f schulter = m.getTranslation(new Vector3f());
        m.translate(0, -0.215F, 0);
        Vector3f ellbogen = m.getTranslation(new Vector3f());
        // The forearm angle is taken relative to the upper arm, hence the difference of the two
        // absolute angles.
        m.rotateX((float) Math.toRadians(unterarm(greift, links) - oberarm(greift, links)));
        m.translate(0, -HAND_AB, 0);
        Vector3f hand = m.getTranslation(new Vector3f());
        return new Vector3f[]{schulter, ellbogen, hand};
    }

    /** Waagrechter Abstand eines Punktes von der Tischmitte. */
    public static double abstandVonMitte(Vector3f punkt) {
        // y is ignored; only the horizontal distance counts.
        return Math.sqrt(punkt.x() * punkt.x() + punkt.z() * punkt.z());
    }
}
