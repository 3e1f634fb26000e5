// Stand-in for the host (Minecraft): the sounds of a block (by material name).
package net.minecraft;

public final class class_2498 {
    public static final class_2498 field_11547 = new class_2498("wood");
    public static final class_2498 field_17734 = new class_2498("lantern");

    private final String name;

    private class_2498(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
