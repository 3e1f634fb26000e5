// Stand-in for the host (Minecraft): the item that places a block.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1793 einstellungen) {
        super(einstellungen);
        this.block = block;
    }

    public class_2248 method_7711() { return block; }

    @Override
    public String method_7876() {
        class_2960 id = class_7923.field_41175.method_10221(block);
        return id == null ? super.method_7876() : "block." + id.method_12836() + "." + id.method_12832();
    }

    /** Placing: the state the block asks for, checked, then set; the stack shrinks outside creative. */
    public class_1269 method_7712(class_1750 umstand) {
        if (!umstand.method_7716()) return class_1269.field_5814;
        class_2680 zustand = block.method_9605(umstand);
        if (zustand == null || !method_7709(umstand, zustand)) return class_1269.field_5814;
        if (!method_7708(umstand, zustand)) return class_1269.field_5814;
        class_1657 spieler = umstand.method_8036();
        if (spieler == null || !spieler.method_31549().field_7477) umstand.method_8041().method_7934(1);
        return class_1269.field_5812;
    }

    /** The core position must be replaceable and the state must stand there. */
    protected boolean method_7709(class_1750 umstand, class_2680 zustand) {
        class_1937 welt = umstand.method_8045();
        return welt.method_8320(umstand.method_8037()).method_45474()
            && zustand.method_26184(welt, umstand.method_8037());
    }

    protected boolean method_7708(class_1750 umstand, class_2680 zustand) {
        return umstand.method_8045().method_8652(umstand.method_8037(), zustand, 11);
    }
}
