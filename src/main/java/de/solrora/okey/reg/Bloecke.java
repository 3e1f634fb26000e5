/*
 * Registers the three game-table blocks and the shisha under class_7924.field_41254. Each factory
 * builds its block from a class_4970.class_2251 settings chain. Blockwesen and Gegenstaende reach
 * these blocks through the returned Suppliers, calling get() inside their own factories. As in the
 * other registration classes, init() has an empty body and only forces class initialization.
 */
package de.solrora.okey.reg;

import de.solrora.okey.block.OkeyTischBlock;
import de.solrora.okey.block.ShishaBlock;
import de.solrora.okey.block.TavlaTischBlock;
import de.solrora.okey.block.YuzbirTischBlock;
import de.solrora.okey.plattform.Plattform;

import java.util.function.Supplier;

import net.minecraft.class_2248;
import net.minecraft.class_2498;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7924;

/**
 * Bloecke der Mod: die drei Spieltische und die Shisha.
 */
public final class Bloecke {

    /**
     * All three tables use the same settings chain with the values 2.2F and 3.0F. A change meant
     * for every table has to be repeated in all three factories.
     */
    public static final Supplier<class_2248> OKEY_TISCH = Plattform.DIENST.registriere(
            class_7924.field_41254, "okey_tisch", () -> new OkeyTischBlock(class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_15996).method_9629(2.2F, 3.0F).method_9626(class_2498.field_11547).method_22488()));

    public static final Supplier<class_2248> TAVLA_TISCH = Plattform.DIENST.registriere(
            class_7924.field_41254, "tavla_tisch", () -> new TavlaTischBlock(class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_15996).method_9629(2.2F, 3.0F).method_9626(class_2498.field_11547).method_22488()));

    public static final Supplier<class_2248> YUZBIR_TISCH = Plattform.DIENST.registriere(
            class_7924.field_41254, "yuzbir_tisch", () -> new YuzbirTischBlock(class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_15996).method_9629(2.2F, 3.0F).method_9626(class_2498.field_11547).method_22488()));

    /**
     * The shisha differs from the tables: other constants in the chain and 1.0F and 1.5F instead
     * of 2.2F and 3.0F.
     */
    public static final Supplier<class_2248> SHISHA = Plattform.DIENST.registriere(
            class_7924.field_41254, "shisha", () -> new ShishaBlock(class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_16005).method_9629(1.0F, 1.5F).method_9626(class_2498.field_17734).method_22488()));

    public static void init() {
    }

    private Bloecke() {
    }
}
