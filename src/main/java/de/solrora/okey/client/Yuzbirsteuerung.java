package de.solrora.okey.client;

import de.solrora.okey.block.SitzWesen;
import de.solrora.okey.block.YuzbirTischWesen;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Netzwerk;
import de.solrora.okey.netz.PaketAktion;
import de.solrora.okey.netz.Yuzbirsicht;
import de.solrora.okey.spiel.Yuzbir;
import de.solrora.okey.spiel.Yuzbirkamera;
import de.solrora.okey.spiel.Yuzbirlayout;
import de.solrora.okey.spiel.Yuzbirper;
import de.solrora.okey.spiel.Yuzbirziele;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_746;

/**
 * Die Steuerung am Yuzbir-Tisch: was man ansieht, welcher Stein in der Hand liegt, und der eigene
 * Auslegevorschlag in bis zu 16 Reihen. Rechtsklick zieht, greift oder oeffnet, Loslassen wirft, legt an,
 * legt in eine Reihe oder sortiert die Istaka; Linksklick raeumt eine Reihe.
 */
public final class Yuzbirsteuerung {

    private Yuzbirsteuerung() {}

    /** Wie weit ein Ziel hoechstens entfernt sein darf. */
    private static final double REICHWEITE = 6;

    private static class_2338 tisch;
    private static Yuzbirziele.Kasten ziel;

    /** Der Platz des Steins, den man gerade in der Hand traegt, -1 zwischen zwei Zuegen. */
    private static int gezogen = -1;

    /** Der eigene Auslegevorschlag, nur lokal. */
    private static final int[][] VORSCHLAG = new int[Yuzbirlayout.PER_MAX][];
    /** Der Tisch, zu dem die Reihen gehoeren: ein anderer Tisch raeumt sie ab. */
    private static class_2338 vorschlagTisch;

    /** Spielprobe: der gezogene Stein bleibt ohne gedrueckte Taste in der Hand. */
    private static boolean probenmodus;
    /** Kamerawinkel der Probe; null ist der normale Tischwinkel. */
    private static double[] probenkamera;

    public static class_2338 tisch() { return tisch; }

    /**
     * Any other table has no target.
     */
    public static Yuzbirziele.Kasten ziel(class_2338 ort) { return ort.equals(tisch) ? ziel : null; }

    /**
     * Any other table has no stone in the hand.
     */
    public static int gezogenerPlatz(class_2338 ort) { return ort.equals(tisch) ? gezogen : -1; }

    /** Auf welchen eigenen Platz der Stein in der Hand gerade zielt, sonst -1. */
    public static int zielplatz(class_2338 ort) {
        if (gezogen >= 0 && ort.equals(tisch) && ziel != null
                && ziel.art() == Yuzbirziele.Art.EIGENER_STEIN) {
            return ziel.wert();
        }
        return -1;
    }

    public static int[] vorschlag(class_2338 ort, int zelle) {
        // Cells out of range and cells of another table read as null, the same as an empty row.
        if (!ort.equals(vorschlagTisch) || zelle < 0 || zelle >= VORSCHLAG.length) return null;
        return VORSCHLAG[zelle];
    }

    public static boolean vorschlagDa(class_2338 ort) {
        if (!ort.equals(vorschlagTisch)) return false;
        for (int[] r : VORSCHLAG) if (r != null && r.length > 0) return true;
        return false;
    }

    /** Der Punktwert der Reihen; 0 an einem fremden Tisch oder ohne Sicht. */
    public static int vorschlagWert(class_2338 ort) {
        // Without a view, or at another table, the value is 0. Rows that form no valid Per add
        // nothing.
        Yuzbirsicht s = ort.equals(vorschlagTisch) ? Klientseite.yuzbirSicht(ort) : null;
        if (s == null) return 0;
        int sum = 0;
        for (int[] reihe : VORSCHLAG) {
            if (reihe == null || reihe.length == 0) continue;
            Yuzbirper per = Yuzbirper.aus(reihe, s.okey);
            if (per != null) sum += per.wert(s.okey);
        }
        return sum;
    }

    public static void vergiss() {
        tisch = null;
        ziel = null;
        gezogen = -1;
        leereVorschlag();
    }

    public static void leereVorschlag() {
        Arrays.fill(VORSCHLAG, null);
        vorschlagTisch = null;
    }

    // ---- das Spiel ----

