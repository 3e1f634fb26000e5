// Stand-in for the host (Minecraft): what a ray cast asks for: from, to, which shapes, which fluids.
package net.minecraft;

public class class_3959 {
    private final class_243 von;
    private final class_243 bis;

    public class_3959(class_243 von, class_243 bis, class_3960 form, class_242 fluessig, class_1297 wesen) {
        this.von = von;
        this.bis = bis;
    }

    public class_243 method_17750() { return von; }

    public class_243 method_17747() { return bis; }

    /** Which block shape the ray hits; this world has one shape per block (the outline). */
    public enum class_3960 {
        field_23142 // VISUAL
    }

    /** Which fluids the ray hits; this world has none. */
    public enum class_242 {
        field_1348 // NONE
    }
}
