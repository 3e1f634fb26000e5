// Stand-in for the host (Minecraft): a menu type, which builds the client's copy of a menu.
package net.minecraft;

public class class_3917<T extends class_1703> {
    /** A chest menu of one row. */
    public static final class_3917<class_1707> field_18664 = new class_3917<>(
        (id, inventar) -> new class_1707(class_3917.field_18664, id, inventar, new class_1277(9), 1));

    public interface Fabrik<T extends class_1703> {
        T erzeuge(int id, class_1661 inventar);
    }

    private final Fabrik<T> fabrik;

    public class_3917(Fabrik<T> fabrik) {
        this.fabrik = fabrik;
    }

    /** Host side: the client's menu, built from the opening data (ignored by plain types). */
    public T klientMenue(int id, class_1661 inventar, class_9129 daten) {
        return fabrik.erzeuge(id, inventar);
    }

    static {
        class_2378.method_10230(class_7923.field_41187, class_2960.method_60656("generic_9x1"), field_18664);
    }
}
