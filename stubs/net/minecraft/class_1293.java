// Stand-in for the host (Minecraft): a status effect with duration and amplifier.
package net.minecraft;

public class class_1293 {
    /**
     * Effect is an id string here; Minecraft uses an effect object.
     */
    private final String wirkung;
    private final int dauer;
    private final int staerke;

    public class_1293(String wirkung, int dauer, int staerke) {
        this.wirkung = wirkung;
        this.dauer = dauer;
        this.staerke = staerke;
    }

    public String wirkung() { return wirkung; }
    public int dauer() { return dauer; }
    public int staerke() { return staerke; }
    public class_1293 kopie() { return new class_1293(wirkung, dauer, staerke); }

    @Override
    public String toString() { return wirkung + " " + (staerke + 1) + " fuer " + dauer + " Ticks"; }
}
