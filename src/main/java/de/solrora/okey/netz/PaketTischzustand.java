/*
 * Carries the Okey table view (Tischsicht) from server to client. The position is written first,
 * and the view then serializes itself on the same class_9129 buffer. lies mirrors that order, and
 * behandle delivers the result to Klientseite.nimmZustand, where the client state for that table
 * is updated.
 */
package de.solrora.okey.netz;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.client.Klientseite;

import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Der Zustand eines Tisches (Server → Client). */
public record PaketTischzustand(class_2338 tisch, Tischsicht sicht) implements class_8710 {

    public static final class_8710.class_9154<PaketTischzustand> TYP =
            new class_8710.class_9154<>(OkeyMod.ort("tischzustand"));

    public static final class_9139<class_9129, PaketTischzustand> CODEC =
            class_9139.method_56438(PaketTischzustand::schreibe, PaketTischzustand::lies);

    @Override
    public class_8710.class_9154<PaketTischzustand> method_56479() {
        return TYP;
    }

    public static void schreibe(PaketTischzustand p, class_9129 b) {
        b.method_10807(p.tisch);
        // Everything after the position is Tischsicht's own format, so changing it needs matching
        // edits in Tischsicht.schreibe and Tischsicht.lies.
        p.sicht.schreibe(b);
    }

    public static PaketTischzustand lies(class_9129 b) {
        return new PaketTischzustand(b.method_10811(), Tischsicht.lies(b));
    }

    public static void behandle(PaketTischzustand p) {
        Klientseite.nimmZustand(p.tisch, p.sicht);
    }
}
