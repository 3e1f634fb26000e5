// Stand-in for the host (Minecraft): the packet that updates a block entity on the client.
package net.minecraft;

public final class class_2622 implements class_2596<class_2602> {
    private final class_2338 pos;
    private final class_2591<?> typ;
    private final class_2487 daten;

    private class_2622(class_2338 pos, class_2591<?> typ, class_2487 daten) {
        this.pos = pos;
        this.typ = typ;
        this.daten = daten;
    }

    /** The packet with the block entity's chunk data. */
    public static class_2622 method_38585(class_2586 wesen) {
        class_7225.class_7874 register = class_7225.class_7874.ALLE;
        return new class_2622(wesen.method_11016(), wesen.method_11017(), wesen.method_16887(register));
    }

    /** Host side: reads the data into the block entity of the same type at pos; empty data is skipped. */
    public void anwenden(class_1937 welt) {
        class_2586 wesen = welt.method_8321(pos);
        if (wesen != null && wesen.method_11017() == typ && !daten.equals(new class_2487())) {
            wesen.lade(daten, class_7225.class_7874.ALLE);
        }
    }
}
