package de.solrora.okey;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.launch.Wirt;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 26: the probes, started with -Dtars.probe.sicht, -Dtars.probe.yuzbirsicht and
 * -Dtars.probe.yuzbirhand and ticked by KlientStart, run to their end in the launcher. They build
 * their own tables far off, move the player there and stop the game when done, so each runs in a
 * launcher of its own (java -D... Wirt, with "tick" lines on standard input), not in the shared world.
 */
class ProbeTest {

    /** Starts the launcher with the probe switched on; its output goes to ausgabe.txt in the folder. */
    private static Process starte(String probe, Path ordner) throws IOException {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Process p = new ProcessBuilder(java, "-Dtars.probe." + probe, "-Dtars.spielordner=" + ordner,
                "-cp", System.getProperty("java.class.path"), Wirt.class.getName())
                .redirectErrorStream(true)
                .redirectOutput(ordner.resolve("ausgabe.txt").toFile())
                .start();
        try (OutputStream ein = p.getOutputStream()) {
            ein.write("tick 6000\n".getBytes(StandardCharsets.UTF_8));
        }
        return p;
    }

    @Test
    void probesRunToTheirEndInTheLauncher(@TempDir Path tmp) throws Exception {
        Map<String, List<String>> proben = Map.of(
                "sicht", List.of("[Sichtprobe] Sichtprobe fertig.", "[Sichtprobe] Fenstertaste findet: 64 80 64",
                        "tavla_north_14_fenster_laeuft.png", "tavla_west_11_oben.png"),
                "yuzbirsicht", List.of("[101-Sicht] 101-Sichtprobe fertig.", "[101-Sicht] Fenstertaste findet: 64 80 64",
                        "yuzbir_north_09_fenster_laeuft.png", "yuzbir_west_08_umgesteckt.png"),
                "yuzbirhand", List.of("[101-Hand] ----- Bericht -----", "[101-Hand] Hand geoeffnet",
                        "yuzbirhand_geoeffnet.png", "yuzbirhand_ende.png"));
        Map<String, Process> laeufe = new java.util.TreeMap<>();
        for (String probe : proben.keySet()) {
            Files.createDirectories(tmp.resolve(probe));
            laeufe.put(probe, starte(probe, tmp.resolve(probe)));
        }
        for (var lauf : laeufe.entrySet()) {
            Path ordner = tmp.resolve(lauf.getKey());
            assertTrue(lauf.getValue().waitFor(300, TimeUnit.SECONDS), lauf.getKey() + " did not end");
            String aus = Files.readString(ordner.resolve("ausgabe.txt"));
            List<String> erwartet = proben.get(lauf.getKey());
            for (String text : erwartet.subList(0, 2)) assertTrue(aus.contains(text), lauf.getKey() + ": " + text + "\n" + aus);
            // the probe found nothing wrong, and the game stopped when it was done
            assertFalse(aus.contains("FEHLER"), aus);
            assertFalse(aus.contains("render error"), aus);
            assertTrue(aus.contains("client: stop"), aus);
            for (String bild : erwartet.subList(2, 4)) {
                assertTrue(Files.size(ordner.resolve("screenshots").resolve(bild)) > 0, bild);
            }
        }
    }
}
