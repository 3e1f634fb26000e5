package de.solrora.okey.client;

import de.solrora.okey.block.OkeyTischWesen;
import de.solrora.okey.block.TavlaTischWesen;
import de.solrora.okey.block.YuzbirTischWesen;
import de.solrora.okey.netz.PaketEreignis;
import de.solrora.okey.netz.Tavlasicht;
import de.solrora.okey.netz.Tischsicht;
import de.solrora.okey.netz.Yuzbirsicht;
import de.solrora.okey.reg.Klaenge;
import de.solrora.okey.spiel.Tavlaspiel;
import de.solrora.okey.spiel.Tischspiel;
import de.solrora.okey.spiel.Yuzbirspiel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

/**
 * Klientseitiger Stand der Spieltische: empfangene Sichten, die eigene Hand
 * und laufende Regungen. Wechselt ein Tisch seinen Zustand, oeffnet oder
 * schliesst sich das passende Fenster.
 */
public final class Klientseite {

    /** Dauer der Regungen in Ticks. */
    public static final int REGUNG_ZIEHEN = 13;
    /**
     * Each of these durations is passed to lauf as regungTicks; a start tick counts as running
     * only for that many ticks after it.
     */
    public static final int REGUNG_ABLEGEN = 11;
    public static final int REGUNG_AUSTEILEN = 26;
    public static final int REGUNG_WUERFELN = 11;
    public static final int REGUNG_TAVLA_ZUG = 7;

    /**
     * Beginn der Regungen eines Tisches in Spielticks; {@link Long#MIN_VALUE}
     * = ruht. Je Sitz eine Ablage- und eine Zieh-Regung.
     */
    public static class Regungen {
        /** Beginn der Austeil-Regung ({@link Long#MIN_VALUE} = ruht). */
        public long austeilenAb = Long.MIN_VALUE;
        /** Beginn der Gewinn-Regung ({@link Long#MIN_VALUE} = ruht). */
        public long gewonnenAb = Long.MIN_VALUE;
        /** Je Sitz die eigene Regung: Ablagen, Ziehen. */
        public final long[] ablegenAb = new long[]{Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};
        /**
         * Four entries, indexed by seat 0..3.
         */
        public final long[] ziehenAb = new long[]{Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};
        /** Beginn der Wuerfel-Regung. */
        public long wuerfelnAb = Long.MIN_VALUE;
        /** Tavla-Zug: Beginn, Ausgangs- und Zielfeld. */
        public long tavlaZugAb = Long.MIN_VALUE;
        /**
         * MIN_VALUE until a move is recorded. These are set only together with tavlaZugAb.
         */
        public int tavlaVon = Integer.MIN_VALUE;
        public int tavlaNach = Integer.MIN_VALUE;
        /** Der Sitz, der den Tavla-Zug machte. */
        public int tavlaPlatz = -1;
    }

    private static final Map<class_2338, Tischsicht> SICHTEN = new HashMap<>();
    private static final Map<class_2338, Tavlasicht> TAVLASICHTEN = new HashMap<>();
    private static final Map<class_2338, Yuzbirsicht> YUZBIRSICHTEN = new HashMap<>();
    /** Die eigene Hand je Tisch. */
    private static final Map<class_2338, int[]> HAENDE = new HashMap<>();
    /** Die Regungen je Tisch. */
    private static final Map<class_2338, Regungen> REGUNGEN = new HashMap<>();

    @Nullable
    public static Tischsicht sicht(class_2338 tisch) {
        return SICHTEN.get(tisch);
    }

    @Nullable
    public static Tavlasicht tavlaSicht(class_2338 tisch) {
        return TAVLASICHTEN.get(tisch);
    }

    /** Die Tavla-Tische, von denen der Server je eine Sicht sandte. */
    public static Set<class_2338> tavlaTische() {
        // A live key view: it follows later puts and clears, and must not be iterated while views
        // arrive.
        return TAVLASICHTEN.keySet();
    }

    @Nullable
    public static Yuzbirsicht yuzbirSicht(class_2338 tisch) {
        return YUZBIRSICHTEN.get(tisch);
    }

    /** Die Yuzbir-Tische, von denen der Server je eine Sicht sandte. */
    public static Set<class_2338> yuzbirTische() {
        return YUZBIRSICHTEN.keySet();
    }

