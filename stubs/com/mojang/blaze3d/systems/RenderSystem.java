// Stand-in for the host (Minecraft, blaze3d): render state; blend and shader colour are kept.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static boolean mischen;
    private static final float[] FARBE = {1f, 1f, 1f, 1f};

    private RenderSystem() {}

    public static void enableBlend() { mischen = true; }

    public static void disableBlend() { mischen = false; }

    public static void setShaderColor(float rot, float gruen, float blau, float deckung) {
        FARBE[0] = rot;
        FARBE[1] = gruen;
        FARBE[2] = blau;
        FARBE[3] = deckung;
    }

    /** Host side. */
    public static boolean blendAn() { return mischen; }

    /** Host side: a copy of the shader colour r, g, b, a. */
    public static float[] shaderFarbe() { return FARBE.clone(); }
}
