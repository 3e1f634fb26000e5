/*
 * Registers the mod's items under class_7924.field_41197: the three tables as TischBlockItem, the
 * shisha as class_1747, and three plain class_1792 items. It also registers one tab under
 * class_7924.field_44688, which lists all seven. Static fields initialize in textual order, so TAB
 * is set up last. Factories that call get() on Bloecke's suppliers touch that class and start its
 * initialization if it has not run yet.
 */
package de.solrora.okey.reg;

import de.solrora.okey.block.TischBlockItem;
import de.solrora.okey.plattform.Plattform;

import java.util.function.Supplier;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_4174;
import net.minecraft.class_7924;

/** Gegenstände: Tische, Materialien, der Tee und der Reiter dafür. */
public final class Gegenstaende {

    /**
     * Each table item wraps the block from the Bloecke supplier of the same name. The block is
     * fetched only when this factory runs.
     */
    public static final Supplier<class_1792> OKEY_TISCH = Plattform.DIENST.registriere(
            class_7924.field_41197, "okey_tisch", () -> new TischBlockItem(Bloecke.OKEY_TISCH.get(), new class_1792.class_1793()));

    public static final Supplier<class_1792> YUZBIR_TISCH = Plattform.DIENST.registriere(
            class_7924.field_41197, "yuzbir_tisch", () -> new TischBlockItem(Bloecke.YUZBIR_TISCH.get(), new class_1792.class_1793()));

    public static final Supplier<class_1792> TAVLA_TISCH = Plattform.DIENST.registriere(
            class_7924.field_41197, "tavla_tisch", () -> new TischBlockItem(Bloecke.TAVLA_TISCH.get(), new class_1792.class_1793()));

    /**
     * Set stone and istaka are items without a block and pass 16 to method_7889, as the tea does.
     */
    public static final Supplier<class_1792> OKEY_STEINSATZ = Plattform.DIENST.registriere(
            class_7924.field_41197, "okey_steinsatz", () -> new class_1792(new class_1792.class_1793().method_7889(16)));

    public static final Supplier<class_1792> OKEY_ISTAKA = Plattform.DIENST.registriere(
            class_7924.field_41197, "okey_istaka", () -> new class_1792(new class_1792.class_1793().method_7889(16)));

    /**
     * Unlike the tables, the shisha item uses the generic class_1747 rather than TischBlockItem.
     */
    public static final Supplier<class_1792> SHISHA = Plattform.DIENST.registriere(
            class_7924.field_41197, "shisha",
            () -> new class_1747(Bloecke.SHISHA.get(), new class_1792.class_1793()));

    /**
     * The tea's settings add a class_4174 component built from a class_1293 with the arguments 600
     * and 0 and the chance 1.0F.
     */
    public static final Supplier<class_1792> CAY = Plattform.DIENST.registriere(
            class_7924.field_41197, "cay", () -> new class_1792(new class_1792.class_1793()
                    .method_7889(16)
                    .method_19265(new class_4174.class_4175().method_19238(1).method_19237(0.3F)
                            .method_19240().method_19239(new class_1293(class_1294.field_5904, 600, 0), 1.0F)
                            .method_19242())));

    /**
     * TAB reads OKEY_TISCH and the other item fields inside lambdas. Because it is declared after
     * them, those fields are already assigned when its registration runs.
     */
    public static final Supplier<class_1761> TAB = Plattform.DIENST.registriere(
            class_7924.field_44688, "okey",
            () -> Plattform.DIENST.reiterBauer()
                    .method_47321(class_2561.method_43471("itemGroup.tarsokey"))
                    .method_47320(() -> new class_1799(OKEY_TISCH.get()))
                    .method_47317((parameter, ausgabe) -> {
                        // The seven entries are added in this call order. An item registered above
                        // but not added here does not appear in this tab.
                        ausgabe.method_45421(OKEY_TISCH.get());
                        ausgabe.method_45421(TAVLA_TISCH.get());
                        ausgabe.method_45421(YUZBIR_TISCH.get());
                        ausgabe.method_45421(OKEY_STEINSATZ.get());
                        ausgabe.method_45421(OKEY_ISTAKA.get());
                        ausgabe.method_45421(SHISHA.get());
                        ausgabe.method_45421(CAY.get());
                    })
                    .method_47324());

    public static void init() {
    }

    private Gegenstaende() {
    }
}