    public static void tick() {
        class_310 mc = class_310.method_1551();

        // With no world, no player or an open screen, a carried stone is dropped without sending
        // anything.
        if (mc.field_1687 == null || mc.field_1724 == null || mc.field_1755 != null) {
            ziel = null;
            gezogen = -1;
            return;
        }

        // Der Stein bleibt in der Hand, solange die Benutzen-Taste gedrueckt ist; ausser in der Spielprobe.
        if (gezogen >= 0 && !probenmodus && !mc.field_1690.field_1904.method_1434()) {
            losgelassen();
            return;
        }
        // Waehrend man einen Stein traegt, bleibt man beim bisherigen Tisch.
        suche(mc, mc.field_1724, gezogen >= 0);
        if (gezogen >= 0 && tisch == null) gezogen = -1;
    }

    private static void suche(class_310 mc, class_746 spieler, boolean allePlaetze) {
        class_2338 vorher = tisch;
        tisch = null;
        ziel = null;

        // Mit Tischkamera wird von der Kamera aus gezielt.
        class_243 auge = spieler.method_5836(1);
        class_243 kamera = tischkamera(auge);
        // With the table camera active, aiming starts from the camera, so the target matches what
        // is on screen.
        if (kamera != null) auge = kamera;
        class_243 blick = spieler.method_5828(1);

        // Only hits closer than REICHWEITE count; each accepted hit lowers this limit, so across
        // all tables the nearest hit wins.
        double beste = REICHWEITE;
        for (class_2338 ort : Klientseite.yuzbirTische()) {
            // While a stone is carried, only the table it was taken from is searched, so it cannot
            // be dropped onto another table.
            if (allePlaetze && vorher != null && !vorher.equals(ort)) continue;
            if (ort.method_19770(auge) > 64) continue;

            if (!(mc.field_1687.method_8321(ort) instanceof YuzbirTischWesen wesen)) continue;
            Yuzbirsicht sicht = Klientseite.yuzbirSicht(ort);
            if (sicht == null || !sicht.handDa || sicht.eigenerPlatz < 0) continue;

            class_243 mitte = wesen.tischMitte();
            List<Yuzbirziele.Kasten> kaesten = Yuzbirziele.kaesten(sicht.eigenerPlatz, sicht.eigeneIstaka,
                    sicht.talonRest, sicht.ablageHoehen(), sicht.perLaengen(), sicht.goesterge != -1, allePlaetze,
                    sicht.reihenfolge);
            // The hit test works in coordinates relative to the table middle.
            Yuzbirziele.Treffer t = Yuzbirziele.treffer(kaesten,
                    auge.field_1352 - mitte.field_1352, auge.field_1351 - mitte.field_1351,
                    auge.field_1350 - mitte.field_1350,
                    blick.field_1352, blick.field_1351, blick.field_1350, beste);
            if (t == null || t.abstand() >= beste) continue;

            beste = t.abstand();
            tisch = ort;
            ziel = t.kasten();
        }
        // While carrying, losing sight of every target keeps the old table, so the check in tick()
        // does not drop the stone just because the aim briefly leaves the table.
        if (allePlaetze && tisch == null) tisch = vorher;
    }

