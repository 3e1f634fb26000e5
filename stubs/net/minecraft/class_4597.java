// Stand-in for the host (Minecraft): VertexConsumerProvider, hands out one vertex consumer per layer.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4597 {
    class_4588 getBuffer(class_1921 schicht);

    /** Host side: a provider whose consumers count the vertices per layer and their extent. */
    final class Zaehler implements class_4597 {
        private final Map<class_1921, Puffer> puffer = new LinkedHashMap<>();
        private final Vector3f versatz;

        /** The offset (camera position) is added to the reported extents, giving world coordinates. */
        public Zaehler(double x, double y, double z) {
            this.versatz = new Vector3f((float) x, (float) y, (float) z);
        }

        public Zaehler() {
            this(0, 0, 0);
        }

        @Override
        public class_4588 getBuffer(class_1921 schicht) {
            return puffer.computeIfAbsent(schicht, s -> new Puffer(s, versatz));
        }

        public Map<class_1921, Puffer> puffer() { return puffer; }

        public int ecken() {
            int n = 0;
            for (Puffer p : puffer.values()) n += p.ecken;
            return n;
        }

        /** One line per layer: layer, vertex count, extent of the transformed positions. */
        public String bericht() {
            StringBuilder sb = new StringBuilder();
            for (Puffer p : puffer.values()) sb.append(p).append('\n');
            return sb.toString();
        }
    }

    /** Host side: takes the vertices of one layer and counts them. */
    final class Puffer implements class_4588 {
        private final class_1921 schicht;
        private int ecken;
        private final Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        private final Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
        private final Vector3f normale = new Vector3f();
        private final Vector3f versatz;

        Puffer(class_1921 schicht, Vector3f versatz) {
            this.schicht = schicht;
            this.versatz = versatz;
        }

        @Override
        public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
            Vector3f p = matrix.transformPosition(x, y, z, new Vector3f());
            min.min(p);
            max.max(p);
            ecken++;
            return this;
        }

        /**
         * Colour, texture, overlay and light are ignored in this stub, where a game buffer writes
         * each of them into the vertex. Only the vertex count, the positional extent and the last
         * transformed normal are kept.
         */
        @Override
        public class_4588 method_22915(float rot, float gruen, float blau, float deckung) { return this; }

        @Override
        public class_4588 method_22913(float u, float v) { return this; }

        @Override
        public class_4588 method_22922(int overlay) { return this; }

        @Override
        public class_4588 method_60803(int licht) { return this; }

        @Override
        public class_4588 method_60831(class_4587.class_4665 eintrag, float x, float y, float z) {
            eintrag.normale().transform(x, y, z, normale);
            return this;
        }

        public class_1921 schicht() { return schicht; }

        public int ecken() { return ecken; }

        @Override
        public String toString() {
            if (ecken == 0) return schicht + ": 0 vertices";
            return String.format(java.util.Locale.ROOT, "%s: %d vertices, x %.2f..%.2f y %.2f..%.2f z %.2f..%.2f",
                    schicht, ecken, min.x + versatz.x, max.x + versatz.x, min.y + versatz.y, max.y + versatz.y,
                    min.z + versatz.z, max.z + versatz.z);
        }
    }
}
