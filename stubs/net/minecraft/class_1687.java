// Stand-in for the host (Minecraft): the wither's skull projectile.
package net.minecraft;

public class class_1687 extends class_1297 {
    public class_1687(class_1299<? extends class_1687> typ, class_1937 welt) {
        super(typ, welt);
    }

    @Override
    protected void method_5693(class_2945.class_9222 daten) {
    }

    @Override
    protected void method_5749(class_2487 tag) {
    }

    @Override
    protected void method_5652(class_2487 tag) {
    }
}