    /** Die eigene Hand des Tisches (leer, solange sie nicht ankam). */
    public static int[] hand(class_2338 tisch) {
        int[] gefunden = HAENDE.get(tisch);
        // Returns the stored array itself. When no hand has arrived, each call gets a new empty
        // array.
        return gefunden == null ? new int[0] : gefunden;
    }

    /** Die Regungen des Tisches; werden beim ersten Zugriff angelegt. */
    public static Regungen regungen(class_2338 tisch) {
        // Created on demand so that events can start animations before any view has arrived.
        return REGUNGEN.computeIfAbsent(tisch, t -> new Regungen());
    }

    /** Alle Tische, von denen je ein Zustand ankam. */
    public static Set<class_2338> tische() {
        return SICHTEN.keySet();
    }

    /** Vergisst alle Sichten, Haende und Regungen. */
    public static void vergissAlles() {
        Einblendung.vergiss();
        SICHTEN.clear();
        TAVLASICHTEN.clear();
        YUZBIRSICHTEN.clear();
        HAENDE.clear();
        REGUNGEN.clear();
    }

    public static void nimmTavlaZustand(class_2338 tisch, Tavlasicht sicht) {
        class_310 mc = class_310.method_1551();
        // Empfangstakt in Spielticks
        sicht.empfangenTick = mc.field_1687 == null ? 0 : mc.field_1687.method_8510();
        // put returns the previous view, which is null for the first view of a table. That case is
        // treated as no change, so joining a running game opens no window.
        Tavlasicht vorher = TAVLASICHTEN.put(tisch, sicht);
        folgeDemTavlaTisch(tisch, vorher, sicht);
    }

    private static void folgeDemTavlaTisch(class_2338 tisch, Tavlasicht vorher, Tavlasicht jetzt) {
        // Only a real change of state acts. A repeated view with the same state does nothing.
        if (vorher == null || vorher.zustand == jetzt.zustand) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        boolean meinFenster = mc.field_1755 instanceof TavlaScreen tavla && tavla.tisch().equals(tisch);

        if (jetzt.zustand == Tavlaspiel.Zustand.LAEUFT && meinFenster) {
            mc.method_1507(null);
        } else if (jetzt.zustand == Tavlaspiel.Zustand.SATZENDE
                && jetzt.eigenerPlatz >= 0 && mc.field_1755 == null) {
            mc.method_1507(new TavlaScreen(tisch));
        }
    }

    public static void nimmYuzbirZustand(class_2338 tisch, Yuzbirsicht sicht) {
        class_310 mc = class_310.method_1551();
        // Empfangstakt in Spielticks
        sicht.empfangenTick = mc.field_1687 == null ? 0 : mc.field_1687.method_8510();
        Yuzbirsicht vorher = YUZBIRSICHTEN.put(tisch, sicht);
        folgeDemYuzbirTisch(tisch, vorher, sicht);
    }

    private static void folgeDemYuzbirTisch(class_2338 tisch, Yuzbirsicht vorher, Yuzbirsicht jetzt) {
        if (vorher == null || vorher.zustand == jetzt.zustand) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        boolean meinFenster = mc.field_1755 instanceof YuzbirScreen yuzbir && yuzbir.tisch().equals(tisch);

        if (jetzt.zustand == Yuzbirspiel.Zustand.LAEUFT) {
            // Anpfiff: der Goesterge wird jedem eingeblendet, nicht nur dem Sitzenden
            if (meinFenster) mc.method_1507(null);
            Einblendung.zeigeGoesterge(jetzt.goesterge);
        } else if ((jetzt.zustand == Yuzbirspiel.Zustand.HANDENDE
                || jetzt.zustand == Yuzbirspiel.Zustand.SATZENDE)
                && jetzt.eigenerPlatz >= 0 && mc.field_1755 == null) {
            mc.method_1507(new YuzbirScreen(tisch));
        }
    }

    public static void nimmZustand(class_2338 tisch, Tischsicht sicht) {
        class_310 mc = class_310.method_1551();
        // Empfangstakt in Spielticks
        sicht.empfangenTick = mc.field_1687 == null ? 0 : mc.field_1687.method_8510();
        Tischsicht vorher = SICHTEN.put(tisch, sicht);
        // A view without an own seat drops the stored hand, so hand() returns empty for
        // spectators. Tavla and Yuzbir views never touch HAENDE.
        if (sicht.eigenerPlatz < 0) HAENDE.remove(tisch);
        folgeDemZustand(tisch, vorher, sicht);
    }

