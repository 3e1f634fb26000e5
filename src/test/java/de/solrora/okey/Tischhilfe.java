package de.solrora.okey;

import static org.junit.jupiter.api.Assertions.fail;

import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Netzwerk;
import de.solrora.okey.netz.PaketAktion;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_2338;

/** What the table tests do again and again, as the player does it through Spielwelt. */
final class Tischhilfe {

    /** Nothing in the main hand (a sneak-click with an item would use the item instead). */
    static final String LEERE_HAND = "hold tarsokey:cay 0";

    private Tischhilfe() {}

    static List<String> spiele(String... zeilen) {
        return Spielwelt.spiele(zeilen);
    }

    /** "x y z" of a position, for the player's lines. */
    static String ort(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    static boolean hat(List<String> aus, String teil) {
        return aus.stream().anyMatch(z -> z.contains(teil));
    }

    /** Sends the action as the client sends it (the in-world controls do so), then one tick. */
    static List<String> aktion(class_2338 tisch, Aktionsart art, int wert, int... feld) {
        Netzwerk.anServer(new PaketAktion(tisch, art, wert, feld));
        return spiele("tick");
    }

    /** Ticks until the condition holds; fails after hoechstens ticks. Returns all that was seen. */
    static List<String> warte(String was, int hoechstens, BooleanSupplier bis) {
        List<String> aus = new ArrayList<>();
        for (int i = 0; i < hoechstens; i++) {
            if (bis.getAsBoolean()) return aus;
            aus.addAll(spiele("tick"));
        }
        if (bis.getAsBoolean()) return aus;
        fail("Nach " + hoechstens + " Ticks noch nicht: " + was);
        return aus;
    }

    /** Text of the open screen, as the "screen" line prints it. */
    static String schirm() {
        return String.join("\n", spiele("tick", "screen"));
    }

    /** The end of each test: the screen closed and the player standing (sneak-use at his table). */
    static void aufraeumen(class_2338 tisch) {
        if (Spielwelt.WIRT.mc.field_1755 != null) spiele("key key.keyboard.escape");
        if (Spielwelt.WIRT.spieler.method_5765() && tisch != null) spiele(LEERE_HAND, "sneakuse " + ort(tisch));
        if (Spielwelt.WIRT.mc.field_1755 != null) spiele("key key.keyboard.escape");
        spiele("tick 2");
    }
}
