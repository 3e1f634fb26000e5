/*
 * Carries a Tavlasicht for one table from server to client. Unlike the plain packets, its codec
 * works on class_9129, the buffer type passed on to Tavlasicht.schreibe and Tavlasicht.lies. The
 * table position goes first, so lies must read it first. behandle hands position and view to
 * Klientseite.nimmTavlaZustand.
 */
package de.solrora.okey.netz;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.client.Klientseite;

import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server → Client: Zustand eines Tavla-Tisches. */
public record PaketTavlaZustand(class_2338 tisch, Tavlasicht sicht) implements class_8710 {

    public static final class_8710.class_9154<PaketTavlaZustand> TYP =
            new class_8710.class_9154<>(OkeyMod.ort("tavlazustand"));

    public static final class_9139<class_9129, PaketTavlaZustand> CODEC =
            class_9139.method_56438(PaketTavlaZustand::schreibe, PaketTavlaZustand::lies);

    @Override
    public class_8710.class_9154<PaketTavlaZustand> method_56479() {
        return TYP;
    }

    public static void schreibe(PaketTavlaZustand p, class_9129 b) {
        b.method_10807(p.tisch);
        // The layout after the position is defined by Tavlasicht alone; its own schreibe and lies
        // must stay in step.
        p.sicht.schreibe(b);
    }

    public static PaketTavlaZustand lies(class_9129 b) {
        return new PaketTavlaZustand(b.method_10811(), Tavlasicht.lies(b));
    }

    public static void behandle(PaketTavlaZustand p) {
        Klientseite.nimmTavlaZustand(p.tisch, p.sicht);
    }
}
