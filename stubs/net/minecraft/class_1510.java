// Stand-in for the host (Minecraft): the ender dragon.
package net.minecraft;

public class class_1510 extends class_1309 {
    public class_1510(class_1299<? extends class_1510> typ, class_1937 welt) {
        super(typ, welt);
    }
}
