/*
 * Tells the client to open the interface for the table at the given position. The packet holds
 * only that position, written and read as one block position, and behandle forwards it to
 * Klientseite.oeffneOberflaeche.
 */
package de.solrora.okey.netz;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.client.Klientseite;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Server → Client: öffne die Tischoberflaeche. */
public record PaketOeffne(class_2338 tisch) implements class_8710 {

    public static final class_8710.class_9154<PaketOeffne> TYP =
            new class_8710.class_9154<>(OkeyMod.ort("oeffne"));

    public static final class_9139<class_2540, PaketOeffne> CODEC = class_9139.method_56438(
            PaketOeffne::schreibe, PaketOeffne::lies);

    @Override
    public class_8710.class_9154<PaketOeffne> method_56479() {
        return TYP;
    }

    public static void schreibe(PaketOeffne p, class_2540 b) {
        // The position is the whole payload, so schreibe and lies must stay one write and one
        // matching read.
        b.method_10807(p.tisch);
    }

    public static PaketOeffne lies(class_2540 b) {
        return new PaketOeffne(b.method_10811());
    }

    public static void behandle(PaketOeffne p) {
        Klientseite.oeffneOberflaeche(p.tisch);
    }
}
