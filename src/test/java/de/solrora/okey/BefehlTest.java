/*
 * Checks the /okey finde and /okey aufraeumen commands by scripting the game through spiele and
 * reading the chat lines it returns with hat. Each test places a table through the script commands
 * and may plant a field without a core through verwaistesFeld. It then moves the client player
 * with geheZu and runs a command with a block radius. All tests share the world in Spielwelt.WIRT,
 * so stehAuf tears down the table in tisch and resets the player after each test.
 */
package de.solrora.okey;

import static de.solrora.okey.Tischhilfe.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solrora.okey.block.Tischbasis;
import de.solrora.okey.block.Tischteil;
import de.solrora.okey.reg.Bloecke;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2350;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 11 and 12: /okey finde and /okey aufraeumen. */
class BefehlTest {

    /**
     * Position of the table the running test placed, kept so that stehAuf can hand it to
     * aufraeumen.
     */
    private class_2338 tisch;

    @AfterEach
    void stehAuf() {
        // The table goes first, before the hand is emptied and the player moved, so the next test
        // starts without it in any radius.
        aufraeumen(tisch);
        spiele(LEERE_HAND);
        geheZu(0.5, 0.5); // back where the world puts the player
        spiele("tick");
    }

    /** A table field with no core to belong to (as left behind by a broken table). */
    private static void verwaistesFeld(class_2338 pos) {
        // Only the block state is set, facing north as part VORN, with no table core placed next
        // to it, so the field belongs to nothing.
        Spielwelt.WIRT.welt.method_8652(pos, Bloecke.OKEY_TISCH.get().method_9564()
                .method_11657(Tischbasis.FACING, class_2350.field_11043).method_11657(Tischbasis.TEIL, Tischteil.VORN), 3);
    }

    /** The player walks to x z (the command searches around him). */
    private static void geheZu(double x, double z) {
        // Only the client-side player object is moved, always at height 0.
        Spielwelt.WIRT.klientSpieler.method_5814(x, 0, z);
    }

    @Test
    void findeListsTheTablesNearbyWithStateAndFaults() {
        tisch = new class_2338(-8, 0, -7);
        // Table at -8 0 -7 facing north; using it takes a seat (the later "1 besetzt"), and escape
        // closes the window that opens.
        spiele("hold tarsokey:okey_tisch", "place " + ort(tisch) + " north", "use " + ort(tisch),
                "key key.keyboard.escape");
        // The orphan lies two blocks east and one north of the table's core, so a radius of 4 that
        // finds the table also reaches the orphan.
        verwaistesFeld(new class_2338(-6, 0, -8));
        List<String> aus = spiele("/okey finde 4");
        assertTrue(hat(aus, "[Chat] ") && hat(aus, "Okey tables within 4 blocks:"), aus::toString);
        // The table's own line starts with two spaces and its coordinates and also carries its
        // state and how many seats are taken.
        assertTrue(hat(aus, "  -8 0 -7  ") && aus.stream().anyMatch(z -> z.contains("-8 0 -7") && z.contains("LOBBY, 1 besetzt")),
                aus::toString);
        assertTrue(hat(aus, "orphaned table fields:"), aus::toString);
        assertTrue(hat(aus, "[Chat]   -6 0 -8"), aus::toString);

        // Sneak-use with an empty hand leaves the seat; at -13.5 -20.5 the table's core is 5.5
        // blocks away in x alone, well outside radius 3.
        spiele(LEERE_HAND, "sneakuse " + ort(tisch));
        geheZu(-13.5, -20.5);
        aus = spiele("/okey finde 3");
        assertTrue(hat(aus, "[Chat] No Okey tables within 3 blocks."), aus::toString);
        // The planted field is removed here by its own position, since stehAuf only passes tisch.
        Spielwelt.WIRT.welt.method_8650(new class_2338(-6, 0, -8), false);
    }

    @Test
    void aufraeumenRemovesFreeTablesAndOrphanedFields() {
        tisch = new class_2338(6, 0, -7);
        // The table covers the cells 6..7 in x and -8..-7 in z, with its core at 6 0 -7; nobody
        // sits at it, so it counts as free.
        spiele("hold tarsokey:okey_tisch", "place " + ort(tisch) + " north");
        verwaistesFeld(new class_2338(8, 0, -8));
        // The player's block is 7 -8, so radius 1 spans x 6..8 and z -9..-7, which holds both the
        // core at 6 0 -7 and the orphan at 8 0 -8.
        geheZu(7.5, -7.5);
        List<String> aus = spiele("/okey aufraeumen 1");
        assertTrue(hat(aus, "[Chat] Removed 1 free Okey tables within 1 blocks."), aus::toString);
        assertTrue(hat(aus, "[Chat] Removed 1 orphaned table fields."), aus::toString);
        for (class_2338 pos : List.of(tisch, new class_2338(6, 0, -8), new class_2338(7, 0, -7), new class_2338(7, 0, -8),
                new class_2338(8, 0, -8))) {
            assertTrue(Spielwelt.WIRT.welt.method_8320(pos).method_26215(), "gone: " + pos);
            // The client world must drop the cells too, not only the server world.
            assertTrue(Spielwelt.WIRT.klientWelt.method_8320(pos).method_26215(), "gone on the client: " + pos);
        }
        // A second search over the same radius confirms nothing is left to report.
        assertTrue(hat(spiele("/okey finde 1"), "No Okey tables within 1 blocks."));
    }

    @Test
    void aTableWhoseCoreLiesJustOutsideTheRadiusIsNoOrphan() {
        tisch = new class_2338(4, 0, -7);
        spiele("hold tarsokey:okey_tisch", "place " + ort(tisch) + " north");
        // one block north of the table: the cube of radius 1 holds its two front cells, not its core
        geheZu(4.5, -8.5);
        // Player block 4 -9: radius 1 spans x 3..5 and z -10..-8, so the table's front cells 4 -8
        // and 5 -8 are inside while its core 4 -7 is not.
        List<String> aus = spiele("/okey finde 1", "/okey aufraeumen 1", "tick");
        assertFalse(hat(aus, "orphaned"), aus::toString);
        // The free table is not removed, because its core lies outside the radius.
        assertTrue(hat(aus, "[Chat] Removed 0 free Okey tables within 1 blocks."), aus::toString);
        for (class_2338 pos : List.of(tisch, new class_2338(4, 0, -8), new class_2338(5, 0, -7), new class_2338(5, 0, -8))) {
            assertFalse(Spielwelt.WIRT.welt.method_8320(pos).method_26215(), "the table stands: " + pos);
        }
    }
}
