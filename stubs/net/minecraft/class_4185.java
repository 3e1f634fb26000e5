// Stand-in for the host (Minecraft): ButtonWidget, a clickable button with a text and a press action.
package net.minecraft;

import java.util.function.Supplier;

public class class_4185 {
    /** PressAction. */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 knopf);
    }

    /** NarrationSupplier: what a screen reader says for the button. */
    @FunctionalInterface
    public interface class_7841 {
        class_5250 beschreibe(Supplier<class_5250> text);
    }

    public static final class_7841 field_40754 = Supplier::get;

    private final int x;
    private final int y;
    private final int breite;
    private final int hoehe;
    private final class_2561 text;
    private final class_4241 tat;
    private final class_7841 ansage;
    private boolean drueber;
    public boolean field_22763 = true;
    /** Host side: whether the button is shown and can be pressed. */
    public boolean sichtbar = true;

    protected class_4185(int x, int y, int breite, int hoehe, class_2561 text, class_4241 tat, class_7841 ansage) {
        this.x = x;
        this.y = y;
        this.breite = breite;
        this.hoehe = hoehe;
        this.text = text;
        this.tat = tat;
        this.ansage = ansage;
    }

    public int method_46426() { return x; }

    public int method_46427() { return y; }

    public int method_25368() { return breite; }

    public int method_25364() { return hoehe; }

    public class_2561 method_25369() { return text; }

    public boolean method_25367() { return drueber; }

    /** Plain look: a filled box with the text in the middle. */
    protected void method_48579(class_332 bild, int mausX, int mausY, float teilTick) {
        bild.method_25294(x, y, x + breite, y + hoehe, field_22763 ? (drueber ? 0xFF808080 : 0xFF606060) : 0xFF303030);
        bild.method_27534(class_310.method_1551().field_1772, text, x + breite / 2, y + (hoehe - 8) / 2,
                field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    /** Host side: draws the button, hovered when the mouse is over it. */
    public void zeichne(class_332 bild, int mausX, int mausY, float teilTick) {
        if (!sichtbar) return;
        drueber = mausX >= x && mausY >= y && mausX < x + breite && mausY < y + hoehe;
        method_48579(bild, mausX, mausY, teilTick);
    }

    /** Host side: presses the button as a click would; false when it is inactive or hidden. */
    public boolean druecke() {
        if (!field_22763 || !sichtbar) return false;
        tat.onPress(this);
        return true;
    }

    /** Host side: what a screen reader would say. */
    public String ansage() {
        return ansage.beschreibe(() -> class_2561.method_43470(text.getString())).getString();
    }

    @Override
    public String toString() {
        return "[" + text.getString() + "]" + (field_22763 ? "" : " (inaktiv)") + " " + x + "," + y + " " + breite + "x" + hoehe;
    }
}
