// Stand-in for the host (Minecraft): BlockEntityRendererFactory, makes a block entity renderer.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> erzeuge(class_5615 kontext);

    /** Context: what a renderer may take at creation. */
    final class class_5615 {
        private final class_310 mc;

        /** Host side. */
        public class_5615(class_310 mc) {
            this.mc = mc;
        }

        public class_310 klient() { return mc; }
    }
}
