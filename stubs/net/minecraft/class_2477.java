// Stand-in for the host (Minecraft): the language, read from the lang files of the mods on the classpath.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import net.fabricmc.loader.launch.MixinLader;

public final class class_2477 {
    private static Map<String, String> texte;

    private class_2477() {}

    /** The text for a key with %s / %d / %1$s filled in; the key itself when unknown. */
    public static String uebersetze(String schluessel, Object... argumente) {
        String muster = texte().get(schluessel);
        if (muster == null) return argumente.length == 0 ? schluessel : schluessel + java.util.Arrays.toString(argumente);
        try {
            return String.format(muster.replace("%d", "%s"), argumente);
        } catch (IllegalFormatException e) {
            return muster;
        }
    }

    private static synchronized Map<String, String> texte() {
        if (texte != null) return texte;
        texte = new HashMap<>();
        // The game's own lang entries for the keys this stand-in itself uses.
        texte.put("block.minecraft.air", "Air");
        texte.put("container.inventory", "Inventory");
        texte.put("menu.returnToGame", "Back to Game");
        Gson gson = new Gson();
        ClassLoader lader = class_2477.class.getClassLoader();
        for (JsonObject mod : MixinLader.mods(lader)) {
            URL sprache = lader.getResource("assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
            if (sprache == null) continue;
            try (InputStream ein = sprache.openStream()) {
                JsonObject json = gson.fromJson(new InputStreamReader(ein, StandardCharsets.UTF_8), JsonObject.class);
                json.entrySet().forEach(e -> texte.put(e.getKey(), e.getValue().getAsString()));
            } catch (java.io.IOException e) {
                throw new IllegalStateException("Sprachdatei nicht lesbar: " + sprache, e);
            }
        }
        return texte;
    }
}
