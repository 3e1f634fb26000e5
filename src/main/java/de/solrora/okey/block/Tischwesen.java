package de.solrora.okey.block;

import net.minecraft.class_1269;
import net.minecraft.class_3222;

/**
 * Das Block-Wesen am Kernteil eines Tisches, das sich benutzen und wieder abbauen läßt.
 */
public interface Tischwesen {

    /** Jeden Tick nach dem Tisch sehen. */
    void ticke();

    /**
     * Ein Spieler benutzt den Tisch. {@code schleichend} heißt: er schleicht dabei.
     */
    class_1269 benutze(class_3222 spieler, boolean schleichend);

    /** Darf der Tisch jetzt weggenommen werden? */
    boolean darfAbgebautWerden();

    /** Der Tisch wird gerade abgebaut. */
    void beimAbbau();
}
