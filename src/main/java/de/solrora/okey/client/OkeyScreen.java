/*
 * Shows one Okey table, identified by a block position, and turns clicks into PaketAktion packets
 * for the server. Each tick and each frame it reads a Tischsicht from Klientseite. In LEER and
 * LOBBY it draws seats, settings and stakes; in every other state it draws instructions, the
 * player list and the round result. The button set is rebuilt only when the tick sees a new state,
 * a new hand length or a new belegungsschluessel. Button actions close over the view they were
 * built from. The hand is a local copy: the tick refreshes it from Klientseite, and sortiereHand
 * reorders it and sends the new order.
 */
package de.solrora.okey.client;

import com.mojang.blaze3d.systems.RenderSystem;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Netzwerk;
import de.solrora.okey.netz.PaketAktion;
import de.solrora.okey.netz.Tischsicht;
import de.solrora.okey.spiel.Einstellungen;
import de.solrora.okey.spiel.Partie;
import de.solrora.okey.spiel.Stein;
import de.solrora.okey.spiel.Tischspiel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Bildschirm eines Okey-Tisches: in der Lobby Plaetze und Einstellungen,
 * im Spiel Spielerliste, Anleitung und Ergebnis. Jeder Knopf steht nur,
 * wenn er gerade etwas tut.
 */
public class OkeyScreen extends class_437 {

    /**
     * Tiled over the table at 16 % opacity in zeichneTafel; sampled as a 256x256 sheet from its
     * top-left corner.
     */
    public static final class_2960 TAFEL = OkeyMod.ort("textures/gui/okey_tafel.png");

    // Wunschmasse; bei kleinem Fenster schrumpft der Tisch bis auf die Mindestmasse.
    private static final int BREITE_WUNSCH = 484;
    private static final int HOEHE_WUNSCH = 302;
    private static final int BREITE_MIN = 340;
    private static final int HOEHE_MIN = 170;
    /**
     * Actual table size, set in method_25426; every layout offset below is relative to these two
     * and to links and oben.
     */
    private int BREITE = BREITE_WUNSCH;
    private int HOEHE = HOEHE_WUNSCH;

    /**
     * Full-alpha ARGB text colours: TEXT_DRAN marks whose turn it is, TEXT_WARN marks pause and
     * absent players, TEXT_GOLD marks the own seat and headings.
     */
    private static final int TEXT_HELL = 0xFFF2E4BC;
    private static final int TEXT_RUHIG = 0xFFB8A88C;
    private static final int TEXT_LEISE = 0xFF8A7E68;
    private static final int TEXT_DRAN = 0xFF9EE07E;
    private static final int TEXT_WARN = 0xFFFF9A6A;
    private static final int TEXT_GOLD = 0xFFE8C468;

    /**
     * Keys both the Klientseite lookups and every packet sent from this screen.
     */
    private final class_2338 tisch;
    /**
     * Stack to show as a tooltip in this frame; the empty stack means none. It is reset each time
     * the background is drawn.
     */
    private class_1799 tipp = class_1799.field_8037;
    /**
     * Top-left corner of the table on screen, derived from the window size in method_25426.
     */
    private int links;
    private int oben;

    /** Lokale Kopie der Hand; -1 steht fuer eine Luecke. */
    private int[] hand = new int[0];
    /**
     * Snapshot from the last button build; the tick compares against these three. letzterZustand
     * stays null until a build finds a view, so the first tick that has a view always rebuilds.
     */
    private Tischspiel.Zustand letzterZustand;
    private int letzteHandgroesse = -1;
    private long letzteBelegung = -1;

    public OkeyScreen(class_2338 tisch) {
        super(class_2561.method_43471("tarsokey.oberflaeche.titel"));
        this.tisch = tisch;
    }

    public class_2338 tisch() {
        return tisch;
    }

    /**
     * Can be null before any data for this table has arrived, so every caller checks for null
     * first.
     */
    private Tischsicht sicht() {
        return Klientseite.sicht(tisch);
    }

    /**
     * Both LEER and LOBBY use the lobby layout and lobby buttons; every other state uses the table
     * layout.
     */
    private boolean inDerLobby(Tischsicht s) {
        return s.zustand == Tischspiel.Zustand.LEER || s.zustand == Tischspiel.Zustand.LOBBY;
    }

    @Override
    protected void method_25426() {
        // Tisch mittig, so gross wie das Fenster erlaubt, aber nie unter den Mindestmassen.
        BREITE = Math.max(BREITE_MIN, Math.min(BREITE_WUNSCH, field_22789 - 8));
        HOEHE = Math.max(HOEHE_MIN, Math.min(HOEHE_WUNSCH, field_22790 - 8));
        links = Math.max(0, (field_22789 - BREITE) / 2);
        oben = Math.max(0, (field_22790 - HOEHE) / 2);
        // A copy, so the array this screen replaces or compares is never the one Klientseite
        // handed out.
        hand = Klientseite.hand(tisch).clone();
        // Runs after the layout, since every button position uses links, oben and BREITE.
        baueKnoepfe();
    }

