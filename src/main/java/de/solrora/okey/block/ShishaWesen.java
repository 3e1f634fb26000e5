package de.solrora.okey.block;

import de.solrora.okey.reg.Blockwesen;

import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7225;

/** Zustand einer angezündeten Shisha. Ein kurzer Zug entzündet das Mundstück (und bettet den Spieler in ein
 *  Rauchwölkchen), danach qualmt die Kohle von selbst ein paar Sekunden. */
public class ShishaWesen extends class_2586 {

    /** Zuglänge der Kohle in Ticks (≈ 12,5 s). */
    private static final int ZUG_DAUER = 250;
    /** Wölkchenrate — alle so vielen Ticks kringelt ein Rauchwölkchen aus der Schale. */
    private static final int RAUCH_TAKT = 5;

    /** Verbliebene Glimmzeit; 0 bedeutet: kalt. */
    private int glimmt;
    /**
     * Puff counter, not saved; after loading it restarts at 0 while glimmt keeps its stored value.
     */
    private int takt;

    public ShishaWesen(class_2338 ort, class_2680 zustand) {
        super(Blockwesen.SHISHA.get(), ort, zustand);
    }

    public boolean raucht() {
        return glimmt > 0;
    }

    /** Spielerin legt die Lippen um den Schlauch und zieht. Die Kohle brennt zwischen Zügen aber von selbst nach. */
    public void zieheDaran(class_1657 spieler) {
        if (field_11863 instanceof class_3218 welt) {
            // Each pull resets the full 250 ticks instead of adding to what is left.
            glimmt = ZUG_DAUER;
            takt = 0;
            method_5431();
            welt.method_8413(field_11867, method_11010(), method_11010(), 3); // dem Klienten melden
            welt.method_8396(null, field_11867, class_3417.field_15065, class_3419.field_15245, 0.6f, 0.7f);
            welt.method_14199(class_2398.field_17430, field_11867.method_10263() + 0.5,
                field_11867.method_10264() + 1.05, field_11867.method_10260() + 0.5, 8, 0.06, 0.04, 0.06, 0.005);
            // Spielerin bekommt einen dicken Mundstück-Schwall — Wattewölkchen ums Gesicht wedeln
            if (spieler instanceof class_3222) {
                welt.method_14199(class_2398.field_11251, spieler.method_23317(), spieler.method_23320() - 0.15,
                    spieler.method_23321(), 6, 0.12, 0.06, 0.12, 0.01);
            }
        }
    }

    public void ticke() {
        // Nothing happens on the client or with cold coal; only the server counts down.
        if (!(field_11863 instanceof class_3218 welt) || glimmt <= 0) {
            return;
        }
        glimmt--;
        // glimmt drops every tick, but a puff comes only every RAUCH_TAKT ticks and when it reaches 0.
        if (++takt < RAUCH_TAKT && glimmt > 0) {
            return;
        }
        takt = 0;
        // Wölkchen kringelt aus dem Schalenloch
        welt.method_14199(class_2398.field_17430, field_11867.method_10263() + 0.5,
            field_11867.method_10264() + 1.06, field_11867.method_10260() + 0.5, 1, 0.03, 0.0, 0.03, 0.004);
        // Alle zwei Sekunden ein leises Zischen, wenn die Kohle noch glüht
        if (glimmt % 40 == 0) {
            // After a pull, puffs fall on glimmt 245, 240 … 5, 0, so this sounds at 240, 200 … 40
            // and 0.
            welt.method_8396(null, field_11867, class_3417.field_15065, class_3419.field_15245, 0.25f, 0.6f);
        }
        // Also reached when glimmt hits 0 between puffs, as after loading, where takt restarts at 0.
        if (glimmt == 0) {
            method_5431(); // Abkühlen speichern
            welt.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 register) {
        super.method_11007(tag, register);
        tag.method_10569("glimmt", glimmt);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 register) {
        super.method_11014(tag, register);
        glimmt = tag.method_10550("glimmt");
    }

    /** Die Glimmzeit reist mit zum Klienten, sonst glüht dort nichts. */
    @Override
    public class_2487 method_16887(class_7225.class_7874 register) {
        class_2487 tag = new class_2487();
        tag.method_10569("glimmt", glimmt);
        return tag;
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
