package de.solrora.okey;

import de.solrora.okey.reg.Blockwesen;
import de.solrora.okey.reg.Bloecke;
import de.solrora.okey.reg.Gegenstaende;
import de.solrora.okey.reg.Klaenge;
import de.solrora.okey.reg.Menues;
import de.solrora.okey.reg.Wesen;

import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Einsprungspunkt. Tut selbst nicht viel, der Inhalt liegt in {@code reg}. */
public final class OkeyMod {

    /** Namensraum aller Blöcke, Gegenstände und Töne des Mods. */
    public static final String ID = "tarsokey";

    /**
     * The logger name differs from ID and is used only for log output.
     */
    public static final Logger LOG = LoggerFactory.getLogger("TarsOkey");

    private OkeyMod() {}

    public static void init() {
        Bloecke.init();
        Gegenstaende.init();
        Blockwesen.init();
        Klaenge.init();
        Wesen.init();
        Menues.init();
    }

    /** Schlüssel im eigenen Namensraum. */
    public static class_2960 ort(String pfad) {
        // Example: ort("okey_tisch") gives tarsokey:okey_tisch.
        return class_2960.method_60655(ID, pfad);
    }
}
