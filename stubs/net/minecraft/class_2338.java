// Stand-in for the host (Minecraft): a block position.
package net.minecraft;


public class class_2338 extends class_2382 {

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this
                : new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }

    /** n steps in the direction. */
    public class_2338 method_10079(class_2350 richtung, int n) {
        return method_10069(richtung.method_10148() * n, richtung.method_10164() * n, richtung.method_10165() * n);
    }

    /** One step in the direction. */
    public class_2338 method_10093(class_2350 richtung) {
        return method_10079(richtung, 1);
    }

    public class_2338 method_10084() {
        return method_10069(0, 1, 0);
    }

    /** Positions are immutable here, so this is the position itself. */
    public class_2338 method_10062() {
        return this;
    }

    /** The block that contains the point. */
    public static class_2338 method_49638(class_243 punkt) {
        return new class_2338((int) Math.floor(punkt.field_1352), (int) Math.floor(punkt.field_1351),
                (int) Math.floor(punkt.field_1350));
    }

    /** Every position in the box spanned by the two corners, x fastest, then y, then z. */
    public static Iterable<class_2338> method_20437(class_2338 a, class_2338 b) {
        int x0 = Math.min(a.method_10263(), b.method_10263()), x1 = Math.max(a.method_10263(), b.method_10263());
        int y0 = Math.min(a.method_10264(), b.method_10264()), y1 = Math.max(a.method_10264(), b.method_10264());
        int z0 = Math.min(a.method_10260(), b.method_10260()), z1 = Math.max(a.method_10260(), b.method_10260());
        return () -> new java.util.Iterator<>() {
            private int x = x0, y = y0, z = z0;

            @Override
            public boolean hasNext() {
                return z <= z1;
            }

            @Override
            public class_2338 next() {
                if (!hasNext()) throw new java.util.NoSuchElementException();
                class_2338 pos = new class_2338(x, y, z);
                if (++x > x1) {
                    x = x0;
                    if (++y > y1) {
                        y = y0;
                        z++;
                    }
                }
                return pos;
            }
        };
    }
}
