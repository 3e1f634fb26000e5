// Stand-in for the host (Minecraft): a hit on a block face.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2350 seite;
    private final class_2338 block;
    private final boolean verfehlt;

    /**
     * The inside flag is dropped here, unlike the game, which keeps it for its isInsideBlock
     * query.
     */
    public class_3965(class_243 pos, class_2350 seite, class_2338 block, boolean innen) {
        this(false, pos, seite, block, innen);
    }

    private class_3965(boolean verfehlt, class_243 pos, class_2350 seite, class_2338 block, boolean innen) {
        super(pos);
        this.verfehlt = verfehlt;
        this.seite = seite;
        this.block = block;
    }

    public static class_3965 method_17778(class_243 pos, class_2350 seite, class_2338 block) {
        return new class_3965(true, pos, seite, block, false);
    }

    public class_2338 method_17777() { return block; }

    public class_2350 method_17780() { return seite; }

    @Override
    public class_240 method_17783() {
        return verfehlt ? class_240.field_1333 : class_240.field_1332;
    }

    @Override
    public String toString() {
        return verfehlt ? "verfehlt" : "Block " + block + " Seite " + seite + " bei " + field_1329;
    }
}
