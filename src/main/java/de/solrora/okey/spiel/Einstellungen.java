/*
 * Holds the settings of one game: starting points, turn time, and an optional item stake made of a
 * one-item template plus an amount. Every setter clamps or filters its input. Both load paths,
 * lade from a compound tag and lies from a buffer, rebuild the object through those same setters,
 * so stored or received values obey the same limits. speichere pairs with lade and schreibe with
 * lies, and each pair must keep the same keys or the same field order.
 */
package de.solrora.okey.spiel;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_7225;
import net.minecraft.class_9129;

public class Einstellungen {
    public static final int PUNKTE_MIN = 5;
    public static final int PUNKTE_MAX = 100;
    /**
     * Only these turn times are accepted; any other value leaves the current one unchanged.
     */
    public static final int[] ZUGZEITEN = {0, 30, 60, 120};
    public static final int EINSATZ_MAX = 512;

    private int startpunkte = 20;
    private int zugzeit = 60;
    private class_1799 einsatzVorlage = class_1799.field_8037;
    private int einsatzMenge = 0;

    public int startpunkte() { return startpunkte; }
    public int zugzeit() { return zugzeit; }
    public class_1799 einsatzVorlage() { return einsatzVorlage; }
    public int einsatzMenge() { return einsatzMenge; }
    /**
     * A stake exists only when there is a template and the amount is positive; setzeEinsatz and
     * ohneEinsatz always change both parts together.
     */
    public boolean mitEinsatz() { return !einsatzVorlage.method_7960() && einsatzMenge > 0; }

    public void setzeStartpunkte(int wert) {
        // Clamped to PUNKTE_MIN..PUNKTE_MAX, so 3 becomes 5 and 250 becomes 100.
        startpunkte = Math.max(PUNKTE_MIN, Math.min(PUNKTE_MAX, wert));
    }

    public void setzeZugzeit(int wert) {
        // Unlisted values are ignored rather than rounded, so a stored 45 leaves the default 60.
        for (int erlaubt : ZUGZEITEN) {
            if (erlaubt == wert) {
                zugzeit = wert;
                return;
            }
        }
    }

    public void setzeEinsatz(class_1799 vorlage, int menge) {
        // An empty template or a non-positive amount clears both parts, so mitEinsatz then reports
        // false.
        if (vorlage.method_7960() || menge <= 0) {
            einsatzVorlage = class_1799.field_8037;
            einsatzMenge = 0;
        } else {
            // Stores a single-count copy, so the amount lives only in einsatzMenge.
            class_1799 kopie = vorlage.method_7972();
            kopie.method_7939(1);
            this.einsatzVorlage = kopie;
            // Clamped to 1..EINSATZ_MAX, so 1000 becomes 512.
            this.einsatzMenge = Math.max(1, Math.min(EINSATZ_MAX, menge));
        }
    }

    public void ohneEinsatz() {
        einsatzVorlage = class_1799.field_8037;
        einsatzMenge = 0;
    }

    public class_2487 speichere(class_7225.class_7874 register) {
        class_2487 t = new class_2487();
        t.method_10569("startpunkte", startpunkte);
        t.method_10569("zugzeit", zugzeit);
        t.method_10569("einsatzMenge", einsatzMenge);
        // The "einsatz" entry is written only for a real template; lade treats its absence as an
        // empty template, which clears the stake.
        if (!einsatzVorlage.method_7960()) {
            t.method_10566("einsatz", einsatzVorlage.method_57358(register));
        }
        return t;
    }

    public static Einstellungen lade(class_2487 t, class_7225.class_7874 register) {
        Einstellungen e = new Einstellungen();
        e.setzeStartpunkte(t.method_10550("startpunkte"));
        e.setzeZugzeit(t.method_10550("zugzeit"));
        int menge = t.method_10550("einsatzMenge");
        class_1799 vorlage = t.method_10545("einsatz")
                ? class_1799.method_57359(register, t.method_10562("einsatz"))
                : class_1799.field_8037;
        e.setzeEinsatz(vorlage, menge);
        return e;
    }

    public void schreibe(class_9129 puffer) {
        // Three ints followed by the stack; lies reads them in exactly this order.
        puffer.method_10804(startpunkte);
        puffer.method_10804(zugzeit);
        puffer.method_10804(einsatzMenge);
        class_1799.field_49268.encode(puffer, einsatzVorlage);
    }

    public static Einstellungen lies(class_9129 puffer) {
        Einstellungen e = new Einstellungen();
        e.setzeStartpunkte(puffer.method_10816());
        e.setzeZugzeit(puffer.method_10816());
        int menge = puffer.method_10816();
        class_1799 vorlage = class_1799.field_49268.decode(puffer);
        e.setzeEinsatz(vorlage, menge);
        return e;
    }
}
