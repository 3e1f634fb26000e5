package de.solrora.okey.client;

import de.solrora.okey.block.OkeyTischWesen;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Netzwerk;
import de.solrora.okey.netz.PaketAktion;
import de.solrora.okey.netz.Tavlasicht;
import de.solrora.okey.netz.Tischsicht;
import de.solrora.okey.netz.Yuzbirsicht;
import de.solrora.okey.reg.Gegenstaende;
import de.solrora.okey.spiel.Partie;
import de.solrora.okey.spiel.Tischziele;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_746;

/**
 * Wie der Spieler direkt am Tisch Okey zieht, wirft und seine Steine anordnet.
 *
 * <p>Der Blick des Spielers bestimmt, welcher Teil des Tisches anvisiert ist;
 * das genaue Bestimmen übernimmt {@link Tischziele}. Ein Rechtsklick auf
 * Talon, Ablage oder Çay löst die Aktion sofort aus. Ein Rechtsklick auf einen
 * eigenen Stein nimmt ihn auf, beim Loslassen der Benutzen-Taste wird er
 * abgeworfen, zum Beenden gelegt oder in der Hand umgeordnet.
 */
public final class Tischsteuerung {

    /** Über diese Strecke wählt der Spieler noch einen Stein aus. */
    private static final double REICHWEITE = 6.0;

    /** Die Taste (standardmäßig O), die die Oberfläche des nächsten eigenen Tisches öffnet. */
    public static final class_304 TASTE_FENSTER = new class_304("key.tarsokey.fenster",
            class_3675.class_307.field_1668, 79, "key.categories.tarsokey");

    private static class_2338 tisch;
    private static Tischziele.Kasten ziel;
    /** Der gewählte Hand-Platz beim Ziehen mit der Taste; −1, wenn keiner gezogen wird. */
    private static int gezogen = -1;

    private Tischsteuerung() {}

    public static class_2338 tisch() {
        return tisch;
    }

    public static Tischziele.Kasten ziel(class_2338 position) {
        // Any other position gets null, so only one table shows a target at a time.
        return position.equals(tisch) ? ziel : null;
    }

    public static int gezogenerPlatz(class_2338 position) {
        return position.equals(tisch) ? gezogen : -1;
    }

    /** Auf welchen Platz derzeit ein Stein gezogen wird; −1 ohne Zug. */
    public static int zielplatz(class_2338 position) {
        // A target slot exists only while dragging over an own stone at this table.
        if (gezogen >= 0 && position.equals(tisch) && ziel != null
                && ziel.art() == Tischziele.Art.EIGENER_STEIN) {
            return ziel.wert();
        }
        return -1;
    }

    public static void vergiss() {
        tisch = null;
        ziel = null;
        gezogen = -1;
    }

