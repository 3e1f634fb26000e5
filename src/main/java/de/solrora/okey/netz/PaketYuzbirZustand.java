/*
 * Sends the state of a Yuzbir table from server to client as its position followed by a
 * Yuzbirsicht. The codec uses class_9129 because the view's schreibe and lies receive that buffer.
 * The read order mirrors the write order, and behandle passes both parts to
 * Klientseite.nimmYuzbirZustand.
 */
package de.solrora.okey.netz;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.client.Klientseite;

import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PaketYuzbirZustand(class_2338 tisch, Yuzbirsicht sicht) implements class_8710 {

    public static final class_8710.class_9154<PaketYuzbirZustand> TYP =
            new class_8710.class_9154<>(OkeyMod.ort("yuzbirzustand"));

    public static final class_9139<class_9129, PaketYuzbirZustand> CODEC =
            class_9139.method_56438(PaketYuzbirZustand::schreibe, PaketYuzbirZustand::lies);

    @Override
    public class_8710.class_9154<PaketYuzbirZustand> method_56479() {
        return TYP;
    }

    public static void schreibe(PaketYuzbirZustand p, class_9129 b) {
        b.method_10807(p.tisch);
        // The view writes its own fields after the position, so its lies must read exactly what
        // this call writes.
        p.sicht.schreibe(b);
    }

    public static PaketYuzbirZustand lies(class_9129 b) {
        return new PaketYuzbirZustand(b.method_10811(), Yuzbirsicht.lies(b));
    }

    public static void behandle(PaketYuzbirZustand p) {
        Klientseite.nimmYuzbirZustand(p.tisch, p.sicht);
    }
}
