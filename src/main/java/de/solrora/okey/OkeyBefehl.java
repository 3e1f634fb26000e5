/*
 * Registers the okey command with two subcommands that both survey a cube of blocks around the
 * caller: finde lists what it found and aufraeumen removes what may go. erhebe does the shared
 * work. It collects every table block in the cube and rebuilds each table from its kern field. It
 * flags incomplete, buried and overlapping tables and sets aside fields that belong to no table,
 * returning both lists sorted by distance. finde turns that survey into chat lines, while
 * raeumeAuf reads the world again before clearing each table or orphan field.
 */
package de.solrora.okey;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import de.solrora.okey.block.OkeyTischBlock;
import de.solrora.okey.block.OkeyTischWesen;
import de.solrora.okey.block.Tischteil;
import de.solrora.okey.reg.Bloecke;
import de.solrora.okey.spiel.Tischspiel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * {@code /okey finde} und {@code /okey aufraeumen}: sucht Okey-Tische im
 * Umkreis des Aufrufers und räumt leere Tische sowie verwaiste Tischfelder
 * ab. Tische in Benutzung, mit Einsatz oder offener Abholung bleiben stehen.
 */
public final class OkeyBefehl {

    /** Ohne Angabe sucht der Befehl hier; mit Angabe reicht bis 128. */
    private static final int UMKREIS_VOREINSTELLUNG = 48;
    /**
     * At this maximum erhebe reads a cube of 257 by 257 by 257 positions, about 17 million block
     * reads per call.
     */
    private static final int UMKREIS_HOECHSTENS = 128;

    private OkeyBefehl() {}

    /**
     * Builds the okey root, usable only by sources passing the method_9259(2) check, and hangs
     * finde and aufraeumen under it; each runs with the default radius when no number is typed,
     * and otherwise with the typed one, which Brigadier limits to 1 through 128.
     */
    public static void registriere(final CommandDispatcher<class_2168> befehle) {
        final LiteralArgumentBuilder<class_2168> wurzel =
                class_2170.method_9247("okey").requires(quelle -> quelle.method_9259(2));

        wurzel.then(class_2170.method_9247("finde")
                .executes(kontext -> finde(kontext.getSource(), UMKREIS_VOREINSTELLUNG))
                .then(class_2170.method_9244("umkreis", IntegerArgumentType.integer(1, UMKREIS_HOECHSTENS))
                        .executes(kontext -> finde(kontext.getSource(),
                                IntegerArgumentType.getInteger(kontext, "umkreis")))));

        wurzel.then(class_2170.method_9247("aufraeumen")
                .executes(kontext -> raeumeAuf(kontext.getSource(), UMKREIS_VOREINSTELLUNG))
                .then(class_2170.method_9244("umkreis", IntegerArgumentType.integer(1, UMKREIS_HOECHSTENS))
                        .executes(kontext -> raeumeAuf(kontext.getSource(),
                                IntegerArgumentType.getInteger(kontext, "umkreis")))));

        befehle.register(wurzel);
    }

    /** Ein gefundener Tisch samt Zustand. */
    private record Fund(
            class_2338 kern, class_2350 blick, int teile, boolean eingegraben,
            boolean ueberlappt, Tischspiel.Zustand lage, int besetzt, double abstand) {

        /**
         * A table is sound only with all four fields found in matching facing and role, no part
         * position covered from above and no field shared with another table; finde colours
         * unsound tables differently.
         */
        boolean heil() {
            return teile == 4 && !eingegraben && !ueberlappt;
        }
    }

    /** Ein Umkreis, nach Tischen und verwaisten Feldern zerlegt. */
    private record Erhebung(List<Fund> tische, List<class_2338> verwaist) {}

