// Stand-in for the host (Fabric API): KeyBindingHelper, adds a mod's key binding to the game's controls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import net.minecraft.class_310;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 taste) {
        for (class_304 da : class_310.method_1551().field_1690.tasten()) {
            if (da != taste && da.schluessel().equals(taste.schluessel())) {
                throw new IllegalArgumentException("Attempted to register two key bindings with equal ID: " + taste.schluessel() + "!");
            }
        }
        class_310.method_1551().field_1690.fuegeTasteHinzu(taste);
        return taste;
    }
}
