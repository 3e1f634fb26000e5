// Stand-in for the host (Minecraft): a plain inventory of n slots.
package net.minecraft;

public class class_1277 implements class_1263 {
    private final class_2371<class_1799> stapel;

    public class_1277(int groesse) {
        stapel = class_2371.method_10213(groesse, class_1799.field_8037);
    }

    @Override public int method_5439() { return stapel.size(); }
    @Override public boolean method_5442() { return stapel.stream().allMatch(class_1799::method_7960); }
    @Override public class_1799 method_5438(int fach) { return fach >= 0 && fach < stapel.size() ? stapel.get(fach) : class_1799.field_8037; }
    @Override public class_1799 method_5434(int fach, int menge) { return class_1262.method_5430(stapel, fach, menge); }
    @Override public class_1799 method_5441(int fach) { return class_1262.method_5428(stapel, fach); }
    @Override public void method_5447(int fach, class_1799 s) { stapel.set(fach, s); }
    /**
     * Empty in this stub, unlike Minecraft's SimpleInventory, whose markDirty notifies its
     * registered change listeners.
     */
    @Override public void method_5431() {}
    @Override public boolean method_5443(class_1657 spieler) { return true; }
}