    @Override
    public boolean method_25421() {
        // Keeps the game from pausing while the table is open.
        return false;
    }

    // ---- Senden ----

    private void sende(Aktionsart art, int wert) {
        Netzwerk.anServer(new PaketAktion(tisch, art, wert));
    }

    /**
     * The extra int array carries payloads: the uncle strength for ONKEL_SETZEN and the new slot
     * order for HAND_ORDNEN.
     */
    private void sende(Aktionsart art, int wert, int[] feld) {
        Netzwerk.anServer(new PaketAktion(tisch, art, wert, feld));
    }

    // ---- Knoepfe ----

    private class_4185 knopf(String schluessel, int x, int y, int breite, Runnable tat, Object... teile) {
        // Every button is 20 px high; the key is translated with teile as arguments, and the click
        // ignores the button and just runs tat.
        return new Flachknopf(x, y, breite, 20,
                class_2561.method_43469(schluessel, teile), k -> tat.run());
    }

    /**
     * Flacher Knopf: dunkler Verlauf, Kante oben und unten,
     * beim Drueberfahren heller.
     */
    static class Flachknopf extends class_4185 {
        Flachknopf(int x, int y, int breite, int hoehe, class_2561 text, class_4185.class_4241 tat) {
            super(x, y, breite, hoehe, text, tat, field_40754);
        }

        /**
         * Picks colours from three cases in order: inactive, hovered, normal. The label is centred
         * horizontally, and (20 - 8) / 2 puts it 6 px below the top at the usual height.
         */
        @Override
        protected void method_48579(class_332 bild, int mausX, int mausY, float teilTick) {
            boolean drauf = method_25367();
            int x0 = method_46426();
            int y0 = method_46427();
            int x1 = x0 + method_25368();
            int y1 = y0 + method_25364();
            int oben = !field_22763 ? 0xFF241C16 : drauf ? 0xFF5C4628 : 0xFF3C2E20;
            int unten = !field_22763 ? 0xFF1C1610 : drauf ? 0xFF3E2F1C : 0xFF2A2016;
            bild.method_25296(x0, y0, x1, y1, oben, unten);
            int kante = !field_22763 ? 0xFF3A2E24 : drauf ? 0xFFC8A44E : 0xFF8A6030;
            bild.method_25294(x0, y0, x1, y0 + 1, kante);
            bild.method_25294(x0, y1 - 1, x1, y1, kante);
            int farbe = !field_22763 ? 0xFF6A5E50 : drauf ? 0xFFF8F0DC : 0xFFDCCCAC;
            bild.method_27534(class_310.method_1551().field_1772, method_25369(),
                    (x0 + x1) / 2, y0 + (method_25364() - 8) / 2, farbe);
        }
    }

    /**
     * Removes all current widgets first, then records the snapshot from the same view it builds
     * from, so the tick only rebuilds on later changes. With no view, the screen is left without
     * any buttons.
     */
    private void baueKnoepfe() {
        method_37067();
        Tischsicht s = sicht();
        if (s == null) {
            return;
        }
        letzterZustand = s.zustand;
        letzteHandgroesse = hand.length;
        letzteBelegung = belegungsschluessel(s);
        if (inDerLobby(s)) {
            baueLobbyKnoepfe(s);
        } else {
            baueTischKnoepfe(s);
        }
    }

    /** Alles, was eine Neuausstattung der Knoepfe erzwingt (Namen zaehlen nicht). */
    private long belegungsschluessel(Tischsicht s) {
        // Each seat is folded in as a base-8 digit: 1 for a player, 2 for an uncle, plus 4 when
        // ready, so 0 to 7. The settings values can exceed 7 and then spill into higher digits,
        // and long overflow just wraps. The key is only compared for inequality, never decoded. The
        // seat offset of +2 turns -1 into 1.
        long schluessel = s.eigenerPlatz + 2;
        for (Tischsicht.Platzsicht p : s.plaetze) {
            schluessel = schluessel * 8 + (p.besetzt ? (p.npc ? 2 : 1) : 0) + (p.bereit ? 4 : 0);
        }
        schluessel = schluessel * 8 + (s.gastgeberPlatz + 2);
        schluessel = schluessel * 8 + s.einstellungen.startpunkte();
        schluessel = schluessel * 8 + s.einstellungen.zugzeit();
        schluessel = schluessel * 8 + s.einstellungen.einsatzMenge();
        // The own stake is what the stake button shows.
        schluessel = schluessel * 1024 + (s.eigenerPlatz >= 0 ? s.plaetze[s.eigenerPlatz].einsatz : 0);
        // Two bits record whether a pickup is waiting, the last two the uncles' strength that the
        // strength button shows. Names are left out on purpose, so a rename alone never rebuilds
        // the buttons.
        schluessel = schluessel * 4 + (s.eigeneAbholung > 0 ? 1 : 0);
        // onkelStaerke is 0 to 2 here, or 1 when there is no uncle, so it fits the last two bits.
        return schluessel * 4 + onkelStaerke(s);
    }

