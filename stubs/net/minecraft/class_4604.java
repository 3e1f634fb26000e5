// Stand-in for the host (Minecraft): Frustum; what the camera can see (a cone around the view).
package net.minecraft;

public class class_4604 {
    private final class_243 ort;
    private final class_243 blick;
    private final double cosHalb;

    /** Host side: from the camera, with half the opening angle in degrees. */
    public class_4604(class_4184 kamera, double halberWinkel) {
        this.ort = kamera.method_19326();
        this.blick = kamera.blick();
        this.cosHalb = Math.cos(Math.toRadians(halberWinkel));
    }

    /** Host side: whether the point lies in the view; points within two blocks always do. */
    public boolean sieht(double x, double y, double z) {
        double dx = x - ort.field_1352;
        double dy = y - ort.field_1351;
        double dz = z - ort.field_1350;
        double l = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (l < 2.0) return true;
        return (dx * blick.field_1352 + dy * blick.field_1351 + dz * blick.field_1350) / l >= cosHalb;
    }
}
