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

    /** Equal by content, as the game's int arrays are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof class_2495 andere && java.util.Arrays.equals(werte, andere.werte);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(werte);
    }

    @Override
    public String toString() {
        return "[I;" + java.util.Arrays.toString(werte).replaceAll("[\\[\\] ]", "") + "]";
    }
}
