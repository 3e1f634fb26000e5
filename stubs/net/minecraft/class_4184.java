// Stand-in for the host (Minecraft): Camera; position and rotation, set from the focused entity each frame.
package net.minecraft;

public class class_4184 {
    private class_243 ort = new class_243(0, 0, 0);
    private float gier;
    private float neigung;
    private class_1297 wesen;
    private class_1922 gebiet;
    private boolean abgeloest;

    public class_243 method_19326() { return ort; }

    protected void method_19322(class_243 ort) {
        this.ort = ort;
    }

    /**
     * Takes the entity's eye position and rotation; a detached view turns round if mirrored and
     * backs away four blocks.
     */
    public void method_19321(class_1922 gebiet, class_1297 wesen, boolean abgeloest, boolean gespiegelt, float teilTick) {
        this.gebiet = gebiet;
        this.wesen = wesen;
        this.abgeloest = abgeloest;
        drehe(wesen.method_36454(), wesen.method_36455());
        method_19322(wesen.method_5836(teilTick));
        if (abgeloest) {
            if (gespiegelt) drehe(gier + 180f, -neigung);
            class_243 blick = blick();
            method_19322(new class_243(ort.field_1352 - blick.field_1352 * 4, ort.field_1351 - blick.field_1351 * 4,
                    ort.field_1350 - blick.field_1350 * 4));
        }
    }

    private void drehe(float gier, float neigung) {
        this.gier = gier;
        this.neigung = neigung;
    }

    // ---- Host ----

    public float gier() { return gier; }

    public float neigung() { return neigung; }

    public class_1297 wesen() { return wesen; }

    public class_1922 gebiet() { return gebiet; }

    public boolean abgeloest() { return abgeloest; }

    /** Host side: the unit view direction from yaw and pitch (yaw 0 looks along +Z). */
    public class_243 blick() {
        double g = Math.toRadians(gier);
        double n = Math.toRadians(neigung);
        return new class_243(-Math.sin(g) * Math.cos(n), -Math.sin(n), Math.cos(g) * Math.cos(n));
    }
}
