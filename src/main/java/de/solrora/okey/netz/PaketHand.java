/*
 * Sends a player's hand tiles for one table from server to client as a block position plus an int
 * array. On arrival, behandle hands both to Klientseite.nimmHand.
 */
package de.solrora.okey.netz;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.client.Klientseite;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Handsteine eines Spielers (Server → Client). */
public record PaketHand(class_2338 tisch, int[] steine) implements class_8710 {

    public static final class_8710.class_9154<PaketHand> TYP =
            new class_8710.class_9154<>(OkeyMod.ort("hand"));

    public static final class_9139<class_2540, PaketHand> CODEC = class_9139.method_56438(
            PaketHand::schreibe, PaketHand::lies);

    @Override
    public class_8710.class_9154<PaketHand> method_56479() {
        return TYP;
    }

    public static void schreibe(PaketHand p, class_2540 b) {
        b.method_10807(p.tisch);
        // The array is written together with its length, so lies gets back an array of the same
        // size, an empty one included.
        b.method_10806(p.steine);
    }

    public static PaketHand lies(class_2540 b) {
        return new PaketHand(b.method_10811(), b.method_10787());
    }

    public static void behandle(PaketHand p) {
        Klientseite.nimmHand(p.tisch, p.steine);
    }
}
