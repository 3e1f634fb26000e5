// Stand-in for the host (Minecraft): an integer vector (x, y, z).
package net.minecraft;

public class class_2382 {
    private final int x;
    private final int y;
    private final int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() { return x; }

    public int method_10264() { return y; }

    public int method_10260() { return z; }

    /** Squared distance between the two integer positions. */
    public double method_10262(class_2382 andere) {
        double dx = x - andere.x, dy = y - andere.y, dz = z - andere.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Squared distance from the centre of this block to the point. */
    public double method_19770(class_243 punkt) {
        double dx = x + 0.5 - punkt.field_1352, dy = y + 0.5 - punkt.field_1351, dz = z + 0.5 - punkt.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2382 v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
