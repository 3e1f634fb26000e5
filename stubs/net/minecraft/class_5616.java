// Stand-in for the host (Minecraft): BlockEntityRendererFactories, the renderer factory per block entity type.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_5616 {
    private static final Map<class_2591<?>, class_5614<?>> FABRIKEN = new LinkedHashMap<>();

    private class_5616() {}

    public static <T extends class_2586> void method_32144(class_2591<? extends T> typ, class_5614<T> fabrik) {
        FABRIKEN.put(typ, fabrik);
    }

    /** Host side: builds one renderer per registered type, as the game does on resource reload. */
    public static Map<class_2591<?>, class_827<?>> erzeugeAlle(class_5614.class_5615 kontext) {
        Map<class_2591<?>, class_827<?>> zeichner = new LinkedHashMap<>();
        FABRIKEN.forEach((typ, fabrik) -> zeichner.put(typ, fabrik.erzeuge(kontext)));
        return zeichner;
    }
}
