// Stand-in for the host (Fabric API): EntityRendererRegistry, the renderer factory per entity type.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;
import net.minecraft.class_897;

public final class EntityRendererRegistry {
    private static final Map<class_1299<?>, class_5617<?>> FABRIKEN = new LinkedHashMap<>();

    private EntityRendererRegistry() {}

    public static <E extends class_1297> void register(class_1299<? extends E> typ, class_5617<E> fabrik) {
        FABRIKEN.put(typ, fabrik);
    }

    /** Host side: builds one renderer per registered type. */
    public static Map<class_1299<?>, class_897<?>> erzeugeAlle(class_5617.class_5618 kontext) {
        Map<class_1299<?>, class_897<?>> zeichner = new LinkedHashMap<>();
        FABRIKEN.forEach((typ, fabrik) -> zeichner.put(typ, fabrik.erzeuge(kontext)));
        return zeichner;
    }
}
