package de.solrora.okey.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1657;
import net.minecraft.class_1687;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_247;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2754;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

/**
 * Gemeinsame Grundlage der Spieltische aus mehreren Blöcken ({@link Tischteil}). Wir
 * erledigen hier, was alle Tische brauchen:
 *
 * <ul>
 *   <li>die Ausrichtung ({@code facing}) und welches Teil diesen Block einnimmt,</li>
 *   <li>die Hitbox – eine Platte mit Beinen an den freien Außenecken,</li>
 *   <li>das gemeinsame Entfernen: nur das <em>Kernteil</em> hält das Tisch-Wesen, und
 *       wer irgendein Teil aus der Welt nimmt, räumt die übrigen mit weg.</li>
 * </ul>
 *
 * Was die Benutzung tut, bleibt Sache des jeweiligen Tisches – er antwortet mit einem
 * {@link Tischwesen}.
 */
public abstract class Tischbasis extends class_2383 implements class_2343 {

    public static final class_2753 FACING = class_2741.field_12481;
    public static final class_2754<Tischteil> TEIL = class_2754.method_11850("teil", Tischteil.class);

    /** Form je Blickrichtung und Teil – wird einmal im Konstruktor ausgerechnet. */
    private final Map<class_2350, Map<Tischteil, class_265>> formen;

    /** Verhindert, dass das Wegräumen der übrigen Teile selbst erneut räumt. */
    private static final ThreadLocal<Boolean> RAEUMT_GERADE = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * The constructor computes the shapes by calling teile(), platteUnten() and platteOben()
     * before the subclass constructor body runs. Those overrides must therefore not depend on
     * subclass instance fields.
     */
    protected Tischbasis(class_4970.class_2251 eigenschaften) {
        super(eigenschaften);
        method_9590(field_10647.method_11664()
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(TEIL, Tischteil.KERN));
        this.formen = baueFormen(teile(), platteUnten(), platteOben());
    }

    /** Die Teile, aus denen dieser Tisch besteht. */
    public abstract Tischteil[] teile();

    /** Unterkante der Tischplatte in Blockpixeln; darunter stehen die Beine. */
    protected abstract double platteUnten();

    /** Oberkante der Tischplatte in Blockpixeln. */
    protected abstract double platteOben();

    /** Das Wesen, das dieser Tisch am Kernteil hält. */
    protected abstract class_2586 neuesWesen(class_2338 pos, class_2680 state);

    /** Welches der Block-Wesen dieser Tisch hält (zum Takten im Ticker). */
    protected abstract class_2591<?> wesenTyp();

