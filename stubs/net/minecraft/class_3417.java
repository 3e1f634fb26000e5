// Stand-in for the host (Minecraft): the vanilla sounds the mod plays.
package net.minecraft;

public final class class_3417 {
    private class_3417() {}

    /** A registry entry of a sound; comp_349 is its value. */
    public record Eintrag(class_3414 comp_349) {}

    public static final class_3414 field_14843 = klang("block.glass.place");
    public static final class_3414 field_15065 = klang("block.fire.ambient");
    public static final class_3414 field_15197 = klang("entity.item.pickup");
    public static final Eintrag field_15204 = new Eintrag(klang("block.note_block.hat"));
    public static final class_3414 field_20613 = klang("entity.generic.drink");

    private static class_3414 klang(String pfad) {
        return class_3414.method_47908(class_2960.method_60656(pfad));
    }
}
