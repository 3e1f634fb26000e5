// Stand-in for the host (Minecraft): placing the held block item against a block face.
package net.minecraft;

public class class_1750 {
    private final class_1937 welt;
    private final class_1657 spieler;
    private final class_1799 stapel;
    private final class_3965 treffer;
    private final class_2338 pos;
    private final boolean ersetztGetroffenen;

    /** Host side: the player uses the stack on the hit block face. */
    public class_1750(class_1937 welt, class_1657 spieler, class_1799 stapel, class_3965 treffer) {
        this.welt = welt;
        this.spieler = spieler;
        this.stapel = stapel;
        this.treffer = treffer;
        class_2338 getroffen = treffer.method_17777();
        this.ersetztGetroffenen = welt.method_8320(getroffen).method_45474();
        this.pos = ersetztGetroffenen ? getroffen : getroffen.method_10093(treffer.method_17780());
    }

    /** Where the block goes: the hit block if it is replaceable, else the cell in front of the face. */
    public class_2338 method_8037() { return pos; }

    public class_1937 method_8045() { return welt; }

    public class_1657 method_8036() { return spieler; }

    public class_1799 method_8041() { return stapel; }

    /** Whether a block may go to method_8037: the cell there must be replaceable. */
    public boolean method_7716() {
        return ersetztGetroffenen || welt.method_8320(pos).method_45474();
    }

    /** The horizontal direction the player looks into; north without a player. */
    public class_2350 method_8042() {
        return spieler == null ? class_2350.field_11043 : class_2350.ausDrehung(spieler.method_36454());
    }
}
