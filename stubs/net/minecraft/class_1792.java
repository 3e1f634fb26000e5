// Stand-in for the host (Minecraft): an item type with its settings.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final int hoechstzahl;
    private final class_4174 essen;

    public class_1792(class_1793 einstellungen) {
        this.hoechstzahl = einstellungen.hoechstzahl;
        this.essen = einstellungen.essen;
    }

    @Override
    public class_1792 method_8389() { return this; }

    public int method_7882() { return hoechstzahl; }

    /** Host side: the translation key, "item.ns.path" from the registry id. */
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "item.unbekannt" : "item." + id.method_12836() + "." + id.method_12832();
    }

    /** Host side: the food component, or null. */
    public class_4174 essen() { return essen; }

    /**
     * Host side: using the item in the air. Food is eaten: its effects go to the player, and the
     * stack shrinks unless the player is in creative mode.
     */
    public boolean benutze(class_1937 welt, class_1657 spieler, class_1799 stapel) {
        if (essen == null) return false;
        if (!welt.field_9236) {
            for (class_4174.Wirkung w : essen.wirkungen()) {
                if (Math.random() < w.chance()) spieler.method_6092(w.wirkung().kopie());
            }
            if (!spieler.method_31549().field_7477) stapel.method_7934(1);
        }
        return true;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "?" : id.toString();
    }

    public static class class_1793 {
        int hoechstzahl = 64;
        class_4174 essen;

        public class_1793 method_7889(int zahl) { this.hoechstzahl = zahl; return this; }

        public class_1793 method_19265(class_4174 essen) { this.essen = essen; return this; }
    }
}
