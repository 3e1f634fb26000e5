// Stand-in for the host (Minecraft): the player's inventory, 36 slots (0-8 the hotbar).
package net.minecraft;

public class class_1661 extends class_1277 {
    public final class_1657 field_7546;
    /** The selected hotbar slot. */
    public int field_7545;

    public class_1661(class_1657 spieler) {
        super(36);
        this.field_7546 = spieler;
    }

    public class_1799 method_7391() { return method_5438(field_7545); }

    /** Puts the stack in: first onto equal stacks, then into empty slots; true when all went in. */
    public boolean method_7394(class_1799 stapel) {
        if (stapel.method_7960()) return false;
        for (int i = 0; i < method_5439() && !stapel.method_7960(); i++) {
            class_1799 da = method_5438(i);
            if (!da.method_7960() && class_1799.method_31577(da, stapel) && da.method_7947() < da.method_7914()) {
                int rein = Math.min(stapel.method_7947(), da.method_7914() - da.method_7947());
                da.method_7933(rein);
                stapel.method_7934(rein);
            }
        }
        for (int i = 0; i < method_5439() && !stapel.method_7960(); i++) {
            if (method_5438(i).method_7960()) {
                method_5447(i, stapel.method_7971(stapel.method_7914()));
            }
        }
        return stapel.method_7960();
    }

    /** Host side: the non-empty slots as text. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < method_5439(); i++) {
            if (!method_5438(i).method_7960()) sb.append(sb.length() > 0 ? ", " : "").append(i).append(": ").append(method_5438(i));
        }
        return sb.length() == 0 ? "(leer)" : sb.toString();
    }
}