    /** Der Block als Gegenstand (fürs Auswählen mit der mittleren Maustaste). */
    protected abstract class_1799 alsGegenstand();

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> bauer) {
        bauer.method_11667(FACING, TEIL);
    }

    /**
     * The facing comes from the placement context. This method never yields a part other than the
     * core.
     */
    @Override
    @Nullable
    public class_2680 method_9605(class_1750 umstand) {
        // Aufgestellt wird immer das Kernteil.
        return method_9564()
                .method_11657(FACING, umstand.method_8042())
                .method_11657(TEIL, Tischteil.KERN);
    }

    /* ──────────────── Form und Hitbox ──────────────── */

    /**
     * Eine Formel für alle Tische: Die Platte läuft über die ganze Kachel; an jeder
     * Außenecke, an der kein weiteres Teil des Tisches steht, kommt ein Bein darunter.
     */
    private static Map<class_2350, Map<Tischteil, class_265>> baueFormen(Tischteil[] teile, double unten, double oben) {
        Map<class_2350, Map<Tischteil, class_265>> alle = new EnumMap<>(class_2350.class);
        // Shapes exist only for the directions this loop covers and the parts of this table. Any
        // other combination falls back to the bare slab in method_9530.
        for (class_2350 blick : class_2350.class_2353.field_11062) {
            Map<Tischteil, class_265> je = new EnumMap<>(Tischteil.class);
            for (Tischteil teil : teile) {
                class_265 form = class_2248.method_9541(0, unten, 0, 16, oben, 16);
                // dv and dq take only -1 and +1, so exactly the four corners of the tile are
                // checked.
                for (int dv = -1; dv <= 1; dv += 2) {
                    for (int dq = -1; dq <= 1; dq += 2) {
                        if (aussenEcke(teile, teil, dv, dq)) {
                            double[] nachAussen = Tischteil.richtung(blick, dv, dq);
                            // Each leg is 3.4 px square and sits 2 px in from the outer edges. A
                            // positive outward direction gives 10.6 to 14.0, otherwise the leg
                            // spans 2.0 to 5.4.
                            double bx = nachAussen[0] > 0 ? 10.6 : 2.0;
                            double bz = nachAussen[1] > 0 ? 10.6 : 2.0;
                            // The leg reaches from the floor up to the slab's underside and is
                            // joined onto the slab.
                            form = class_259.method_1072(form,
                                    class_2248.method_9541(bx, 0, bz, bx + 3.4, unten, bz + 3.4), class_247.field_1366);
                        }
                    }
                }
                je.put(teil, form);
            }
            alle.put(blick, je);
        }
        return alle;
    }

    /** Eine Ecke ist außen, wenn keiner der drei Nachbarn in dieser Richtung zum Tisch gehört. */
    private static boolean aussenEcke(Tischteil[] teile, Tischteil teil, int dv, int dq) {
        // A corner stops being outer as soon as the table owns the neighbour forward, sideways or
        // diagonally toward it. In the full 2×2 set, the core's corner at (-1,-1) has no
        // neighbours and gets a leg. Its corner at (+1,+1) touches VORN and RECHTS and gets none,
        // so each part ends up with exactly one leg.
        for (int[] schritt : new int[][]{{dv, 0}, {0, dq}, {dv, dq}}) {
            Tischteil nachbar = Tischteil.an(teil.vor() + schritt[0], teil.quer() + schritt[1]);
            // Tischteil.an yields null outside the 2×2 grid; such positions count as free.
            if (nachbar != null && enthaelt(teile, nachbar)) return false;
        }
        return true;
    }

    private static boolean enthaelt(Tischteil[] teile, Tischteil gesucht) {
        for (Tischteil teil : teile) if (teil == gesucht) return true;
        return false;
    }

    /** Versatz vom Kernblock zur Tischmitte. */
    public static double[] mitteVersatz(class_2350 blick, Tischteil[] teile) {
        return Tischteil.mitteVersatz(blick, teile);
    }

    /** Drehwinkel des Tisches zur Blickrichtung. */
    public static float tischWinkel(class_2350 blick) {
        return Tischteil.tischWinkel(blick);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 welt, class_2338 pos, class_3726 umstand) {
        // An unknown facing or part gives null here, which leads to the plain slab without legs.
        Map<Tischteil, class_265> je = formen.get(state.method_11654(FACING));
        class_265 form = je == null ? null : je.get(state.method_11654(TEIL));
        return form != null ? form
                : class_2248.method_9541(0, platteUnten(), 0, 16, platteOben(), 16);
    }

    /* ──────────────── Das Wesen am Kernteil ──────────────── */

    @Override
    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Nur das Kernteil hält das Wesen. Wer ein anderes Teil fragt, landet über
        // Tischteil.kernVon beim Kern.
        return state.method_11654(TEIL) == Tischteil.KERN ? neuesWesen(pos, state) : null;
    }

    @Override
    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(class_1937 welt, class_2680 state,
                                                              class_2591<T> art) {
        // Ticking runs only on the server and only for this table's own entity type, compared by
        // identity.
        if (welt.field_9236 || art != wesenTyp()) return null;
        return (w, pos, st, wesen) -> {
            // Any other entity at the position is skipped without effect.
            if (wesen instanceof Tischwesen tisch) tisch.ticke();
        };
    }

    /** Das Wesen des Kernteils, von irgendeinem Teil aus erreichbar. */
    @Nullable
    public static Tischwesen tischWesen(class_1922 welt, class_2338 pos, class_2680 state) {
        // Other blocks yield null before their FACING or TEIL is read.
        if (!(state.method_26204() instanceof Tischbasis)) return null;
        class_2338 kern = state.method_11654(TEIL).kernVon(pos, state.method_11654(FACING));
        return welt.method_8321(kern) instanceof Tischwesen tisch ? tisch : null;
    }

    /** Der Ort des Kernteils, von irgendeinem Teil aus. */
    public static class_2338 kernOrt(class_2338 pos, class_2680 state) {
        return state.method_11654(TEIL).kernVon(pos, state.method_11654(FACING));
    }

    /** Rechtsklick: das Wesen entscheidet. */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 welt, class_2338 pos,
                                      class_1657 spieler, class_3965 treffer) {
        // On the client nothing is looked up; only the server consults the entity.
        if (welt.field_9236) return class_1269.field_5812;
        Tischwesen wesen = tischWesen(welt, pos, state);
        // Only server-side players reach the entity, and its answer becomes the result of the
        // click.
        if (wesen != null && spieler instanceof class_3222 server) {
            return wesen.benutze(server, spieler.method_5715());
        }
        // With no entity at the core position, the click is left unhandled here.
        return class_1269.field_5811;
    }

    /* ──────────────── Abbau: ein Teil weg, alle weg ──────────────── */

    /** Darf dieser Block jetzt weg? Nicht, solange das Wesen den Abbau verbietet. */
    private boolean darfWeg(class_1922 welt, class_2338 pos, class_2680 state) {
        // Without a world there is nothing to ask, so removal is allowed.
        if (welt == null) return true;
        Tischwesen wesen = tischWesen(welt, pos, state);
        return wesen == null || wesen.darfAbgebautWerden();
    }

    /** Verweigert der Tisch den Abbau, bekommt der Spieler einen Hinweis. */
    public static boolean verweigertAbbau(class_1937 welt, class_2338 pos, class_2680 state, class_1657 spieler) {
        if (!(state.method_26204() instanceof Tischbasis tisch)) return false;
        // The refusal is returned on both sides so client and server agree; only the server sends
        // the hint.
        if (tisch.darfWeg(welt, pos, state)) return false;
        if (!welt.field_9236) {
            spieler.method_7353(
                    class_2561.method_43471("tarsokey.hinweis.tisch_in_benutzung"), true);
        }
        return true;
    }

    /** Solange der Tisch nicht weg darf, kommt der Abbau nicht voran. */
    @Override
    public float method_9594(class_2680 state, class_1657 spieler, class_1922 welt, class_2338 pos) {
        Tischwesen wesen = tischWesen(welt, pos, state);
        // Zero progress keeps the block from breaking while the entity forbids it; otherwise
        // normal break speed applies.
        if (wesen != null && !wesen.darfAbgebautWerden()) return 0f;
        return super.method_9594(state, spieler, welt, pos);
    }

    /** Entfernt die übrigen Teile dieses Tisches. */
    private void entferneAlleTeile(class_1937 welt, class_2338 pos, class_2680 state) {
        // The client never clears parts. The nested calls triggered by the removals below stop
        // here.
        if (welt.field_9236 || RAEUMT_GERADE.get()) return;
        // The flag is per thread and reset in finally, so an exception in the loop cannot block
        // clearing for later breaks.
        RAEUMT_GERADE.set(Boolean.TRUE);
        try {
            class_2350 blick = state.method_11654(FACING);
            class_2338 kern = state.method_11654(TEIL).kernVon(pos, blick);
            for (Tischteil teil : teile()) {
                class_2338 stelle = teil.vomKern(kern, blick);
                // The part being replaced is skipped because it is already going away.
                if (stelle.equals(pos)) continue;
                class_2680 dort = welt.method_8320(stelle);
                // Gleicher Tischtyp, gleiche Richtung, genau dieses Teil → weg damit.
                if (dort.method_26204() == state.method_26204()
                        && dort.method_11654(FACING) == blick
                        && dort.method_11654(TEIL) == teil) {
                    // Setting air re-enters method_9536 for that part. That call still notifies
                    // the entity if the part is the core, but it skips clearing because of the
                    // flag.
                    welt.method_8652(stelle, class_2246.field_10124.method_9564(), 3);
                }
            }
        } finally {
            RAEUMT_GERADE.set(Boolean.FALSE);
        }
    }

    @Override
    public void method_9536(class_2680 alt, class_1937 welt, class_2338 pos, class_2680 neu, boolean bewegt) {
        // Only a change to a different block clears the table. A state change within this block,
        // even a new FACING, does not.
        if (!alt.method_27852(neu.method_26204())) {
            // Das Wesen vor dem Räumen benachrichtigen.
            if (alt.method_11654(TEIL) == Tischteil.KERN
                    && welt.method_8321(pos) instanceof Tischwesen tisch) {
                tisch.beimAbbau();
            }
            entferneAlleTeile(welt, pos, alt);
        }
        super.method_9536(alt, welt, pos, neu, bewegt);
    }

    public boolean canEntityDestroy(class_2680 state, class_1922 welt, class_2338 pos, class_1297 wesen) {
        // A table whose entity forbids removal resists every entity before the entity-specific
        // rules apply.
        if (!darfWeg(welt, pos, state)) return false;
        // Der Enderdrache bricht nur, was nicht drachenfest ist.
        if (wesen instanceof class_1510) {
            return !state.method_26164(class_3481.field_17753);
        }
        // Wither und Witherschädel folgen der Wither-Regel; alle übrigen dürfen.
        if (!(wesen instanceof class_1528) && !(wesen instanceof class_1687)) return true;
        // Only the two wither kinds reach this line.
        return class_1528.method_6883(state);
    }

    @Override
    public class_1799 method_9574(class_4538 welt, class_2338 pos, class_2680 state) {
        return alsGegenstand();
    }
}
