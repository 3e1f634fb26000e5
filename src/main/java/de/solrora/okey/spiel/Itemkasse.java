/*
 * Counts, removes and adds items that match a template in an inventory, and splits an amount into
 * stacks. Every match goes through passt. nimm checks the total first and then takes from slots in
 * order. gib first tops up matching stacks, then fills empty slots, and returns what did not fit.
 */
package de.solrora.okey.spiel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1799;

/**
 * Zaehlen, Abbuchen und Auszahlen von Items in einem Inventar.
 */
public final class Itemkasse {
    private Itemkasse() {}

    /** Anzahl der zur Vorlage passenden Items im Inventar. */
    public static int zaehle(class_1263 inventar, class_1799 vorlage) {
        if (vorlage.method_7960()) return 0;
        int summe = 0;
        for (int i = 0; i < inventar.method_5439(); i++) {
            class_1799 da = inventar.method_5438(i);
            // Sums stack sizes, not slots, so two stacks of 40 count as 80.
            if (passt(da, vorlage)) summe += da.method_7947();
        }
        return summe;
    }

    /** Nimmt die ganze Menge heraus oder gar nichts. */
    public static boolean nimm(class_1263 inventar, class_1799 vorlage, int menge) {
        if (vorlage.method_7960() || menge <= 0) return false;
        // The total is checked up front, so a short inventory is left untouched instead of partly
        // emptied.
        if (zaehle(inventar, vorlage) < menge) return false;
        int offen = menge;
        for (int i = 0; i < inventar.method_5439() && offen > 0; i++) {
            class_1799 da = inventar.method_5438(i);
            if (!passt(da, vorlage)) continue;
            int weg = Math.min(offen, da.method_7947());
            da.method_7934(weg);
            // An emptied slot is set to the empty stack explicitly.
            if (da.method_7960()) inventar.method_5447(i, class_1799.field_8037);
            offen -= weg;
        }
        // The change is reported once after the loop, not for each slot.
        inventar.method_5431();
        return offen == 0;
    }

    /** Legt so viel wie passt ins Inventar und gibt die nicht untergebrachte Menge zurueck. */
    public static int gib(class_1263 inventar, class_1799 vorlage, int menge) {
        if (vorlage.method_7960() || menge <= 0) return 0;
        int offen = menge;
        // The per-slot limit is the smaller of the inventory limit and the item's stack limit, and
        // at least 1; an inventory limit of 64 with an item limit of 16 gives 16.
        int hoechstens = Math.max(1, Math.min(inventar.method_5444(), vorlage.method_7914()));
        // Bestehende Stapel dieses Typs zuerst auffüllen.
        for (int i = 0; i < inventar.method_5439() && offen > 0; i++) {
            class_1799 da = inventar.method_5438(i);
            if (!passt(da, vorlage)) continue;
            if (da.method_7947() >= hoechstens) continue;
            int passtNoch = Math.min(offen, hoechstens - da.method_7947());
            da.method_7933(passtNoch);
            offen -= passtNoch;
        }
        // Second pass: empty slots receive copies of the template, up to the slot limit each.
        for (int i = 0; i < inventar.method_5439() && offen > 0; i++) {
            if (!inventar.method_5438(i).method_7960()) continue;
            int diesmal = Math.min(offen, hoechstens);
            class_1799 neu = vorlage.method_7972();
            neu.method_7939(diesmal);
            inventar.method_5447(i, neu);
            offen -= diesmal;
        }
        inventar.method_5431();
        // Example: 100 items with room for 70 returns 30, and the caller must deal with that
        // remainder.
        return offen;
    }

    /** Zerlegt eine Menge in Stapel hoechstens voller Stapelgroesse. */
    public static List<class_1799> stapel(class_1799 vorlage, int menge) {
        List<class_1799> liste = new ArrayList<>();
        if (vorlage.method_7960() || menge <= 0) return liste;
        // Example: 150 with a stack limit of 64 gives stacks of 64, 64 and 22.
        int hoechstens = Math.max(1, vorlage.method_7914());
        int offen = menge;
        while (offen > 0) {
            int diesmal = Math.min(offen, hoechstens);
            class_1799 s = vorlage.method_7972();
            s.method_7939(diesmal);
            liste.add(s);
            offen -= diesmal;
        }
        return liste;
    }

    public static boolean passt(class_1799 da, class_1799 vorlage) {
        // An empty stack never matches, whatever the template.
        return !da.method_7960() && class_1799.method_31577(da, vorlage);
    }
}
