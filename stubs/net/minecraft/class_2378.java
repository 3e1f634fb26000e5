// Stand-in for the host (Minecraft): a registry, id <-> value in order of registration.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final class_5321<? extends class_2378<T>> schluessel;
    private final Map<class_2960, T> eintraege = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new java.util.IdentityHashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> schluessel) {
        this.schluessel = schluessel;
    }

    public static <V, T extends V> T method_10230(class_2378<V> register, class_2960 id, T wert) {
        if (register.eintraege.containsKey(id)) {
            throw new IllegalStateException("Schon registriert: " + id + " in " + register.schluessel.method_29177());
        }
        register.eintraege.put(id, wert);
        register.ids.put(wert, id);
        return wert;
    }

    /** The value under id, or null. */
    public T method_10223(class_2960 id) { return eintraege.get(id); }

    /** The id of a value, or null. */
    public class_2960 method_10221(T wert) { return ids.get(wert); }

    /** Host side: all entries in order. */
    public Map<class_2960, T> eintraege() { return eintraege; }
}
