// Stand-in for the host (Minecraft): the values of an entity that are synced to clients.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2945 {
    private final class_1297 besitzer;
    private final List<Object> werte;

    private class_2945(class_1297 besitzer, List<Object> werte) {
        this.besitzer = besitzer;
        this.werte = List.copyOf(werte);
    }

    /** Host side: the number of synced values. */
    public int anzahl() { return werte.size(); }

    /** Collects an entity's synced values while it is built. */
    public static class class_9222 {
        private final class_1297 besitzer;
        private final List<Object> werte = new ArrayList<>();

        public class_9222(class_1297 besitzer) {
            this.besitzer = besitzer;
        }

        public class_2945 method_56896() {
            return new class_2945(besitzer, werte);
        }
    }
}
