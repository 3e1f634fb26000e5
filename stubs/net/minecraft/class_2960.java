// Stand-in for the host (Minecraft): an identifier "namespace:path".
package net.minecraft;

public record class_2960(String namensraum, String pfad) {

    public static class_2960 method_60655(String namensraum, String pfad) {
        return new class_2960(namensraum, pfad);
    }

    /** In the "minecraft" namespace. */
    public static class_2960 method_60656(String pfad) {
        return new class_2960("minecraft", pfad);
    }

    /** Host side: parses "ns:path"; without a colon the namespace is "minecraft". */
    public static class_2960 lies(String text) {
        int i = text.indexOf(':');
        return i < 0 ? method_60656(text) : new class_2960(text.substring(0, i), text.substring(i + 1));
    }

    public String method_12832() { return pfad; }

    public String method_12836() { return namensraum; }

    @Override
    public String toString() { return namensraum + ":" + pfad; }
}
