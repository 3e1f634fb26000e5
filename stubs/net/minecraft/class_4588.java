// Stand-in for the host (Minecraft): VertexConsumer, takes vertices one attribute at a time.
package net.minecraft;

import org.joml.Matrix4f;

public interface class_4588 {
    /** Starts a vertex at the point transformed by the matrix. */
    class_4588 method_22918(Matrix4f matrix, float x, float y, float z);

    class_4588 method_22915(float rot, float gruen, float blau, float deckung);

    class_4588 method_22913(float u, float v);

    class_4588 method_22922(int overlay);

    class_4588 method_60803(int licht);

    /** The normal, transformed by the entry's normal matrix. */
    class_4588 method_60831(class_4587.class_4665 eintrag, float x, float y, float z);
}
