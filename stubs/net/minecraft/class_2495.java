// Stand-in for the host (Minecraft): an NBT int array.
package net.minecraft;

public class class_2495 implements class_2520 {
    final int[] werte;

    public class_2495(int[] werte) {
        this.werte = werte;
    }

    @Override
    public class_2520 kopie() {
        return new class_2495(werte.clone());
    }
}
