package de.solrora.okey.client;

import com.mojang.blaze3d.systems.RenderSystem;

import de.solrora.okey.netz.Tischsicht;
import de.solrora.okey.spiel.Partie;
import de.solrora.okey.spiel.Tischspiel;
import de.solrora.okey.spiel.Zugzeit;

import net.minecraft.class_1109;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_9779;

/**
 * Die **Zugzeit am Brett** – bei jedem Spiel gleich.
 *
 * Zeigt oben in der Mitte, wer am Zug ist, und – wenn eine Zugzeit eingestellt ist –
 * die verbleibenden Sekunden samt Leiste. In den letzten Sekunden schlägt ein Ton.
 * Entschieden wird hier nichts; die Anzeige folgt nur dem vom Server gemeldeten Stand.
 */
public final class Zuganzeige {

    // Farben als RGB *ohne* Deckkraft.
    private static final int GRUEN   = 0x9EE07E;
    private static final int MESSING = 0xE8C868;
    private static final int ROT     = 0xFF6A4A;
    private static final int HELL    = 0xF2E4BC;

    /** Letzte Sekunde, für die der Ton schon geschlagen wurde. */
    private static int letzteSekunde = -1;

    private Zuganzeige() {}

    /**
     * Der nächstgelegene Tisch, an dem ich sitze und an dem eine Partie läuft.
     */
    private static Tischsicht meinTisch(class_310 mc) {
        Tischsicht gefunden = null;
        // Starts at the maximum so the first qualifying table always wins; on equal distance the
        // one found first is kept.
        double naechste = Double.MAX_VALUE;
        for (class_2338 ort : Klientseite.tische()) {
            Tischsicht s = Klientseite.sicht(ort);
            if (s == null || s.eigenerPlatz < 0) continue;
            if (s.zustand != Tischspiel.Zustand.LAEUFT || !s.partieDa) continue;
            // Only tables with a running game and a non-negative amZug qualify, so
            // plaetze[s.amZug] further down never gets a negative index.
            if (s.ausgang != Partie.Ausgang.LAEUFT || s.amZug < 0) continue;
            double abstand = ort.method_19770(mc.field_1724.method_19538());
            if (abstand < naechste) { naechste = abstand; gefunden = s; }
        }
        return gefunden;
    }

    /**
     * Was die Frist noch sagt – in Ticks, seit dem Empfang des Standes weitergezählt.
     */
    private static float restTicks(class_310 mc, Tischsicht s, float teilTick) {
        // Without a world, jetzt equals the receive tick, so nothing counts down since receipt.
        long jetzt = mc.field_1687 == null ? s.empfangenTick : mc.field_1687.method_8510();
        return Zugzeit.rest(s.fristRest, s.empfangenTick, jetzt, teilTick);
    }

    // ------------------------------------------------------------------
    // Ton
    // ------------------------------------------------------------------

    /**
     * Höchstens **ein** Ton je Sekunde, wenn ich dran bin und eine Frist läuft;
     * ob es tickt, entscheidet {@link Zugzeit#tickt}. Je näher das Ende, desto höher der Ton.
     */
    public static void tick() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        Tischsicht s = meinTisch(mc);

