// Stand-in for the host (Minecraft): what eating an item gives.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public record class_4174(int naehrwert, float saettigung, boolean immer, List<Wirkung> wirkungen) {

    public record Wirkung(class_1293 wirkung, float chance) {}

    public static class class_4175 {
        private int naehrwert;
        private float saettigung;
        private boolean immer;
        private final List<Wirkung> wirkungen = new ArrayList<>();

        public class_4175 method_19238(int wert) { naehrwert = wert; return this; }
        public class_4175 method_19237(float wert) { saettigung = wert; return this; }
        public class_4175 method_19240() { immer = true; return this; }
        public class_4175 method_19239(class_1293 wirkung, float chance) { wirkungen.add(new Wirkung(wirkung, chance)); return this; }
        public class_4174 method_19242() { return new class_4174(naehrwert, saettigung, immer, List.copyOf(wirkungen)); }
    }
}
