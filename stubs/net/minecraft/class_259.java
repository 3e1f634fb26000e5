// Stand-in for the host (Minecraft): making and combining shapes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_259 {
    private static final class_265 LEER = new class_265(List.of());
    private static final class_265 VOLL = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    private class_259() {}

    public static class_265 method_1073() {
        return LEER;
    }

    public static class_265 method_1077() {
        return VOLL;
    }

    /** A box in block units. */
    public static class_265 method_1081(double x0, double y0, double z0, double x1, double y1, double z1) {
        return new class_265(List.of(new class_238(x0, y0, z0, x1, y1, z1)));
    }

    /** The union of all shapes. */
    public static class_265 method_17786(class_265 erste, class_265... weitere) {
        class_265 form = erste;
        for (class_265 f : weitere) form = method_1072(form, f, class_247.field_1366);
        return form;
    }

    /**
     * Combines two shapes with the function. A list of boxes can hold the union (where the function
     * is true whenever a side is in) and the intersection (true only where both are); other
     * functions are not supported by this stand-in.
     */
    public static class_265 method_1072(class_265 a, class_265 b, class_247 funktion) {
        boolean nurA = funktion.apply(true, false), nurB = funktion.apply(false, true);
        boolean beide = funktion.apply(true, true), keins = funktion.apply(false, false);
        if (keins) throw new UnsupportedOperationException("Form ohne Grenzen");
        List<class_238> kaesten = new ArrayList<>();
        if (nurA && nurB && beide) {
            kaesten.addAll(a.kaesten());
            kaesten.addAll(b.kaesten());
        } else if (!nurA && !nurB && beide) {
            for (class_238 x : a.kaesten()) {
                for (class_238 y : b.kaesten()) {
                    class_238 s = x.schnitt(y);
                    if (s != null) kaesten.add(s);
                }
            }
        } else if (!nurA && !nurB) {
            return LEER;
        } else {
            throw new UnsupportedOperationException("Diese Formverknuepfung kennt der Stand-in nicht");
        }
        return new class_265(kaesten);
    }
}
