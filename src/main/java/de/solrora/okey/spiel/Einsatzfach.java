/*
 * Holds the stakes at a table in a class_1263 with exactly nine slots, plus a flag that can close
 * it for everyone. Two transient hooks attach behaviour from outside: horcher runs on every
 * method_5431 call, and zutritt filters players in method_5443. speichere and lade write and read
 * only the slots and the flag. After lade the hooks are unset and must be attached again with
 * horche and setzeZutritt. menge, belegt, vorlage and ansehen only read. leere removes every
 * stack.
 */
package de.solrora.okey.spiel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1262;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

/**
 * Einsatzfach am Tisch: neun Plätze für die Einsätze der Spieler.
 */
public class Einsatzfach implements class_1263 {

    /**
     * Also the size reported by method_5439 and of inhalt. Slot indices run from 0 to 8.
     */
    public static final int PLAETZE = 9;

    /**
     * Every slot starts as class_1799.field_8037, the empty stack that vorlage and method_5438
     * also return, so no slot ever holds null.
     */
    private final class_2371<class_1799> inhalt = class_2371.method_10213(PLAETZE, class_1799.field_8037);

    /** Darf das Fach benutzt werden? */
    private boolean offen = true;

    /**
     * Runs on method_5431. While null, that call does nothing.
     */
    private transient Runnable horcher;

    /** Wer das Fach benutzen darf; null lässt jeden zu. */
    private transient Predicate<class_1657> zutritt;

    public void horche(Runnable aktion) {
        horcher = aktion;
    }

    public void setzeZutritt(Predicate<class_1657> pruefung) {
        zutritt = pruefung;
    }

    public void setzeOffen(boolean wert) {
        offen = wert;
    }

    public boolean offen() {
        return offen;
    }

    /** Gesamtzahl der Gegenstände im Fach. */
    public int menge() {
        int n = 0;
        // Adds up the stack counts, not the slots. For example, stacks of 5 and 3 give 8, where
        // belegt gives 2.
        for (class_1799 stapel : inhalt) {
            n += stapel.method_7947();
        }
        return n;
    }

    /** Anzahl der belegten Plätze. */
    public int belegt() {
        int n = 0;
        for (class_1799 stapel : inhalt) {
            if (!stapel.method_7960()) {
                n++;
            }
        }
        return n;
    }

    /** Kopie des ersten belegten Stapels, sonst ein leerer Stapel. */
    public class_1799 vorlage() {
        for (class_1799 stapel : inhalt) {
            if (!stapel.method_7960()) {
                return stapel.method_7972();
            }
        }
        return class_1799.field_8037;
    }

    /** Kopien aller belegten Stapel, ohne das Fach zu ändern. */
    public List<class_1799> ansehen() {
        List<class_1799> raus = new ArrayList<>();
        for (class_1799 stapel : inhalt) {
            if (!stapel.method_7960()) {
                raus.add(stapel.method_7972());
            }
        }
        return raus;
    }

    /** Nimmt alle Stapel heraus und gibt sie als Kopien zurück. */
    public List<class_1799> leere() {
        // Each emptied slot gets field_8037 back, and the copies are returned in slot order. The
        // listener is not run here; a caller that needs it must call method_5431 itself.
        List<class_1799> raus = new ArrayList<>();
        for (int i = 0; i < inhalt.size(); i++) {
            class_1799 stapel = inhalt.get(i);
            if (!stapel.method_7960()) {
                raus.add(stapel.method_7972());
                inhalt.set(i, class_1799.field_8037);
            }
        }
        return raus;
    }

    @Override
    public int method_5439() {
        return PLAETZE;
    }

    @Override
    public boolean method_5442() {
        for (class_1799 stapel : inhalt) {
            if (!stapel.method_7960()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public class_1799 method_5438(int fach) {
        // An index outside 0 to 8 returns the empty stack instead of throwing.
        return fach >= 0 && fach < inhalt.size() ? inhalt.get(fach) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int fach, int menge) {
        return class_1262.method_5430(inhalt, fach, menge);
    }

    @Override
    public class_1799 method_5441(int fach) {
        return class_1262.method_5428(inhalt, fach);
    }

    @Override
    public void method_5447(int fach, class_1799 stapel) {
        // An index outside the range is silently ignored, so nothing is stored and no error is
        // raised.
        if (fach >= 0 && fach < inhalt.size()) {
            inhalt.set(fach, stapel);
        }
    }

    @Override
    public void method_5431() {
        if (horcher != null) {
            horcher.run();
        }
    }

    @Override
    public boolean method_5443(class_1657 spieler) {
        // A closed box denies everyone, even players whom zutritt would let in. When open, a null
        // zutritt admits anyone.
        if (!offen) {
            return false;
        }
        return zutritt == null || zutritt.test(spieler);
    }

    @Override
    public void method_5448() {
        inhalt.clear();
    }

    /**
     * The hooks are not written; only the slots and the flag "offen" go into the new class_2487.
     */
    public class_2487 speichere(class_7225.class_7874 register) {
        class_2487 daten = new class_2487();
        class_1262.method_5426(daten, inhalt, register);
        daten.method_10556("offen", offen);
        return daten;
    }

    public static Einsatzfach lade(class_2487 daten, class_7225.class_7874 register) {
        Einsatzfach einsatz = new Einsatzfach();
        class_1262.method_5429(daten, einsatz.inhalt, register);
        // A missing key counts as open: data without "offen" gives true, and "offen" stored as
        // false gives false.
        einsatz.offen = !daten.method_10545("offen") || daten.method_10577("offen");
        return einsatz;
    }
}
