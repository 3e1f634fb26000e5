// Stand-in for the host (Minecraft): the key of a registry entry (here: of a registry).
package net.minecraft;

public record class_5321<T>(class_2960 wert) {

    public static <T> class_5321<T> von(String pfad) {
        return new class_5321<>(class_2960.method_60656(pfad));
    }

    public class_2960 method_29177() { return wert; }
}
