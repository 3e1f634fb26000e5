/*
 * Shows the table screen for a two-seat Tavla game and lets the player take a seat, add or remove
 * an NPC opponent, change the set settings, handle the stake and start, ready up or leave. Every
 * frame, the render method reads the current Tavlasicht from Klientseite for this table position.
 * It packs everything the buttons depend on into a key and rebuilds the buttons only when that key
 * changes. Each button sends a PaketAktion to the server through Netzwerk and changes no local
 * state. The server's reply arrives as a new view, which changes the key and triggers the next
 * rebuild.
 */
package de.solrora.okey.client;

import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Netzwerk;
import de.solrora.okey.netz.PaketAktion;
import de.solrora.okey.netz.Tavlasicht;
import de.solrora.okey.spiel.Tavlaeinstellungen;
import de.solrora.okey.spiel.Tavlaspiel;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Der Tavla-Tisch: Platzwahl, Satzvorgaben, Einsatz und Start.
 */
public class TavlaScreen extends class_437 {

    /**
     * The preferred panel size, which is shrunk to fit the window in method_25426 but never below
     * BREITE_MIN by HOEHE_MIN.
     */
    private static final int BREITE_WUNSCH = 420;
    private static final int HOEHE_WUNSCH = 264;
    private static final int BREITE_MIN = 320;
    private static final int HOEHE_MIN = 170;

    private static final int TEXT_HELL = 0xFFF2E4BC;
    private static final int TEXT_RUHIG = 0xFFB8A88C;
    private static final int TEXT_LEISE = 0xFF8A7E68;
    private static final int TEXT_DRAN = 0xFF9EE07E;
    private static final int TEXT_WARN = 0xFFFF9A6A;
    private static final int TEXT_GOLD = 0xFFE8C468;
    /**
     * Header height, shared by the header gradient in zeichneTafel and the seat row positions in
     * zeileY.
     */
    private static final int KOPF_H = 34;
    private static final int GRUND_OBEN = 0xFF2C221A;
    private static final int GRUND_UNTEN = 0xFF1A120C;
    private static final int KOPF_OBEN = 0xFF3E2F20;
    private static final int MESSING = 0xFFC8A44E;

    /**
     * Panel size and top-left corner, recomputed in method_25426 and used by every draw and button
     * position.
     */
    private int breite = BREITE_WUNSCH, hoehe = HOEHE_WUNSCH, links, oben;

    private final class_2338 tisch;
    /**
     * Holds the button key from the last rebuild. It starts at Long.MIN_VALUE so the first render
     * with a view compares unequal and builds the buttons, unless method_25426 already built them.
     */
    private long letzterSchluessel = Long.MIN_VALUE;

    /** Wieviele Zeilen der Anleitung beim letzten Zeichnen wirklich Platz hatten. */
    public static int anleitungGezeigt;

    public TavlaScreen(class_2338 tisch) {
        super(class_2561.method_43471("tarsokey.tavla.titel"));
        this.tisch = tisch;
    }

    public class_2338 tisch() {
        return tisch;
    }

    private Tavlasicht sicht() {
        return Klientseite.tavlaSicht(tisch);
    }

