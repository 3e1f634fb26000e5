// Stand-in for the host (Minecraft): the wither.
package net.minecraft;

public class class_1528 extends class_1309 {
    public class_1528(class_1299<? extends class_1528> typ, class_1937 welt) {
        super(typ, welt);
    }

    /** Whether the wither may break the block: anything but air (no block here is wither-proof). */
    public static boolean method_6883(class_2680 zustand) {
        return !zustand.method_26215();
    }
}
