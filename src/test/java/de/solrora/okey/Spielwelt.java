package de.solrora.okey;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.launch.Wirt;

/** Die eine Spielwelt der Tests: der Host wird je JVM einmal gestartet (Register sind global). */
public final class Spielwelt {
    public static final Wirt WIRT = Wirt.starte();

    private Spielwelt() {}

    /** Spielt die Zeilen wie ein Spieler und gibt alles zurück, was er sah oder hörte. */
    public static List<String> spiele(String... zeilen) {
        List<String> raus = new ArrayList<>();
        for (String z : zeilen) raus.addAll(WIRT.zeile(z));
        return raus;
    }
}