    public static void tick() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null && mc.field_1755 == null && TASTE_FENSTER.method_1436()) {
            class_2338 fenster = eigenerTischFuerFenster(mc);
            if (fenster != null) Klientseite.oeffneOberflaeche(fenster);
        }
        // Ohne Welt oder mit offener Oberfläche ist kein Stein anvisiert.
        if (mc.field_1687 == null || mc.field_1724 == null || mc.field_1755 != null) {
            // Losing the world or opening a screen ends a drag without sending anything.
            ziel = null;
            gezogen = -1;
            return;
        }
        // Lässt der Spieler die Benutzen-Taste los, wird der gezogene Stein abgelegt.
        if (gezogen >= 0 && !mc.field_1690.field_1904.method_1434()) {
            losgelassen();
            return;
        }
        suche(mc, mc.field_1724, gezogen >= 0);
        // Das Ziehen bleibt am Tisch gebunden, wo es begann.
        if (gezogen >= 0 && tisch == null) gezogen = -1;
    }

    private static void suche(class_310 mc, class_746 spieler, boolean anHaftend) {
        // The target is cleared before the search, so a table no longer in view loses its target
        // at once.
        class_2338 vorher = tisch;
        tisch = null;
        ziel = null;
        class_243 auge = spieler.method_5836(1.0F);
        class_243 blick = spieler.method_5828(1.0F);
        // Starting at REICHWEITE means only hits nearer than the reach count. Passing the best
        // distance so far to treffer means a later table must be strictly nearer to replace the
        // current one.
        double beste = REICHWEITE;
        for (class_2338 kandidat : Klientseite.tische()) {
            // Am gezogenen Stein bleibt nur dieser Tisch als Ziel.
            if (anHaftend && vorher != null && !vorher.equals(kandidat)) continue;
            if (kandidat.method_19770(auge) > 64.0) continue;
            if (!(mc.field_1687.method_8321(kandidat) instanceof OkeyTischWesen wesen)) continue;
            Tischsicht sicht = Klientseite.sicht(kandidat);
            if (sicht == null) continue;
            // Wer nicht mitspielt, kann nur mit Çay-Gläsern umgehen:
            // eines in der Hand oder eines auf dem Tisch.
            if (!sicht.partieDa || sicht.eigenerPlatz < 0) {
                // Players without a seat, or tables without a game, are skipped unless a glass is
                // held or any glass stands on the table.
                boolean glasSache = spieler.method_6047().method_31574(Gegenstaende.CAY.get());
                for (boolean glas : sicht.cay) glasSache |= glas;
                if (!glasSache) continue;
            }
            class_243 mitte = wesen.tischMitte();
            boolean glasInDerHand = spieler.method_6047().method_31574(Gegenstaende.CAY.get());
            List<Tischziele.Kasten> kaesten = Tischziele.kaesten(sicht.eigenerPlatz,
                    Klientseite.hand(kandidat), sicht.talonRest, sicht.ablageZahl,
                    sicht.goesterge != -1, anHaftend, sicht.cay, glasInDerHand, sicht.reihenfolge);
            // The eye position is given relative to the table middle, while the look direction is
            // passed unchanged.
            Tischziele.Treffer treffer = Tischziele.treffer(kaesten,
                    auge.field_1352 - mitte.field_1352, auge.field_1351 - mitte.field_1351,
                    auge.field_1350 - mitte.field_1350,
                    blick.field_1352, blick.field_1351, blick.field_1350, beste);
            // With the strict comparison, a tie keeps the table found first in iteration order.
            if (treffer != null && treffer.abstand() < beste) {
                beste = treffer.abstand();
                tisch = kandidat;
                ziel = treffer.kasten();
            }
        }
        // Beim Ziehen bleibt der bisherige Tisch erhalten, auch ohne Treffer.
        if (anHaftend && tisch == null) tisch = vorher;
    }

    /** Ob ein Klick am anvisierten Tisch abgefangen wird. */
    public static boolean benutzenAbfangen() {
        if (tisch == null) return false;
        // Das Ziehen liegt beim Loslassen.
        if (gezogen >= 0) return true;
        return ziel != null && rechtsklick();
    }

    /** Ob ein Abbauen am anvisierten Tisch abgefangen wird, der Stein fällt zurück. */
    public static boolean angriffAbfangen() {
        // Nothing was sent when the stone was picked up, so ending the drag leaves it in its slot.
        if (tisch != null && gezogen >= 0) {
            gezogen = -1;
            return true;
        }
        return false;
    }

    private static boolean rechtsklick() {
        Tischsicht sicht = Klientseite.sicht(tisch);
        if (sicht == null) return false;
        Aktionsart aktion;
        boolean amZug = sicht.amZug == sicht.eigenerPlatz;
        boolean zieht = sicht.phase == Partie.Phase.ZIEHEN;
        switch (ziel.art()) {
            case TALON -> {
                if (!amZug) return melde("tarsokey.tisch.nicht_am_zug");
                if (!zieht) return melde("tarsokey.tisch.erst_werfen");
                sende(Aktionsart.ZIEHEN_TALON, 0);
                return true;
            }
            case ABLAGE -> {
                if (!amZug) return melde("tarsokey.tisch.nicht_am_zug");
                if (!zieht) return melde("tarsokey.tisch.erst_werfen");
                // Only the discard stack that ablageFuer assigns to the own seat may be drawn
                // from.
                if (ziel.wert() != Tischziele.ablageFuer(sicht.eigenerPlatz, sicht.reihenfolge)) {
                    return melde("tarsokey.tisch.fremder_stapel");
                }
                sende(Aktionsart.ZIEHEN_ABLAGE, 0);
                return true;
            }
            case EIGENER_STEIN -> {
                // Nur ein belegter Platz der Hand kann gezogen werden.
                int[] istaka = Klientseite.hand(tisch);
                int slot = ziel.wert();
                // An out-of-range or empty slot returns false, so the click is not intercepted.
                if (slot < 0 || slot >= istaka.length || istaka[slot] == -1) return false;
                gezogen = slot;
                return true;
            }
            case GOESTERGE -> {
                return melde("tarsokey.tisch.goesterge_liegt");
            }
            case CAY -> {
                // A full glass at this place is drunk. Otherwise a glass held in the main hand is
                // placed here.
                if (sicht.cay[ziel.wert()]) {
                    aktion = Aktionsart.CAY_TRINKEN;
                } else if (class_310.method_1551().field_1724 != null
                        && class_310.method_1551().field_1724.method_6047().method_31574(Gegenstaende.CAY.get())) {
                    aktion = Aktionsart.CAY_STELLEN;
                } else {
                    return melde("tarsokey.tisch.kein_cay");
                }
            }
            default -> {
                return false;
            }
        }
        // Only the CAY case reaches this point, because every other case returns earlier.
        sende(aktion, ziel.wert());
        return true;
    }

    /** Wirft den gehaltenen Stein ab, beendet mit ihm oder ordnet ihn in der Hand um. */
    private static void losgelassen() {
        // The drag is cleared first, so every early return below also ends it.
        int von = gezogen;
        gezogen = -1;
        if (tisch == null || von < 0) return;
        int[] istaka = Klientseite.hand(tisch);
        // The hand can change while a stone is held, so the slot is checked again before it is
        // used.
        if (von >= istaka.length || istaka[von] == -1) return;
        Tischsicht sicht = Klientseite.sicht(tisch);
        if (sicht == null || ziel == null) return;

        // Discard and finish both need the player's own turn in the ABLEGEN phase. They send the
        // stone value from the hand, not the slot index.
        if (Tischziele.istAbwurf(ziel, sicht.eigenerPlatz)) {
            if (sicht.amZug != sicht.eigenerPlatz) { melde("tarsokey.tisch.nicht_am_zug"); return; }
            if (sicht.phase != Partie.Phase.ABLEGEN) { melde("tarsokey.tisch.erst_ziehen"); return; }
            sende(Aktionsart.ABLEGEN, istaka[von]);
        } else if (ziel.art() == Tischziele.Art.BEENDEN) {
            if (sicht.amZug != sicht.eigenerPlatz) { melde("tarsokey.tisch.nicht_am_zug"); return; }
            if (sicht.phase != Partie.Phase.ABLEGEN) { melde("tarsokey.tisch.erst_ziehen"); return; }
            sende(Aktionsart.BEENDEN, istaka[von]);
        } else if (ziel.art() == Tischziele.Art.EIGENER_STEIN && ziel.wert() != von) {
            int[] neu = Tischziele.tausche(istaka, von, ziel.wert());
            Netzwerk.anServer(new PaketAktion(tisch, Aktionsart.HAND_ORDNEN, 0, neu));
            Klientseite.nimmHand(tisch, neu);
        }
    }

    /**
     * Der eigene Okey-, Tavla- oder Yüzbir-Tisch, dessen Oberfläche die Taste öffnen soll.
     *
     * <p>Bei mehreren eigenen Tischen gewinnt der nächste.
     */
    public static class_2338 eigenerTischFuerFenster(class_310 mc) {
        class_2338 gefunden = null;
        // With MAX_VALUE any own table wins, and null means no table has a seat for this player.
        // On equal distance, Okey beats Tavla and Tavla beats Yüzbir, because of loop order and
        // the strict comparison.
        double naechste = Double.MAX_VALUE;
        for (class_2338 kandidat : Klientseite.tische()) {
            Tischsicht sicht = Klientseite.sicht(kandidat);
            if (sicht == null || sicht.eigenerPlatz < 0) continue;
            // The player must not be null, which tick checks before calling.
            double abstand = kandidat.method_19770(mc.field_1724.method_19538());
            if (abstand < naechste) { naechste = abstand; gefunden = kandidat; }
        }
        for (class_2338 kandidat : Klientseite.tavlaTische()) {
            Tavlasicht sicht = Klientseite.tavlaSicht(kandidat);
            if (sicht == null || sicht.eigenerPlatz < 0) continue;
            double abstand = kandidat.method_19770(mc.field_1724.method_19538());
            if (abstand < naechste) { naechste = abstand; gefunden = kandidat; }
        }
        for (class_2338 kandidat : Klientseite.yuzbirTische()) {
            Yuzbirsicht sicht = Klientseite.yuzbirSicht(kandidat);
            if (sicht == null || sicht.eigenerPlatz < 0) continue;
            double abstand = kandidat.method_19770(mc.field_1724.method_19538());
            if (abstand < naechste) { naechste = abstand; gefunden = kandidat; }
        }
        return gefunden;
    }

    private static void sende(Aktionsart art, int wert) {
        Netzwerk.anServer(new PaketAktion(tisch, art, wert));
    }

    /**
     * This always returns true, so a refused click still counts as intercepted.
     */
    private static boolean melde(String schluessel) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43471(schluessel), true);
        }
        return true;
    }
}
