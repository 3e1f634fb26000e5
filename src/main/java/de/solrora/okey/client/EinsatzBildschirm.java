/*
 * Renders the container screen of the stake block on the vanilla chest texture: a header, REIHEN
 * labelled rows, and the player inventory below them. The background draws each row as a label
 * strip over one slot row and darkens rows that have no name. The foreground then writes each
 * row's name or status and its amount. The last row is the viewer's own compartment, shown as open
 * or locked according to the menu's state.
 */
package de.solrora.okey.client;

import de.solrora.okey.block.EinsatzMenue;

import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;

/** Die Kistenansicht des Einsatzblocks: vier Reihen, die letzte ist das eigene Fach. */
public class EinsatzBildschirm extends class_465<EinsatzMenue> {

    /** die Vanilla-Truhentextur als Hintergrund */
    private static final class_2960 KISTE = class_2960.method_60656("textures/gui/container/generic_54.png");

    private static final int SCHRIFT = 0x404040;
    private static final int LEISE = 0x8B8B8B;
    private static final int GESPERRT = 0xA04030;

    public EinsatzBildschirm(final EinsatzMenue menue, final class_1661 inv, final class_2561 titel) {
        super(menue, inv, titel);
        // Platz für vier Reihen und das Spielerinventar
        field_2792 = 176;
        // Each row takes 29 pixels, the same step used when drawing the background and the labels,
        // so all three places must agree.
        field_2779 = EinsatzMenue.KOPF + EinsatzMenue.REIHEN * 29 + EinsatzMenue.UNTEN;
        // Puts the inventory label 94 pixels above the bottom edge, matching where it sits in the
        // chest texture.
        field_25270 = field_2779 - 94;
    }

    @Override
    public void method_25394(final class_332 bild, final int mausX, final int mausY, final float teilTick) {
        super.method_25394(bild, mausX, mausY, teilTick);
        // Drawn after super so the tooltip for a hovered slot appears above everything else.
        method_2380(bild, mausX, mausY);
    }

    @Override
    protected void method_2389(final class_332 bild, final float teilTick, final int mausX, final int mausY) {
        final int x = field_2776;
        final int y = field_2800;
        // Kopf mit Titelstreifen
        bild.method_25302(KISTE, x, y, 0, 0, field_2792, EinsatzMenue.KOPF);
        // vier Reihen, jede mit eigenem Namensstreifen
        for (int reihe = 0; reihe < EinsatzMenue.REIHEN; reihe++) {
            final int obenY = y + EinsatzMenue.KOPF + reihe * 29;
            // v = 126 takes the strip that sits above the inventory in the chest texture, used
            // here as a label band; the next line takes the first slot row at v = 17.
            bild.method_25302(KISTE, x, obenY, 0, 126, field_2792, EinsatzMenue.BAND);
            bild.method_25302(KISTE, x, obenY + EinsatzMenue.BAND, 0, 17, field_2792, EinsatzMenue.ZEILE);
            // freie Reihen werden abgedunkelt
            if (field_2797.nameDerReihe(reihe).isEmpty()) {
                // x + 7 to x + 169 covers the 162-pixel slot area of nine 18-pixel slots.
                bild.method_25294(x + 7, obenY + EinsatzMenue.BAND, x + 169,
                        obenY + EinsatzMenue.BAND + EinsatzMenue.ZEILE, 0x55000000);
            }
        }
        // darunter das Spielerinventar
        final int unten = y + EinsatzMenue.KOPF + EinsatzMenue.REIHEN * 29;
        // The same texture section from v = 126 supplies the inventory label and its slots.
        bild.method_25302(KISTE, x, unten, 0, 126, field_2792, EinsatzMenue.UNTEN);
    }

    @Override
    protected void method_2388(final class_332 bild, final int mausX, final int mausY) {
        bild.method_51439(field_22793, field_22785, field_25267, field_25268, SCHRIFT, false);
        bild.method_51439(field_22793, field_29347, field_25269, field_25270,
                SCHRIFT, false);
        // links der Reihenname, rechts die Menge
        for (int reihe = 0; reihe < EinsatzMenue.REIHEN; reihe++) {
            // Coordinates here are relative to the screen's top-left corner; the +2 sets the text
            // inside the row's label band.
            final int y = EinsatzMenue.KOPF + reihe * 29 + 2;
            // Only the last row belongs to the viewer.
            final boolean eigene = reihe == EinsatzMenue.REIHEN - 1;
            final String name = field_2797.nameDerReihe(reihe);
            class_2561 links;
            int farbe = SCHRIFT;
            if (eigene) {
                links = field_2797.eigenesOffen()
                        ? class_2561.method_43471("tarsokey.einsatz.fach")
                        : class_2561.method_43471("tarsokey.einsatz.fach_gesperrt");
                // A locked compartment is written in red.
                farbe = field_2797.eigenesOffen() ? SCHRIFT : GESPERRT;
            } else if (name.isEmpty()) {
                links = class_2561.method_43471("tarsokey.oberflaeche.frei");
                farbe = LEISE;
            } else {
                links = class_2561.method_43470(name);
            }
            bild.method_51439(field_22793, links, 8, y, farbe, false);
            final int menge = field_2797.mengeDerReihe(reihe);
            // The amount is right-aligned 8 pixels from the right edge and is hidden at zero.
            if (menge > 0) {
                final String zahl = String.valueOf(menge);
                bild.method_51433(field_22793, zahl, field_2792 - 8 - field_22793.method_1727(zahl), y,
                        SCHRIFT, false);
            }
        }
    }
}
