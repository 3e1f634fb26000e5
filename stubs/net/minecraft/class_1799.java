// Stand-in for the host (Minecraft): a stack of items (item and count; no components).
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);

    /** Optional packet codec: a count (0 for empty), then the item id. */
    public static final class_9139<class_9129, class_1799> field_49268 = class_9139.method_56437(
        (puffer, stapel) -> {
            puffer.method_10804(stapel.method_7960() ? 0 : stapel.anzahl);
            if (!stapel.method_7960()) puffer.method_10814(stapel.item.toString());
        },
        puffer -> {
            int anzahl = puffer.method_10816();
            if (anzahl <= 0) return field_8037;
            return new class_1799(class_7923.field_41178.method_10223(class_2960.lies(puffer.method_19772())), anzahl);
        });

    private final class_1792 item;
    private int anzahl;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int anzahl) {
        this.item = item == null ? null : item.method_8389();
        this.anzahl = anzahl;
    }

    public class_1792 method_7909() { return method_7960() ? null : item; }
    public boolean method_7960() { return item == null || anzahl <= 0; }
    public int method_7947() { return method_7960() ? 0 : anzahl; }
    public void method_7939(int zahl) { if (this != field_8037) anzahl = zahl; }
    public void method_7933(int mehr) { method_7939(anzahl + mehr); }
    public void method_7934(int weniger) { method_7939(anzahl - weniger); }
    public int method_7914() { return method_7960() ? 64 : item.method_7882(); }
    public boolean method_31574(class_1792 anderes) { return !method_7960() && item == anderes; }

    public class_1799 method_7972() {
        return method_7960() ? field_8037 : new class_1799(item, anzahl);
    }

    /** Host side: splits off up to zahl items. */
    public class_1799 method_7971(int zahl) {
        int weg = Math.min(zahl, method_7947());
        class_1799 teil = new class_1799(item, weg);
        method_7934(weg);
        return weg <= 0 ? field_8037 : teil;
    }

    /** Same item (and, here, no components to differ). */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7960() ? b.method_7960() : !b.method_7960() && a.item == b.item;
    }

    /** The shown name: the item's translated name. */
    public class_2561 method_7964() {
        return method_7960() ? class_2561.method_43471("block.minecraft.air") : class_2561.method_43471(item.method_7876());
    }

    /** NBT form with id and count. */
    public class_2520 method_57358(class_7225.class_7874 register) {
        class_2487 t = new class_2487();
        t.method_10582("id", String.valueOf(item));
        t.method_10569("count", anzahl);
        return t;
    }

    /** From the NBT form; empty when the item is unknown. */
    public static class_1799 method_57359(class_7225.class_7874 register, class_2487 t) {
        class_1792 item = class_7923.field_41178.method_10223(class_2960.lies(t.method_10558("id")));
        return item == null ? field_8037 : new class_1799(item, t.method_10550("count"));
    }

    @Override
    public String toString() {
        return method_7960() ? "leer" : anzahl + " " + item;
    }
}
