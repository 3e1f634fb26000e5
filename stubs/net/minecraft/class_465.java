// Stand-in for the host (Minecraft): HandledScreen, a screen showing the slots of a menu.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797;
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_2776;
    protected int field_2800;
    protected int field_25267 = 8;
    protected int field_25268 = 6;
    protected int field_25269 = 8;
    protected int field_25270;
    protected final class_2561 field_29347;
    /** Host side: the slot under the mouse in the last frame, or null. */
    private class_1735 unterMaus;

    public class_465(T menue, class_1661 inventar, class_2561 titel) {
        super(titel);
        this.field_2797 = menue;
        this.field_29347 = class_2561.method_43471("container.inventory");
        this.field_25270 = field_2779 - 94;
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25394(class_332 bild, int mausX, int mausY, float teilTick) {
        super.method_25394(bild, mausX, mausY, teilTick);
        unterMaus = null;
        for (class_1735 slot : field_2797.field_7761) {
            int sx = field_2776 + slot.field_7873;
            int sy = field_2800 + slot.field_7872;
            bild.method_51427(slot.method_7677(), sx, sy);
            bild.method_51431(field_22793, slot.method_7677(), sx, sy);
            if (mausX >= sx && mausY >= sy && mausX < sx + 16 && mausY < sy + 16) unterMaus = slot;
        }
        bild.method_51448().method_22903();
        bild.method_51448().method_46416(field_2776, field_2800, 0);
        method_2388(bild, mausX, mausY);
        bild.method_51448().method_22909();
    }

    @Override
    public void method_25420(class_332 bild, int mausX, int mausY, float teilTick) {
        super.method_25420(bild, mausX, mausY, teilTick);
        method_2389(bild, teilTick, mausX, mausY);
    }

    protected abstract void method_2389(class_332 bild, float teilTick, int mausX, int mausY);

    /** Title and inventory label, relative to the background's corner. */
    protected void method_2388(class_332 bild, int mausX, int mausY) {
        bild.method_51439(field_22793, field_22785, field_25267, field_25268, 0x404040, false);
        bild.method_51439(field_22793, field_29347, field_25269, field_25270, 0x404040, false);
    }

    /** Tooltip of the stack under the mouse. */
    protected void method_2380(class_332 bild, int mausX, int mausY) {
        if (unterMaus != null && unterMaus.method_7681()) {
            bild.method_51446(field_22793, unterMaus.method_7677(), mausX, mausY);
        }
    }

    @Override
    public void method_25419() {
        if (klient != null) klient.menueSchliessen(field_2797);
        super.method_25419();
    }

    // ---- Host ----

    /** Host side: the menu shown. */
    public T menue() { return field_2797; }

    /** Host side: a click on slot n, through the client's interaction (or on this copy without one). */
    public boolean klickeSlot(int n, boolean schnell) {
        if (n < 0 || n >= field_2797.field_7761.size() || klient == null) return false;
        klient.slotKlick(field_2797, n, schnell);
        return true;
    }
}