    @Override
    protected void method_25426() {
        // Clamps to the window minus an 8-pixel margin, then to the minimum. For example, a window
        // 300 wide gives min(420, 292) = 292, raised to 320.
        breite = Math.max(BREITE_MIN, Math.min(BREITE_WUNSCH, field_22789 - 8));
        hoehe = Math.max(HOEHE_MIN, Math.min(HOEHE_WUNSCH, field_22790 - 8));
        // With the 300-wide example, (300 - 320) / 2 = -10 is clamped to 0, so an undersized
        // window pins the panel to the left edge.
        links = Math.max(0, (field_22789 - breite) / 2);
        oben = Math.max(0, (field_22790 - hoehe) / 2);
        baueKnoepfe();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void sende(Aktionsart art, int wert) {
        Netzwerk.anServer(new PaketAktion(tisch, art, wert));
    }

    private void sende(Aktionsart art, int wert, int[] feld) {
        Netzwerk.anServer(new PaketAktion(tisch, art, wert, feld));
    }

    private class_4185 knopf(String schluessel, int x, int y, int b, Runnable tat, Object... teile) {
        return new OkeyScreen.Flachknopf(x, y, b, 20,
                class_2561.method_43469(schluessel, teile), k -> tat.run());
    }

    /** Was die Knöpfe fragt; ändert sich es, ändern sich die Knöpfe. */
    private long schluessel(Tavlasicht s) {
        // Packs everything the buttons depend on into one long, which is only compared for equality
        // with the previous key. eigenerPlatz and gastgeberPlatz can be -1 (no seat), so +2 keeps
        // their slot non-negative.
        long k = s.zustand.ordinal() * 8 + s.eigenerPlatz + 2;
        for (Tavlasicht.Platzsicht p : s.plaetze) {
            // Each seat takes three bits: 0 empty, 1 player, 2 NPC, plus 4 if ready. An NPC that
            // is ready therefore gives 6.
            k = k * 8 + (p.besetzt ? (p.npc ? 2 : 1) : 0) + (p.bereit ? 4 : 0);
        }
        k = k * 8 + s.gastgeberPlatz + 2;
        k = k * 8 + s.einstellungen.satzSiege();
        // The multipliers give room for each value: 256 for the move time and 1024 for the set
        // stake amount.
        k = k * 256 + s.einstellungen.zugzeit();
        k = k * 1024 + s.einstellungen.einsatzMenge();
        // The own stake is what the stake button shows.
        k = k * 1024 + (s.eigenerPlatz >= 0 ? s.plaetze[s.eigenerPlatz].einsatz : 0);
        // Only whether a pickup is pending matters here, not its amount, so it uses one bit.
        k = k * 4 + (s.eigeneAbholung > 0 ? 1 : 0);
        // amcaStaerke returns 0 to 2, which fits the final factor of 4.
        return k * 4 + amcaStaerke(s);
    }

    private void baueKnoepfe() {
        // Runs method_37067 before any button is added via method_37063, so each rebuild starts
        // from the current view. When no view exists yet, nothing is added and no key is stored,
        // so the next render with a view rebuilds.
        method_37067();
        Tavlasicht s = sicht();
        if (s == null) {
            return;
        }
        letzterSchluessel = schluessel(s);
        // Host rights need an actual seat. Without the >= 0 check, an unseated viewer with
        // eigenerPlatz -1 would count as host whenever gastgeberPlatz is also -1.
        boolean gastgeber = s.eigenerPlatz >= 0 && s.eigenerPlatz == s.gastgeberPlatz;
        boolean lobby = s.zustand == Tavlaspiel.Zustand.LEER
                || s.zustand == Tavlaspiel.Zustand.LOBBY;

        // je Sitz: hinsetzen, Onkel dazu, Onkel weg
        for (int platz = 0; platz < 2; platz++) {
            int y = zeileY(platz);
            Tavlasicht.Platzsicht p = s.plaetze[platz];
            // Copies the loop index into a variable the lambdas can capture, since platz itself
            // changes.
            int nummer = platz;
            if (lobby) {
                if (!p.besetzt) {
                    if (s.eigenerPlatz < 0) {
                        method_37063(knopf("tarsokey.knopf.hinsetzen",
                                links + breite - 186, y - 4, 84,
                                () -> sende(Aktionsart.PLATZ_NEHMEN, nummer)));
                    }
                    if (gastgeber) {
                        // Sends the current NPC strength along, so a newly added NPC matches any
                        // NPC already seated, or gets the default 1 when there is none.
                        method_37063(knopf("tarsokey.knopf.onkel_dazu",
                                links + breite - 98, y - 4, 84,
                                () -> sende(Aktionsart.ONKEL_SETZEN, nummer,
                                        new int[]{amcaStaerke(s)})));
                    }
                } else if (p.npc && gastgeber) {
                    method_37063(knopf("tarsokey.knopf.onkel_weg",
                            links + breite - 98, y - 4, 84,
                            () -> sende(Aktionsart.ONKEL_ENTFERNEN, nummer)));
                }
            }
        }

        // Satzvorgabe, Zugzeit, Onkel-Stärke – nur der Gastgeber, nur in der Lobby
        int y = oben + 118;
        // The settings row appears only for a seated host in LEER or LOBBY. Other viewers see
        // these values as text in the header and footer.
        if (lobby && gastgeber) {
            Tavlaeinstellungen e = s.einstellungen;
            method_37063(knopf("tarsokey.knopf.satz",
                    links + 14, y, 120,
                    () -> sende(Aktionsart.SIEGE_SETZEN, naechsteSiege(e.satzSiege())),
                    e.satzSiege()));
            method_37063(knopf("tarsokey.knopf.zugzeit",
                    links + 142, y, 110,
                    () -> sende(Aktionsart.ZUGZEIT_SETZEN, naechsteZugzeit(e.zugzeit())),
                    zugzeitText(e.zugzeit())));
            if (amcaZahl(s) > 0) {
                // Cycles strength 0→1→2→0 through (s + 1) % 3. The label shows the strength of the
                // first NPC seat.
                method_37063(knopf("tarsokey.knopf.onkel_staerke",
                        links + 260, y, 110,
                        () -> sende(Aktionsart.ONKEL_STAERKE, (amcaStaerke(s) + 1) % 3),
                        class_2561.method_43471(staerkeName(amcaStaerke(s)))));
            }
        }

        // die Entscheidungen des Sitzenden
        int uy = oben + hoehe - 30;
        // Everything below this point is only for a seated player.
        if (s.eigenerPlatz < 0) {
            return;
        }
        if (s.zustand == Tavlaspiel.Zustand.EINSATZ) {
            method_37063(knopf("tarsokey.knopf.einzahlen",
                    links + 14, uy, 180,
                    () -> sende(Aktionsart.EINZAHLEN, 0)));
            method_37063(knopf("tarsokey.knopf.einsatz_ablehnen",
                    links + 202, uy, 120,
                    () -> sende(Aktionsart.EINSATZ_ABLEHNEN, 0)));
            // During the stake phase only pay and decline are offered, so the stand-up button
            // below is left out too.
            return;
        }

        if (lobby) {
            method_37063(knopf("tarsokey.knopf.einsatz_fach",
                    links + 202, uy, 130,
                    () -> sende(Aktionsart.EINSATZ_OEFFNEN, 0),
                    s.plaetze[s.eigenerPlatz].einsatz));
            if (gastgeber) {
                method_37063(knopf("tarsokey.knopf.starten",
                        links + 14, uy, 180,
                        () -> sende(Aktionsart.STARTEN, 0)));
            } else {
                // The toggle sends 0 to withdraw readiness and 1 to declare it, based on the ready
                // flag in the current view.
                boolean bereit = s.plaetze[s.eigenerPlatz].bereit;
                method_37063(knopf(bereit
                                ? "tarsokey.knopf.nicht_bereit" : "tarsokey.knopf.bereit",
                        links + 14, uy, 180,
                        () -> sende(Aktionsart.BEREIT, bereit ? 0 : 1)));
            }
        } else if (s.zustand == Tavlaspiel.Zustand.SATZENDE && gastgeber) {
            method_37063(knopf("tarsokey.knopf.zurueck_lobby",
                    links + 14, uy, 180,
                    () -> sende(Aktionsart.ZURUECK_LOBBY, 0)));
        }
        method_37063(knopf("tarsokey.knopf.aufstehen",
                links + breite - 94, uy, 80,
                () -> {
                    // Sends AUFSTEHEN first, then runs method_25419 in the same click.
                    sende(Aktionsart.AUFSTEHEN, 0);
                    method_25419();
                }));
    }

    private int zeileY(int platz) {
        // Seat 0 sits at oben + 54 and seat 1 at oben + 84. Both the seat buttons and the seat
        // rows use this.
        return oben + KOPF_H + 20 + platz * 30;
    }

    private int amcaZahl(Tavlasicht s) {
        int n = 0;
        for (Tavlasicht.Platzsicht p : s.plaetze) {
            if (p.npc) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the strength of the first NPC seat found, or 1 when no seat holds an NPC.
     */
    private int amcaStaerke(Tavlasicht s) {
        for (Tavlasicht.Platzsicht p : s.plaetze) {
            if (p.npc) {
                return p.staerke;
            }
        }
        return 1;
    }

    private static String staerkeName(int staerke) {
        return switch (staerke) {
            case 0 -> "tarsokey.staerke.leicht";
            case 2 -> "tarsokey.staerke.stark";
            // Any value other than 0 or 2 is shown as normal, which covers the default 1.
            default -> "tarsokey.staerke.normal";
        };
    }

    private static int naechsteSiege(int jetzt) {
        int naechste = jetzt + 1;
        // Wraps around: one past SIEGE_MAX goes back to SIEGE_MIN.
        return naechste > Tavlaeinstellungen.SIEGE_MAX ? Tavlaeinstellungen.SIEGE_MIN : naechste;
    }

    private static int naechsteZugzeit(int jetzt) {
        int[] zeiten = Tavlaeinstellungen.ZUGZEITEN;
        for (int i = 0; i < zeiten.length; i++) {
            if (zeiten[i] == jetzt) {
                // Steps to the next entry of ZUGZEITEN, wrapping from the last back to the first.
                // A current value not in the list falls through to the first entry.
                return zeiten[(i + 1) % zeiten.length];
            }
        }
        return zeiten[0];
    }

    private static String zugzeitText(int sekunden) {
        // A zero or negative move time is shown as "aus" instead of a number.
        return sekunden <= 0 ? "aus" : sekunden + " s";
    }

    @Override
    public void method_25420(class_332 g, int mausX, int mausY, float teilTick) {
        super.method_25420(g, mausX, mausY, teilTick);
        Tavlasicht s = sicht();
        // Rebuilds the buttons as soon as a server update changes anything they depend on, and
        // otherwise keeps the existing ones.
        if (s != null && schluessel(s) != letzterSchluessel) {
            baueKnoepfe();
        }
        // The panel is drawn even before the first view arrives, with a loading text centred in
        // it.
        zeichneTafel(g);
        if (s == null) {
            g.method_27534(field_22793, class_2561.method_43471("tarsokey.oberflaeche.laedt"),
                    links + breite / 2, oben + hoehe / 2, TEXT_RUHIG);
            return;
        }
        zeichneKopf(g, s);
        zeichnePlaetze(g, s);
        zeichneAnleitung(g, s);
        zeichneFuss(g, s);
    }

    @Override
    public void method_25394(class_332 g, int mausX, int mausY, float teilTick) {
        super.method_25394(g, mausX, mausY, teilTick);
    }

    private void zeichneTafel(class_332 g) {
        int x1 = links + breite, y1 = oben + hoehe;
        g.method_25296(links, oben, x1, y1, GRUND_OBEN, GRUND_UNTEN);
        // Overlays a header gradient inside the one-pixel border, down to KOPF_H.
        g.method_25296(links + 1, oben + 1, x1 - 1, oben + KOPF_H, KOPF_OBEN, GRUND_OBEN);
        // Four one-pixel strips form the top, bottom, left and right border.
        g.method_25294(links, oben, x1, oben + 1, MESSING);
        g.method_25294(links, y1 - 1, x1, y1, MESSING);
        g.method_25294(links, oben, links + 1, y1, MESSING);
        g.method_25294(x1 - 1, oben, x1, y1, MESSING);
    }

    private void zeichneKopf(class_332 g, Tavlasicht s) {
        g.method_51439(field_22793, class_2561.method_43471("tarsokey.tavla.titel"),
                links + 14, oben + 12, TEXT_GOLD, false);

        class_2561 lage = switch (s.zustand) {
            case LEER, LOBBY -> class_2561.method_43471("tarsokey.lage.lobby");
            case EINSATZ -> class_2561.method_43471("tarsokey.lage.einsatz");
            case LAEUFT -> class_2561.method_43469("tarsokey.tavla.partie", s.partieNummer);
            case PARTIEENDE -> class_2561.method_43471("tarsokey.tavla.partie_vorbei");
            case SATZENDE -> class_2561.method_43471("tarsokey.tavla.satz_vorbei");
        };
        g.method_51439(field_22793, lage, links + 14, oben + 22, TEXT_RUHIG, false);

        // Satzziel und wer dran ist, rechts
        class_2561 satz = class_2561.method_43469("tarsokey.tavla.bis", s.einstellungen.satzSiege());
        // Right-aligns the text by subtracting its measured width from the right inner margin.
        g.method_51439(field_22793, satz, links + breite - 14 - field_22793.method_27525(satz),
                oben + 12, TEXT_RUHIG, false);
        // The turn line appears only while a game runs and a seat is on turn. Otherwise amZug
        // could not index plaetze.
        if (s.zustand == Tavlaspiel.Zustand.LAEUFT && s.amZug >= 0) {
            boolean ich = s.amZug == s.eigenerPlatz;
            class_2561 dran = ich ? class_2561.method_43471("tarsokey.tavla.du_bist_dran")
                    : class_2561.method_43469("tarsokey.oberflaeche.anderer_dran",
                    s.plaetze[s.amZug].name);
            g.method_51439(field_22793, dran, links + breite - 14 - field_22793.method_27525(dran),
                    oben + 22, ich ? TEXT_DRAN : TEXT_RUHIG, false);
        }
    }

    private void zeichnePlaetze(class_332 g, Tavlasicht s) {
        for (int platz = 0; platz < 2; platz++) {
            Tavlasicht.Platzsicht p = s.plaetze[platz];
            int y = zeileY(platz);
            g.method_25296(links + 12, y - 6, links + breite - 12, y + 18, 0x55000000, 0x33000000);
            class_2561 sitz = class_2561.method_43471("tarsokey.tavla.platz." + platz);
            g.method_51439(field_22793, sitz, links + 18, y, TEXT_LEISE, false);

            String name = p.besetzt ? p.name : "";
            // The own seat is always gold, even if marked absent. Other absent seats are shown in
            // the warning colour.
            int farbe = platz == s.eigenerPlatz ? TEXT_GOLD
                    : p.abwesend ? TEXT_WARN : TEXT_HELL;
            if (!p.besetzt) {
                g.method_51439(field_22793, class_2561.method_43471("tarsokey.tavla.frei"),
                        links + 70, y, TEXT_LEISE, false);
            } else {
                g.method_51433(field_22793, name, links + 70, y, farbe, false);
            }
            if (p.besetzt) {
                class_2561 siege = class_2561.method_43469(p.siege == 1
                        ? "tarsokey.tavla.sieg" : "tarsokey.tavla.siege", p.siege);
                g.method_51439(field_22793, siege, links + 210, y, TEXT_RUHIG, false);
                // An NPC row shows its strength in the status column instead of a ready mark.
                if (p.npc) {
                    g.method_51439(field_22793, class_2561.method_43471(staerkeName(p.staerke)),
                            links + 280, y, TEXT_LEISE, false);
                } else if (p.bereit) {
                    g.method_51439(field_22793, class_2561.method_43471("tarsokey.tavla.bereit"),
                            links + 280, y, TEXT_DRAN, false);
                }
                if (p.einsatz > 0) {
                    class_2561 e = class_2561.method_43469("tarsokey.tavla.gesetzt", p.einsatz);
                    // The stake is green once paid in and muted while only announced.
                    g.method_51439(field_22793, e, links + 340, y,
                            p.eingezahlt ? TEXT_DRAN : TEXT_RUHIG, false);
                }
            }
        }
    }

    /** Wie es geht, in ein paar Zeilen, so viele wie Platz haben. */
    private void zeichneAnleitung(class_332 g, Tavlasicht s) {
        // Outside a running game no help lines are drawn, and the shared counter is reset to 0.
        if (s.zustand != Tavlaspiel.Zustand.LAEUFT) {
            anleitungGezeigt = 0;
            return;
        }
        int x = links + 14;
        int y = oben + 110;
        int breiteText = breite - 28;
        // Help lines may reach no lower than 64 pixels above the bottom, which keeps them clear of
        // the footer that starts at 62.
        int unten = oben + hoehe - 64;

        g.method_51439(field_22793, class_2561.method_43471("tarsokey.oberflaeche.am_tisch"),
                x, y, TEXT_GOLD, false);
        y += 13;
        int gezeigt = 0;
        for (String schluessel : new String[]{
                "tarsokey.anleitung.tavla_wuerfeln",
                "tarsokey.anleitung.tavla_ziehen",
                "tarsokey.anleitung.tavla_balken",
                "tarsokey.anleitung.tavla_abtragen"}) {
            class_2561 zeile = class_2561.method_43471(schluessel);
            int hoch = field_22793.method_44378(zeile, breiteText);
            // Stops at the first line that doesn't fit, so later lines never appear without the
            // earlier ones. At the minimum height of 170, unten is oben + 106 while the first line
            // starts at oben + 123, so no lines are shown.
            if (y + hoch > unten) {
                break;
            }
            g.method_51440(field_22793, zeile, x, y, breiteText, TEXT_RUHIG);
            y += hoch + 2;
            gezeigt++;
        }
        // Publishes how many lines fit this frame through the static field, which other code can
        // read.
        anleitungGezeigt = gezeigt;
    }

    private void zeichneFuss(class_332 g, Tavlasicht s) {
        int y = oben + hoehe - 62;
        // A set winner takes precedence over the winner of the last game.
        if (s.zustand == Tavlaspiel.Zustand.SATZENDE && s.satzSieger >= 0) {
            g.method_51439(field_22793, class_2561.method_43469("tarsokey.tavla.satz_gewonnen",
                            s.plaetze[s.satzSieger].name), links + 14, y, TEXT_GOLD, false);
        } else if (s.letzterSieger >= 0 && s.zustand != Tavlaspiel.Zustand.LOBBY) {
            class_2561 text = s.letzterMars
                    ? class_2561.method_43469("tarsokey.tavla.mars", s.plaetze[s.letzterSieger].name)
                    : class_2561.method_43469("tarsokey.tavla.gewonnen",
                    s.plaetze[s.letzterSieger].name);
            g.method_51439(field_22793, text, links + 14, y, TEXT_HELL, false);
        }

        class_1799 vorlage = s.einstellungen.einsatzVorlage();
        // When the settings hold no stake item, the pot's item is used for the label.
        if (vorlage.method_7960()) {
            vorlage = s.topfVorlage;
        }
        // The stake text needs both a non-empty item and a positive amount. Otherwise it says
        // there is no stake.
        class_2561 einsatz = !vorlage.method_7960() && s.einstellungen.einsatzMenge() > 0
                ? class_2561.method_43469("tarsokey.oberflaeche.einsatz",
                s.einstellungen.einsatzMenge(), vorlage.method_7964())
                : class_2561.method_43471("tarsokey.oberflaeche.ohne_einsatz");
        g.method_51439(field_22793, einsatz, links + 14, y + 12, TEXT_LEISE, false);
        // The pot amount is right-aligned on the same line and drawn only when something is in the
        // pot.
        if (s.topfMenge > 0) {
            class_2561 im = class_2561.method_43469("tarsokey.oberflaeche.topf", s.topfMenge);
            g.method_51439(field_22793, im, links + breite - 14 - field_22793.method_27525(im),
                    y + 12, TEXT_GOLD, false);
        }
    }

}