    /** Ob die Kamera gerade am Tisch haengt. */
    public static boolean tischkameraAktiv() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null
                && tischkamera(mc.field_1724.method_5836(1)) != null;
    }

    /**
     * Wo die Kamera am Tisch haengt, oder null, wenn man nicht in der Ego-Sicht an einem eigenen Tisch
     * sitzt. Liegt eine Wand zwischen Auge und Kamera, wird die Kamera vor die Wand zurueckgenommen.
     */
    public static class_243 tischkamera(class_243 auge) {
        class_310 mc = class_310.method_1551();
        class_746 spieler = mc.field_1724;
        if (spieler == null || mc.field_1687 == null || !(spieler.method_5854() instanceof SitzWesen)
                || !mc.field_1690.method_31044().method_31034()) {
            return null;
        }
        // Der naechste Tisch, an dem man selbst einen Platz hat.
        class_243 mitte = null;
        for (class_2338 ort : Klientseite.yuzbirTische()) {
            Yuzbirsicht s = Klientseite.yuzbirSicht(ort);
            if (s == null || s.eigenerPlatz < 0) continue;
            if (!(mc.field_1687.method_8321(ort) instanceof YuzbirTischWesen wesen)) continue;
            class_243 m = wesen.tischMitte();
            double dx = m.field_1352 - auge.field_1352;
            double dz = m.field_1350 - auge.field_1350;
            // The first table found within 1.6 blocks horizontally of the eye is used (1.6² =
            // 2.56), not the closest one; height is ignored.
            if (dx * dx + dz * dz < 1.6 * 1.6) {
                mitte = m;
                break;
            }
        }
        if (mitte == null) return null;

        // Die Probe kann einen eigenen Kamerawinkel vorgeben.
        double[] versatz = probenkamera == null
                ? Yuzbirkamera.versatz(auge.field_1352, auge.field_1350, mitte.field_1352, mitte.field_1350)
                : Yuzbirkamera.versatz(auge.field_1352, auge.field_1350, mitte.field_1352, mitte.field_1350,
                        probenkamera[0], probenkamera[1]);
        class_243 soll = auge.method_1031(versatz[0], versatz[1], versatz[2]);

        class_3965 abgewehrt = mc.field_1687.method_17742(new class_3959(auge, soll,
                class_3959.class_3960.field_23142, class_3959.class_242.field_1348, spieler));
        if (abgewehrt.method_17783() == class_239.class_240.field_1333) return soll;
        // The camera is pulled back 0.15 short of the hit point so it does not sit inside the
        // wall; the floor of 0 keeps it from going behind the eye when the hit is closer than
        // 0.15.
        double frei = Math.max(0, abgewehrt.method_17784().method_1022(auge) - 0.15);
        return auge.method_1019(soll.method_1020(auge).method_1029().method_1021(frei));
    }

    /** Schaltet die Spielprobe; beim Abschalten faellt der gezogene Stein aus der Hand. */
    public static void probenmodus(boolean an) {
        probenmodus = an;
        // Switching the trial off drops the stone without placing it.
        if (!an) gezogen = -1;
    }

    /** Der Kamerawinkel der Probe als {@code {hoch, vor}}; null ist der normale Tischwinkel. */
    public static void probenkamera(double[] hochVor) {
        probenkamera = hochVor;
    }

    /** Der Rechtsklick auf das anvisierte Ziel; true, wenn er abgefangen wurde. */
    public static boolean klickProbe() {
        return ziel != null && rechtsklick();
    }

    /** Der Linksklick auf das anvisierte Ziel; true, wenn er abgefangen wurde. */
    public static boolean linksklickProbe() {
        return ziel != null && linksklick();
    }

    /** Laesst den gezogenen Stein los; liefert den Grund, wenn nichts geschah, sonst null. */
    public static String lasseLosProbe() {
        return losgelassen();
    }

    /** Der Platz des Steins in der Hand, -1 zwischen zwei Zuegen. */
    public static int inDerHand() {
        return gezogen;
    }

    /** Der Rechtsklick im Spiel: false laesst die Welt weitermachen. */
    public static boolean benutzenAbfangen() {
        if (tisch == null) return false;
        // While carrying, every right-click is swallowed so the world does not react.
        if (gezogen >= 0) return true;
        return ziel != null && rechtsklick();
    }

    public static boolean angriffAbfangen() {
        if (tisch == null) return false;
        if (gezogen >= 0) {
            // Ein Angriff bricht das Tragen ab.
            gezogen = -1;
            return true;
        }
        return ziel != null && linksklick();
    }

    private static boolean rechtsklick() {
        Yuzbirsicht s = Klientseite.yuzbirSicht(tisch);
        if (s == null) return false;

        boolean amZug = s.binDran();
        boolean zieht = s.phase == Yuzbir.Phase.ZIEHEN;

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
                // Gezogen werden darf nur vom eigenen Ablagestapel.
                if (ziel.wert() != Yuzbirziele.ablageFuer(s.eigenerPlatz, s.reihenfolge)) {
                    return melde("tarsokey.tisch.fremder_stapel");
                }
                sende(Aktionsart.ZIEHEN_ABLAGE, 0);
                return true;
            }
            case EIGENER_STEIN -> {
                // Den Stein in die Hand nehmen.
                if (ziel.wert() < 0 || ziel.wert() >= s.eigeneIstaka.length
                        || s.eigeneIstaka[ziel.wert()] == -1) return false;
                // Together with FREIE_ZELLE, this case falls out of the switch to the final return
                // true, so the click counts as handled.
                gezogen = ziel.wert();
            }
            case FREIE_ZELLE -> {
                // Eine belegte Reihe oeffnet den Vorschlag.
                if (!tisch.equals(vorschlagTisch) || VORSCHLAG[ziel.wert()] == null
                        || VORSCHLAG[ziel.wert()].length == 0) return false;
                // Opening by right-click always sends without pairs.
                oeffneJetzt(tisch, s, false);
            }
            case PER -> {
                if (!amZug) return melde("tarsokey.tisch.nicht_am_zug");
                return melde("tarsokey.yuzbir.anlegen_hinweis");
            }
            case GOESTERGE -> {
                return melde("tarsokey.tisch.goesterge_liegt");
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private static boolean linksklick() {
        // Linksklick raeumt eine belegte Reihe des Vorschlags.
        if (ziel.art() != Yuzbirziele.Art.FREIE_ZELLE) return false;
        int zelle = ziel.wert();
        if (!tisch.equals(vorschlagTisch) || VORSCHLAG[zelle] == null
                || VORSCHLAG[zelle].length == 0) return false;
        VORSCHLAG[zelle] = null;
        return melde("tarsokey.yuzbir.zelle_geraeumt");
    }

    /**
     * Loest die Hand. Liefert den Grund zurueck, wenn dabei nichts geschah, sonst null.
     */
    private static String losgelassen() {
        // The hand is emptied before any check, so every return path, including the failing ones,
        // ends with no stone carried.
        int von = gezogen;
        gezogen = -1;
        if (tisch == null || von < 0) return "kein Stein in der Hand";

        Yuzbirsicht s = Klientseite.yuzbirSicht(tisch);
        if (s == null || ziel == null || von >= s.eigeneIstaka.length || s.eigeneIstaka[von] == -1) {
            return "kein Ziel oder kein Stein";
        }

        int stein = s.eigeneIstaka[von];
        // The discard check comes before the other targets, so a target that counts as a discard
        // is never treated as a row or a stone.
        if (Yuzbirziele.istAbwurf(ziel, s.eigenerPlatz)) {
            if (!s.binDran()) {
                melde("tarsokey.tisch.nicht_am_zug");
                return "nicht am Zug";
            }
            if (s.phase != Yuzbir.Phase.ABLEGEN) {
                melde("tarsokey.tisch.erst_ziehen");
                return "erst ziehen";
            }
            // No throw while any row of the proposal still holds a stone.
            if (vorschlagDa(tisch)) {
                // Solange ein Vorschlag ausliegt, wird nicht geworfen.
                melde("tarsokey.yuzbir.erst_auslegen");
                return "es liegt noch ein Vorschlag aus";
            }
            sende(Aktionsart.YUZBIR_WERFEN, stein);
            return null;
        } else if (ziel.art() == Yuzbirziele.Art.PER) {
            // Anlegen an eine ausliegende Reihe.
            if (!s.binDran()) {
                melde("tarsokey.tisch.nicht_am_zug");
                return "nicht am Zug";
            }
            Netzwerk.anServer(new PaketAktion(tisch, Aktionsart.YUZBIR_ANLEGEN, stein, new int[]{ziel.wert()}));
            return null;
        } else if (ziel.art() == Yuzbirziele.Art.FREIE_ZELLE) {
            // Den Stein in eine Reihe des eigenen Vorschlags legen.
            if (s.binOffen()) {
                melde("tarsokey.yuzbir.schon_offen");
                return "schon offen";
            }
            return legeInZelle(tisch, ziel.wert(), stein);
        } else if (ziel.art() == Yuzbirziele.Art.EIGENER_STEIN && ziel.wert() != von) {
            // Sortieren: zwei Steine tauschen die Plaetze, die Sicht wird sofort angepasst.
            int[] neu = Yuzbirziele.tausche(s.eigeneIstaka, von, ziel.wert());
            Netzwerk.anServer(new PaketAktion(tisch, Aktionsart.HAND_ORDNEN, 0, neu));
            s.eigeneIstaka = neu;
            return null;
        }
        // The text names the target kind and value, for a drop that did nothing.
        return "ueber " + ziel.art() + "/" + ziel.wert() + " losgelassen";
    }

    /** Haengt den Stein an eine Reihe des Vorschlags an; liefert den Grund, wenn es nicht geht, sonst null. */
    private static String legeInZelle(class_2338 ort, int zelle, int stein) {
        if (zelle < 0 || zelle >= VORSCHLAG.length) return "keine gueltige Reihe";

        // Ein anderer Tisch raeumt den Vorschlag ab.
        if (vorschlagTisch != null && !vorschlagTisch.equals(ort)) leereVorschlag();
        vorschlagTisch = ort;

        int[] alt = VORSCHLAG[zelle];
        int reihe = alt == null ? 0 : alt.length;
        // A row holds at most 6 stones; a row of length 6 is full.
        if (reihe >= Yuzbirlayout.PER_STEINE_MAX) {
            melde("tarsokey.yuzbir.zelle_voll");
            return "die Reihe ist voll";
        }

        // Ein Stein darf nicht oefter ausliegen, als er auf der Istaka liegt.
        int im = 0;
        // Counts copies across all rows against copies on the Istaka. With two copies on the
        // Istaka, the stone may lie in two places. Without a view the Istaka count is 0, so
        // nothing can be laid.
        for (int[] r : VORSCHLAG) if (r != null) for (int x : r) if (x == stein) im++;
        int habe = 0;
        Yuzbirsicht s = Klientseite.yuzbirSicht(ort);
        if (s != null) for (int x : s.eigeneIstaka) if (x == stein) habe++;
        if (im >= habe) {
            melde("tarsokey.yuzbir.stein_schon_ausgelegt");
            return "der Stein liegt schon so oft aus, wie ich ihn habe";
        }

        // Rows are replaced by a new, longer array rather than changed in place, so an array
        // returned earlier by vorschlag() keeps its contents.
        int[] neu = new int[reihe + 1];
        if (alt != null) System.arraycopy(alt, 0, neu, 0, reihe);
        neu[reihe] = stein;
        VORSCHLAG[zelle] = neu;
        return null;
    }

    /**
     * Schickt den Vorschlag als Oeffnung an den Server; die Reihen werden durch -1 getrennt.
     */
    public static void oeffneJetzt(class_2338 ort, Yuzbirsicht s, boolean mitPaaren) {
        if (ort == null || s == null || !ort.equals(vorschlagTisch)) return;

        // Geoeffnet wird nur am Zug und nach dem Ziehen.
        if (!s.binDran()) {
            melde("tarsokey.tisch.nicht_am_zug");
            return;
        }
        if (s.phase != Yuzbir.Phase.ABLEGEN) {
            melde("tarsokey.tisch.erst_ziehen");
            return;
        }

        List<Integer> feld = new ArrayList<>();
        for (int[] reihe : VORSCHLAG) {
            if (reihe == null || reihe.length == 0) continue;
            // -1 goes only between non-empty rows. For example, rows {1,2,3} and {4,5,6} become
            // {1,2,3,-1,4,5,6}; empty rows add no extra separator.
            if (!feld.isEmpty()) feld.add(-1);
            for (int x : reihe) feld.add(x);
        }
        if (feld.isEmpty()) {
            melde("tarsokey.yuzbir.nichts_ausgelegt");
            return;
        }
        int[] roh = new int[feld.size()];
        for (int i = 0; i < roh.length; i++) roh[i] = feld.get(i);

        Netzwerk.anServer(new PaketAktion(ort,
                mitPaaren ? Aktionsart.YUZBIR_OEFFNEN_PAARE : Aktionsart.YUZBIR_OEFFNEN, 0, roh));
        // The proposal is cleared right after sending, without waiting for the server's answer.
        leereVorschlag();
    }

    /**
     * Der Tisch fuer die Hand im Fenster: der naechste, an dem man selbst einen Platz hat.
     */
    public static class_2338 eigenerTischFuerFenster(class_310 mc) {
        if (mc.field_1724 == null) return null;
        class_2338 gefunden = null;
        double naechste = Double.MAX_VALUE;
        for (class_2338 ort : Klientseite.yuzbirTische()) {
            Yuzbirsicht s = Klientseite.yuzbirSicht(ort);
            if (s == null || s.eigenerPlatz < 0) continue;
            // Only the order of these distances matters here; the nearest table with an own seat
            // wins.
            double abstand = ort.method_19770(mc.field_1724.method_19538());
            if (abstand < naechste) {
                naechste = abstand;
                gefunden = ort;
            }
        }
        return gefunden;
    }

    private static void sende(Aktionsart art, int wert) {
        Netzwerk.anServer(new PaketAktion(tisch, art, wert));
    }

    /**
     * Always returns true, so callers can return melde(...) to mark the click as handled.
     */
    private static boolean melde(String schluessel) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43471(schluessel), true);
        return true;
    }
}
