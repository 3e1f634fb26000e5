// Stand-in for the host (Minecraft): RenderLayer, named by its kind and texture.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_1921 {
    private static final Map<String, class_1921> SCHICHTEN = new ConcurrentHashMap<>();

    private final String name;
    private final class_2960 textur;

    private class_1921(String name, class_2960 textur) {
        this.name = name;
        this.textur = textur;
    }

    private static class_1921 schicht(String name, class_2960 textur) {
        return SCHICHTEN.computeIfAbsent(textur == null ? name : name + "(" + textur + ")",
                k -> new class_1921(name, textur));
    }

    /** Opaque entity layer with cut-out alpha. */
    public static class_1921 method_23572(class_2960 textur) { return schicht("entity_cutout", textur); }

    /** Translucent entity layer. */
    public static class_1921 method_23580(class_2960 textur) { return schicht("entity_translucent", textur); }

    /** Lines. */
    public static class_1921 method_23594() { return schicht("lines", null); }

    /** Filled, untextured boxes. */
    public static class_1921 method_49047() { return schicht("debug_filled_box", null); }

    /** Host side. */
    public String name() { return name; }

    /** Host side; null for untextured layers. */
    public class_2960 textur() { return textur; }

    @Override
    public String toString() { return textur == null ? name : name + "(" + textur + ")"; }
}