    /** Das Fenster folgt dem Zustandswechsel des Okey-Tisches. */
    private static void folgeDemZustand(class_2338 tisch, Tischsicht vorher, Tischsicht jetzt) {
        if (vorher == null || vorher.zustand == jetzt.zustand) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        boolean meinFenster = mc.field_1755 instanceof OkeyScreen okey && okey.tisch().equals(tisch);

        if (jetzt.zustand == Tischspiel.Zustand.LAEUFT) {
            // Anpfiff: der Goesterge wird jedem eingeblendet, nicht nur dem Sitzenden
            if (meinFenster) mc.method_1507(null);
            Einblendung.zeigeGoesterge(jetzt.goesterge);
        } else if (jetzt.zustand == Tischspiel.Zustand.RUNDENENDE) {
            // Seated: the window comes after the overlay, whether or not it was open before.
            boolean darfFenster = jetzt.eigenerPlatz >= 0;
            // letzterSieger must be a valid index into plaetze. The overlay gets the table only
            // when darfFenster holds, and otherwise null; an open window closes for the overlay.
            if (jetzt.letzterSieger >= 0 && jetzt.siegerhand.length > 0) {
                String name = jetzt.plaetze[jetzt.letzterSieger].name;
                Einblendung.zeigeSieger(name, jetzt.siegerhand, darfFenster ? tisch : null);
                if (meinFenster) {
                    mc.method_1507(null);
                }
            } else if (darfFenster && mc.field_1755 == null) {
                mc.method_1507(new OkeyScreen(tisch));
            }
        }
    }

    public static void nimmHand(class_2338 tisch, int[] steine) {
        // Keeps the caller's array as given, so later changes to it show through hand().
        HAENDE.put(tisch, steine);
    }

