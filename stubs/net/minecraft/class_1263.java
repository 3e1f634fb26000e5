// Stand-in for the host (Minecraft): an inventory of item slots.
package net.minecraft;

public interface class_1263 {
    int method_5439();
    boolean method_5442();
    class_1799 method_5438(int fach);
    class_1799 method_5434(int fach, int menge);
    class_1799 method_5441(int fach);
    void method_5447(int fach, class_1799 stapel);
    void method_5431();
    boolean method_5443(class_1657 spieler);

    default int method_5444() { return 99; }

    default void method_5448() {}
}
