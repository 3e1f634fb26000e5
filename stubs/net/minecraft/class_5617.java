// Stand-in for the host (Minecraft): EntityRendererFactory, makes an entity renderer.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> erzeuge(class_5618 kontext);

    /** Context: what a renderer may take at creation. */
    final class class_5618 {
        private final class_310 mc;

        /** Host side. */
        public class_5618(class_310 mc) {
            this.mc = mc;
        }

        public class_310 klient() { return mc; }
    }
}
