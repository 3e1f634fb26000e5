// Stand-in for the host (Minecraft): a menu of slots and synced int values.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    private final class_3917<?> typ;
    public final int field_7763;
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    private final List<class_3915> werte = new ArrayList<>();
    /** Host side: the stack on the mouse. */
    private class_1799 cursor = class_1799.field_8037;

    protected class_1703(class_3917<?> typ, int id) {
        this.typ = typ;
        this.field_7763 = id;
    }

    public class_3917<?> method_17358() { return typ; }

    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    protected class_3915 method_17362(class_3915 wert) {
        werte.add(wert);
        return wert;
    }

    public abstract boolean method_7597(class_1657 spieler);

    public abstract class_1799 method_7601(class_1657 spieler, int index);

    public void method_7595(class_1657 spieler) {}

    /** Moves the stack into the slots start..ende-1, first onto equal stacks, then into empty ones. */
    protected boolean method_7616(class_1799 stapel, int start, int ende, boolean vonHinten) {
        boolean bewegt = false;
        for (int runde = 0; runde < 2 && !stapel.method_7960(); runde++) {
            for (int k = 0; k < ende - start && !stapel.method_7960(); k++) {
                class_1735 slot = field_7761.get(vonHinten ? ende - 1 - k : start + k);
                class_1799 da = slot.method_7677();
                if (runde == 0 && !da.method_7960() && class_1799.method_31577(da, stapel)) {
                    int rein = Math.min(stapel.method_7947(), Math.min(da.method_7914(), slot.method_7675()) - da.method_7947());
                    if (rein > 0) {
                        da.method_7933(rein);
                        stapel.method_7934(rein);
                        slot.method_7668();
                        bewegt = true;
                    }
                } else if (runde == 1 && da.method_7960() && slot.method_7680(stapel)) {
                    slot.method_7673(stapel.method_7971(Math.min(stapel.method_7914(), slot.method_7675())));
                    bewegt = true;
                }
            }
        }
        return bewegt;
    }

    /**
     * Host side: a click on a slot. Quick moves the stack with method_7601; a plain click picks the
     * stack up onto the mouse, or puts the mouse stack down.
     */
    public void klick(int index, boolean schnell, class_1657 spieler) {
        if (index < 0 || index >= field_7761.size()) return;
        class_1735 slot = field_7761.get(index);
        if (schnell) {
            class_1799 bewegt;
            int runden = 0;
            do {
                bewegt = method_7601(spieler, index);
            } while (!bewegt.method_7960() && slot.method_7681() && class_1799.method_31577(bewegt, slot.method_7677()) && ++runden < 64);
            return;
        }
        if (cursor.method_7960()) {
            if (slot.method_7681() && slot.method_7674(spieler)) {
                cursor = slot.method_7677();
                slot.method_7673(class_1799.field_8037);
            }
        } else if (slot.method_7680(cursor)) {
            class_1799 da = slot.method_7677();
            if (da.method_7960()) {
                slot.method_7673(cursor);
                cursor = class_1799.field_8037;
            } else if (class_1799.method_31577(da, cursor)) {
                int rein = Math.min(cursor.method_7947(), da.method_7914() - da.method_7947());
                da.method_7933(rein);
                cursor.method_7934(rein);
                slot.method_7668();
            }
        }
    }

    /** Host side: the stack on the mouse. */
    public class_1799 cursor() { return cursor; }

    /** Host side: copies slot contents and synced values into the client's copy of this menu. */
    public void abgleichen(class_1703 klient) {
        for (int i = 0; i < field_7761.size() && i < klient.field_7761.size(); i++) {
            class_1735 slot = klient.field_7761.get(i);
            slot.field_7871.method_5447(slot.fach, field_7761.get(i).method_7677().method_7972());
        }
        for (int i = 0; i < werte.size() && i < klient.werte.size(); i++) {
            klient.werte.get(i).method_17404(werte.get(i).method_17407());
        }
        klient.cursor = cursor.method_7972();
    }
}
