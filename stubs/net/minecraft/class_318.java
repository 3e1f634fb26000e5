// Stand-in for the host (Minecraft): ScreenshotRecorder; writes the last frame as a PNG under screenshots/.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

public final class class_318 {
    private class_318() {}

    public static void method_22690(File spielordner, String dateiname, class_276 puffer, Consumer<class_2561> meldung) {
        File ordner = new File(spielordner, "screenshots");
        File datei = new File(ordner, dateiname);
        try {
            if (!ordner.isDirectory() && !ordner.mkdirs()) throw new IOException("cannot create " + ordner);
            // Writes the PNG on the calling thread, unlike the game, which hands the write to its
            // IO worker thread.
            ImageIO.write(puffer.alsBild(), "png", datei);
            meldung.accept(class_2561.method_43469("screenshot.success", datei.getName()));
        } catch (IOException | RuntimeException fehler) {
            meldung.accept(class_2561.method_43469("screenshot.failure", String.valueOf(fehler.getMessage())));
        }
    }
}
