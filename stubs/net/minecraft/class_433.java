// Stand-in for the host (Minecraft): GameMenuScreen, the pause menu with "Back to Game".
package net.minecraft;

public class class_433 extends class_437 {
    private final boolean mitMenue;

    public class_433(boolean mitMenue) {
        super(class_2561.method_43471(mitMenue ? "menu.game" : "menu.paused"));
        this.mitMenue = mitMenue;
    }

    @Override
    protected void method_25426() {
        if (!mitMenue) return;
        method_37063(new class_4185(field_22789 / 2 - 102, field_22790 / 4 + 8, 204, 20,
                class_2561.method_43471("menu.returnToGame"), k -> method_25419(), class_4185.field_40754));
    }
}
