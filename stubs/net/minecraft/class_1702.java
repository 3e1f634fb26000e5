// Stand-in for the host (Minecraft): a player's food level and saturation.
package net.minecraft;

public class class_1702 {
    private int nahrung = 20;
    private float saettigung = 5.0f;

    /** Adds food (up to 20) and saturation (food * factor * 2, at most the food level). */
    public void method_7585(int mehr, float faktor) {
        nahrung = Math.min(nahrung + mehr, 20);
        saettigung = Math.min(saettigung + mehr * faktor * 2.0f, nahrung);
    }

    /** Host side: the food level. */
    public int nahrung() { return nahrung; }

    /** Host side: the saturation. */
    public float saettigung() { return saettigung; }
}
