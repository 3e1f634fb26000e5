// Stand-in for the host (Minecraft): an entity type: factory, size and tracking settings.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    /** The player type (players are not built through the type). */
    public static final class_1299<class_1657> field_6097 =
            new class_1299<>(null, class_1311.field_17715, new class_4048(0.6f, 1.8f, 1.62f), true, false, 32, 2, "minecraft:player");

    private final class_4049<T> fabrik;
    private final class_1311 gruppe;
    private final class_4048 masse;
    private final boolean speichern;
    private final boolean feuerfest;
    private final int reichweite;
    private final int taktabstand;
    private final String id;

    private class_1299(class_4049<T> fabrik, class_1311 gruppe, class_4048 masse, boolean speichern, boolean feuerfest,
                       int reichweite, int taktabstand, String id) {
        this.fabrik = fabrik;
        this.gruppe = gruppe;
        this.masse = masse;
        this.speichern = speichern;
        this.feuerfest = feuerfest;
        this.reichweite = reichweite;
        this.taktabstand = taktabstand;
        this.id = id;
    }

    /** Host side: a new entity of this type in the world. */
    public T erzeuge(class_1937 welt) {
        if (fabrik == null) throw new IllegalStateException(id + " wird nicht ueber seinen Typ gebaut");
        return fabrik.create(this, welt);
    }

    public class_4048 method_18386() { return masse; }

    /** The name without namespace ("sitz"). */
    public String method_35050() {
        return id.substring(id.indexOf(':') + 1);
    }

    @Override
    public String toString() { return id; }

    /** Builds an entity of a type in a world. */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> typ, class_1937 welt);
    }

    public static class class_1300<T extends class_1297> {
        private final class_4049<T> fabrik;
        private final class_1311 gruppe;
        private class_4048 masse = new class_4048(0.6f, 1.8f, 1.8f * 0.85f);
        private boolean speichern = true;
        private boolean feuerfest;
        private int reichweite = 5;
        private int taktabstand = 3;

        private class_1300(class_4049<T> fabrik, class_1311 gruppe) {
            this.fabrik = fabrik;
            this.gruppe = gruppe;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> fabrik, class_1311 gruppe) {
            return new class_1300<>(fabrik, gruppe);
        }

        /** Width and height; the eyes sit at 85 % of the height. */
        public class_1300<T> method_17687(float breite, float hoehe) {
            this.masse = new class_4048(breite, hoehe, hoehe * 0.85f);
            return this;
        }

        public class_1300<T> method_5901() {
            this.speichern = false;
            return this;
        }

        public class_1300<T> method_5904() {
            this.feuerfest = true;
            return this;
        }

        /** Tracking range in chunks. */
        public class_1300<T> method_27299(int reichweite) {
            this.reichweite = reichweite;
            return this;
        }

        /** Ticks between position updates to clients. */
        public class_1300<T> method_27300(int takte) {
            this.taktabstand = takte;
            return this;
        }

        public class_1299<T> method_5905(String id) {
            return new class_1299<>(fabrik, gruppe, masse, speichern, feuerfest, reichweite, taktabstand, id);
        }
    }
}
