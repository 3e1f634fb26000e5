/*
 * Carries one player action on a table from client to server and dispatches it there. The codec
 * writes position, Aktionsart, an int value and an int array in that order, and lies reads them
 * back in the same order. behandle checks that the table is loaded and that the sender is close
 * enough. It then offers the action to the Okey, Tavla and Yuzbir table types in turn.
 */
package de.solrora.okey.netz;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.block.OkeyTischBlock;
import de.solrora.okey.block.OkeyTischWesen;
import de.solrora.okey.block.TavlaTischBlock;
import de.solrora.okey.block.TavlaTischWesen;
import de.solrora.okey.block.YuzbirTischBlock;
import de.solrora.okey.block.YuzbirTischWesen;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * feld holds extra data for the action; Aktionsart.TRENNER (-1) separates groups inside it.
 */
public record PaketAktion(class_2338 tisch, Aktionsart art, int wert, int[] feld)
        implements class_8710 {

    public static final class_8710.class_9154<PaketAktion> TYP =
            new class_8710.class_9154<>(OkeyMod.ort("aktion"));

    public static final class_9139<class_2540, PaketAktion> CODEC = class_9139.method_56438(
            PaketAktion::schreibe, PaketAktion::lies);

    /** Bequemer Konstruktor ohne Zusatzdaten. */
    public PaketAktion(class_2338 tisch, Aktionsart art, int wert) {
        // Uses an empty array rather than null, so schreibe and the table handlers always get a
        // non-null feld.
        this(tisch, art, wert, new int[0]);
    }

    @Override
    public class_8710.class_9154<PaketAktion> method_56479() {
        return TYP;
    }

    public static void schreibe(PaketAktion p, class_2540 b) {
        b.method_10807(p.tisch);
        b.method_10817(p.art);
        b.method_10804(p.wert);
        b.method_10806(p.feld);
    }

    public static PaketAktion lies(class_2540 b) {
        // Arguments are evaluated left to right, which matches the write order in schreibe.
        return new PaketAktion(b.method_10811(), b.method_10818(Aktionsart.class),
                b.method_10816(), b.method_10787());
    }

    /**
     * Server: Tisch muss geladen sein, der Spieler hoechstens 10 Bloecke entfernt.
     * Bedient wird der erste Tischtyp, der ein Kernwesen liefert.
     */
    public static void behandle(PaketAktion p, class_3222 spieler) {
        if (!spieler.method_37908().method_8477(p.tisch)) {
            return;
        }
        // The 0.5 offsets aim at the block center, and the result is a squared distance, so 100
        // means 10 blocks. A player 8 blocks away gives 64 and passes; one 11 blocks away gives
        // 121 and is rejected.
        if (spieler.method_5649(p.tisch.method_10263() + 0.5, p.tisch.method_10264() + 0.5,
                p.tisch.method_10260() + 0.5) > 100) {
            return;
        }
        class_2680 zustand =
                spieler.method_37908().method_8320(p.tisch);
        OkeyTischWesen okey = OkeyTischBlock.kernWesen(spieler.method_37908(), p.tisch, zustand);
        // Each branch returns after handling, so an action at one position reaches at most one
        // table type.
        if (okey != null) {
            okey.aktion(spieler, p.art, p.wert, p.feld);
            return;
        }
        TavlaTischWesen tavla = TavlaTischBlock.kernWesen(spieler.method_37908(), p.tisch, zustand);
        if (tavla != null) {
            tavla.aktion(spieler, p.art, p.wert, p.feld);
            return;
        }
        YuzbirTischWesen yuzbir = YuzbirTischBlock.kernWesen(spieler.method_37908(), p.tisch, zustand);
        if (yuzbir != null) {
            yuzbir.aktion(spieler, p.art, p.wert, p.feld);
        }
    }
}
