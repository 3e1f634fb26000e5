// Stand-in for the host (Minecraft): a random number source.
package net.minecraft;

import java.util.Random;

public class class_5819 {
    private final Random zufall;

    public class_5819(long saat) {
        this.zufall = new Random(saat);
    }

    public float method_43057() { return zufall.nextFloat(); }
}
