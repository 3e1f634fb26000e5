// Stand-in for the host (Minecraft, blaze3d): render state; the shader colour is kept.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final float[] FARBE = {1f, 1f, 1f, 1f};

    private RenderSystem() {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void setShaderColor(float rot, float gruen, float blau, float deckung) {
        FARBE[0] = rot;
        FARBE[1] = gruen;
        FARBE[2] = blau;
        FARBE[3] = deckung;
    }

    /** Host side: a copy of the shader colour r, g, b, a. */
    public static float[] shaderFarbe() { return FARBE.clone(); }
}
