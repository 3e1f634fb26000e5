package de.solrora.okey.block;

import de.solrora.okey.reg.Wesen;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_4048;

/** Ein unsichtbares Sitzwesen: Spielerinnen setzen sich, indem sie es besteigen. Hat es keine Mitfahrer mehr,
 *  entfernt es sich auf dem Server selbst. */
public class SitzWesen extends class_1297 {

    public SitzWesen(class_1299<? extends SitzWesen> art, class_1937 welt) {
        super(art, welt);
        field_5960 = true;
        method_5875(true);
        field_23807 = false;
    }

    /**
     * The caller must mount someone before the next server tick, or the empty seat removes itself.
     */
    public static SitzWesen setzeHin(class_3218 welt, class_243 wo) {
        SitzWesen sitz = new SitzWesen(Wesen.SITZ.get(), welt);
        // The position is set before the seat joins the world.
        sitz.method_5814(wo.field_1352, wo.field_1351, wo.field_1350);
        welt.method_8649(sitz);
        return sitz;
    }

    @Override
    public void method_5773() {
        // Only the server removes the seat; the client never does so on its own.
        if (!method_37908().field_9236 && method_5685().isEmpty()) {
            method_31472(); // niemand will mehr mit — weg damit
        }
    }

    @Override
    protected class_243 method_52533(class_1297 gast, class_4048 masse, float groesse) {
        // Riders sit 0.25 above the seat's own position.
        return new class_243(0.0, 0.25, 0.0); // Sitzhöhe über dem Wesen
    }

    @Override
    public boolean method_5863() {
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_31746() {
        return false;
    }

    @Override
    public boolean method_30948() {
        return false;
    }

    /**
     * The seat keeps no fields of its own to sync or save.
     */
    @Override
    protected void method_5693(class_2945.class_9222 daten) {
    }

    @Override
    protected void method_5749(class_2487 tag) {
    }

    @Override
    protected void method_5652(class_2487 tag) {
    }

    /** Absteigende landen knapp über dem Sitz. */
    @Override
    public class_243 method_24829(class_1309 fahrerin) {
        class_243 hier = method_19538();
        return new class_243(hier.field_1352, hier.field_1351 + 0.2, hier.field_1350);
    }

    /** Vor dem Entfernen lässt das Wesen auf dem Server alle aufsitzenden Spieler absteigen. */
    @Override
    public void method_5650(class_1297.class_5529 grund) {
        // Only players are dismounted here; other riders are left to the base removal.
        if (!method_37908().field_9236) {
            for (class_1297 gast : method_5685()) {
                if (gast instanceof class_1657) {
                    gast.method_5848();
                }
            }
        }
        super.method_5650(grund);
    }
}
