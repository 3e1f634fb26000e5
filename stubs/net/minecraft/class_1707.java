// Stand-in for the host (Minecraft): a chest menu of rows of nine over an inventory, then the player's.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final class_1263 inventar;
    private final int reihen;

    public class_1707(class_3917<?> typ, int id, class_1661 spielerInv, class_1263 inventar, int reihen) {
        // Unlike Minecraft's constructor, this one neither checks the inventory's size nor tells
        // the inventory that the player opened it.
        super(typ, id);
        this.inventar = inventar;
        this.reihen = reihen;
        for (int r = 0; r < reihen; r++) {
            for (int s = 0; s < 9; s++) method_7621(new class_1735(inventar, s + r * 9, 8 + s * 18, 18 + r * 18));
        }
        for (int z = 0; z < 3; z++) {
            for (int s = 0; s < 9; s++) method_7621(new class_1735(spielerInv, 9 + z * 9 + s, 8 + s * 18, 32 + reihen * 18 + z * 18));
        }
        for (int s = 0; s < 9; s++) method_7621(new class_1735(spielerInv, s, 8 + s * 18, 90 + reihen * 18));
    }

    @Override
    public boolean method_7597(class_1657 spieler) { return inventar.method_5443(spieler); }

    /** Between the chest rows and the player's inventory. */
    @Override
    public class_1799 method_7601(class_1657 spieler, int index) {
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 stapel = slot.method_7677();
        class_1799 vorher = stapel.method_7972();
        int kiste = reihen * 9;
        boolean ok = index < kiste ? method_7616(stapel, kiste, field_7761.size(), true)
            : method_7616(stapel, 0, kiste, false);
        if (!ok) return class_1799.field_8037;
        if (stapel.method_7960()) slot.method_7673(class_1799.field_8037); else slot.method_7668();
        return vorher;
    }
}