        // Leaving this state resets the remembered second to -1, so the next countdown starts
        // fresh and its first qualifying second can sound again.
        if (s == null || !s.binDran() || s.einstellungen.zugzeit() <= 0 || s.fristRest <= 0) {
            letzteSekunde = -1;
            return;
        }
        // Called once per tick, so no partial tick is added here.
        int sekunden = Zugzeit.sekunden(restTicks(mc, s, 0f));
        if (Zugzeit.tickt(sekunden, letzteSekunde)) {
            // Pitch rises 0.12 per second closer to the end: 5 s gives 1.0, 3 s gives 1.24, 0 s
            // gives 1.6; above five seconds it drops below 1.0.
            float hoehe = 1.0f + (5 - sekunden) * 0.12f;
            mc.method_1483().method_4873(class_1109.method_4757(
                class_3417.field_15204.comp_349(), hoehe, 0.45f));
        }
        // Stored even when no tone played, so the roughly twenty ticks inside one second compare
        // equal and sound at most once.
        letzteSekunde = sekunden;
    }

    // ------------------------------------------------------------------
    // Anzeige
    // ------------------------------------------------------------------

    public static void zeichne(class_332 g, class_9779 zeit) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1690.field_1842 || mc.field_1755 != null) return;
        Tischsicht s = meinTisch(mc);
        if (s == null) return;
        // Während einer Einblendung bleibt die Uhr weg.
        if (Einblendung.laeuft()) return;

        int mitte = mc.method_22683().method_4486() / 2;
        int zugzeit = s.einstellungen.zugzeit();
        // A paused game never shows the clock; the pause branch below ignores the stage colour.
        boolean mitUhr = zugzeit > 0 && s.fristRest > 0 && !s.pausiert;
        float rest = restTicks(mc, s, zeit.method_60637(true));
        int sekunden = Zugzeit.sekunden(rest);
        float anteil = Zugzeit.anteil(rest, zugzeit);
        Zugzeit.Stufe stufe = Zugzeit.stufe(sekunden, anteil);

        // Has no default branch, so a new Stufe constant stops this from compiling until it gets a
        // colour.
        int farbe = switch (stufe) {
            case RUHIG    -> GRUEN;
            case KNAPP    -> MESSING;
            case DRINGEND -> ROT;
        };

        RenderSystem.enableBlend();
        if (s.pausiert) {
            // Empty time text and a negative share mean no seconds and no line in the narrow
            // panel.
            schmal(g, mc, mitte, class_2561.method_43471("tarsokey.lage.pausiert"), "", ROT, -1f);
        } else if (s.binDran()) {
            gross(g, mc, mitte, s, mitUhr, rest, sekunden, anteil, farbe);
        } else if (mitUhr) {
            // Wer es ist, sagt der Name.
            String name = s.plaetze[s.amZug].name;
            schmal(g, mc, mitte, class_2561.method_43469("tarsokey.oberflaeche.anderer_dran", name),
                   Zugzeit.text(sekunden), farbe, anteil);
        }
        RenderSystem.disableBlend();
    }

    /** Ich bin dran – das große Signal über dem Brett. */
    private static void gross(class_332 g, class_310 mc, int mitte, Tischsicht s,
                              boolean mitUhr, float rest, int sekunden, float anteil, int farbe) {
        class_2561 auftrag = class_2561.method_43469("tarsokey.oberflaeche.du_bist_dran",
            class_2561.method_43471(s.phase == Partie.Phase.ZIEHEN
                ? "tarsokey.phase.ziehen" : "tarsokey.phase.ablegen"));
        // At least 128 pixels wide, otherwise the text plus 10 pixels on each side.
        int breite = Math.max(128, mc.field_1772.method_27525(auftrag) + 20);
        // 38 leaves room for the enlarged number and the bar below it.
        int hoehe = mitUhr ? 38 : 18;
        int x0 = mitte - breite / 2;
        int y0 = 4;

        tafel(g, x0, y0, x0 + breite, y0 + hoehe);

        g.method_27534(mc.field_1772, auftrag, mitte, y0 + 5, 0xFF000000 | MESSING);

        if (!mitUhr) return;

        // In den letzten fünf Sekunden pulsiert die Zahl.
        float puls = 1.0f;
        if (sekunden <= 5) {
            // The absolute cosine repeats every 20 ticks, so the number pulses once per second: at
            // a whole second puls is 1.0, at half a second 0.55.
            puls = 0.55f + 0.45f * (float) Math.abs(Math.cos(rest / 20.0f * Math.PI));
        }
        int deckung = Math.max(64, (int) (255 * puls));
        // Colours carry no alpha byte, so the opacity goes into the top byte without overlap;
        // deckung 255 with GRUEN gives 0xFF9EE07E.
        int hell = deckung << 24 | farbe;

        var pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(mitte, y0 + 16.0f, 0);
        pose.method_22905(1.5f, 1.5f, 1f);
        g.method_25300(mc.field_1772, Zugzeit.text(sekunden), 0, 0, hell);
        pose.method_22909();

        // ... und eine Leiste, die leer läuft.
        int innen = breite - 12;
        // The filled part is centred on mitte and shrinks toward the middle: width 128 gives innen
        // 116, share 0.5 gives 58 pixels.
        int voll = Math.round(innen * anteil);
        int by = y0 + hoehe - 5;
        g.method_25294(x0 + 6, by, x0 + 6 + innen, by + 2, 0x60000000);
        int links = mitte - voll / 2;
        g.method_25294(links, by, links + voll, by + 2, 0xFF000000 | farbe);
    }

    /** Jemand anderes ist dran – schmal, damit das Brett frei bleibt. */
    private static void schmal(class_332 g, class_310 mc, int mitte, class_2561 text,
                               String zeit, int farbe, float anteil) {
        int textB = mc.field_1772.method_27525(text);
        // The 8-pixel gap before the time is only added when there is a time.
        int zeitB = zeit.isEmpty() ? 0 : mc.field_1772.method_1727(zeit) + 8;
        int breite = textB + zeitB + 16;
        int x0 = mitte - breite / 2;
        int y0 = 4;

        tafel(g, x0, y0, x0 + breite, y0 + 16);
        g.method_27535(mc.field_1772, text, x0 + 8, y0 + 4, 0xFF000000 | HELL);

        if (!zeit.isEmpty()) {
            g.method_25303(mc.field_1772, zeit, x0 + 8 + textB + 8, y0 + 4, 0xFF000000 | farbe);
        }
        // Eine Linie unten, die mit der Frist schrumpft. Negativer Anteil: keine Linie.
        if (anteil >= 0) {
            // Runs from the left edge with 2 pixels spare on each side, shrinking to the left.
            int voll = Math.round((breite - 4) * anteil);
            g.method_25294(x0 + 2, y0 + 14, x0 + 2 + voll, y0 + 15, 0xC0000000 | farbe);
        }
    }

    private static void tafel(class_332 g, int x0, int y0, int x1, int y1) {
        g.method_25294(x0, y0, x1, y1, 0xB0100A06);
        g.method_25294(x0, y0, x1, y0 + 1, 0xFFC8A44E);
        g.method_25294(x0, y1 - 1, x1, y1, 0xFF8A6030);
    }
}