    private void baueLobbyKnoepfe(Tischsicht s) {
        // The host is recognised only while seated; a seat of -1 never counts, even if
        // gastgeberPlatz is also -1.
        boolean gastgeber = s.eigenerPlatz >= 0 && s.eigenerPlatz == s.gastgeberPlatz;
        // Freier Platz: hinsetzen bzw. (Gastgeber) Onkel dazusetzen; Onkel-Platz: Onkel entfernen.
        for (int platz = 0; platz < 4; platz++) {
            int y = zeileY(platz);
            Tischsicht.Platzsicht p = s.plaetze[platz];
            // Copy of the loop index that the lambdas can capture.
            int nummer = platz;
            if (!p.besetzt) {
                if (s.eigenerPlatz < 0) {
                    method_37063(knopf("tarsokey.knopf.hinsetzen", links + BREITE - 186, y - 4, 84,
                            () -> sende(Aktionsart.PLATZ_NEHMEN, nummer)));
                }
                if (gastgeber) {
                    method_37063(knopf("tarsokey.knopf.onkel_dazu", links + BREITE - 98, y - 4, 84,
                            () -> sende(Aktionsart.ONKEL_SETZEN, nummer, new int[]{onkelStaerke(s)})));
                }
            } else if (p.npc && gastgeber) {
                method_37063(knopf("tarsokey.knopf.onkel_weg", links + BREITE - 98, y - 4, 84,
                        () -> sende(Aktionsart.ONKEL_ENTFERNEN, nummer)));
            }
        }
        // The settings row sits just below the four seat rows, which end at oben + 110.
        int y = oben + 138;
        if (gastgeber) {
            Einstellungen e = s.einstellungen;
            method_37063(knopf("tarsokey.knopf.zugzeit", links + 14, y, 96,
                    () -> sende(Aktionsart.ZUGZEIT_SETZEN, naechsteZugzeit(e.zugzeit())), zugzeitText(e.zugzeit())));
            // The index is safe because gastgeber implies a seat of at least 0.
            if (s.plaetze[s.eigenerPlatz].npc || onkelZahl(s) > 0) {
                method_37063(knopf("tarsokey.knopf.onkel_staerke", links + 118, y, 96,
                        () -> sende(Aktionsart.ONKEL_STAERKE, (onkelStaerke(s) + 1) % 3),
                        class_2561.method_43471(staerkeName(onkelStaerke(s)))));
            }
        }
        int uy = oben + HOEHE - 30;
        // A visitor without a seat gets only the seat buttons, not even the leave button.
        if (s.eigenerPlatz < 0) {
            return;
        }
        method_37063(knopf("tarsokey.knopf.einsatz_fach", links + 202, uy, 130,
                () -> sende(Aktionsart.EINSATZ_OEFFNEN, 0), s.plaetze[s.eigenerPlatz].einsatz));
        // The host gets Start in place of Ready; the Ready button sends 1 to become ready and 0 to
        // undo it.
        if (gastgeber) {
            method_37063(knopf("tarsokey.knopf.starten", links + 14, uy, 180,
                    () -> sende(Aktionsart.STARTEN, 0)));
        } else {
            boolean bereit = s.plaetze[s.eigenerPlatz].bereit;
            method_37063(knopf(bereit ? "tarsokey.knopf.nicht_bereit" : "tarsokey.knopf.bereit",
                    links + 14, uy, 180, () -> sende(Aktionsart.BEREIT, bereit ? 0 : 1)));
        }
        method_37063(knopf("tarsokey.knopf.aufstehen", links + BREITE - 94, uy, 80, () -> {
            sende(Aktionsart.AUFSTEHEN, 0);
            // Closes the screen at once, without waiting for the server to confirm.
            method_25419();
        }));
    }

