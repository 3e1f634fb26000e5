/*
 * Supplies one registered chip item and inventories holding it, so the staked game tests can pay
 * in chips and count them.
 */
package de.solrora.okey.spiel;

import net.minecraft.class_1263;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Shared test item "test:chip", registered once for all test classes. */
final class Testchip {
    static final class_1792 CHIP = registriere();

    private Testchip() {}

    private static class_1792 registriere() {
        class_2960 id = class_2960.method_60655("test", "chip");
        // A new item is registered under the id only when the registry gives null for it.
        class_1792 da = class_7923.field_41178.method_10223(id);
        return da != null ? da
                : class_2378.method_10230(class_7923.field_41178, id, new class_1792(new class_1792.class_1793()));
    }

    /** A player inventory holding {@code anzahl} chips in slot 0. */
    static class_1661 inventar(int anzahl) {
        class_1661 inv = new class_1661(null);
        inv.method_5447(0, new class_1799(CHIP, anzahl));
        return inv;
    }

    static int zaehle(class_1263 inv) {
        // Counts through Itemkasse, passing a one-chip stack of CHIP as the item to match.
        return Itemkasse.zaehle(inv, new class_1799(CHIP));
    }
}
