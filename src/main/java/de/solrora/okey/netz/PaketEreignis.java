/*
 * Sends an event about one seat from server to client, where behandle passes it to
 * Klientseite.nimmEreignis. platz and stein are shifted up before writing and shifted back after
 * reading. meldung is limited to 120 characters on both sides.
 */
package de.solrora.okey.netz;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.client.Klientseite;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record PaketEreignis(class_2338 tisch, Ereignis art, int platz, int stein, String meldung)
        implements class_8710 {

    public static final class_8710.class_9154<PaketEreignis> TYP =
            new class_8710.class_9154<>(OkeyMod.ort("ereignis"));

    public static final class_9139<class_2540, PaketEreignis> CODEC = class_9139.method_56438(
            PaketEreignis::schreibe, PaketEreignis::lies);

    @Override
    public class_8710.class_9154<PaketEreignis> method_56479() {
        return TYP;
    }

    public static void schreibe(PaketEreignis p, class_2540 b) {
        b.method_10807(p.tisch);
        b.method_10817(p.art);
        // The offsets of 1 and 2 make -1 and -2 encode as 0, and lies subtracts the same amounts.
        // For example, stein -2 is sent as 0 and read back as -2.
        b.method_10804(p.platz + 1);
        b.method_10804(p.stein + 2);
        // A null meldung is sent as an empty string, so the receiver never gets null.
        b.method_10788(p.meldung == null ? "" : p.meldung, 120);
    }

    public static PaketEreignis lies(class_2540 b) {
        // platz is read before stein because arguments are evaluated left to right, mirroring
        // schreibe.
        return new PaketEreignis(b.method_10811(), b.method_10818(Ereignis.class),
                b.method_10816() - 1, b.method_10816() - 2, b.method_10800(120));
    }

    public static void behandle(PaketEreignis p) {
        Klientseite.nimmEreignis(p);
    }
}
