// Stand-in for the host (Minecraft): KeyBinding; a named key that counts presses and knows if it is held.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_304 {
    private static final Map<String, class_304> NACH_SCHLUESSEL = new LinkedHashMap<>();

    private final String schluessel;
    private final class_3675.class_307 art;
    private final int code;
    private final String kategorie;
    private boolean gedrueckt;
    private int anschlaege;

    public class_304(String schluessel, class_3675.class_307 art, int code, String kategorie) {
        this.schluessel = schluessel;
        this.art = art;
        this.code = code;
        this.kategorie = kategorie;
        NACH_SCHLUESSEL.put(schluessel, this);
    }

    /** True once per press that has not been taken yet. */
    public boolean method_1436() {
        if (anschlaege == 0) return false;
        anschlaege--;
        return true;
    }

    public boolean method_1434() {
        return gedrueckt;
    }

    // ---- Host ----

    /** Host side: key down: held, and one more press to take. */
    public void druecke() {
        gedrueckt = true;
        anschlaege++;
    }

    /** Host side: key up. */
    public void loslassen() {
        gedrueckt = false;
    }

    /** Host side: down and up again, one press to take. */
    public void tippe() {
        druecke();
        loslassen();
    }

    public String schluessel() { return schluessel; }

    public String kategorie() { return kategorie; }

    public class_3675.class_307 art() { return art; }

    public int code() { return code; }

    /** Host side: the binding with this translation key, or null. */
    public static class_304 nachSchluessel(String schluessel) {
        return NACH_SCHLUESSEL.get(schluessel);
    }

    /** Host side: every binding made so far. */
    public static Collection<class_304> alle() {
        return Collections.unmodifiableCollection(NACH_SCHLUESSEL.values());
    }

    @Override
    public String toString() { return schluessel + " (" + kategorie + ", " + art + " " + code + ")"; }
}
