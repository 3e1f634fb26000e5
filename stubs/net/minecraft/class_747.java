// Stand-in for the host (Minecraft): a menu builder with a fixed title.
package net.minecraft;

public final class class_747 implements class_3908 {
    private final class_1270 fabrik;
    private final class_2561 titel;

    public class_747(class_1270 fabrik, class_2561 titel) {
        this.fabrik = fabrik;
        this.titel = titel;
    }

    @Override public class_2561 method_5476() { return titel; }

    @Override
    public class_1703 createMenu(int id, class_1661 inventar, class_1657 spieler) {
        return fabrik.createMenu(id, inventar, spieler);
    }
}
