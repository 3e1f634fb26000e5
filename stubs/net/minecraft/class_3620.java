// Stand-in for the host (Minecraft): the colour a block shows on maps.
package net.minecraft;

public final class class_3620 {
    public static final class_3620 field_15996 = new class_3620("wood", 0x8F7748);
    public static final class_3620 field_16005 = new class_3620("gold", 0xFAEE4D);

    private final String name;
    private final int farbe;

    private class_3620(String name, int farbe) {
        this.name = name;
        this.farbe = farbe;
    }

    public int farbe() { return farbe; }

    @Override
    public String toString() { return name; }
}
