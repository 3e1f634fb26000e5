// Stand-in for the host (Minecraft): one slot of a menu, showing a slot of an inventory.
package net.minecraft;

public class class_1735 {
    public final class_1263 field_7871;
    final int fach;
    public final int field_7873;
    public final int field_7872;
    /** Index in the menu. */
    public int field_7874;

    public class_1735(class_1263 inventar, int fach, int x, int y) {
        this.field_7871 = inventar;
        this.fach = fach;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    public class_1799 method_7677() { return field_7871.method_5438(fach); }
    public boolean method_7681() { return !method_7677().method_7960(); }
    public void method_7673(class_1799 stapel) { field_7871.method_5447(fach, stapel); method_7668(); }
    public void method_7668() { field_7871.method_5431(); }
    public boolean method_7680(class_1799 stapel) { return true; }
    public boolean method_7674(class_1657 spieler) { return true; }
    public int method_7675() { return field_7871.method_5444(); }
}