    /**
     * Sammelt alle Tischfelder im Würfel um {@code mitte}, ordnet sie ihren
     * Kernen zu und meldet, was zu keinem Tisch gehört, als verwaist.
     */
    private static Erhebung erhebe(final class_3218 welt, final class_2338 mitte, final int umkreis) {
        // First pass: every position of the cube whose state is the table block goes into felder,
        // keyed by position; the later passes work on this map and on fresh world reads.
        final Map<class_2338, class_2680> felder = new HashMap<>();
        // Both corners are offset by umkreis on every axis, so the side is 2·umkreis+1; with the
        // default 48 that is 97 blocks, about 913,000 positions.
        class_2338.method_20437(mitte.method_10069(-umkreis, -umkreis, -umkreis),
                        mitte.method_10069(umkreis, umkreis, umkreis))
                .forEach(pos -> {
                    final class_2680 zustand = welt.method_8320(pos);
                    if (zustand.method_27852(Bloecke.OKEY_TISCH.get())) {
                        felder.put(pos.method_10062(), zustand);
                    }
                });

        final List<Fund> tische = new ArrayList<>();
        // beansprucht maps each matched field to the index of the table that claimed it last;
        // gehoertZuTisch keeps every field any surveyed table claimed.
        final Map<class_2338, Integer> beansprucht = new HashMap<>();
        final Set<class_2338> gehoertZuTisch = new HashSet<>();

        for (final Map.Entry<class_2338, class_2680> feld : felder.entrySet()) {
            // Only kern fields start a table; the other roles are reached from their kern below.
            if (feld.getValue().method_11654(OkeyTischBlock.TEIL) != Tischteil.KERN) {
                continue;
            }
            final class_2338 kern = feld.getKey();
            final class_2350 blick = feld.getValue().method_11654(OkeyTischBlock.FACING);
            // nummer equals the index this Fund gets at the add below, which the overlap pass
            // relies on before the list is sorted.
            final int nummer = tische.size();
            int teile = 0;
            boolean ueberlappt = false;
            boolean eingegraben = false;
            for (final Tischteil teil : Tischteil.ALLE) {
                final class_2338 stelle = teil.vomKern(kern, blick);
                final class_2680 dort = welt.method_8320(stelle);
                // A field counts only when block, facing and role all match what the kern expects;
                // a table block of another rotation or role at that spot is not counted.
                if (dort.method_27852(Bloecke.OKEY_TISCH.get())
                        && dort.method_11654(OkeyTischBlock.FACING) == blick
                        && dort.method_11654(OkeyTischBlock.TEIL) == teil) {
                    teile++;
                    gehoertZuTisch.add(stelle);
                    // put returns the earlier owner, so the second claimer learns of the conflict
                    // here; the first owner's entry is overwritten, which the pass after this loop
                    // makes up for.
                    final Integer schon = beansprucht.put(stelle, nummer);
                    if (schon != null) {
                        ueberlappt = true;
                    }
                }
                // Ein fester Block über einem Feld heißt: die Platte steckt im Boden.
                final class_2338 ueber = stelle.method_10084();
                final class_2680 daueber = welt.method_8320(ueber);
                // The check runs for every part position, matched or not, and one covered position
                // marks the whole table as buried.
                if (!daueber.method_26215() && daueber.method_26216(welt, ueber)) {
                    eingegraben = true;
                }
            }
            // Without an entity at the kern the table is reported as LEER with nobody seated.
            final OkeyTischWesen wesen = OkeyTischBlock.kernWesen(welt, kern, feld.getValue());
            final Tischspiel.Zustand lage = wesen != null ? wesen.spiel().zustand()
                    : Tischspiel.Zustand.LEER;
            final int besetzt = wesen != null ? wesen.spiel().besetzteZahl() : 0;
            tische.add(new Fund(kern, blick, teile, eingegraben, ueberlappt, lage, besetzt,
                    Math.sqrt(kern.method_10262(mitte))));
        }

        // Teilt ein Tisch ein Feld mit einem anderen, gilt auch er als überlappend.
        for (int i = 0; i < tische.size(); i++) {
            // Second pass for earlier claimers: table 0 claims a field, table 1 claims it next and
            // is flagged at once, then here table 0 finds index 1 in the map and is flagged too.
            final Fund f = tische.get(i);
            if (f.ueberlappt()) {
                continue;
            }
            for (final Tischteil teil : Tischteil.ALLE) {
                final Integer wem = beansprucht.get(teil.vomKern(f.kern(), f.blick()));
                if (wem != null && wem != i) {
                    // Records are immutable, so the table is replaced by a copy that changes only
                    // ueberlappt.
                    tische.set(i, new Fund(f.kern(), f.blick(), f.teile(), f.eingegraben(), true,
                            f.lage(), f.besetzt(), f.abstand()));
                    break;
                }
            }
        }

        final List<class_2338> verwaist = new ArrayList<>();
        for (final class_2338 stelle : felder.keySet()) {
            // Ein Kern knapp außerhalb des Umkreises wurde nicht erhoben: sein Feld ist nicht verwaist.
            final class_2680 feld = felder.get(stelle);
            final class_2350 blick = feld.method_11654(OkeyTischBlock.FACING);
            // kernVon maps the field through its role and facing to the position of its kern.
            final class_2338 kern = feld.method_11654(OkeyTischBlock.TEIL).kernVon(stelle, blick);
            final class_2680 dort = welt.method_8320(kern);
            // kernDraussen holds only when that kern is not in felder, which for a table block
            // means it lies outside the cube, and really is a kern with the same facing.
            final boolean kernDraussen = !felder.containsKey(kern) && dort.method_27852(Bloecke.OKEY_TISCH.get())
                    && dort.method_11654(OkeyTischBlock.TEIL) == Tischteil.KERN
                    && dort.method_11654(OkeyTischBlock.FACING) == blick;
            // Fields claimed by any surveyed table, even an incomplete or buried one, are never
            // orphans.
            if (!gehoertZuTisch.contains(stelle) && !kernDraussen) {
                verwaist.add(stelle);
            }
        }
        // Sorting happens only now, after the overlap pass has used insertion indices; orphans are
        // ordered by method_10262 directly, which gives the same order as its square root used for
        // tables.
        tische.sort((a, b) -> Double.compare(a.abstand(), b.abstand()));
        verwaist.sort((a, b) -> Double.compare(a.method_10262(mitte), b.method_10262(mitte)));
        return new Erhebung(tische, verwaist);
    }

