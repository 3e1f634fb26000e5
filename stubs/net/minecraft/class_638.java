// Stand-in for the host (Minecraft): ClientWorld, the client's copy of the world; its sounds are played to the player.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_310 mc;

    /** Host side. */
    public class_638(class_310 mc) {
        super(true);
        this.mc = mc;
    }

    /** Plays the sound to the player through the sound manager. */
    @Override
    public void method_8486(double x, double y, double z, class_3414 ton, class_3419 art, float laut, float hoehe,
                            boolean mitAbstand) {
        mc.method_1483().method_4873(new class_1109(ton, art, laut, hoehe, false, x, y, z));
    }

    /** Leaves the world: the client disconnects. */
    public void method_8525() {
        mc.trennen();
    }
}
