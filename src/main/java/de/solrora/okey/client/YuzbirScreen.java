/*
 * A Minecraft screen for one Yüzbir table, found by its block position, that shows the client's
 * current view of that table and sends the player's choices to the server as action packets. Each
 * frame the background pass fetches the view, rebuilds the buttons whenever a packed fingerprint
 * of the button-relevant state changes, then draws the panel, header, seat rows, the guide text
 * and the footer. Buttons only send packets or call the local controller, so the screen changes
 * only when a newer view arrives. The guide drawing also writes public static fields that record
 * what it last showed.
 */
package de.solrora.okey.client;

import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Netzwerk;
import de.solrora.okey.netz.PaketAktion;
import de.solrora.okey.netz.Yuzbirsicht;
import de.solrora.okey.spiel.Yuzbir;
import de.solrora.okey.spiel.Yuzbireinstellungen;
import de.solrora.okey.spiel.Yuzbirspiel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class YuzbirScreen extends class_437 {

    /**
     * Preferred and minimum panel sizes; the panel shrinks toward the minimum only when the window
     * is smaller than preferred plus an 8-pixel margin.
     */
    private static final int BREITE_WUNSCH = 440;
    private static final int HOEHE_WUNSCH = 344;
    private static final int BREITE_MIN = 320;
    private static final int HOEHE_MIN = 190;

    private static final int TEXT_HELL = 0xFFF2E4BC;
    private static final int TEXT_RUHIG = 0xFFB8A88C;
    private static final int TEXT_LEISE = 0xFF8A7E68;
    private static final int TEXT_DRAN = 0xFF9EE07E;
    private static final int TEXT_WARN = 0xFFFF9A6A;
    private static final int TEXT_GOLD = 0xFFE8C468;
    private static final int KOPF_H = 34;
    private static final int GRUND_OBEN = 0xFF32181C;
    private static final int GRUND_UNTEN = 0xFF1C0E10;
    private static final int KOPF_OBEN = 0xFF48222A;
    private static final int MESSING = 0xFFC8A44E;

    /**
     * Actual panel size and its top-left corner, recomputed in init; every draw and button
     * position is relative to these.
     */
    private int breite = BREITE_WUNSCH;
    private int hoehe = HOEHE_WUNSCH;
    private int links, oben;

    /**
     * Table position that keys the view lookup and is sent with every packet.
     */
    private final class_2338 tisch;

    /**
     * Starts at Long.MIN_VALUE so that the first view whose key differs from it triggers a button
     * rebuild.
     */
    private long letzterSchluessel = Long.MIN_VALUE;

    public YuzbirScreen(class_2338 tisch) {
        // Title comes from a translation key, and the header draws the same key again.
        super(class_2561.method_43471("tarsokey.yuzbir.titel"));
        this.tisch = tisch;
    }

    public class_2338 tisch() { return tisch; }

    /**
     * Returns null until a view for this table has arrived; callers draw a loading text and build
     * no buttons in that case.
     */
    private Yuzbirsicht sicht() {
        return Klientseite.yuzbirSicht(tisch);
    }

    @Override
    protected void method_25426() {
        // Clamped size, e.g. window width 400 gives min(440, 392) = 392; width 300 gives 320 and
        // links = max(0, -10) = 0, so the panel sticks to the left edge instead of going negative.
        breite = Math.max(BREITE_MIN, Math.min(BREITE_WUNSCH, this.field_22789 - 8));
        hoehe = Math.max(HOEHE_MIN, Math.min(HOEHE_WUNSCH, this.field_22790 - 8));
        this.links = Math.max(0, (this.field_22789 - breite) / 2);
        this.oben = Math.max(0, (this.field_22790 - hoehe) / 2);
        // Init also runs on resize, so the buttons are rebuilt at the new positions.
        baueKnoepfe();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void sende(Aktionsart art, int wert) {
        Netzwerk.anServer(new PaketAktion(tisch, art, wert));
    }

    /**
     * The extra int array carries data beyond the single value, as used for the uncle strength
     * when a bot is seated.
     */
    private void sende(Aktionsart art, int wert, int[] feld) {
        Netzwerk.anServer(new PaketAktion(tisch, art, wert, feld));
    }

    private class_4185 knopf(String schluessel, int x, int y, int b, Runnable tat, Object... teile) {
        // Buttons are always 20 pixels high; teile fill the placeholders of the translation key,
        // and the click handler ignores the button argument and just runs tat.
        return new OkeyScreen.Flachknopf(x, y, b, 20,
                class_2561.method_43469(schluessel, teile), aktion -> tat.run());
    }

    // Fingerabdruck der Lage, die die Knöpfe bestimmt; ändert er sich, werden sie neu gebaut
    private long schluessel(Yuzbirsicht s) {
        // Fingerprint of everything the buttons depend on; the field is packed as successive
        // digits of mixed base. Adding 2 keeps eigenerPlatz -1 (not seated) from going negative:
        // -1 becomes 1 and seat 0 becomes 2. The factors need about 60 bits, so the key is a long.
        // The own stake enters because the stake button shows it.
        long k = s.zustand.ordinal() * 8 + s.eigenerPlatz + 2;
        // Each seat digit stays within 0 to 6 (human 1, bot 2, plus 4 when ready), so it fits base
        // 8.
        for (Yuzbirsicht.Platzsicht p : s.plaetze) {
            k = k * 8 + (p.besetzt ? (p.npc ? 2 : 1) : 0) + (p.bereit ? 4 : 0);
        }
        k = k * 8 + s.gastgeberPlatz + 2;
        // Each term must stay below its multiplier for the key to stay unambiguous, so hands stay
        // below 16, turn time below 256, and both stake amounts below 1024.
        k = k * 16 + s.einstellungen.haende();
        k = k * 4 + (s.einstellungen.cift() ? 1 : 0);
        k = k * 256 + s.einstellungen.zugzeit();
        k = k * 1024 + s.einstellungen.einsatzMenge();
        k = k * 1024 + (s.eigenerPlatz >= 0 ? s.plaetze[s.eigenerPlatz].einsatz : 0);
        k = k * 4 + (s.eigeneAbholung > 0 ? 1 : 0);
        // Includes local controller state, not just the server view, so the open buttons appear as
        // soon as a suggestion exists.
        k = k * 4 + (Yuzbirsteuerung.vorschlagDa(tisch) ? 1 : 0);
        k = k * 4 + (s.binDran() ? 1 : 0);
        return k * 4 + amcaStaerke(s);
    }

    private void baueKnoepfe() {
        // All old buttons are cleared first, so with a null view the screen is left without
        // buttons until the view arrives.
        method_37067();
        Yuzbirsicht s = sicht();
        if (s == null) return;
        // Recording the key here means the render check only rebuilds again when something the
        // buttons show has changed.
        letzterSchluessel = schluessel(s);
        boolean gastgeber = s.eigenerPlatz >= 0 && s.eigenerPlatz == s.gastgeberPlatz;

        // An empty table counts as lobby, so seat and settings buttons are offered there too.
        boolean lobby = s.zustand == Yuzbirspiel.Zustand.LEER
                || s.zustand == Yuzbirspiel.Zustand.LOBBY;

        for (int platz = 0; platz < 4; platz++) {
            int y = zeileY(platz);
            Yuzbirsicht.Platzsicht p = s.plaetze[platz];
            // Copied into an effectively final local so each lambda captures its own seat index.
            int nummer = platz;
            if (lobby) {
                if (!p.besetzt) {
                    // Seat-taking is offered only to a player who is not yet seated; its button
                    // sits at breite-186, 84 wide, leaving a 4-pixel gap before the host's bot
                    // button at breite-98.
                    if (s.eigenerPlatz < 0) {
                        method_37063(knopf("tarsokey.knopf.hinsetzen",
                                links + breite - 186, y - 4, 84,
                                () -> sende(Aktionsart.PLATZ_NEHMEN, nummer)));
                    }
                    if (gastgeber) {
                        method_37063(knopf("tarsokey.knopf.onkel_dazu",
                                links + breite - 98, y - 4, 84,
                                () -> sende(Aktionsart.ONKEL_SETZEN, nummer, new int[] { amcaStaerke(s) })));
                    }
                } else if (p.npc && gastgeber) {
                    method_37063(knopf("tarsokey.knopf.onkel_weg",
                            links + breite - 98, y - 4, 84,
                            () -> sende(Aktionsart.ONKEL_ENTFERNEN, nummer)));
                }
            }
        }

        // The settings row sits 22 pixels below the last seat row.
        int y = zeileY(3) + 22;
        if (lobby && gastgeber) {
            Yuzbireinstellungen e = s.einstellungen;
            method_37063(knopf("tarsokey.knopf.haende", links + 14, y, 104,
                    () -> sende(Aktionsart.HAENDE_SETZEN,
                            naechsteHaende(e.haende())), e.haende()));
            method_37063(knopf("tarsokey.knopf.cift", links + 126, y, 104,
                    () -> sende(Aktionsart.CIFT_SETZEN, e.cift() ? 0 : 1),
                    class_2561.method_43471(e.cift() ? "tarsokey.an" : "tarsokey.aus")));
            method_37063(knopf("tarsokey.knopf.zugzeit", links + 238, y, 96,
                    () -> sende(Aktionsart.ZUGZEIT_SETZEN,
                            naechsteZugzeit(e.zugzeit())), zugzeitText(e.zugzeit())));
            // The strength button appears only with at least one bot seated, and each click cycles
            // 0, 1, 2, then back to 0.
            if (amcaZahl(s) > 0) {
                method_37063(knopf("tarsokey.knopf.onkel_staerke", links + 342, y, 84,
                        () -> sende(Aktionsart.ONKEL_STAERKE,
                                (amcaStaerke(s) + 1) % 3),
                        class_2561.method_43471(staerkeName(amcaStaerke(s)))));
            }
        }

        // Bottom buttons sit 30 pixels above the panel's lower edge, so the 20-pixel buttons keep
        // a 10-pixel margin.
        int uy = oben + hoehe - 30;
        // Spectators get no bottom row at all.
        if (s.eigenerPlatz < 0) return;

        if (s.zustand == Yuzbirspiel.Zustand.LAEUFT) {
            // Opening is offered only when the controller has a suggestion and the player has not
            // opened yet; the pairs variant exists only when cift play is enabled, and both close
            // the screen after handing the view to the controller.
            if (Yuzbirsteuerung.vorschlagDa(tisch) && !s.binOffen()) {
                method_37063(knopf("tarsokey.knopf.oeffnen", links + 14, uy, 150,
                        () -> { Yuzbirsteuerung.oeffneJetzt(tisch, sicht(), false); method_25419(); }));
                if (s.einstellungen.cift()) {
                    method_37063(knopf("tarsokey.knopf.oeffnen_paare", links + 172, uy, 150,
                            () -> { Yuzbirsteuerung.oeffneJetzt(tisch, sicht(), true); method_25419(); }));
                }
            }
            method_37063(knopf("tarsokey.knopf.aufstehen", links + breite - 94, uy, 80,
                    () -> { sende(Aktionsart.AUFSTEHEN, 0); method_25419(); }));
            return;
        }

        // During the stake phase there are only pay and decline buttons; the early return leaves
        // out the stand-up button.
        if (s.zustand == Yuzbirspiel.Zustand.EINSATZ) {
            method_37063(knopf("tarsokey.knopf.einzahlen",
                    links + 14, uy, 180, () -> sende(Aktionsart.EINZAHLEN, 0)));
            method_37063(knopf("tarsokey.knopf.einsatz_ablehnen",
                    links + 202, uy, 120, () -> sende(Aktionsart.EINSATZ_ABLEHNEN, 0)));
            return;
        }

        // In the lobby the stake button shows the own stake, the host gets start, and everyone
        // else gets a ready toggle whose label and sent value follow the current ready flag.
        if (lobby) {
            method_37063(knopf("tarsokey.knopf.einsatz_fach",
                    links + 202, uy, 130, () -> sende(Aktionsart.EINSATZ_OEFFNEN, 0),
                    s.plaetze[s.eigenerPlatz].einsatz));
            if (gastgeber) {
                method_37063(knopf("tarsokey.knopf.starten",
                        links + 14, uy, 180, () -> sende(Aktionsart.STARTEN, 0)));
            } else {
                boolean bereit = s.plaetze[s.eigenerPlatz].bereit;
                method_37063(knopf(
                        bereit ? "tarsokey.knopf.nicht_bereit" : "tarsokey.knopf.bereit",
                        links + 14, uy, 180,
                        () -> sende(Aktionsart.BEREIT, bereit ? 0 : 1)));
            }
        } else if (s.zustand == Yuzbirspiel.Zustand.SATZENDE && gastgeber) {
            // Only the host can send the table back to the lobby after a set ends.
            method_37063(knopf("tarsokey.knopf.zurueck_lobby", links + 14, uy, 180,
                    () -> sende(Aktionsart.ZURUECK_LOBBY, 0)));
        }
        // Reached in lobby, hand-end and set-end states; standing up also closes the screen.
        method_37063(knopf("tarsokey.knopf.aufstehen", links + breite - 94, uy, 80,
                () -> { sende(Aktionsart.AUFSTEHEN, 0); method_25419(); }));
    }

    /**
     * Row y is the header height plus 18 plus the row spacing per seat; with oben 0 and full
     * height, seat 3 lies at 34 + 18 + 3 * 26 = 130.
     */
    private int zeileY(int platz) {
        return oben + KOPF_H + 18 + platz * zeilenAbstand();
    }

    /**
     * Rows move closer together (22 instead of 26) only when the panel had to shrink below its
     * preferred height.
     */
    private int zeilenAbstand() {
        return hoehe >= HOEHE_WUNSCH ? 26 : 22;
    }

    private int amcaZahl(Yuzbirsicht s) {
        int n = 0;
        for (Yuzbirsicht.Platzsicht p : s.plaetze) if (p.npc) n++;
        return n;
    }

    /**
     * Takes the strength of the first bot seat as the table's uncle strength, and falls back to 1
     * (normal) when no bot sits.
     */
    private int amcaStaerke(Yuzbirsicht s) {
        for (Yuzbirsicht.Platzsicht p : s.plaetze) {
            if (p.npc) return p.staerke;
        }
        return 1;
    }

    private static String staerkeName(int staerke) {
        // Any value other than 0 or 2 is shown as normal.
        return switch (staerke) {
            case 0 -> "tarsokey.staerke.leicht";
            case 2 -> "tarsokey.staerke.stark";
            default -> "tarsokey.staerke.normal";
        };
    }

    /**
     * Cycles up by one and wraps from HAENDE_MAX back to HAENDE_MIN.
     */
    private static int naechsteHaende(int jetzt) {
        int naechste = jetzt + 1;
        return naechste > Yuzbireinstellungen.HAENDE_MAX ? Yuzbireinstellungen.HAENDE_MIN : naechste;
    }

    /**
     * Steps to the next entry in ZUGZEITEN, wrapping at the end; a current value not in the list
     * restarts at the first entry.
     */
    private static int naechsteZugzeit(int jetzt) {
        int[] zeiten = Yuzbireinstellungen.ZUGZEITEN;
        for (int i = 0; i < zeiten.length; i++) {
            if (zeiten[i] == jetzt) return zeiten[(i + 1) % zeiten.length];
        }
        return zeiten[0];
    }

    private static String zugzeitText(int sekunden) {
        // Zero or a negative time shows "aus", and 30 shows "30 s"; the text is passed as a plain
        // argument, not translated.
        return sekunden <= 0 ? "aus" : sekunden + " s";
    }

    @Override
    public void method_25420(class_332 bild, int mausX, int mausY, float teilTick) {
        // Everything is drawn in this background pass, before the superclass draws the buttons on
        // top.
        super.method_25420(bild, mausX, mausY, teilTick);
        Yuzbirsicht s = sicht();
        // Rebuilding here lets the buttons follow new views without any explicit notification.
        if (s != null && schluessel(s) != letzterSchluessel) baueKnoepfe();

        zeichneTafel(bild);
        // Without a view only the panel and a centred loading text are drawn.
        if (s == null) {
            bild.method_27534(this.field_22793,
                    class_2561.method_43471("tarsokey.oberflaeche.laedt"),
                    links + breite / 2, oben + hoehe / 2, TEXT_RUHIG);
            return;
        }
        zeichneKopf(bild, s);
        zeichnePlaetze(bild, s);
        zeichneAnleitung(bild, s);
        zeichneFuss(bild, s);
    }

    @Override
    public void method_25394(class_332 bild, int mausX, int mausY, float teilTick) {
        super.method_25394(bild, mausX, mausY, teilTick);
    }

    private void zeichneTafel(class_332 bild) {
        int x1 = links + breite;
        int y1 = oben + hoehe;
        // Full-panel gradient, then a header gradient inset by one pixel, then four one-pixel
        // brass edges drawn last so they stay on top.
        bild.method_25296(links, oben, x1, y1, GRUND_OBEN, GRUND_UNTEN);
        bild.method_25296(links + 1, oben + 1, x1 - 1, oben + KOPF_H, KOPF_OBEN, GRUND_OBEN);
        bild.method_25294(links, oben, x1, oben + 1, MESSING);
        bild.method_25294(links, y1 - 1, x1, y1, MESSING);
        bild.method_25294(links, oben, links + 1, y1, MESSING);
        bild.method_25294(x1 - 1, oben, x1, y1, MESSING);
    }

    private void zeichneKopf(class_332 bild, Yuzbirsicht s) {
        bild.method_51439(this.field_22793, class_2561.method_43471("tarsokey.yuzbir.titel"),
                links + 14, oben + 12, TEXT_GOLD, false);
        // A switch expression on the enum with no default must cover every Zustand constant, so
        // adding one fails to compile until it is handled here.
        class_2561 lage = switch (s.zustand) {
            case LEER, LOBBY -> class_2561.method_43471("tarsokey.lage.lobby");
            case EINSATZ -> class_2561.method_43471("tarsokey.lage.einsatz");
            case LAEUFT -> class_2561.method_43469("tarsokey.yuzbir.hand",
                    s.handNummer, s.einstellungen.haende());
            case HANDENDE -> class_2561.method_43471("tarsokey.yuzbir.hand_vorbei");
            case SATZENDE -> class_2561.method_43471("tarsokey.yuzbir.satz_vorbei");
        };
        bild.method_51439(this.field_22793, lage, links + 14, oben + 22, TEXT_RUHIG, false);
        class_2561 regel = class_2561.method_43471("tarsokey.yuzbir.wenigste_gewinnt");
        // Right alignment: x is the right edge minus 14 minus the measured text width.
        bild.method_51439(this.field_22793, regel,
                links + breite - 14 - this.field_22793.method_27525(regel), oben + 12, TEXT_RUHIG, false);
        // The turn line appears only while a hand runs and someone is on turn; it is green when it
        // is the player's own turn.
        if (s.zustand == Yuzbirspiel.Zustand.LAEUFT && s.amZug >= 0) {
            boolean ich = s.amZug == s.eigenerPlatz;
            class_2561 dran = ich
                    ? class_2561.method_43471("tarsokey.tavla.du_bist_dran")
                    : class_2561.method_43469("tarsokey.oberflaeche.anderer_dran", s.plaetze[s.amZug].name);
            bild.method_51439(this.field_22793, dran,
                    links + breite - 14 - this.field_22793.method_27525(dran), oben + 22,
                    ich ? TEXT_DRAN : TEXT_RUHIG, false);
        }
    }

    private void zeichnePlaetze(class_332 bild, Yuzbirsicht s) {
        for (int platz = 0; platz < 4; platz++) {
            Yuzbirsicht.Platzsicht p = s.plaetze[platz];
            int y = zeileY(platz);
            // Translucent dark band from 5 above to 16 below the text line marks each seat row.
            bild.method_25296(links + 12, y - 5, links + breite - 12, y + 16, 0x55000000, 0x33000000);
            class_2561 sitz = class_2561.method_43471("tarsokey.platz." + platz);
            bild.method_51439(this.field_22793, sitz, links + 18, y, TEXT_LEISE, false);
            // The own seat is always gold, even when it is marked absent; other absent seats are
            // orange.
            int farbe = platz == s.eigenerPlatz ? TEXT_GOLD
                    : p.abwesend ? TEXT_WARN : TEXT_HELL;
            if (!p.besetzt) {
                bild.method_51439(this.field_22793,
                        class_2561.method_43471("tarsokey.oberflaeche.frei"), links + 74, y, TEXT_LEISE, false);
                continue;
            }
            bild.method_51433(this.field_22793, p.name, links + 74, y, farbe, false);
            class_2561 punkte = class_2561.method_43469("tarsokey.yuzbir.punkte", p.punkte);
            bild.method_51439(this.field_22793, punkte, links + 196, y,
                    p.punkte == 0 ? TEXT_DRAN : TEXT_HELL, false);
            // While a hand is dealt the status column shows open state and tile count; otherwise
            // it shows a bot's strength or a human's ready mark.
            if (s.handDa) {
                class_2561 lage = switch (p.spielart) {
                    case 1 -> class_2561.method_43471("tarsokey.yuzbir.offen_seit");
                    case 2 -> class_2561.method_43471("tarsokey.yuzbir.cift_spieler");
                    default -> class_2561.method_43471("tarsokey.yuzbir.noch_zu");
                };
                bild.method_51439(this.field_22793, lage, links + 258, y,
                        p.spielart == 0 ? TEXT_LEISE : TEXT_DRAN, false);
                class_2561 steine = class_2561.method_43469("tarsokey.yuzbir.steine", p.handGroesse);
                bild.method_51439(this.field_22793, steine, links + 336, y, TEXT_RUHIG, false);
            } else if (p.npc) {
                bild.method_51439(this.field_22793, class_2561.method_43471(staerkeName(p.staerke)),
                        links + 258, y, TEXT_LEISE, false);
            } else if (p.bereit) {
                bild.method_51439(this.field_22793, class_2561.method_43471("tarsokey.tavla.bereit"),
                        links + 258, y, TEXT_DRAN, false);
            }
            // Stakes are listed only outside a dealt hand, in green once paid in.
            if (!s.handDa && p.einsatz > 0) {
                class_2561 e = class_2561.method_43469("tarsokey.tavla.gesetzt", p.einsatz);
                bild.method_51439(this.field_22793, e, links + 360, y,
                        p.eingezahlt ? TEXT_DRAN : TEXT_RUHIG, false);
            }
        }
    }

    // Was die Anleitung zuletzt gezeigt hat
    public static int anleitungGezeigt = 0;
    /**
     * Written on every frame while a hand runs and reset to zero, false and empty strings in every
     * other state.
     */
    public static boolean anleitungVollstaendig = false;
    public static String anleitungErste = "";
    public static String anleitungGebraucht = "";

    /**
     * Fixed full order of the guide steps; anleitungJetzt reorders these same keys by index.
     */
    private static final String[] ANLEITUNG = {
            "tarsokey.anleitung.yuzbir_ziehen",
            "tarsokey.anleitung.yuzbir_auslegen",
            "tarsokey.anleitung.yuzbir_oeffnen",
            "tarsokey.anleitung.yuzbir_anlegen",
            "tarsokey.anleitung.yuzbir_werfen"
    };

    // Die gerade passenden Schritte zuerst, danach die übrigen
    private static String[] anleitungJetzt(Yuzbirsicht s) {
        // Not on turn or still drawing puts draw first; on turn and not open gives lay out, open,
        // discard; already open gives add-on, discard; e.g. the open case yields add-on, discard,
        // draw, lay out, open.
        List<String> reihe = new ArrayList<>();
        if (!s.binDran() || s.phase == Yuzbir.Phase.ZIEHEN) {
            reihe.add(ANLEITUNG[0]);
        } else if (!s.binOffen()) {
            reihe.add(ANLEITUNG[1]);
            reihe.add(ANLEITUNG[2]);
            reihe.add(ANLEITUNG[4]);
        } else {
            reihe.add(ANLEITUNG[3]);
            reihe.add(ANLEITUNG[4]);
        }
        // The contains check keeps each key once, so the result always holds all five steps.
        for (String schluessel : ANLEITUNG) {
            if (!reihe.contains(schluessel)) reihe.add(schluessel);
        }
        return reihe.toArray(new String[0]);
    }

    private void zeichneAnleitung(class_332 bild, Yuzbirsicht s) {
        // The guide is drawn only while a hand runs.
        if (s.zustand != Yuzbirspiel.Zustand.LAEUFT) {
            anleitungGezeigt = 0;
            anleitungVollstaendig = false;
            anleitungErste = "";
            anleitungGebraucht = "";
            return;
        }
        int x = links + 14;
        int y = zeileY(3) + 20;
        int breiteText = breite - 28;
        // Lower limit for guide text; with oben 0 and height 344 it is 344 - 34 - 16 = 294.
        int unten = oben + hoehe - KOPF_H - 16;

        // A player who has not opened sees how far the suggested meld value is from OEFFNEN_MIN:
        // green when it reaches it, otherwise orange with the missing difference.
        if (!s.binOffen()) {
            int wert = Yuzbirsteuerung.vorschlagWert(tisch);
            class_2561 zeile = wert >= Yuzbir.OEFFNEN_MIN
                    ? class_2561.method_43469("tarsokey.yuzbir.reicht_zum_oeffnen", wert)
                    : class_2561.method_43469("tarsokey.yuzbir.noch_zum_oeffnen", Yuzbir.OEFFNEN_MIN - wert);
            bild.method_51439(this.field_22793, zeile, x, y, wert >= Yuzbir.OEFFNEN_MIN ? TEXT_DRAN : TEXT_WARN, false);
            y += 13;
        }
        // A schuldStein of -1 means there is no open debt, so any other value adds a warning line.
        if (s.schuldStein != -1) {
            bild.method_51439(this.field_22793,
                    class_2561.method_43471("tarsokey.yuzbir.schuld_offen"), x, y, TEXT_WARN, false);
            y += 13;
        }

        // Measures the heading plus every step's wrapped height with 2 pixels between them; the
        // final 2 is subtracted because no gap follows the last step.
        int alles = y + 13;
        for (String schluessel : ANLEITUNG) {
            alles += this.field_22793.method_44378(class_2561.method_43471(schluessel), breiteText) + 2;
        }
        boolean vollstaendig = alles - 2 <= unten;
        String[] jetzt = anleitungJetzt(s);
        int gebrauchtHoch = this.field_22793.method_44378(class_2561.method_43471(jetzt[0]), breiteText);

        // The heading is drawn when the full guide fits, or when the heading and the first
        // prioritised step fit together.
        if (vollstaendig || y + 13 + gebrauchtHoch <= unten) {
            bild.method_51439(this.field_22793, class_2561.method_43471("tarsokey.oberflaeche.am_tisch"), x, y, TEXT_GOLD, false);
            y += 13;
        }
        // If everything fits the steps stay in fixed order, otherwise the prioritised order is
        // used.
        String[] reihe = vollstaendig ? ANLEITUNG : jetzt;
        int gezeigt = 0;
        String erste = "";
        for (String schluessel : reihe) {
            class_2561 zeile = class_2561.method_43471(schluessel);
            int hoch = this.field_22793.method_44378(zeile, breiteText);
            // Steps that do not fit are skipped without stopping, so a shorter later step can
            // still be drawn below.
            if (y + hoch <= unten) {
                bild.method_51440(this.field_22793, zeile, x, y, breiteText, TEXT_RUHIG);
                y += hoch + 2;
                if (gezeigt == 0) erste = schluessel;
                gezeigt++;
            }
        }
        anleitungGezeigt = gezeigt;
        anleitungVollstaendig = vollstaendig;
        anleitungErste = erste;
        // Records the step that should come first even if it was not drawn, while anleitungErste
        // holds the first one actually drawn.
        anleitungGebraucht = jetzt[0];
    }

    private void zeichneFuss(class_332 bild, Yuzbirsicht s) {
        // Two footer lines at this y and 12 below; with oben 0 and height 344 they sit at 282 and
        // 294.
        int y = oben + hoehe - KOPF_H - 28;
        if (s.zustand == Yuzbirspiel.Zustand.SATZENDE && s.satzSieger >= 0) {
            bild.method_51439(this.field_22793, class_2561.method_43469("tarsokey.yuzbir.satz_gewonnen",
                            s.plaetze[s.satzSieger].name, s.plaetze[s.satzSieger].punkte),
                    links + 14, y, TEXT_GOLD, false);
        } else if (s.zustand == Yuzbirspiel.Zustand.HANDENDE && s.letzterSieger >= 0) {
            bild.method_51439(this.field_22793, class_2561.method_43469("tarsokey.yuzbir.hand_gewonnen",
                            s.plaetze[s.letzterSieger].name),
                    links + 14, y, TEXT_HELL, false);
        }
        // The stake item comes from the settings, falling back to the pot's item; the footer shows
        // no stake when both are empty or the amount is not positive.
        class_1799 vorlage = s.einstellungen.einsatzVorlage();
        if (vorlage.method_7960()) vorlage = s.topfVorlage;
        class_2561 einsatz = vorlage.method_7960() || s.einstellungen.einsatzMenge() <= 0
                ? class_2561.method_43471("tarsokey.oberflaeche.ohne_einsatz")
                : class_2561.method_43469("tarsokey.oberflaeche.einsatz",
                s.einstellungen.einsatzMenge(), vorlage.method_7964());
        bild.method_51439(this.field_22793, einsatz, links + 14, y + 12, TEXT_LEISE, false);
        // Pot amount is right-aligned on the lower line and the own pickup amount on the upper
        // line, each drawn only when above zero.
        if (s.topfMenge > 0) {
            class_2561 im = class_2561.method_43469("tarsokey.oberflaeche.topf", s.topfMenge);
            bild.method_51439(this.field_22793, im,
                    links + breite - 14 - this.field_22793.method_27525(im), y + 12, TEXT_GOLD, false);
        }
        if (s.eigeneAbholung > 0) {
            class_2561 ab = class_2561.method_43469("tarsokey.oberflaeche.abholbereit", s.eigeneAbholung);
            bild.method_51439(this.field_22793, ab,
                    links + breite - 14 - this.field_22793.method_27525(ab), y, TEXT_DRAN, false);
        }
    }
}
