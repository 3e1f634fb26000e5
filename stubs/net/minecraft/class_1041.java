// Stand-in for the host (Minecraft): Window; its size in GUI pixels.
package net.minecraft;

public class class_1041 {
    private int breite;
    private int hoehe;
    private int skala;

    public class_1041(int breite, int hoehe, int skala) {
        setzeGroesse(breite, hoehe, skala);
    }

    public int method_4486() { return (int) Math.ceil(breite / (double) skala); }

    public int method_4502() { return (int) Math.ceil(hoehe / (double) skala); }

    /** Host side: the framebuffer size in pixels and the GUI scale. */
    public void setzeGroesse(int breite, int hoehe, int skala) {
        this.breite = breite;
        this.hoehe = hoehe;
        this.skala = Math.max(1, skala);
    }

    public int breite() { return breite; }

    public int hoehe() { return hoehe; }

    public int skala() { return skala; }
}