    /**
     * Surveys around the caller's block position and reports in chat; it returns the number of
     * tables, so a survey with only orphans prints them and still returns 0.
     */
    private static int finde(final class_2168 quelle, final int umkreis) {
        final class_3218 welt = quelle.method_9225();
        final class_2338 mitte = class_2338.method_49638(quelle.method_9222());
        final Erhebung erhebung = erhebe(welt, mitte, umkreis);

        // With neither tables nor orphans only the not-found line is sent.
        if (erhebung.tische().isEmpty() && erhebung.verwaist().isEmpty()) {
            quelle.method_9226(() -> class_2561.method_43469("tarsokey.befehl.nichts_gefunden",
                    new Object[]{umkreis}).method_27692(class_124.field_1080), false);
            return 0;
        }

        quelle.method_9226(() -> class_2561.method_43469("tarsokey.befehl.gefunden",
                new Object[]{erhebung.tische().size(), umkreis}).method_27692(class_124.field_1065), false);

        for (final Fund f : erhebung.tische()) {
            // Each table line shows the kern coordinates, the distance rounded to whole metres and
            // the game state; a kern at 10 64 -3 and 5.4 blocks away starts with "  10 64 -3  5m".
            final StringBuilder text = new StringBuilder(String.format("  %d %d %d  %.0fm  %s",
                    f.kern().method_10263(), f.kern().method_10264(), f.kern().method_10260(),
                    f.abstand(), f.lage()));
            if (f.besetzt() > 0) {
                text.append(", ").append(f.besetzt()).append(" besetzt");
            }
            // Each defect appends its own marker, so one line can carry several.
            if (f.teile() < 4) {
                text.append("  << nur ").append(f.teile()).append(" von 4 Feldern");
            }
            if (f.eingegraben()) {
                text.append("  << Platte steckt im Boden");
            }
            if (f.ueberlappt()) {
                text.append("  << ueberlappt einen anderen Tisch");
            }
            quelle.method_9226(() -> class_2561.method_43470(text.toString())
                    .method_27692(f.heil() ? class_124.field_1080 : class_124.field_1061), false);
        }
        if (!erhebung.verwaist().isEmpty()) {
            quelle.method_9226(() -> class_2561.method_43469("tarsokey.befehl.verwaist",
                    new Object[]{erhebung.verwaist().size()}).method_27692(class_124.field_1061), false);
            int gezeigt = 0;
            for (final class_2338 stelle : erhebung.verwaist()) {
                // The post-increment caps the listing at eight positions: gezeigt is 0 to 7 for
                // the shown ones and reaches 8 on the ninth, which breaks; the header still gives
                // the full count.
                if (gezeigt++ >= 8) {
                    break;
                }
                quelle.method_9226(() -> class_2561.method_43470(String.format("  %d %d %d",
                        stelle.method_10263(), stelle.method_10264(), stelle.method_10260()))
                        .method_27692(class_124.field_1061), false);
            }
        }
        return erhebung.tische().size();
    }

