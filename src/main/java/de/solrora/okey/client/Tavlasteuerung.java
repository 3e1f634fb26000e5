package de.solrora.okey.client;

import de.solrora.okey.block.TavlaTischWesen;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Netzwerk;
import de.solrora.okey.netz.PaketAktion;
import de.solrora.okey.netz.Tavlasicht;
import de.solrora.okey.spiel.Tavla;
import de.solrora.okey.spiel.Tavlaziele;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Die Klicksteuerung am Tavla-Tisch: welcher Kasten angeschaut wird und was ein Klick
 * ausloest.
 *
 * Das Bild (was der Cursor gerade trifft) ist getrennt vom Verfahren (was ein Klick ausloest).
 *
 * Die Auswahl ist eine einfache Kette: erst das Spielstueck anklicken, dann das Ziel. Steht
 * zu einem Stueck genau ein Ziel offen, wird der Zug gleich gesendet.
 */
public final class Tavlasteuerung {

    private static final double REICHWEITE = 6.0;

    // --- Bild: was der Cursor trifft, jeden Tick neu ---
    /** Der Tisch, den der Cursor gerade trifft, oder null. */
    private static class_2338 tisch;
    /** Der Kasten unter dem Cursor oder null. */
    private static Tavlaziele.Kasten ziel;

    // --- Verfahren: was ein Klick gerade meint ---
    /** Das angeklickte Spielstueck (Zunge oder Balken) oder {@link Integer#MIN_VALUE}. */
    private static int gewaehlt = Integer.MIN_VALUE;
    /** Wohin es von {@link #gewaehlt} aus gehen darf. */
    private static int[] ziele = new int[0];

    private Tavlasteuerung() {}

    public static class_2338 tisch() {
        return tisch;
    }

    public static Tavlaziele.Kasten ziel(class_2338 ort) {
        // Every other table reports no target, no selection and no goals, so only one table is
        // highlighted.
        return ort.equals(tisch) ? ziel : null;
    }

    public static int gewaehlt(class_2338 ort) {
        return ort.equals(tisch) ? gewaehlt : Integer.MIN_VALUE;
    }

    public static int[] ziele(class_2338 ort) {
        return ort.equals(tisch) ? ziele : new int[0];
    }

    /** Alles vergessen. */
    public static void vergiss() {
        tisch = null;
        ziel = null;
        loeseAuswahl();
    }

    private static void loeseAuswahl() {
        gewaehlt = Integer.MIN_VALUE;
        ziele = new int[0];
    }

    // ------------------------------------------------------------- Bild

    /** Jeden Tick: den angeschauten Tisch und das Ziel darunter feststellen. */
    public static void tick() {
        class_310 mc = class_310.method_1551();
        // With a screen open, only the box under the cursor is cleared. The table and the
        // selection remain.
        if (mc.field_1687 == null || mc.field_1724 == null || mc.field_1755 != null) {
            ziel = null;
            return;
        }
        suche(mc, mc.field_1724);
        if (tisch == null) loeseAuswahl(); // Tisch weg: Auswahl hinfaellig
    }

    private static void suche(class_310 mc, class_746 spieler) {
        class_2338 vorher = tisch;
        tisch = null;
        ziel = null;
        class_243 auge = spieler.method_5836(1f);
        class_243 blick = spieler.method_5828(1f);
        double beste = REICHWEITE;
        for (class_2338 ort : Klientseite.tavlaTische()) {
            // A cheap distance cut before the per-box hit test.
            if (ort.method_19770(auge) > 64.0) continue;
            if (!(mc.field_1687.method_8321(ort) instanceof TavlaTischWesen wesen)) continue;
            Tavlasicht sicht = Klientseite.tavlaSicht(ort);
            if (sicht == null || !sicht.partieDa || sicht.eigenerPlatz < 0) continue;
            // nur waehrend die Partie laeuft
            if (sicht.ausgang != Tavla.Ausgang.LAEUFT) continue;
            List<Tavlaziele.Kasten> kaesten = Tavlaziele.kaesten(sicht.eigenerPlatz, sicht.amZug,
                    sicht.phase == Tavla.Phase.WUERFELN);
            class_243 augeAmTisch = wesen.insTischmass(auge);
            class_243 blickAmTisch = wesen.richtungInsTischmass(blick);
            Tavlaziele.Treffer treffer = Tavlaziele.treffer(kaesten,
                    augeAmTisch.field_1352, augeAmTisch.field_1351, augeAmTisch.field_1350,
                    blickAmTisch.field_1352, blickAmTisch.field_1351, blickAmTisch.field_1350, beste);
            if (treffer != null && treffer.abstand() < beste) {
                beste = treffer.abstand();
                tisch = ort;
                ziel = treffer.kasten();
            }
        }
        // While a piece is selected, the previous table is kept even when the cursor leaves it, so
        // glancing away does not drop the choice.
        if (tisch == null && vorher != null && gewaehlt != Integer.MIN_VALUE) {
            tisch = vorher;
        }
        // Only moving to a different table clears the selection. Losing the target entirely is
        // handled in tick.
        if (tisch != null && !tisch.equals(vorher)) loeseAuswahl();
    }

