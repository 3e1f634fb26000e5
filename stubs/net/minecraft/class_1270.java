// Stand-in for the host (Minecraft): builds a menu for a player.
package net.minecraft;

@FunctionalInterface
public interface class_1270 {
    class_1703 createMenu(int id, class_1661 inventar, class_1657 spieler);
}
