// Stand-in for the host (Minecraft): the six directions.
package net.minecraft;

import java.util.Iterator;
import java.util.List;

public enum class_2350 implements class_3542 {
    field_11033("down", 0, -1, 0),
    field_11036("up", 0, 1, 0),
    field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1),
    field_11039("west", -1, 0, 0),
    field_11034("east", 1, 0, 0);

    private final String name;
    private final int dx;
    private final int dy;
    private final int dz;

    class_2350(String name, int dx, int dy, int dz) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    @Override
    public String method_15434() {
        return name;
    }

    public int method_10148() { return dx; }

    public int method_10164() { return dy; }

    public int method_10165() { return dz; }

    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    /** A quarter turn clockwise seen from above (north, east, south, west); up and down stay. */
    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> throw new IllegalStateException("Keine waagerechte Richtung: " + name);
        };
    }

    /** The yaw of a horizontal direction: south 0, west 90, north 180, east 270. */
    public float method_10144() {
        return switch (this) {
            case field_11035 -> 0f;
            case field_11039 -> 90f;
            case field_11043 -> 180f;
            case field_11034 -> 270f;
            // Up and down give 0 here, whereas the game gives 270 for them.
            default -> 0f;
        };
    }

    /** Host side: the horizontal direction a yaw looks into. */
    public static class_2350 ausDrehung(double drehung) {
        int viertel = (int) Math.floor(drehung / 90.0 + 0.5) & 3;
        return new class_2350[]{field_11035, field_11039, field_11043, field_11034}[viertel];
    }

    /** Host side: a direction by its name ("north"). */
    public static class_2350 ausName(String name) {
        for (class_2350 r : values()) if (r.name.equalsIgnoreCase(name)) return r;
        return null;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Groups of directions. */
    public enum class_2353 implements Iterable<class_2350> {
        field_11062(field_11043, field_11034, field_11035, field_11039);

        private final List<class_2350> richtungen;

        class_2353(class_2350... richtungen) {
            this.richtungen = List.of(richtungen);
        }

        @Override
        public Iterator<class_2350> iterator() {
            return richtungen.iterator();
        }
    }
}
