// Stand-in for the host (Minecraft): PositionedSoundInstance, one sound to play, with or without a place.
package net.minecraft;

import java.util.Locale;

public class class_1109 {
    private final class_3414 klang;
    private final class_3419 kategorie;
    private final float lautstaerke;
    private final float tonhoehe;
    private final boolean relativ;
    private final double x;
    private final double y;
    private final double z;

    /** Host side. kategorie null stands for the master channel. */
    public class_1109(class_3414 klang, class_3419 kategorie, float lautstaerke, float tonhoehe,
                      boolean relativ, double x, double y, double z) {
        this.klang = klang;
        this.kategorie = kategorie;
        this.lautstaerke = lautstaerke;
        this.tonhoehe = tonhoehe;
        this.relativ = relativ;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** A sound on the master channel, heard at the listener. */
    public static class_1109 method_4757(class_3414 klang, float tonhoehe, float lautstaerke) {
        return new class_1109(klang, null, lautstaerke, tonhoehe, true, 0, 0, 0);
    }

    public class_3414 klang() { return klang; }

    public float lautstaerke() { return lautstaerke; }

    public float tonhoehe() { return tonhoehe; }

    @Override
    public String toString() {
        String wo = relativ ? "" : String.format(Locale.ROOT, " at %.1f,%.1f,%.1f", x, y, z);
        return String.format(Locale.ROOT, "sound %s %s%s volume %.2f pitch %.2f", klang,
                kategorie == null ? "master" : String.valueOf(kategorie), wo, lautstaerke, tonhoehe);
    }
}