    /**
     * Surveys like finde, then removes eligible tables and afterwards orphan fields; returns the
     * number of tables removed, not counting orphans.
     */
    private static int raeumeAuf(final class_2168 quelle, final int umkreis) {
        final class_3218 welt = quelle.method_9225();
        final class_2338 mitte = class_2338.method_49638(quelle.method_9222());
        final Erhebung erhebung = erhebe(welt, mitte, umkreis);

        int weg = 0;
        int behalten = 0;
        for (final Fund f : erhebung.tische()) {
            // The kern is read from the world again and skipped, uncounted, if the table block is
            // no longer there.
            final class_2680 zustand = welt.method_8320(f.kern());
            if (!zustand.method_27852(Bloecke.OKEY_TISCH.get())) {
                continue;
            }
            // Nur leere Tische gehen, wie beim Abbau (darfAbgebautWerden).
            final OkeyTischWesen wesen = OkeyTischBlock.kernWesen(welt, f.kern(), zustand);
            // A table with no entity is removed without the darfAbgebautWerden check and without
            // beimAbbau.
            if (wesen != null && !wesen.darfAbgebautWerden()) {
                behalten++;
                continue;
            }
            if (wesen != null) {
                // beimAbbau runs before any field is cleared, while the kern and its entity are
                // still in place.
                wesen.beimAbbau();
            }
            for (final Tischteil teil : Tischteil.ALLE) {
                final class_2338 stelle = teil.vomKern(f.kern(), f.blick());
                final class_2680 dort = welt.method_8320(stelle);
                // Only parts that still match facing and role are cleared, so a foreign table
                // block on a part position stays; a table with missing parts loses what is left
                // and still counts once.
                if (dort.method_27852(Bloecke.OKEY_TISCH.get())
                        && dort.method_11654(OkeyTischBlock.FACING) == f.blick()
                        && dort.method_11654(OkeyTischBlock.TEIL) == teil) {
                    welt.method_8652(stelle, class_2246.field_10124.method_9564(), 3);
                }
            }
            weg++;
        }
        // Verwaiste Felder gehören zu keinem Tisch und werden einfach entfernt.
        int reste = 0;
        // Orphans are cleared after all tables and only where the spot still holds a table block;
        // reste counts just those.
        for (final class_2338 stelle : erhebung.verwaist()) {
            if (welt.method_8320(stelle).method_27852(Bloecke.OKEY_TISCH.get())) {
                welt.method_8652(stelle, class_2246.field_10124.method_9564(), 3);
                reste++;
            }
        }

        // The counters change above, so they are copied to final locals that the message lambdas
        // can capture.
        final int entfernt = weg;
        final int geblieben = behalten;
        final int aufgeloest = reste;
        quelle.method_9226(() -> class_2561.method_43469("tarsokey.befehl.aufgeraeumt",
                new Object[]{entfernt, umkreis}).method_27692(class_124.field_1060), true);
        if (aufgeloest > 0) {
            quelle.method_9226(() -> class_2561.method_43469("tarsokey.befehl.reste_weg",
                    new Object[]{aufgeloest}).method_27692(class_124.field_1060), false);
        }
        if (geblieben > 0) {
            quelle.method_9226(() -> class_2561.method_43469("tarsokey.befehl.behalten",
                    new Object[]{geblieben}).method_27692(class_124.field_1054), false);
        }
        return entfernt;
    }
}