    /**
     * Oeffnet das zum Tisch passende Fenster: nach dem Blockwesen, ohne
     * dieses nach der bekannten Sicht, sonst Okey.
     */
    public static void oeffneOberflaeche(class_2338 tisch) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        // The block entity decides first; null when there is no world.
        class_2586 dort = mc.field_1687 == null ? null : mc.field_1687.method_8321(tisch);
        if (dort instanceof YuzbirTischWesen) {
            // The screen is replaced only when it is not already this table's screen, so repeated
            // calls do not reopen it.
            if (!(mc.field_1755 instanceof YuzbirScreen yuzbir) || !yuzbir.tisch().equals(tisch)) {
                mc.method_1507(new YuzbirScreen(tisch));
            }
            return;
        } else if (dort instanceof TavlaTischWesen) {
            if (!(mc.field_1755 instanceof TavlaScreen tavla) || !tavla.tisch().equals(tisch)) {
                mc.method_1507(new TavlaScreen(tisch));
            }
            return;
        } else if (dort instanceof OkeyTischWesen) {
            if (!(mc.field_1755 instanceof OkeyScreen okey) || !okey.tisch().equals(tisch)) {
                mc.method_1507(new OkeyScreen(tisch));
            }
            return;
        } else if (TAVLASICHTEN.containsKey(tisch)) {
            if (!(mc.field_1755 instanceof TavlaScreen tavla) || !tavla.tisch().equals(tisch)) {
                mc.method_1507(new TavlaScreen(tisch));
            }
            return;
        } else if (YUZBIRSICHTEN.containsKey(tisch)) {
            if (!(mc.field_1755 instanceof YuzbirScreen yuzbir) || !yuzbir.tisch().equals(tisch)) {
                mc.method_1507(new YuzbirScreen(tisch));
            }
            return;
        }
        if (!(mc.field_1755 instanceof OkeyScreen okey) || !okey.tisch().equals(tisch)) {
            mc.method_1507(new OkeyScreen(tisch));
        }
    }

    /**
     * Spielt ein Tischereignis ab: startet die passende Regung, spielt den
     * Klang und zeigt eine mitgeschickte Meldung in der Aktionsleiste.
     */
    public static void nimmEreignis(PaketEreignis paket) {
        class_310 mc = class_310.method_1551();
        // Without a world there is no animation, sound or message.
        if (mc.field_1687 == null) return;
        class_2338 ort = paket.tisch();
        Regungen r = regungen(ort);
        long jetzt = mc.field_1687.method_8510();
        int platz = paket.platz();
        switch (paket.art()) {
            case AUSTEILEN -> {
                r.austeilenAb = jetzt;
                klang(ort, Klaenge.AUSTEILEN.get(), 0.8f, 1.0f);
            }
            case MISCHEN -> klang(ort, Klaenge.MISCHEN.get(), 0.7f, 1.0f);
            case WUERFELN -> {
                r.wuerfelnAb = jetzt;
                klang(ort, Klaenge.WUERFELN.get(), 0.7f, 1.0f);
            }
            case ZIEHEN -> {
                // A seat outside 0..3 skips the per-seat animation, but the sound and message
                // still play.
                if (platz >= 0 && platz < 4) r.ziehenAb[platz] = jetzt;
                // ZIEHEN and ABLEGEN both carry a Tavla move in stein. merkeTavlazug ignores
                // tables that are not Tavla.
                merkeTavlazug(r, ort, platz, paket.stein(), jetzt);
                // Pitch varies between 0.95 and 1.05 so that repeated draws do not sound
                // identical.
                klang(ort, Klaenge.STEIN_ZIEHEN.get(), 0.55f,
                        0.95f + (float) Math.random() * 0.1f);
            }
            case ABLEGEN -> {
                if (platz >= 0 && platz < 4) r.ablegenAb[platz] = jetzt;
                merkeTavlazug(r, ort, platz, paket.stein(), jetzt);
                // Pitch varies between 0.94 and 1.06.
                klang(ort, Klaenge.STEIN_LEGEN.get(), 0.7f,
                        0.94f + (float) Math.random() * 0.12f);
            }
            case GEWONNEN -> {
                r.gewonnenAb = jetzt;
                klang(ort, Klaenge.GEWINN.get(), 0.85f, 1.0f);
            }
            case UNENTSCHIEDEN -> klang(ort, Klaenge.MISCHEN.get(), 0.6f, 0.8f);
            case EINSATZ -> klang(ort, Klaenge.WUERFELN.get(), 0.6f, 1.2f);
            case FEHLER -> klang(ort, Klaenge.FEHLER.get(), 0.6f, 1.0f);
            default -> {
            }
        }
        // A null or empty message shows nothing, and nothing is shown while field_1724 is null.
        if (paket.meldung() != null && !paket.meldung().isEmpty() && mc.field_1724 != null) {
            mc.field_1724.method_7353(
                    class_2561.method_43471(paket.meldung()), true);
        }
    }

    /**
     * Merkt einen Tavla-Zug fuer die Regung; der Wert traegt Ausgangs- und
     * Zielfeld als von * 32 + nach.
     */
    private static void merkeTavlazug(Regungen r, class_2338 ort, int platz, int wert, long jetzt) {
        // Only tables that have a Tavla view, and only non-negative seats, record a move. Okey and
        // Yuzbir events pass through here unchanged.
        if (!TAVLASICHTEN.containsKey(ort) || platz < 0) return;
        // floorDiv and floorMod keep nach in 0..31 even for negative values. For example, 70 gives
        // von 2 and nach 6.
        int von = Math.floorDiv(wert, 32);
        int nach = Math.floorMod(wert, 32);
        if (von == nach) return; // kein Weg, keine Regung
        r.tavlaZugAb = jetzt; r.tavlaVon = von; r.tavlaNach = nach; r.tavlaPlatz = platz;
    }

    private static void klang(class_2338 ort, class_3414 ton, float lautstaerke, float tonhoehe) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        // Plays at an offset from the table position. A table at (10, 64, -3) sounds at (11, 64.9,
        // -2).
        mc.field_1687.method_8486(ort.method_10263() + 1.0, ort.method_10264() + 0.9, ort.method_10260() + 1.0,
                ton, class_3419.field_15245, lautstaerke, tonhoehe, false);
    }

    /**
     * Laeuft die Regung gerade, gibt es ihren Anteil 0..1, sonst -1.
     */
    public static float lauf(long beginn, int regungTicks, long jetzt, float tick) {
        // MIN_VALUE means the animation is idle. Checking it first also keeps jetzt - beginn from
        // overflowing.
        if (beginn == Long.MIN_VALUE) return -1f;
        // Example: beginn 100, jetzt 105, tick 0.5 and a duration of 11 give t = 5.5, so the
        // result is 0.5.
        float t = jetzt - beginn + tick;
        // A start still in the future, or a duration already passed, gives -1. Exactly regungTicks
        // gives 1.
        if (t < 0f || t > regungTicks) return -1f;
        return t / regungTicks;
    }

    private Klientseite() {
    }
}
