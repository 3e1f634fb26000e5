// Stand-in for the host (Minecraft): EntityRenderer, draws one kind of entity each frame.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected final class_5617.class_5618 kontext;

    protected class_897(class_5617.class_5618 kontext) {
        this.kontext = kontext;
    }

    /** Draws the entity; the plain renderer draws nothing of its own. */
    public void method_3936(T wesen, float gier, float teilTick, class_4587 stapel, class_4597 puffer, int licht) {
    }

    /** Whether the entity at its place is in view of the camera at x, y, z. */
    public boolean method_3933(T wesen, class_4604 sicht, double x, double y, double z) {
        class_243 p = wesen.method_19538();
        return sicht.sieht(p.field_1352, p.field_1351, p.field_1350);
    }

    public abstract class_2960 method_3931(T wesen);
}
