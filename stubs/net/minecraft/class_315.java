// Stand-in for the host (Minecraft): GameOptions; HUD switch, perspective and the key bindings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_315 {
    public boolean field_1842;
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.MOUSE, 1, "key.categories.gameplay");
    /** Host side: the attack key (left mouse button). */
    public final class_304 angriff = new class_304("key.attack", class_3675.class_307.MOUSE, 0, "key.categories.gameplay");
    private final class_5498 sicht = class_5498.FIRST_PERSON;
    private final List<class_304> tasten = new ArrayList<>(List.of(angriff, field_1904));

    public class_5498 method_31044() { return sicht; }

    /** Host side: the bindings shown in the controls (vanilla ones and those added by mods). */
    public List<class_304> tasten() { return tasten; }

    /** Host side: used by the key binding helper. */
    public void fuegeTasteHinzu(class_304 taste) {
        if (!tasten.contains(taste)) tasten.add(taste);
    }
}