    /**
     * Counts seats flagged npc, whether or not they are marked as occupied.
     */
    private int onkelZahl(Tischsicht s) {
        int n = 0;
        for (Tischsicht.Platzsicht p : s.plaetze) {
            if (p.npc) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the strength of the first uncle in seat order, or 1 when there is none; staerkeName
     * shows 1 as normal.
     */
    private int onkelStaerke(Tischsicht s) {
        for (Tischsicht.Platzsicht p : s.plaetze) {
            if (p.npc) {
                return p.staerke;
            }
        }
        return 1;
    }

    private void baueTischKnoepfe(Tischsicht s) {
        // Eine Knopfreihe unter dem Tisch, je nach Zustand bestueckt.
        int uy = oben + HOEHE - 30;
        // Visitors at a running table get no buttons at all.
        if (s.eigenerPlatz < 0) {
            return;
        }
        switch (s.zustand) {
            case EINSATZ -> {
                // Pay appears only until the own stake is paid; Decline stays during the whole
                // stake phase.
                if (!s.plaetze[s.eigenerPlatz].eingezahlt) {
                    method_37063(knopf("tarsokey.knopf.einzahlen", links + 14, uy, 180, () -> sende(Aktionsart.EINZAHLEN, 0)));
                }
                method_37063(knopf("tarsokey.knopf.einsatz_ablehnen", links + 202, uy, 120,
                        () -> sende(Aktionsart.EINSATZ_ABLEHNEN, 0)));
            }
            case LAEUFT -> {
                method_37063(knopf("tarsokey.knopf.sortieren", links + 14, uy, 120, this::sortiereHand));
                // Sum of all stakes at the table; the button only appears when someone has staked
                // anything.
                int gesetzt = 0;
                for (Tischsicht.Platzsicht p : s.plaetze) {
                    gesetzt += p.einsatz;
                }
                if (gesetzt > 0) {
                    method_37063(knopf("tarsokey.knopf.einsaetze", links + 142, uy, 120,
                            () -> sende(Aktionsart.EINSATZ_OEFFNEN, 0), gesetzt));
                }
            }
            case RUNDENENDE, SPIELENDE -> method_37063(knopf("tarsokey.knopf.zurueck_lobby", links + 14, uy, 180,
                    () -> sende(Aktionsart.WEITER, 0)));
            // LEER and LOBBY never get here, because baueKnoepfe sends them to baueLobbyKnoepfe.
            default -> {
            }
        }
        method_37063(knopf("tarsokey.knopf.aufstehen", links + BREITE - 94, uy, 80, () -> {
            sende(Aktionsart.AUFSTEHEN, 0);
            method_25419();
        }));
    }

    /**
     * Returns the step after the current one and wraps from the last step to the first; a value
     * not in the list also restarts at the first step.
     */
    private static int naechsteZugzeit(int jetzt) {
        int[] stufen = Einstellungen.ZUGZEITEN;
        for (int i = 0; i < stufen.length; i++) {
            if (stufen[i] == jetzt) {
                return stufen[(i + 1) % stufen.length];
            }
        }
        return stufen[0];
    }

    private static String zugzeitText(int sekunden) {
        // Zero or negative means no turn limit; the word is shown as is, not translated.
        return sekunden <= 0 ? "aus" : sekunden + " s";
    }

    /**
     * Only 0 and 2 have their own keys; 1 and any other value show as normal.
     */
    private static String staerkeName(int staerke) {
        return switch (staerke) {
            case 0 -> "tarsokey.staerke.leicht";
            case 2 -> "tarsokey.staerke.stark";
            default -> "tarsokey.staerke.normal";
        };
    }

    /**
     * Drops the gaps (-1), sorts what is left, and lays the stones out in a fresh
     * Partie.PLAETZE-slot array at the slots from Partie.verteilung, leaving the other slots as
     * gaps. The loop needs verteilung to return no more slots than there are stones. The result is
     * shown at once and sent as a copy, but the next tick replaces it with Klientseite's hand
     * whenever the two differ.
     */
    private void sortiereHand() {
        List<Integer> steine = new ArrayList<>();
        for (int wert : hand) {
            if (wert != -1) {
                steine.add(wert);
            }
        }
        // Subtracting is safe here, since ordnung stays between small positive bounds.
        steine.sort((a, b) -> ordnung(a) - ordnung(b));
        int[] neu = new int[Partie.PLAETZE];
        Arrays.fill(neu, -1);
        int[] plaetze = Partie.verteilung(steine.size());
        for (int i = 0; i < plaetze.length; i++) {
            neu[plaetze[i]] = steine.get(i);
        }
        hand = neu;
        sende(Aktionsart.HAND_ORDNEN, 0, hand.clone());
    }

    private static int ordnung(int stein) {
        // Sorts by colour, then by number, with false okeys last. Example: colour 2, number 7
        // gives 207, which sorts before colour 3, number 1 at 301, as long as numbers stay below
        // 100.
        return Stein.falscherOkey(stein) ? 9000 : Stein.farbe(stein) * 100 + Stein.zahl(stein);
    }

    // ---- Tick ----

    @Override
    public void method_25393() {
        Tischsicht s = sicht();
        if (s == null) {
            return;
        }
        int[] frisch = Klientseite.hand(tisch);
        // Copies only on a change, so the array is not copied again on every tick.
        if (!Arrays.equals(frisch, hand)) {
            hand = frisch.clone();
        }
        // A change in hand length also rebuilds, for example when the hand arrives after the
        // screen has opened.
        if (s.zustand != letzterZustand || hand.length != letzteHandgroesse
                || belegungsschluessel(s) != letzteBelegung) {
            baueKnoepfe();
        }
    }

    // ---- Zeichnen ----

    @Override
    public void method_25420(class_332 bild, int mausX, int mausY, float teilTick) {
        // The plain background goes down first, then the table on top of it.
        super.method_25420(bild, mausX, mausY, teilTick);
        zeichneTafel(bild);
        // Cleared before drawing, so a tooltip only shows while the mouse is over an item in this
        // frame.
        tipp = class_1799.field_8037;
        Tischsicht s = sicht();
        if (s == null) {
            bild.method_27534(field_22793, class_2561.method_43471("tarsokey.oberflaeche.laedt"),
                    links + BREITE / 2, oben + HOEHE / 2, TEXT_HELL);
            return;
        }
        // The header is drawn in both layouts, and its state label also covers the lobby.
        zeichneKopf(bild, s);
        if (inDerLobby(s)) {
            zeichneLobby(bild, s, mausX, mausY);
        } else {
            zeichneTisch(bild, s);
        }
    }

    @Override
    public void method_25394(class_332 bild, int mausX, int mausY, float teilTick) {
        super.method_25394(bild, mausX, mausY, teilTick);
        // tipp is filled while the table is drawn in method_25420 and read here, after
        // super.method_25394 has drawn the buttons.
        if (!tipp.method_7960()) {
            bild.method_51446(field_22793, tipp, mausX, mausY);
        }
    }

    // ---- Rahmen ----

    private void zeichneTafel(class_332 bild) {
        int x0 = links;
        int y0 = oben;
        int x1 = links + BREITE;
        int y1 = oben + HOEHE;
        // Schatten.
        bild.method_25294(x0 + 5, y0 + 5, x1 + 5, y1 + 5, 0x66000000);
        // Grundverlauf, darueber die Textur leicht durchscheinend.
        bild.method_25296(x0, y0, x1, y1, GRUND_OBEN, GRUND_UNTEN);
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 0.16f);
        // Example: for a width of 484, tiles start at x = 0, 64, … 448, and the last one is
        // min(64, 36) = 36 px wide, so no tile draws past the edge.
        for (int x = 0; x < BREITE; x += 64) {
            for (int y = 0; y < HOEHE; y += 64) {
                // In 64er-Kacheln, am Rand abgeschnitten.
                bild.method_25290(TAFEL, x0 + x, y0 + y, 0, 0,
                        Math.min(64, BREITE - x), Math.min(64, HOEHE - y), 256, 256);
            }
        }
        // Restores full opacity and turns blending off; otherwise every later draw in the frame
        // would come out at 16 % opacity.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
        // Kopfband dunkler, Messingkante, innere Leiste, Rahmen.
        bild.method_25296(x0 + 1, y0 + 1, x1 - 1, y0 + KOPF_H, KOPF_OBEN, GRUND_OBEN);
        bild.method_25294(x0 + 1, y0 + KOPF_H, x1 - 1, y0 + KOPF_H + 1, MESSING);
        // This sits 34 px above the bottom, just over the button row at HOEHE - 30.
        bild.method_25294(x0 + 1, y1 - 34, x1 - 1, y1 - 33, MESSING_LEISE);
        gerundeterRahmen(bild, x0, y0, x1, y1, 0xFF8A6030);
    }

    /**
     * Each edge is shortened by 2 px at both ends, and a single pixel set 1 px in at each corner
     * closes the gap, giving corners cut by one pixel.
     */
    private static void gerundeterRahmen(class_332 bild, int x0, int y0, int x1, int y1, int farbe) {
        bild.method_25294(x0 + 2, y0, x1 - 2, y0 + 1, farbe);
        bild.method_25294(x0 + 2, y1 - 1, x1 - 2, y1, farbe);
        bild.method_25294(x0, y0 + 2, x0 + 1, y1 - 2, farbe);
        bild.method_25294(x1 - 1, y0 + 2, x1, y1 - 2, farbe);
        bild.method_25294(x0 + 1, y0 + 1, x0 + 2, y0 + 2, farbe);
        bild.method_25294(x1 - 2, y0 + 1, x1 - 1, y0 + 2, farbe);
        bild.method_25294(x0 + 1, y1 - 2, x0 + 2, y1 - 1, farbe);
        bild.method_25294(x1 - 2, y1 - 2, x1 - 1, y1 - 1, farbe);
    }

    /** Dezentes Feld mit duenner Oberkante. */
    private void feldflaeche(class_332 bild, int x, int y, int b, int h) {
        bild.method_25296(x, y, x + b, y + h, 0x55000000, 0x33000000);
        bild.method_25294(x, y, x + b, y + 1, 0x33C8A44E);
    }

    private void zeichneKopf(class_332 bild, Tischsicht s) {
        bild.method_51439(field_22793, class_2561.method_43471("tarsokey.oberflaeche.titel"),
                links + 14, oben + 8, TEXT_GOLD, false);
        // The switch has no default, so it must list every Zustand.
        class_2561 lage = switch (s.zustand) {
            case EINSATZ -> class_2561.method_43471("tarsokey.lage.einsatz");
            case LAEUFT -> class_2561.method_43469("tarsokey.lage.runde", s.rundenNummer);
            case RUNDENENDE -> class_2561.method_43471("tarsokey.lage.rundenende");
            case SPIELENDE -> class_2561.method_43471("tarsokey.lage.spielende");
            case LEER, LOBBY -> class_2561.method_43471("tarsokey.lage.lobby");
        };
        // Right-aligned: the text ends 14 px from the table's right edge.
        bild.method_51439(field_22793, lage, links + BREITE - 14 - field_22793.method_27525(lage),
                oben + 8, TEXT_RUHIG, false);
        // Ansage gross und zentriert in der Kopfleiste: Pause oder wer am Zug ist.
        class_2561 ansage = class_2561.method_43473();
        int farbe = TEXT_RUHIG;
        // Priority: pause first, then the own turn with its phase, then another player's turn; in
        // other cases the text stays empty and is not drawn.
        if (s.pausiert) {
            ansage = class_2561.method_43471("tarsokey.lage.pausiert");
            farbe = TEXT_WARN;
        } else if (s.zustand == Tischspiel.Zustand.LAEUFT && s.binDran()) {
            ansage = class_2561.method_43469("tarsokey.oberflaeche.du_bist_dran",
                    class_2561.method_43471(s.phase == Partie.Phase.ZIEHEN
                            ? "tarsokey.phase.ziehen" : "tarsokey.phase.ablegen"));
            farbe = TEXT_DRAN;
        } else if (s.zustand == Tischspiel.Zustand.LAEUFT && s.amZug >= 0) {
            ansage = class_2561.method_43469("tarsokey.oberflaeche.anderer_dran", s.plaetze[s.amZug].name);
        }
        if (!ansage.getString().isEmpty()) {
            bild.method_51448().method_22903();
            // Moves the origin to the centre of the header and scales the text up by 1.34, then
            // draws it centred at 0,0; the push and pop keep the scale from reaching later draws.
            bild.method_51448().method_46416(links + BREITE / 2f, oben + 18, 0);
            bild.method_51448().method_22905(1.34f, 1.34f, 1f);
            bild.method_27534(field_22793, ansage, 0, 0, farbe);
            bild.method_51448().method_22909();
        }
        // Zugzeit-Balken direkt unter der Kopfleiste, in den letzten 10 Sekunden rot.
        if (s.fristRest > 0 && s.zustand == Tischspiel.Zustand.LAEUFT && s.einstellungen.zugzeit() > 0) {
            // The turn time is in seconds and fristRest in ticks, so 20 ticks make a second.
            // Example: a 30 s limit gives 600 ticks; with 150 left the bar is a quarter of BREITE
            // - 2, and (150 + 19) / 20 = 8 seconds, which is red.
            int ganz = s.einstellungen.zugzeit() * 20;
            float teil = Math.max(0f, Math.min(1f, s.fristRest / (float) ganz));
            int b = (int) ((BREITE - 2) * teil);
            int sek = (s.fristRest + 19) / 20;
            int balken = sek <= 10 ? 0xFFE08A5A : TEXT_DRAN;
            bild.method_25294(links + 1, oben + KOPF_H, links + 1 + b, oben + KOPF_H + 2, balken);
        }
    }

    /**
     * Header band height; the instructions start and the timer bar sits right below it.
     */
    private static final int KOPF_H = 38;
    private static final int GRUND_OBEN = 0xFF2C221A;
    private static final int GRUND_UNTEN = 0xFF1A120C;
    private static final int KOPF_OBEN = 0xFF3E2F20;
    private static final int MESSING = 0xFFC8A44E;
    private static final int MESSING_LEISE = 0x55C8A44E;

    // ---- Lobby ----

    private int zeileY(int platz) {
        // Example: seat 0 is at oben + 44 and seat 3 at oben + 110.
        return oben + 44 + platz * 22;
    }

    private void zeichneLobby(class_332 bild, Tischsicht s, int mausX, int mausY) {
        for (int platz = 0; platz < 4; platz++) {
            Tischsicht.Platzsicht p = s.plaetze[platz];
            int y = zeileY(platz);
            boolean meiner = platz == s.eigenerPlatz;
            if (meiner) {
                // Highlights the own seat across the full row.
                bild.method_25294(links + 10, y - 6, links + BREITE - 10, y + 14, 0x33E8C468);
            }
            bild.method_51439(field_22793, platzname(platz), links + 16, y, TEXT_LEISE, false);
            if (!p.besetzt) {
                bild.method_51439(field_22793, class_2561.method_43471("tarsokey.oberflaeche.frei"),
                        links + 56, y, TEXT_LEISE, false);
                continue;
            }
            int farbe = p.npc ? 0xFFBFD0E8 : (meiner ? TEXT_GOLD : TEXT_HELL);
            bild.method_51433(field_22793, p.name, links + 56, y, farbe, false);
            if (platz == s.gastgeberPlatz) {
                bild.method_51433(field_22793, "\u2605", links + 44, y, TEXT_GOLD, false);
            }
            class_2561 rechts;
            int rechtsfarbe = TEXT_RUHIG;
            if (p.npc) {
                rechts = class_2561.method_43471(staerkeName(p.staerke));
                rechtsfarbe = TEXT_LEISE;
            } else if (p.bereit || platz == s.gastgeberPlatz) {
                rechts = class_2561.method_43471("tarsokey.oberflaeche.ist_bereit");
                rechtsfarbe = TEXT_DRAN;
            } else {
                rechts = class_2561.method_43471("tarsokey.oberflaeche.wartet");
            }
            bild.method_51439(field_22793, rechts, links + 178, y, rechtsfarbe, false);
            // Einsatz-Fach des Spielers als Gegenstaende, mit Tooltip beim Drueberfahren.
            if (!p.npc && !p.fach.isEmpty()) {
                int x0 = links + 236;
                // Number of 18 px item slots between the stake column and a 14 px right margin, at
                // least 1. Example: at width 484, (484 - 14 - 236) / 18 = 13; with 20 stacks only
                // 12 are drawn and the 13th slot shows "+8".
                int passt = Math.max(1, (links + BREITE - 14 - x0) / 18);
                int zeige = p.fach.size() > passt ? passt - 1 : p.fach.size();
                for (int k = 0; k < zeige; k++) {
                    class_1799 stapel = p.fach.get(k);
                    int ix = x0 + k * 18;
                    bild.method_51427(stapel, ix, y - 4);
                    bild.method_51431(field_22793, stapel, ix, y - 4);
                    // The tooltip hit box is the 16x16 item icon.
                    if (mausX >= ix && mausX < ix + 16 && mausY >= y - 4 && mausY < y + 12) {
                        tipp = stapel;
                    }
                }
                if (zeige < p.fach.size()) {
                    bild.method_51433(field_22793, "+" + (p.fach.size() - zeige), x0 + zeige * 18 + 2, y,
                            TEXT_RUHIG, false);
                }
            }
        }
        // Einstellungen: Einsatz mit Vorlage und Menge, daneben der Topf.
        bild.method_51439(field_22793, class_2561.method_43471("tarsokey.oberflaeche.einstellungen"),
                links + 14, oben + 128 - 2, TEXT_LEISE, false);
        int ey = oben + 162;
        Einstellungen e = s.einstellungen;
        if (e.mitEinsatz()) {
            // Shows the pot's own item when it has one, otherwise the template from the settings.
            class_1799 vorlage = s.topfVorlage.method_7960() ? e.einsatzVorlage() : s.topfVorlage;
            bild.method_51427(vorlage, links + 14, ey);
            bild.method_51439(field_22793, class_2561.method_43469("tarsokey.oberflaeche.einsatz",
                    e.einsatzMenge(), vorlage.method_7964()), links + 36, ey + 5, TEXT_HELL, false);
            if (onkelZahl(s) > 0) {
                bild.method_51439(field_22793, class_2561.method_43471("tarsokey.oberflaeche.onkel_kein_einsatz"),
                        links + 14, ey + 20, TEXT_WARN, false);
            }
        } else {
            bild.method_51439(field_22793, class_2561.method_43471("tarsokey.oberflaeche.ohne_einsatz"),
                    links + 14, ey + 5, TEXT_LEISE, false);
        }
        // Counts seated human players; uncles are left out.
        int menschen = 0;
        for (Tischsicht.Platzsicht p : s.plaetze) {
            if (p.besetzt && !p.npc) {
                menschen++;
            }
        }
        if (menschen < 2 && onkelZahl(s) > 0) {
            bild.method_51439(field_22793, class_2561.method_43471("tarsokey.oberflaeche.einsatz_nur_menschen"),
                    links + 14, ey + 20, TEXT_RUHIG, false);
        }
        if (s.topfMenge > 0) {
            bild.method_51439(field_22793, class_2561.method_43469("tarsokey.oberflaeche.topf", s.topfMenge),
                    links + 240, ey + 5, TEXT_GOLD, false);
        }
    }

    // ---- Tisch ----

    private void zeichneTisch(class_332 bild, Tischsicht s) {
        // Anleitung im leeren Mittelfeld (nur im Spiel, nie waehrend des Einsatzes).
        if (s.zustand == Tischspiel.Zustand.LAEUFT) {
            // The instructions use the empty middle area only while a round is running.
            zeichneAnleitung(bild);
        }
        zeichneSpielerliste(bild, s);
        zeichneErgebnis(bild, s);
    }

    private void zeichneAnleitung(class_332 bild) {
        int x = links + 14;
        int y = oben + KOPF_H + 8;
        // Leaves room for the player list, which starts 132 px from the right edge, plus margins.
        int breite = BREITE - 132 - 14 - 20;
        // The bottom limit stays above the brass line over the button row.
        int unten = oben + HOEHE - 36;
        bild.method_51439(field_22793, class_2561.method_43471("tarsokey.oberflaeche.am_tisch"),
                x, y, TEXT_GOLD, false);
        y += 14;
        for (String schluessel : new String[]{
                "tarsokey.anleitung.ziehen", "tarsokey.anleitung.sortieren",
                "tarsokey.anleitung.abwerfen", "tarsokey.anleitung.beenden"}) {
            class_2561 zeile = class_2561.method_43471(schluessel);
            int hoch = field_22793.method_44378(zeile, breite);
            // Stops at the first wrapped line that would pass the limit, so on a small table the
            // later lines are left out.
            if (y + hoch > unten) {
                break;
            }
            bild.method_51440(field_22793, zeile, x, y, breite, TEXT_RUHIG);
            y += hoch + 4;
        }
    }

    /** Rechte Spalte: Spieler, wer am Zug ist und wie viele Steine jeder haelt. */
    private void zeichneSpielerliste(class_332 bild, Tischsicht s) {
        int x = links + BREITE - 132;
        int y = oben + 42;
        for (int platz = 0; platz < 4; platz++) {
            Tischsicht.Platzsicht p = s.plaetze[platz];
            if (!p.besetzt) {
                continue;
            }
            int zeile = y + platz * 17;
            boolean dran = platz == s.amZug && s.zustand == Tischspiel.Zustand.LAEUFT;
            if (dran) {
                bild.method_25294(x - 6, zeile - 4, links + BREITE - 12, zeile + 12, 0x339EE07E);
            }
            // Colour priority: knocked out, then on turn, then own seat, then the default.
            int farbe = p.ausgeschieden ? TEXT_LEISE
                    : dran ? TEXT_DRAN : platz == s.eigenerPlatz ? TEXT_GOLD : TEXT_HELL;
            // Names are cut to 12 characters to fit the column; uncles get a bullet in front.
            String name = p.name.length() > 12 ? p.name.substring(0, 12) : p.name;
            bild.method_51433(field_22793, (p.npc ? "\u2022 " : "") + name, x, zeile, farbe, false);
            // The tile count shows only while a game exists and that hand is not empty; it turns
            // to the warning colour when the player is away.
            String rechts = s.partieDa && s.handGroessen[platz] > 0 ? s.handGroessen[platz] + " \u25A0" : "";
            bild.method_51433(field_22793, rechts,
                    links + BREITE - 16 - field_22793.method_1727(rechts), zeile,
                    p.abwesend ? TEXT_WARN : TEXT_RUHIG, false);
        }
    }

    /**
     * Shows the stake call during EINSATZ, and after a round either the winner with the kind of
     * win or a draw when letzterSieger is negative.
     */
    private void zeichneErgebnis(class_332 bild, Tischsicht s) {
        // Einsatzaufruf bzw. Rundenergebnis in der Mitte.
        if (s.zustand != Tischspiel.Zustand.RUNDENENDE
                && s.zustand != Tischspiel.Zustand.SPIELENDE
                && s.zustand != Tischspiel.Zustand.EINSATZ) {
            return;
        }
        class_2561 text;
        if (s.zustand == Tischspiel.Zustand.EINSATZ) {
            class_1799 vorlage = s.topfVorlage.method_7960() ? s.einstellungen.einsatzVorlage() : s.topfVorlage;
            text = class_2561.method_43469("tarsokey.oberflaeche.einsatz",
                    s.einstellungen.einsatzMenge(), vorlage.method_7964());
        } else if (s.letzterSieger >= 0) {
            // Pairs and okey together take priority over either one alone; with neither it is a
            // normal win.
            class_2561 art = s.letzterPaare && s.letzterOkey ? class_2561.method_43471("tarsokey.sieg.paare_und_okey")
                    : s.letzterPaare ? class_2561.method_43471("tarsokey.sieg.paare")
                    : s.letzterOkey ? class_2561.method_43471("tarsokey.sieg.okey")
                    : class_2561.method_43471("tarsokey.sieg.normal");
            text = class_2561.method_43469("tarsokey.oberflaeche.gewonnen", s.plaetze[s.letzterSieger].name, art);
        } else {
            text = class_2561.method_43471("tarsokey.oberflaeche.unentschieden");
        }
        bild.method_27534(field_22793, text, links + BREITE / 2, oben + 116, TEXT_GOLD);
        if (s.zustand != Tischspiel.Zustand.EINSATZ && s.fristRest > 0) {
            bild.method_27534(field_22793,
                    class_2561.method_43469("tarsokey.oberflaeche.zur_lobby_in", (s.fristRest + 19) / 20),
                    links + BREITE / 2, oben + 130, TEXT_RUHIG);
        }
    }

    private static class_2561 platzname(int platz) {
        // One translation key per seat index, 0 to 3.
        return class_2561.method_43471("tarsokey.platz." + platz);
    }
}
