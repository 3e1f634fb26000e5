// Stand-in for the host (Minecraft): helpers for lists of stacks.
package net.minecraft;

import java.util.List;

public final class class_1262 {
    private class_1262() {}

    /** Splits up to menge items off the stack in fach. */
    public static class_1799 method_5430(List<class_1799> stapel, int fach, int menge) {
        return fach >= 0 && fach < stapel.size() && !stapel.get(fach).method_7960() && menge > 0
            ? stapel.get(fach).method_7971(menge) : class_1799.field_8037;
    }

    /** Takes the whole stack out of fach. */
    public static class_1799 method_5428(List<class_1799> stapel, int fach) {
        if (fach < 0 || fach >= stapel.size()) return class_1799.field_8037;
        return stapel.set(fach, class_1799.field_8037);
    }

    /** Writes the non-empty stacks with their slot into "Items". */
    public static class_2487 method_5426(class_2487 daten, class_2371<class_1799> stapel, class_7225.class_7874 register) {
        class_2499 liste = new class_2499();
        for (int i = 0; i < stapel.size(); i++) {
            if (stapel.get(i).method_7960()) continue;
            class_2487 eintrag = (class_2487) stapel.get(i).method_57358(register);
            eintrag.method_10569("Slot", i);
            liste.add(eintrag);
        }
        daten.method_10566("Items", liste);
        return daten;
    }

    /** Reads "Items" back into their slots. */
    public static void method_5429(class_2487 daten, class_2371<class_1799> stapel, class_7225.class_7874 register) {
        class_2499 liste = daten.method_10554("Items", 10);
        for (int i = 0; i < liste.size(); i++) {
            class_2487 eintrag = liste.method_10602(i);
            int fach = eintrag.method_10550("Slot");
            if (fach >= 0 && fach < stapel.size()) stapel.set(fach, class_1799.method_57359(register, eintrag));
        }
    }
}
