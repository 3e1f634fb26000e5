// Stand-in for the host (Minecraft): a block shape as a list of boxes in block units (0..1).
package net.minecraft;

import java.util.List;

public final class class_265 {
    private final List<class_238> kaesten;

    class_265(List<class_238> kaesten) {
        this.kaesten = List.copyOf(kaesten);
    }

    /** Host side: the boxes of this shape. */
    public List<class_238> kaesten() {
        return kaesten;
    }

    /** Host side: true when the shape has no box. */
    public boolean leer() {
        return kaesten.isEmpty();
    }

    /** Host side: true when the boxes cover the whole block (0..1 on every axis in one box). */
    public boolean vollerBlock() {
        for (class_238 k : kaesten) {
            if (k.field_1323 <= 0 && k.field_1322 <= 0 && k.field_1321 <= 0
                    && k.field_1320 >= 1 && k.field_1325 >= 1 && k.field_1324 >= 1) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "Form" + kaesten;
    }
}
