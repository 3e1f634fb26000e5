// Stand-in for the host (Minecraft): an axis-aligned box.
package net.minecraft;

public class class_238 {
    public final double field_1323;
    public final double field_1322;
    public final double field_1321;
    public final double field_1320;
    public final double field_1325;
    public final double field_1324;

    public class_238(double x0, double y0, double z0, double x1, double y1, double z1) {
        this.field_1323 = Math.min(x0, x1);
        this.field_1322 = Math.min(y0, y1);
        this.field_1321 = Math.min(z0, z1);
        this.field_1320 = Math.max(x0, x1);
        this.field_1325 = Math.max(y0, y1);
        this.field_1324 = Math.max(z0, z1);
    }

    /** Host side: the box moved by the vector. */
    public class_238 verschoben(double x, double y, double z) {
        return new class_238(field_1323 + x, field_1322 + y, field_1321 + z, field_1320 + x, field_1325 + y, field_1324 + z);
    }

    /** Host side: the overlap of both boxes, or null. */
    public class_238 schnitt(class_238 b) {
        double x0 = Math.max(field_1323, b.field_1323), y0 = Math.max(field_1322, b.field_1322), z0 = Math.max(field_1321, b.field_1321);
        double x1 = Math.min(field_1320, b.field_1320), y1 = Math.min(field_1325, b.field_1325), z1 = Math.min(field_1324, b.field_1324);
        return x0 < x1 && y0 < y1 && z0 < z1 ? new class_238(x0, y0, z0, x1, y1, z1) : null;
    }

    /**
     * Host side: where the segment from a to b enters the box, as a fraction 0..1 of the way, with
     * the face it enters through; null when it misses.
     */
    public Treffer treffe(class_243 a, class_243 b) {
        double[] von = {a.field_1352, a.field_1351, a.field_1350};
        double[] weg = {b.field_1352 - a.field_1352, b.field_1351 - a.field_1351, b.field_1350 - a.field_1350};
        double[] min = {field_1323, field_1322, field_1321};
        double[] max = {field_1320, field_1325, field_1324};
        double ein = 0, aus = 1;
        int achse = -1;
        boolean negativ = false;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(weg[i]) < 1.0E-12) {
                if (von[i] < min[i] || von[i] > max[i]) return null;
                continue;
            }
            double t0 = (min[i] - von[i]) / weg[i], t1 = (max[i] - von[i]) / weg[i];
            boolean vonUnten = t0 <= t1;
            if (!vonUnten) {
                double t = t0; t0 = t1; t1 = t;
            }
            if (t0 > ein) {
                ein = t0;
                achse = i;
                negativ = vonUnten;
            }
            aus = Math.min(aus, t1);
            if (ein > aus) return null;
        }
        class_2350 seite = switch (achse) {
            case 0 -> negativ ? class_2350.field_11039 : class_2350.field_11034;
            case 1 -> negativ ? class_2350.field_11033 : class_2350.field_11036;
            case 2 -> negativ ? class_2350.field_11043 : class_2350.field_11035;
            default -> null; // starts inside
        };
        return new Treffer(ein, seite);
    }

    public record Treffer(double anteil, class_2350 seite) {}

    @Override
    public String toString() {
        // Rounds to three decimals in one line, whereas the game's box prints full coordinates as
        // AABB[min] -> [max].
        return String.format(java.util.Locale.ROOT, "Box[%.3f %.3f %.3f -> %.3f %.3f %.3f]",
                field_1323, field_1322, field_1321, field_1320, field_1325, field_1324);
    }
}
