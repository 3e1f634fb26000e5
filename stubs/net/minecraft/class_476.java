// Stand-in for the host (Minecraft): the screen of a plain chest menu.
package net.minecraft;

public class class_476 extends class_465<class_1707> {
    public class_476(class_1707 menue, class_1661 inventar, class_2561 titel) {
        super(menue, inventar, titel);
    }

    @Override
    protected void method_2389(class_332 bild, float teilTick, int mausX, int mausY) {}
}