    // --------------------------------------------------------- Verfahren

    /** Leitet an {@link #benutzenAbfangen()} weiter. */
    public static boolean klickProbe() {
        return benutzenAbfangen();
    }

    /**
     * Benutzen-Klick auf einen Kasten: wuerfelt, waehlt einen Stein oder zieht. Liefert true,
     * wenn der Klick verbraucht ist.
     */
    public static boolean benutzenAbfangen() {
        // Returning false lets the click fall through to normal handling.
        if (tisch == null || ziel == null) return false;
        Tavlasicht sicht = Klientseite.tavlaSicht(tisch);
        if (sicht == null || !sicht.partieDa || sicht.eigenerPlatz < 0) return false;
        if (sicht.amZug != sicht.eigenerPlatz) return melde("tarsokey.hinweis.tavla_nicht_dran");
        // In the dice phase, a click on any box rolls the dice.
        if (sicht.phase == Tavla.Phase.WUERFELN) {
            sende(Aktionsart.TAVLA_WUERFELN, 0, new int[0]);
            loeseAuswahl();
            return true;
        }
        Tavla partie = sicht.alsPartie();
        int stelle = ziel.alsZunge();
        if (gewaehlt == Integer.MIN_VALUE) {
            return nimmAuf(partie, sicht, stelle);
        }
        if (stelle == gewaehlt) { // der gewaehlte Stein: entwaehlen
            loeseAuswahl();
            return true;
        }
        // A click on a box that is not one of the offered targets keeps the selection and only
        // shows a hint.
        for (int erlaubt : ziele) {
            if (erlaubt == stelle) {
                sende(Aktionsart.TAVLA_ZIEHEN, 0, new int[]{gewaehlt, stelle});
                loeseAuswahl();
                return true;
            }
        }
        return melde("tarsokey.hinweis.tavla_zug_geht_nicht");
    }

    /** Ein Spielstueck wird angeklickt: gibt es von dort genau einen Zug, wird er gesendet,
     *  bei mehreren werden die Ziele zur Wahl gestellt. */
    private static boolean nimmAuf(Tavla partie, Tavlasicht sicht, int stelle) {
        // 24 is the exit and can never be a move source.
        if (stelle == Tavla.RAUS) return melde("tarsokey.hinweis.tavla_kein_stein");
        if (stelle != Tavla.BALKEN && sicht.eigene(sicht.eigenerPlatz, stelle) <= 0) {
            return melde("tarsokey.hinweis.tavla_kein_stein");
        }
        if (stelle == Tavla.BALKEN && sicht.balken[sicht.eigenerPlatz] <= 0) {
            return melde("tarsokey.hinweis.tavla_kein_stein");
        }
        List<Integer> gefunden = new ArrayList<>();
        for (Tavla.Zug zug : partie.moeglicheZuege()) {
            if (zug.von() == stelle) gefunden.add(zug.nach());
        }
        if (gefunden.isEmpty()) return melde("tarsokey.hinweis.tavla_von_hier_nichts");
        // With a single possible target the move is sent at once, without a second click.
        if (gefunden.size() == 1) { // genau ein Ziel: gleich ziehen
            sende(Aktionsart.TAVLA_ZIEHEN, 0, new int[]{stelle, gefunden.get(0)});
            loeseAuswahl();
            return true;
        }
        gewaehlt = stelle;
        ziele = gefunden.stream().mapToInt(Integer::intValue).toArray();
        return true;
    }

    /** Angriffsklick bei offener Auswahl: hebt die Auswahl auf und faengt den Klick ab. */
    public static boolean angriffAbfangen() {
        // Consumes the attack click only while a piece is selected at a targeted table.
        if (tisch == null || gewaehlt == Integer.MIN_VALUE) return false;
        loeseAuswahl();
        return true;
    }

    private static void sende(Aktionsart art, int wert, int[] feld) {
        // Without a targeted table nothing is sent.
        if (tisch != null) Netzwerk.anServer(new PaketAktion(tisch, art, wert, feld));
    }

    /**
     * Always returns true, so a refused click is still consumed.
     */
    private static boolean melde(String schluessel) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43471(schluessel), true);
        }
        return true;
    }
}
