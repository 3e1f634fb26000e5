// Stand-in for the host (Minecraft): a block entity, the extra data a block keeps at its position.
package net.minecraft;

public abstract class class_2586 {
    private final class_2591<?> typ;
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    private class_2680 zustand;
    private boolean entfernt;
    private boolean veraendert;

    public class_2586(class_2591<?> typ, class_2338 pos, class_2680 zustand) {
        this.typ = typ;
        this.field_11867 = pos.method_10062();
        this.zustand = zustand;
    }

    public class_1937 method_10997() { return field_11863; }

    public void method_31662(class_1937 welt) { this.field_11863 = welt; }

    public class_2338 method_11016() { return field_11867; }

    public class_2680 method_11010() { return zustand; }

    public void method_31664(class_2680 zustand) { this.zustand = zustand; }

    public class_2591<?> method_11017() { return typ; }

    /** Marks the data as changed (to be saved). */
    public void method_5431() { veraendert = true; }

    public boolean method_11015() { return entfernt; }

    public void method_11012() { entfernt = true; }

    public void method_10996() { entfernt = false; }

    protected void method_11007(class_2487 tag, class_7225.class_7874 register) {
    }

    protected void method_11014(class_2487 tag, class_7225.class_7874 register) {
    }

    /** The data sent with the chunk to clients. */
    public class_2487 method_16887(class_7225.class_7874 register) {
        return new class_2487();
    }

    /** The packet that updates this block entity on clients, or null. */
    public class_2596<class_2602> method_38235() {
        return null;
    }

    /** Host side: writes the block entity's data into a new compound. */
    public class_2487 speichere(class_7225.class_7874 register) {
        class_2487 tag = new class_2487();
        method_11007(tag, register);
        veraendert = false;
        return tag;
    }

    /** Host side: reads the block entity's data from a compound. */
    public void lade(class_2487 tag, class_7225.class_7874 register) {
        method_11014(tag, register);
    }

    /** Host side: whether method_5431 was called since the last save. */
    public boolean veraendert() { return veraendert; }
}
