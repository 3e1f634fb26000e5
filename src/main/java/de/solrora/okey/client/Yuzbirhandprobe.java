/*
 * Runs a scripted playthrough of one hand at a table built for the purpose, with the local player
 * at seat PLATZ and Amca on the other seats, and only when the property tars.probe.yuzbirhand is
 * set. Each call of tick() either counts down warte or runs the step selected by schritt, and
 * every step sets the next schritt and its wait. Gestures happen on the client: schaueAuf aims the
 * head, and Yuzbirsteuerung picks up and releases. aufServer queues reads of the server's game
 * onto the server thread, and their results land in volatile fields that a later step judges.
 * Findings go to BERICHT and failures to beanstandet until beende logs the report.
 */
package de.solrora.okey.client;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.block.Tischbasis;
import de.solrora.okey.block.Tischteil;
import de.solrora.okey.block.YuzbirTischBlock;
import de.solrora.okey.block.YuzbirTischWesen;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Netzwerk;
import de.solrora.okey.netz.Yuzbirsicht;
import de.solrora.okey.reg.Bloecke;
import de.solrora.okey.spiel.Amca;
import de.solrora.okey.spiel.Yuzbir;
import de.solrora.okey.spiel.Yuzbirlayout;
import de.solrora.okey.spiel.Yuzbirper;
import de.solrora.okey.spiel.Yuzbirspiel;
import de.solrora.okey.spiel.Yuzbirsuche;
import de.solrora.okey.spiel.Yuzbirziele;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_1132;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_433;
import net.minecraft.server.MinecraftServer;

/**
 * Die Hand einmal ganz durchspielen - im Spiel, mit uns als Mitspieler.
 *
 * <p>{@code -Dtars.probe.yuzbirhand=1}. Der Spieler sitzt am Tisch, die
 * anderen drei sind Amca. Dann:</p>
 * <ol>
 *   <li>ziehen - vom Talon oder vom Ablagehaufen;</li>
 *   <li>einen Stein auf der Istaka umstecken;</li>
 *   <li>aus der Hand Per in freie Perzellen auslegen und den Vorschlag
 *       oeffnen;</li>
 *   <li>einen passenden Stein an ein Per anlegen - und als Gegenprobe einen
 *       unpassenden, der abgewiesen werden muss;</li>
 *   <li>werfen.</li>
 * </ol>
 *
 * <p>Geprueft wird nicht nur, ob der Klient die Geste abschickt, sondern ob
 * der Server im Spielstand ankommt - Hand und Per werden nach jedem Schritt
 * nachgelesen. Haende, die sich zum Oeffnen nicht finden, werden neu
 * ausgeteilt (bis zu 400 Anlaeufe), bis eine Auslage zum Oeffnen reicht.</p>
 */
public final class Yuzbirhandprobe {

    /**
     * All state is static, so the probe runs once per class load, and nothing here creates
     * instances.
     */
    private Yuzbirhandprobe() {}

    /**
     * Seat index from tars.probe.platz, default 0. It is used both to take the player's seat and
     * to read that seat's hand on the server, so the two always refer to the same seat.
     */
    private static final int PLATZ = Integer.getInteger("tars.probe.platz", 0);

    /**
     * True as soon as the property exists, whatever its value, even an empty one.
     */
    private static final boolean AN = System.getProperty("tars.probe.yuzbirhand") != null;
    /**
     * Fixed block position of the table core. All world edits, Sicht lookups and target boxes are
     * taken relative to it or to the table centre its block entity reports.
     */
    private static final class_2338 KERN = new class_2338(64, 80, 64);
    /**
     * Facing given to every placed table part and to vomKern when their positions are computed.
     */
    private static final class_2350 BLICK = class_2350.field_11043;

    /**
     * Current step for weiter. Single digits are the main phases, two-digit numbers are their
     * sub-steps, and 99 or any unlisted number leads to schlussbericht.
     */
    private static int schritt;
    /**
     * Counts idle ticks, first while no world is loaded and later while no Sicht arrives. It is
     * reset in aufbauen and whenever a Sicht is present.
     */
    private static int leerlauf;
    /**
     * Number of ticks to skip before the next step runs. It gives queued server tasks and the
     * table sync time to land before their results are read.
     */
    private static int warte;
    /**
     * Once set by beende, tick returns at once on every later call.
     */
    private static boolean fertig;
    /**
     * Failure count, raised by every FEHLER message and logged last as the number of
     * BEANSTANDUNGEN.
     */
    private static int beanstandet;

    /**
     * amZugOderWarten checks this before counting a turn, so at most 40 own turns are played
     * before the report.
     */
    private static final int ZUEGE_MAX = 40;

    /**
     * Tallies printed by schlussbericht. umgesteckt, geoeffnet, angelegt and geworfen rise only
     * after a server read confirms the move. The draw counters rise when the client view shows one
     * more stone, and ausgelegt rises when the client release reports no reason.
     */
    private static int eigeneZuege;
    private static int gezogeneVomTalon;
    private static int gezogeneVonAblage;
    private static int umgesteckt;
    private static int ausgelegt;
    private static int geoeffnet;
    private static int angelegt;
    private static int geworfen;
    private static int zellenGeraeumt;

    /**
     * Istaka slot the current gesture picks from. After klickProbe, Yuzbirsteuerung.inDerHand()
     * must equal it, otherwise the pickup counts as failed.
     */
    private static int greifVon = -1;
    /**
     * Stone count on the own Istaka taken before a draw or a throw. A draw expects it to grow by
     * one in the Sicht; a throw expects the server hand to hold one less, for example 15 before
     * and 14 after.
     */
    private static int handVorher = -1;

    /** Vom Server gespiegelt: Handgroesse oder der Stein an einem Fach. */
    private static volatile int serverHand = -1;
    /** Vom Server gespiegelt: ob die eigene Hand offen ist. */
    private static volatile boolean serverOffen;
    /** Vom Server gespiegelt: Zahl der Per oder Laenge eines Pers. */
    private static volatile int serverPer;

    /**
     * Synchronized because melde is called both on the client thread and inside aufServer tasks on
     * the server thread.
     */
    private static final List<String> BERICHT = Collections.synchronizedList(new ArrayList<>());

    /**
     * Does nothing unless the probe is switched on and not finished. Otherwise it runs at most one
     * step per call.
     */
    public static void tick() {
        if (!AN || fertig) return;
        class_310 mc = class_310.method_1551();
        // Waits for a world, a player and a local server. On the tick leerlauf reaches exactly
        // 200, and only if a screen is showing then, it opens the world YuzbirProbe itself; that
        // request is never repeated.
        if (mc.field_1687 == null || mc.field_1724 == null || mc.method_1576() == null) {
            if (++leerlauf == 200 && mc.field_1755 != null) {
                melde("Keine Welt geladen - oeffne YuzbirProbe selbst");
                mc.method_41735().method_57784("YuzbirProbe", () -> {});
            }
            // 2400 ticks, which the message gives as two minutes, before the run is given up and
            // ended.
            if (leerlauf > 2400) {
                beanstandet++;
                melde("FEHLER: nach zwei Minuten keine Welt");
                beende(mc);
            }
            return;
        }
        // A class_433 screen is closed and the whole tick spent on it, so steps only run once it
        // is gone.
        if (mc.field_1755 instanceof class_433) {
            mc.method_1507(null);
            return;
        }
        // A step that sets warte = 4 has its successor run on the fifth following call, after four
        // skipped ticks.
        if (warte > 0) {
            warte--;
            return;
        }
        // Any RuntimeException from a step is logged with the step number, counted, and ends the
        // whole run instead of retrying it.
        try {
            weiter(mc);
        } catch (RuntimeException fehler) {
            OkeyMod.LOG.error("101-Handprobe: Schritt {} ging schief", schritt, fehler);
            beanstandet++;
            melde("FEHLER in Schritt " + schritt + ": " + fehler);
            beende(mc);
        }
    }

    /**
     * Steps move forward only through the schritt assignments inside each method. Case 10 is not
     * listed, so only a step that explicitly chooses 99 or another unlisted number reaches the
     * report.
     */
    private static void weiter(class_310 mc) {
        switch (schritt) {
            case 0 -> aufbauen(mc);
            case 1 -> hinsetzenUndStarten(mc);
            case 2 -> amZugOderWarten(mc);
            case 3 -> ziehen(mc);
            case 4 -> zugPruefen(mc);
            case 5 -> umstecken(mc);
            case 6 -> auslegenUndOeffnen(mc);
            case 7 -> anlegen(mc);
            case 8 -> werfen(mc);
            case 9 -> wurfPruefen(mc);

            case 11 -> augenhoeheMessen(mc);
            case 12 -> kameraVergleich(mc);
            case 31 -> haufenAnpeilen(mc);
            case 41 -> zugNachsehen(mc);
            case 51 -> umsteckenGreifen(mc);
            case 52 -> umsteckenLoslassen(mc);
            case 53 -> umsteckenNachsehen(mc);
            case 54 -> umsteckenUrteil(mc);

            case 61 -> auslegenSchritt(mc);
            case 62 -> auslegenGreifen(mc);
            case 63 -> auslegenLoslassen(mc);
            case 64 -> oeffnen(mc);
            case 65 -> oeffnenKlicken(mc);
            case 66 -> oeffnenNachsehen(mc);
            case 67 -> oeffnenUrteil(mc);
            case 70 -> anlegenWaehlen(mc);
            case 71 -> anlegenGreifen(mc);
            case 72 -> anlegenLoslassen(mc);
            case 73 -> anlegenNachsehen(mc);
            case 74 -> anlegenUrteil(mc);
            case 81 -> werfenGreifen(mc);
            case 82 -> werfenLoslassen(mc);
            case 91 -> wurfUrteil(mc);
            default -> schlussbericht(mc);
        }
    }

    /** Welt vorbereiten, Tisch bauen, den Spieler davor stellen. */
    private static void aufbauen(class_310 mc) {
        // Die Ticks ohne Welt zaehlen nicht zum Warten auf den Tischstand.
        leerlauf = 0;
        // The setup commands and block edits below run later, on the server thread. The wait of 60
        // set after this covers both the queued task and the syncing of the new blocks.
        Yuzbirsteuerung.probenmodus(true);
        aufServer(mc, (server, welt, spieler) -> {
            // Commands go through befehl, which runs them from the server's own command source.
            befehl(server, "gamemode creative " + spieler.method_7334().getName());
            befehl(server, "time set 6000");
            befehl(server, "weather clear");
            befehl(server, "gamerule doDaylightCycle false");
            befehl(server, "kill @e[type=item]");

            // A platform is laid and cleared first. raeumeAb then removes parts placed in any
            // direction, so no earlier table at these offsets survives before the new parts are
            // set.
            baueUnterlage(welt);
            raeumeAb(welt);
            // One base state with FACING = BLICK. Each Tischteil gets a copy with its own TEIL
            // value, placed at the position vomKern gives for BLICK.
            class_2680 grund = Bloecke.YUZBIR_TISCH.get().method_9564()
                    .method_11657(Tischbasis.FACING, BLICK);
            for (Tischteil teil : Tischteil.ALLE) {
                welt.method_8652(teil.vomKern(KERN, BLICK),
                        grund.method_11657(Tischbasis.TEIL, teil), 3);
            }

            // Puts the player 2.2 blocks from the table centre along z and 1.5 above it, turned to
            // face the centre.
            setzePlatzdavor(welt, spieler, 2.2);
        });
        schritt = 1;
        warte = 60;
    }

    /** Spiel auf zwei Haende, alle Amca, dann mit festem Zufall austeilen. */
    private static void hinsetzenUndStarten(class_310 mc) {
        // Runs entirely on the server thread. If the table core has no block entity yet, the task
        // returns and nothing is dealt, while the step still moves on to 11.
        aufServer(mc, (server, welt, spieler) -> {
            YuzbirTischWesen wesen = wesen(welt);
            if (wesen == null) return;
            Yuzbirspiel spiel = wesen.spiel();
            spiel.setzeZufall(20260922L);
            // Takes seat PLATZ through the same PLATZ_NEHMEN action the table handles. The loop
            // then gives each of the other three seats an Amca of NORMAL strength.
            wesen.aktion(spieler, Aktionsart.PLATZ_NEHMEN, PLATZ, new int[0]);
            for (int platz = 0; platz < 4; platz++) {
                if (platz != PLATZ) spiel.npcSetzen(spieler.method_5667(), platz, Amca.Staerke.NORMAL);
            }
            spiel.einstellungen().setzeZugzeit(0);
            spiel.einstellungen().setzeHaende(2);
            spiel.setzeBereit(spieler.method_5667(), true);
            // Aber nicht irgendeine Hand: sie muss zum Oeffnen reichen, sonst
            // bleiben Auslegen, Oeffnen und Anlegen ungeprueft.
            String fehler = null;
            // Declared outside the loop so that, after it ends, saat holds the number of attempts
            // that came before the accepted deal.
            int saat = 0;
            // Up to 400 deals with seeds base+0 to base+399. starten returns an error text or
            // null, and an error stops the search. A deal is kept when Yuzbirsuche.beste finds a
            // layout whose reicht() is true; otherwise the game goes back to the lobby and the
            // player is marked ready again, so the next starten call can deal anew. If the third
            // deal fits, saat is 2.
            for (saat = 0; saat < 400; saat++) {
                spiel.setzeZufall(20260922L + saat);
                fehler = spiel.starten(spieler.method_5667(), welt.method_8510());
                if (fehler != null) break;
                Yuzbir hand = spiel.hand();
                var auslage = hand == null ? null : Yuzbirsuche.beste(hand.hand(PLATZ), hand.okey());
                if (auslage != null && auslage.reicht()) break;
                // Neu anlaufen: zurueck in die Lobby, und von vorn.
                spiel.zurueckInDieLobby();
                // Readiness is set again after each return to the lobby, before the next starten
                // call.
                spiel.setzeBereit(spieler.method_5667(), true);
            }
            if (fehler != null) {
                beanstandet++;
                melde("FEHLER beim Starten: " + fehler);
            } else {
                Yuzbir hand = spiel.hand();
                var auslage = hand == null ? null : Yuzbirsuche.beste(hand.hand(PLATZ), hand.okey());
                melde("Ausgeteilt nach " + saat + " Anlaeufen; eigene Hand reicht zum Oeffnen: "
                        + ((auslage == null || !auslage.reicht())
                                ? "NEIN"
                                : "ja, " + auslage.wert() + " Punkte in " + auslage.kombinationen().size() + " Per"));
                if (auslage == null || !auslage.reicht()) {
                    beanstandet++;
                    melde("FEHLER: keine oeffnungsfaehige Hand gefunden - Auslegen, Oeffnen und Anlegen bleiben ungeprueft");
                }
            }
        });
        // Goes to 11, the measuring step, before the first turn; step 2 only follows after it.
        schritt = 11;
        warte = 60;
    }

    /**
     * Augenhoehe, Sitz und eigenen Platz melden; auf Wunsch danach die
     * Kameras vergleichen.
     */
    private static void augenhoeheMessen(class_310 mc) {
        // Without a player there is nothing to measure, so the run goes straight to waiting for a
        // turn.
        if (mc.field_1724 == null) {
            schritt = 2;
            return;
        }
        // Eye height minus the block y of KERN. The message compares it with the 1.350 the target
        // checker uses.
        double augeY = mc.field_1724.method_5836(1.0F).field_1351;
        double bodenY = KERN.method_10264();
        melde("Augenhoehe ueber dem Blockboden: "
                + String.format(Locale.ROOT, "%.3f", augeY - bodenY)
                + "  (der Zielpruefer rechnet mit 1.350)");
        melde("Sitzt der Spieler? " + (mc.field_1724.method_5854() != null
                ? "ja, auf " + mc.field_1724.method_5854().method_5864().method_35050()
                : "NEIN - er steht"));
        Yuzbirsicht s = sicht();
        melde("Mein Platz laut Sicht: " + (s == null ? "?" : s.eigenerPlatz));
        // Mit -Dtars.probe.kameravergleich die Kameras Bild neben Bild
        // vergleichen: je zwei Aufnahmen, eine auf die Mitte, eine auf die
        // Istaka.
        String vergleich = System.getProperty("tars.probe.kameravergleich", "");
        // Only "1" or any case of "true" turns the comparison on. That path waits 220 ticks first;
        // the default path waits 20 ticks before step 2.
        if (vergleich.equals("1") || vergleich.equalsIgnoreCase("true")) {
            schritt = 12;
            kameraNummer = 0;
            warte = 220;
        } else {
            schritt = 2;
            warte = 20;
        }
    }

    /** Kamerastellungen fuer den Vergleich: hoch, vor. */
    private static final double[][] KAMERAS = {{0, 0}, {0.45, 0.30}, {0.30, 0.20}, {0.60, 0.25}};
    /**
     * Index into KAMERAS and sub-step within the current camera. kameraTeil cycles 0, 1, 2 and
     * then the default branch, which sets it to -1, so the final increment returns it to 0 for the
     * next camera.
     */
    private static int kameraNummer;
    private static int kameraTeil;

    private static void kameraVergleich(class_310 mc) {
        // After the last setting the probe camera is cleared with null before play continues at
        // step 2.
        if (kameraNummer >= KAMERAS.length) {
            Yuzbirsteuerung.probenkamera(null);
            schritt = 2;
            warte = 20;
            return;
        }
        double[] k = KAMERAS[kameraNummer];
        // Percent values go into the file name: {0.45, 0.30} at seat 0 gives
        // yuzbirhand_kamera_p0_45_30, and {0, 0} gives yuzbirhand_kamera_p0_00_00.
        String name = String.format(Locale.ROOT, "yuzbirhand_kamera_p%d_%02d_%02d", PLATZ, Math.round(k[0] * 100), Math.round(k[1] * 100));
        switch (kameraTeil) {
            case 0 -> { // Einstellen, hinschauen, abwarten
                Yuzbirsteuerung.probenkamera(k);
                schaueAuf(mc, 0.0, Yuzbirlayout.FILZ_OBEN, 0.0);
                warte = 20;
            }
            case 1 -> { // Mitte
                bild(mc, name + "_mitte");
                // After the first picture the head turns to Istaka slot 16 of the own seat, so the
                // second picture is taken 20 ticks later looking there.
                Yuzbirziele.Kasten mitteIstaka = Yuzbirziele.steinkasten(PLATZ, 16);
                schaueAuf(mc, mitteIstaka.mitteX(), mitteIstaka.mitteY(), mitteIstaka.mitteZ());
                warte = 20;
            }
            case 2 -> { // Istaka
                bild(mc, name + "_istaka");
                warte = 5;
            }
            default -> {
                melde(String.format(Locale.ROOT, "Kamera %.2f hoch, %.2f vor (Platz %d):", k[0], k[1], PLATZ));
                zielMessen(mc, "Talon oben", -0.07500000000000001, 0.9225, -0.5);
                // Die freie Zelle, die dem eigenen Hocker am naechsten liegt.
                double[] hocker = Yuzbirlayout.hockerPlatz(PLATZ);
                // Searches every stone spot of every cell the Sicht shows as empty. A cell counts
                // as empty when its perLaengen entry is 0 or lies beyond the array, and without a
                // Sicht every cell is empty. Distance is squared and uses only x and z: a hocker
                // at x 0, z 1.0 and a spot at x 0.3, z 0.6 give 0.09 + 0.16 = 0.25.
                int naechste = -1, naechsteStelle = 0;
                double bester = Double.MAX_VALUE;
                var s = sicht();
                int[] liegt = s == null ? new int[0] : s.perLaengen();
                for (int zelle = 0; zelle < Yuzbirlayout.PER_MAX; zelle++) {
                    if (zelle < liegt.length && liegt[zelle] > 0) continue;
                    for (int stelle = 0; stelle < Yuzbirlayout.PER_STEINE_MAX; stelle++) {
                        double[] p = Yuzbirlayout.perStein(zelle, stelle);
                        double d = (p[0] - hocker[0]) * (p[0] - hocker[0]) + (p[2] - hocker[2]) * (p[2] - hocker[2]);
                        if (d < bester) {
                            bester = d;
                            naechste = zelle;
                            naechsteStelle = stelle;
                        }
                    }
                }
                double[] p = Yuzbirlayout.perStein(naechste, naechsteStelle);
                // The aim height 0.8035 is used as it stands; x and z come from the closest spot
                // found above.
                zielMessen(mc, "naechste freie Zelle " + naechste + "." + naechsteStelle, p[0], 0.8035, p[2]);
                kameraNummer++;
                kameraTeil = -1;
                warte = 5;
            }
        }
        kameraTeil++;
    }

    /**
     * Meldet Auge, Kamera und Blick relativ zur Tischmitte und was der Strahl
     * von Auge und Kamera aus trifft.
     */
    private static void strahlBericht(class_310 mc, Yuzbirziele.Kasten soll) {
        // Both lines return silently without a player or without the table block entity at KERN.
        // All positions are printed relative to tischMitte.
        if (mc.field_1724 == null) return;
        if (!(mc.field_1687.method_8321(KERN) instanceof YuzbirTischWesen w)) return;
        class_243 m = w.tischMitte();
        class_243 auge = mc.field_1724.method_5836(1.0F);
        class_243 kamera = Yuzbirsteuerung.tischkamera(auge);
        class_243 blick = mc.field_1724.method_5828(1.0F);
        var s = sicht();
        melde(String.format(Locale.ROOT,
                "   Strahl: Auge %.3f %.3f %.3f, Kamera %s, Blick %.3f %.3f %.3f, Drehung %.1f Neigung %.1f, Fenster %s, in der Hand %d",
                auge.field_1352 - m.field_1352, auge.field_1351 - m.field_1351, auge.field_1350 - m.field_1350,
                kamera == null ? "KEINE" : String.format(Locale.ROOT, "%.3f %.3f %.3f",
                        kamera.field_1352 - m.field_1352, kamera.field_1351 - m.field_1351, kamera.field_1350 - m.field_1350),
                blick.field_1352, blick.field_1351, blick.field_1350,
                mc.field_1724.method_36454(), mc.field_1724.method_36455(),
                mc.field_1755 == null ? "keins" : mc.field_1755.getClass().getSimpleName(),
                Yuzbirsteuerung.inDerHand()));
        melde("   Soll: " + soll);
        // Without a Sicht the box list cannot be built, so only the ray line and the expected box
        // are printed.
        if (s == null) return;
        var kaesten = Yuzbirziele.kaesten(s.eigenerPlatz, s.eigeneIstaka, s.talonRest,
                s.ablageHoehen(), s.perLaengen(), s.goesterge != -1, true, s.reihenfolge);
        // The same boxes are tested from the eye and from the table camera, using the same view
        // direction and a reach of 8.0. A null camera is skipped, and the label comes from
        // identity with auge.
        for (class_243 von : new class_243[]{auge, kamera}) {
            if (von == null) continue;
            var t = Yuzbirziele.treffer(kaesten, von.field_1352 - m.field_1352, von.field_1351 - m.field_1351,
                    von.field_1350 - m.field_1350, blick.field_1352, blick.field_1351, blick.field_1350, 8.0);
            melde("   von " + (von == auge ? "Auge" : "Kamera") + ": "
                    + (t == null ? "nichts" : t.kasten().art() + "/" + t.kasten().wert()
                            + String.format(Locale.ROOT, " in %.3f", t.abstand())));
        }
        melde("   Kaesten in der Liste: " + kaesten.size() + ", darunter FREIE_ZELLE "
                + kaesten.stream().filter(k -> k.art() == Yuzbirziele.Art.FREIE_ZELLE).count());
    }

    /** Hinschauen, einen Tick messen, melden. */
    private static void zielMessen(class_310 mc, String was, double x, double y, double z) {
        // Calls Yuzbirsteuerung.tick() directly, so the target read right after reflects the new
        // head rotation within this same tick.
        schaueAuf(mc, x, y, z);
        Yuzbirsteuerung.tick();
        Yuzbirziele.Kasten ziel = Yuzbirsteuerung.ziel(KERN);
        melde("   " + was + " -> " + (ziel == null ? "nichts" : ziel.art() + "/" + ziel.wert()));
    }

    private static void amZugOderWarten(class_310 mc) {
        Yuzbirsicht s = sicht();
        // With no Sicht, this step retries every sixth tick, since warte is 5. The 101st miss,
        // roughly 600 ticks later, counts as a failure and ends the run.
        if (s == null) {
            if (++leerlauf > 100) {
                beanstandet++;
                melde("FEHLER: der Klient bekommt keinen Stand vom Tisch");
                schritt = 99;
            }
            warte = 5;
            return;
        }
        leerlauf = 0;
        // A finished or stopped hand ends the run with a report line but no failure.
        if (!s.handDa || s.ausgang != Yuzbir.Ausgang.LAEUFT) {
            melde("Die Hand ist vorbei: " + s.ausgang + ", Zustand " + s.zustand);
            schritt = 99;
            warte = 20;
            return;
        }
        if (eigeneZuege >= ZUEGE_MAX) {
            melde("Nach " + ZUEGE_MAX + " eigenen Zuegen reicht es.");
            schritt = 99;
            warte = 10;
            return;
        }
        // The client compares the Sicht's amZug with its own seat. The server loop compares
        // against PLATZ and runs at most 200 Amca moves, each paired with weiter at a time one
        // tick later than the previous.
        if (s.amZug != s.eigenerPlatz) {
            // Die anderen spielen lassen, bis wieder ich dran bin.
            aufServer(mc, (server, welt, spieler) -> {
                YuzbirTischWesen wesen = wesen(welt);
                if (wesen == null) return;
                Yuzbirspiel spiel = wesen.spiel();
                long jetzt = welt.method_8510();
                // Stops early as soon as PLATZ is to move or the game leaves LAEUFT, so it never
                // plays the player's own turn.
                for (int i = 0; i < 200 && spiel.amZug() != PLATZ && spiel.zustand() == Yuzbirspiel.Zustand.LAEUFT; i++) {
                    spiel.amcazug(jetzt + i);
                    spiel.weiter(jetzt + i);
                }
            });
            warte = 20;
            return;
        }
        // The turn is counted before the check above is reached again, so ZUEGE_MAX limits started
        // turns. In ZIEHEN the turn starts at drawing; any other phase skips it and starts at
        // rearranging.
        eigeneZuege++;
        schritt = (s.phase == Yuzbir.Phase.ZIEHEN) ? 3 : 5;
        warte = 3;
    }

    /** Ziehphase: vom Ablagehaufen, wenn der Server es erlaubt, sonst vom Talon. */
    private static void ziehen(class_310 mc) {
        // handVorher is taken here on every pass, so the detours below never change the count the
        // draw is judged against.
        Yuzbirsicht s = sicht();
        if (s == null) {
            schritt = 2;
            warte = 5;
            return;
        }
        handVorher = steine(s);
        // Einmal pruefen, ob der Ablagehaufen des Vormannes zu treffen ist.
        if (s.plaetze[vormann(s)].ablageHoch > 0 && !haufenGeprueft) {
            // Only once per run, and only when the predecessor's pile has stones: the head turns
            // to that pile and step 31 checks the target before returning here.
            haufenGeprueft = true;
            Yuzbirziele.Kasten k = Yuzbirziele.ablagekasten(Yuzbirziele.ablageFuer(s.eigenerPlatz, s.reihenfolge), s.reihenfolge);
            schaueAuf(mc, k.mitteX(), k.mitteY(), k.mitteZ());
            schritt = 31;
            warte = 4;
            return;
        }
        // Only once per run, after the own hand is open. On the server, the predecessor throws
        // onto its pile the first stone in its hand that fits an open Per, if probeWirfFuer
        // accepts it, so that a later draw can take a useful stone.
        if (s.binOffen() && !haufenBestueckt) {
            // Einmal, sobald offen: den Vormann einen Stein auf seinen Haufen
            // werfen lassen, der an ein offenes Per passt.
            haufenBestueckt = true;
            aufServer(mc, (server, welt, spieler) -> {
                YuzbirTischWesen wesen = wesen(welt);
                Yuzbir hand = handVon(welt);
                if (wesen == null || hand == null) return;
                // Scans the predecessor's hand in order and skips empty entries (-1). The first
                // stone accepted by probeWirfFuer ends the search, and wesen.aenderung() is called
                // after it.
                int vor = hand.vorigerPlatz(PLATZ);
                for (int stein : hand.hand(vor)) {
                    if (stein != -1 && hand.passtAnEinPer(stein)
                            && hand.probeWirfFuer(vor, stein)) {
                        wesen.aenderung();
                        melde("Regie: Platz " + vor + " legt Stein " + stein
                                + " oben auf seinen Haufen - er passt an ein offenes Per");
                        return;
                    }
                }
                melde("Regie: der Vormann (" + vor + ") hat keinen Stein, der an ein Per passt");
            });
            warte = 10;
            return;
        }
        // The draw source is decided in two passes. The first pass queues the server question and
        // returns, and the second, four ticks later, reads ablageErlaubt and clears ablageGefragt
        // for the next turn.
        if (!ablageGefragt) {
            ablageGefragt = true;
            // Reset before the task is queued, so a missing hand on the server reads as not
            // allowed.
            ablageErlaubt = false;
            aufServer(mc, (server, welt, spieler) -> {
                Yuzbir hand = handVon(welt);
                ablageErlaubt = hand != null && hand.darfVonAblage(PLATZ);
            });
            warte = 4;
            return;
        }
        ablageGefragt = false;
        if (ablageErlaubt) {
            Yuzbirziele.Kasten haufen = Yuzbirziele.ablagekasten(
                    Yuzbirziele.ablageFuer(s.eigenerPlatz, s.reihenfolge), s.reihenfolge);
            // Aims 0.005 inside the pile box below its y1 edge, at the box's centre in x and z, so
            // the ray hits the pile.
            schaueAuf(mc, haufen.mitteX(), haufen.y1() - 0.005, haufen.mitteZ());
            gezogenVon = "Ablagehaufen";
            schritt = 4;
            warte = 4;
            return;
        }
        // The talon box depends on talonRest, so the aim follows the current size of the talon.
        Yuzbirziele.Kasten talon = Yuzbirziele.talonkasten(s.talonRest);
        schaueAuf(mc, talon.mitteX(), talon.y1() - 0.005, talon.mitteZ());
        gezogenVon = "Talon";
        schritt = 4;
        warte = 4;
    }

    /**
     * haufenGeprueft and haufenBestueckt are never cleared, so their detours run only once per
     * run. ablageGefragt switches on and off within each draw.
     */
    private static boolean haufenGeprueft;
    private static boolean haufenBestueckt;
    private static boolean ablageGefragt;
    private static volatile boolean ablageErlaubt;

    /** Wurde unter dem Fadenkreuz der Ablagehaufen des Vormannes getroffen? */
    private static void haufenAnpeilen(class_310 mc) {
        // Passes only when the target is an ABLAGE box whose value is the pile index from
        // ablageFuer. Either way the run goes back to step 3, where haufenGeprueft is already set.
        Yuzbirziele.Kasten ziel = Yuzbirsteuerung.ziel(KERN);
        Yuzbirsicht s = sicht();
        int erwartet = (s == null) ? -1 : Yuzbirziele.ablageFuer(s.eigenerPlatz, s.reihenfolge);
        if (ziel != null && ziel.art() == Yuzbirziele.Art.ABLAGE && ziel.wert() == erwartet) {
            melde("Der Ablagehaufen des Vormannes (" + erwartet + ") ist zu treffen");
        } else {
            beanstandet++;
            melde("FEHLER: der Ablagehaufen des Vormannes (" + erwartet
                    + ") ist nicht zu treffen - unter dem Fadenkreuz liegt "
                    + (ziel == null ? "nichts" : ziel.art() + "/" + ziel.wert()));
        }
        schritt = 3;
        warte = 3;
    }

    /**
     * Either "Talon" or "Ablagehaufen". zugNachsehen chooses the counter by whether it starts with
     * "Talon".
     */
    private static String gezogenVon = "";

    /**
     * Der Zug wird nicht mitten im Flug gelesen: erst <em>anklicken</em>,
     * dann eine Weile warten, dann die Hand nachlesen.
     */
    private static void zugPruefen(class_310 mc) {
        // Erst pruefen, dann klicken.
        Yuzbirziele.Kasten ziel = Yuzbirsteuerung.ziel(KERN);
        // With nothing under the crosshair no click is sent. The turn jumps to throwing, which
        // skips rearranging and laying out.
        if (ziel == null) {
            beanstandet++;
            melde("FEHLER: beim Ziehen (" + gezogenVon + ") liegt gar kein Ziel unter dem Fadenkreuz");
            schritt = 8;
            warte = 3;
            return;
        }
        Yuzbirsicht vorZug = sicht();
        melde("Klick auf " + ziel.art() + "/" + ziel.wert() + " (" + gezogenVon + "): Phase "
                + (vorZug == null ? "?" : vorZug.phase) + ", amZug "
                + (vorZug == null ? "?" : vorZug.amZug) + ", ich "
                + (vorZug == null ? "?" : vorZug.eigenerPlatz) + ", in der Hand "
                + Yuzbirsteuerung.inDerHand());
        // False means the click was passed on instead of being taken as a gesture, which counts as
        // a failure; the hand is still checked 20 ticks later.
        boolean angenommen = Yuzbirsteuerung.klickProbe();
        if (!angenommen) {
            beanstandet++;
            melde("FEHLER: der Klick auf " + ziel.art() + " (" + gezogenVon + ") wurde durchgereicht statt angenommen");
        }
        warte = 20;
        schritt = 41;
    }


    private static void zugNachsehen(class_310 mc) {
        Yuzbirsicht s = sicht();
        int jetzt = (s == null) ? -1 : steine(s);
        // Exactly one more stone passes: from 21 to 22 is a draw. A missing Sicht gives -1, which
        // never matches, so it always fails and triggers the server-side dump below.
        if (jetzt == handVorher + 1) {
            if (gezogenVon.startsWith("Talon")) gezogeneVomTalon++;
            else gezogeneVonAblage++;
            melde("Vom " + gezogenVon + " gezogen: " + handVorher + " -> " + jetzt
                    + (s == null || s.schuldStein == -1 ? "" : " (Schuldstein " + s.schuldStein + ")"));
        } else {
            beanstandet++;
            melde("FEHLER: Ziehen vom " + gezogenVon + " brachte keinen Stein (" + handVorher + " -> " + jetzt + ")");
            aufServer(mc, (server, welt, spieler) -> {
                YuzbirTischWesen wesen = wesen(welt);
                if (wesen == null) { melde("   Server: kein Tischwesen"); return; }
                Yuzbirspiel spiel = wesen.spiel();
                Yuzbir hand = spiel.hand();
                melde("   Server: Platz dieses Spielers " + spiel.platzVon(spieler.method_5667())
                        + ", Zustand " + spiel.zustand()
                        + (hand == null ? ", keine Hand" : ", amZug " + hand.amZug() + ", Phase " + hand.phase()
                                + ", Talonrest " + hand.talonRest() + ", Hand " + hand.handGroesse(PLATZ))
                        + ", erreichbar " + Netzwerk.erreichbar(spieler));
            });
        }
        // Rearranging follows whether the draw succeeded or not.
        schritt = 5;
        warte = 3;
    }

    /**
     * Target slot and stone value remembered for the server check in steps 53 and 54.
     */
    private static int umsteckZiel = -1;
    private static int umsteckStein = -1;

    /** Den ersten Stein in das erste leere Fach umstecken, sonst auf das letzte belegte. */
    private static void umstecken(class_310 mc) {
        // Finds the first occupied slot (von) and the first empty slot (nach), independently of
        // each other. [5, -1, 7] gives von 0 and nach 1, while [-1, 5] gives von 1 and nach 0, so
        // the move can go backwards.
        Yuzbirsicht s = sicht();
        if (s == null) {
            schritt = 6;
            warte = 3;
            return;
        }
        int von = -1;
        int nach = -1;
        for (int i = 0; i < s.eigeneIstaka.length; i++) {
            if (s.eigeneIstaka[i] != -1 && von < 0) von = i;
            if (s.eigeneIstaka[i] == -1 && nach < 0) nach = i;
        }
        if (von < 0) {
            schritt = 6;
            warte = 3;
            return;
        }
        // Kein leeres Fach: auf das letzte belegte hinter dem Stein.
        if (nach < 0) {
            // On a full Istaka the target becomes the last occupied slot after von; with 22 full
            // slots and von 0 it is slot 21.
            for (int i = s.eigeneIstaka.length - 1; i > von; i--) {
                if (s.eigeneIstaka[i] != -1) { nach = i; break; }
            }
        }
        if (nach < 0) {
            schritt = 6;
            warte = 3;
            return;
        }
        int stein = s.eigeneIstaka[von];
        // Only aims here. The pickup happens in step 51, which compares inDerHand with greifVon.
        Yuzbirziele.Kasten quelle = Yuzbirziele.steinkasten(s.eigenerPlatz, von);
        schaueAuf(mc, quelle.mitteX(), quelle.mitteY(), quelle.mitteZ());
        greifVon = von;
        umsteckZiel = nach;
        umsteckStein = stein;
        schritt = 51;
        warte = 4;
    }

    /** Erst halten - wie der Spieler: greifen, hinschauen, loslassen. */
    private static void umsteckenGreifen(class_310 mc) {
        // klickProbe picks up the stone under the crosshair. A different or empty slot in the hand
        // means the pickup failed, and rearranging is abandoned for this turn.
        Yuzbirsteuerung.klickProbe();
        if (Yuzbirsteuerung.inDerHand() != greifVon) {
            beanstandet++;
            melde("FEHLER: Stein auf Fach " + greifVon + " liess sich nicht aufnehmen");
            schritt = 6;
            warte = 3;
            return;
        }
        Yuzbirsicht s = sicht();
        // Without a Sicht this falls back to seat 0 for the target box.
        Yuzbirziele.Kasten ziel = Yuzbirziele.steinkasten(s == null ? 0 : s.eigenerPlatz, umsteckZiel);
        schaueAuf(mc, ziel.mitteX(), ziel.mitteY(), ziel.mitteZ());
        schritt = 52;
        warte = 4;
    }


    private static void umsteckenLoslassen(class_310 mc) {
        // lasseLosProbe returns null when the release was taken and a reason text otherwise. The
        // server check follows either way, after 20 ticks.
        String grund = Yuzbirsteuerung.lasseLosProbe();
        if (grund != null) {
            beanstandet++;
            melde("FEHLER beim Umstecken: " + grund);
        }
        schritt = 53;
        warte = 20;
    }


    private static void umsteckenNachsehen(class_310 mc) {
        // Reset to -1 first, so a missing hand or an index outside the server's Istaka leaves a
        // value no stone has, and the verdict fails.
        serverHand = -1;
        aufServer(mc, (server, welt, spieler) -> {
            Yuzbir hand = handVon(welt);
            if (hand != null) {
                int[] dort = hand.istaka(PLATZ);
                if (umsteckZiel >= 0 && umsteckZiel < dort.length) {
                    serverHand = dort[umsteckZiel];
                }
            }
        });
        schritt = 54;
        warte = 10;
    }


    private static void umsteckenUrteil(class_310 mc) {
        // Compares the stone the server now holds in the target slot with the stone that was
        // picked up.
        if (serverHand == umsteckStein) {
            umgesteckt++;
        } else {
            beanstandet++;
            melde("FEHLER: der Server hat den Stein nicht umgesteckt (Fach "
                    + umsteckZiel + " haelt " + serverHand + ", erwartet " + umsteckStein + ")");
        }
        schritt = 6;
        warte = 3;
    }

    /**
     * Each entry holds the stone values of one combination from the best layout. The list is
     * replaced as a whole on the server thread rather than changed in place, so the client sees
     * either the empty list or the finished plan.
     */
    private static volatile List<int[]> planOeffnung = new ArrayList<>();
    private static int planZelle;
    /**
     * Free cells in ascending order. The i-th combination is laid into the i-th free cell,
     * planTeil indexes both lists, and planIndex indexes the stones within the current
     * combination.
     */
    private static final List<Integer> PLAN_ZELLEN = new ArrayList<>();
    private static int planStein;
    private static int planTeil;
    private static int planIndex;

    /**
     * Den besten Vorschlag Stein fuer Stein in LEERE Perzellen legen und
     * danach mit Rechtsklick auf eine davon oeffnen.
     */
    private static void auslegenUndOeffnen(class_310 mc) {
        // Laying out only happens while the hand is still closed. Without a Sicht, or once it is
        // open, the run goes straight to laying on.
        Yuzbirsicht s = sicht();
        if (s == null || s.binOffen()) {
            schritt = 7;
            warte = 3;
            return;
        }
        serverOffen = false;
        Yuzbirsteuerung.leereVorschlag();
        planOeffnung = new ArrayList<>();
        // Queued on the server thread. planOeffnung stays empty if there is no hand or the layout
        // does not reach, and then step 61 skips laying and opening after the 10-tick wait.
        aufServer(mc, (server, welt, spieler) -> {
            Yuzbir hand = handVon(welt);
            if (hand == null) return;
            var auslage = Yuzbirsuche.beste(hand.hand(PLATZ), hand.okey());
            if (auslage != null && auslage.reicht()) planOeffnung = new ArrayList<>(auslage.kombinationen());
        });
        PLAN_ZELLEN.clear();
        int[] liegt = s.perLaengen();
        // A cell is free when its perLaengen entry is 0 or the array is shorter than the cell
        // index.
        for (int zelle = 0; zelle < Yuzbirlayout.PER_MAX; zelle++) {
            if (zelle >= liegt.length || liegt[zelle] == 0) PLAN_ZELLEN.add(zelle);
        }
        melde("Freie Zellen zum Auslegen: " + PLAN_ZELLEN);
        planTeil = 0;
        planIndex = 0;
        schritt = 61;
        warte = 10;
    }


    /**
     * With plan [[a,b,c],[d,e,f]] and free cells [0,2,...], a, b and c go to cell 0, then d, e and
     * f to cell 2. When planTeil reaches 2 the run moves on to opening at step 64.
     */
    private static void auslegenSchritt(class_310 mc) {
        if (planOeffnung.isEmpty()) {
            schritt = 7;
            warte = 3;
            return;
        }
        if (planTeil >= planOeffnung.size()) {
            schritt = 64;
            warte = 5;
            return;
        }
        int[] teil = planOeffnung.get(planTeil);
        // A finished combination moves to the next one and waits two ticks before its first stone.
        if (planIndex >= teil.length) {
            planTeil++;
            planIndex = 0;
            warte = 2;
            return;
        }
        Yuzbirsicht s = sicht();
        if (s == null) {
            schritt = 7;
            return;
        }
        planStein = teil[planIndex];
        int fach = -1;
        // Finds the stone by value on the own Istaka, in the first slot holding it. A stone not
        // found is counted as a failure and skipped, and laying goes on with the next one.
        for (int i = 0; i < s.eigeneIstaka.length; i++) {
            if (s.eigeneIstaka[i] == planStein) { fach = i; break; }
        }
        if (fach < 0) {
            beanstandet++;
            melde("FEHLER: Stein " + planStein + " sollte ausgelegt werden, liegt aber nicht auf der Istaka");
            planIndex++;
            warte = 2;
            return;
        }
        // More combinations than free cells ends laying with a failure and skips opening.
        if (planTeil >= PLAN_ZELLEN.size()) {
            beanstandet++;
            melde("FEHLER: keine freie Zelle mehr fuer Per " + planTeil);
            schritt = 7;
            warte = 3;
            return;
        }
        planZelle = PLAN_ZELLEN.get(planTeil);
        Yuzbirziele.Kasten quelle = Yuzbirziele.steinkasten(s.eigenerPlatz, fach);
        schaueAuf(mc, quelle.mitteX(), quelle.mitteY(), quelle.mitteZ());
        greifVon = fach;
        schritt = 62;
        warte = 4;
    }


    private static void auslegenGreifen(class_310 mc) {
        Yuzbirsteuerung.klickProbe();
        // A failed pickup skips only this stone and returns to step 61 for the next.
        if (Yuzbirsteuerung.inDerHand() != greifVon) {
            beanstandet++;
            melde("FEHLER: Stein " + planStein + " liess sich zum Auslegen nicht aufnehmen");
            planIndex++;
            schritt = 61;
            warte = 3;
            return;
        }
        Yuzbirziele.Kasten z = Yuzbirziele.zellenkasten(planZelle, true);
        schaueAuf(mc, z.mitteX(), z.mitteY(), z.mitteZ());
        schritt = 63;
        warte = 4;
    }


    private static void auslegenLoslassen(class_310 mc) {
        // Trifft das Fadenkreuz keine freie Zelle, den Strahl genauer melden.
        Yuzbirziele.Kasten ziel = Yuzbirsteuerung.ziel(KERN);
        // A missed cell is reported with a full ray dump, but the stone is released anyway and the
        // run moves on to the next stone.
        if (ziel == null || ziel.art() != Yuzbirziele.Art.FREIE_ZELLE) {
            beanstandet++;
            melde("FEHLER: die Perzelle " + planZelle + " ist nicht zu treffen - unter dem Fadenkreuz liegt "
                    + (ziel == null ? "nichts" : ziel.art()));
            strahlBericht(mc, Yuzbirziele.zellenkasten(planZelle, true));
        }
        String grund = Yuzbirsteuerung.lasseLosProbe();
        if (grund != null) {
            beanstandet++;
            melde("FEHLER beim Auslegen von Stein " + planStein + ": " + grund);
        } else {
            ausgelegt++;
        }
        planIndex++;
        schritt = 61;
        warte = 6;
    }

    private static int oeffneZelle = -1;

    /**
     * Opening first requires a proposal to exist at all, then a cell that holds part of it. If
     * either is missing, the run jumps to throwing and skips laying on.
     */
    private static void oeffnen(class_310 mc) {
        sicht();
        int wert = Yuzbirsteuerung.vorschlagWert(KERN);
        melde("Ausgelegt: " + ausgelegt + " Steine, Wert " + wert);
        if (!Yuzbirsteuerung.vorschlagDa(KERN)) {
            beanstandet++;
            melde("FEHLER: nach dem Auslegen ist gar kein Vorschlag da");
            schritt = 8;
            warte = 3;
            return;
        }
        oeffneZelle = -1;
        StringBuilder wo = new StringBuilder();
        // The first cell with a proposal becomes the click target, and every such cell is listed
        // as cell:length, for example "0:3, 2:4".
        for (int i = 0; i < Yuzbirlayout.PER_MAX; i++) {
            int[] v = Yuzbirsteuerung.vorschlag(KERN, i);
            if (v != null && v.length > 0) {
                if (oeffneZelle < 0) oeffneZelle = i;
                wo.append(wo.length() == 0 ? "" : ", ").append(i).append(":").append(v.length);
            }
        }
        melde("Vorschlag liegt in Zellen [" + wo + "]");
        if (oeffneZelle < 0) {
            beanstandet++;
            melde("FEHLER: kein Vorschlag in irgendeiner Zelle");
            schritt = 8;
            warte = 3;
            return;
        }
        Yuzbirziele.Kasten z = Yuzbirziele.zellenkasten(oeffneZelle, false);
        schaueAuf(mc, z.mitteX(), z.mitteY(), z.mitteZ());
        schritt = 65;
        warte = 4;
    }

    /**
     * Only checks and reports the target. The click in oeffnenKlicken follows even when the wrong
     * box is hit.
     */
    private static void oeffnenZielen(class_310 mc) {
        Yuzbirziele.Kasten ziel = Yuzbirsteuerung.ziel(KERN);
        melde("Zum Oeffnen ziele ich auf Zelle " + oeffneZelle + ", treffe "
                + (ziel == null ? "nichts" : ziel.art() + "/" + ziel.wert()));
        if (ziel == null || ziel.art() != Yuzbirziele.Art.FREIE_ZELLE
                || ziel.wert() != oeffneZelle) {
            beanstandet++;
            melde("FEHLER: die Zelle mit dem Vorschlag ist nicht zu treffen");
        }
    }

    private static void oeffnenKlicken(class_310 mc) {
        oeffnenZielen(mc);
        Yuzbirsteuerung.klickProbe();
        schritt = 66;
        // 25 ticks for the click to reach the server before the open state is read.
        warte = 25;
    }


    private static void oeffnenNachsehen(class_310 mc) {
        // Reset before the task is queued, so a missing hand reads as not open.
        serverOffen = false;
        serverPer = 0;
        aufServer(mc, (server, welt, spieler) -> {
            Yuzbir hand = handVon(welt);
            if (hand != null) {
                serverOffen = hand.offen(PLATZ);
                serverPer = hand.perZahl();
            }
        });
        schritt = 67;
        warte = 10;
    }


    private static void oeffnenUrteil(class_310 mc) {
        // On success a picture is saved. Both outcomes continue with laying on at step 7.
        if (serverOffen) {
            geoeffnet++;
            melde("Hand geoeffnet - auf dem Tisch liegen jetzt " + serverPer + " Per");
            bild(mc, "yuzbirhand_geoeffnet");
        } else {
            beanstandet++;
            melde("FEHLER: der Rechtsklick auf die Zelle hat die Hand nicht geoeffnet (Server sagt: nicht offen)");
        }
        schritt = 7;
        warte = 3;
    }

    /**
     * Written on the server thread by anlegen's task and read by anlegenWaehlen five ticks later.
     */
    private static volatile int passendStein = -1;
    private static volatile int passendPer = -1;
    private static volatile int unpassendStein = -1;
    /**
     * Set once the counter-test has been chosen and never cleared, so the unfitting stone is tried
     * at most once per run.
     */
    private static boolean gegenprobeGemacht;

    /**
     * True when the chosen stone must be accepted, false for the counter-test. anlegeLaenge is the
     * Per length before the move, taken from the Sicht, and stays -1 if that Per number is not on
     * the table.
     */
    private static boolean anlegenErwartet;
    private static int anlegeLaenge = -1;


    private static void anlegen(class_310 mc) {
        Yuzbirsicht s = sicht();
        // Laying on needs an open own hand and at least one Per on the table; otherwise the run
        // goes on to throwing.
        if (s == null || !s.binOffen() || s.tisch.isEmpty()) {
            schritt = 8;
            warte = 3;
            return;
        }
        // Auf dem SERVER nachsehen: ein Stein, der an ein Per passt, und
        // einer, der an keines passt.
        int schuld = s.schuldStein;
        // All three are reset before the task is queued, so a missing hand leaves them at -1 and
        // the next step finds nothing to lay on. schuld is copied into a local because the task
        // runs later on another thread.
        passendStein = -1;
        passendPer = -1;
        unpassendStein = -1;
        // For each own stone, the first Per index n, counting up until per(n) is null and skipping
        // PAAR, that stelleFuer accepts. The first stone that fits becomes the candidate, unless a
        // debt stone is pending: then only that stone qualifies and others are passed over. The
        // first stone fitting no Per becomes the unfitting one. serverHand is also refreshed here.
        aufServer(mc, (server, welt, spieler) -> {
            Yuzbir hand = handVon(welt);
            if (hand == null) return;
            serverHand = hand.handGroesse(PLATZ);
            for (int stein : hand.hand(PLATZ)) {
                if (stein == -1) continue;
                int passtAn = -1;
                for (int n = 0; hand.per(n) != null; n++) {
                    var per = hand.per(n);
                    if (per.art() == Yuzbirper.Art.PAAR) continue; // an Paare wird nicht angelegt
                    if (per.stelleFuer(stein, hand.okey()) >= 0) { passtAn = n; break; }
                }
                if (passtAn >= 0 && passendPer < 0) {
                    // Steht ein Schuldstein aus, kommt nur er in Frage.
                    if (schuld == -1 || stein == schuld) { passendStein = stein; passendPer = passtAn; }
                }
                if (passtAn < 0 && unpassendStein == -1) unpassendStein = stein;
            }
        });
        schritt = 70;
        warte = 5;
    }
    private static int anlegeStein = -1;
    private static int anlegePer = -1;


    private static void anlegenWaehlen(class_310 mc) {
        Yuzbirsicht s = sicht();
        if (s == null) {
            schritt = 8;
            warte = 3;
            return;
        }
        // Einmal die Gegenprobe: ein Stein, der an kein Per passt, muss
        // abgewiesen werden und darf nichts veraendern.
        if (!gegenprobeGemacht && unpassendStein != -1 && serverHand >= 3 && s.schuldStein == -1) {
            gegenprobeGemacht = true;
            anlegeStein = unpassendStein;
            // The first Per on the table is used, since the stone was found to fit none.
            anlegePer = s.tisch.get(0).nummer; // irgendein Per, der Stein passt an keines
            anlegenErwartet = false;
        } else {
            // A real attempt needs a fitting stone and at least 2 stones in the server hand;
            // otherwise the run moves on to throwing.
            if (passendPer < 0 || serverHand < 2) {
                melde("Kein eigener Stein passt an ein Per - nichts anzulegen");
                schritt = 8;
                warte = 3;
                return;
            }
            anlegeStein = passendStein;
            anlegePer = passendPer;
            anlegenErwartet = true;
        }
        int fach = -1;
        // The stone comes from the server scan but is looked up on the client Istaka. If it is not
        // there, the attempt ends as a failure.
        for (int i = 0; i < s.eigeneIstaka.length; i++) {
            if (s.eigeneIstaka[i] == anlegeStein) { fach = i; break; }
        }
        if (fach < 0) {
            beanstandet++;
            melde("FEHLER: Stein " + anlegeStein + " liegt laut Server in der Hand, aber nicht auf der Istaka");
            schritt = 8;
            warte = 3;
            return;
        }
        anlegeLaenge = -1;
        for (var p : s.tisch) if (p.nummer == anlegePer) anlegeLaenge = p.steine.length;
        greifVon = fach;
        Yuzbirziele.Kasten quelle = Yuzbirziele.steinkasten(s.eigenerPlatz, fach);
        schaueAuf(mc, quelle.mitteX(), quelle.mitteY(), quelle.mitteZ());
        schritt = 71;
        warte = 4;
    }


    /**
     * Reset to -1 first, so a missing hand or a missing Per number fails both comparisons in the
     * verdict.
     */
    private static void anlegenNachsehen(class_310 mc) {
        serverHand = -1;
        serverPer = -1;
        aufServer(mc, (server, welt, spieler) -> {
            Yuzbir hand = handVon(welt);
            if (hand != null) {
                serverHand = hand.handGroesse(PLATZ);
                var p = hand.per(anlegePer);
                serverPer = p == null ? -1 : p.steine().length;
            }
        });
        schritt = 74;
        warte = 5;
    }

    /**
     * Server hand size taken in anlegenGreifen, before the pickup, from the value anlegen's task
     * stored.
     */
    private static int handVorAnlegen = -1;


    private static void anlegenUrteil(class_310 mc) {
        // Accepted: a hand of 14 with a Per of 3 must become 13 and 4. Counter-test: both must
        // stay at 14 and 3. An accepted stone moves on to throwing, while the counter-test returns
        // to step 7 for the real attempt.
        if (anlegenErwartet) {
            // Die Hand muss einen Stein kuerzer, das Per einen laenger sein.
            if (serverHand == handVorAnlegen - 1 && serverPer == anlegeLaenge + 1) {
                angelegt++;
                melde("An Per " + anlegePer + " angelegt: Stein " + anlegeStein
                        + " - auf dem Server angekommen (Hand " + serverHand + ", Per jetzt " + serverPer + " Steine)");
            } else {
                beanstandet++;
                melde("FEHLER: Stein " + anlegeStein + " passt laut Server an Per " + anlegePer
                        + ", kam aber nicht an (Hand " + handVorAnlegen + " -> " + serverHand
                        + ", Per " + anlegeLaenge + " -> " + serverPer + ")");
            }
            schritt = 8;
        } else {
            if (serverHand == handVorAnlegen && serverPer == anlegeLaenge) {
                melde("Gegenprobe: Stein " + anlegeStein + " passt an kein Per und wurde abgewiesen - Hand und Per unveraendert");
            } else {
                beanstandet++;
                melde("FEHLER: ein unpassender Stein (" + anlegeStein
                        + ") hat etwas veraendert (Hand " + handVorAnlegen + " -> " + serverHand
                        + ", Per " + anlegeLaenge + " -> " + serverPer + ")");
            }
            schritt = 7;
        }
        warte = 5;
    }


    private static void anlegenGreifen(class_310 mc) {
        // Taken before the click, from the value anlegen's server task set, not from the Sicht.
        handVorAnlegen = serverHand;
        Yuzbirsteuerung.klickProbe();
        // A failed pickup moves on to throwing without counting a failure.
        if (Yuzbirsteuerung.inDerHand() != greifVon) {
            schritt = 8;
            warte = 3;
            return;
        }
        Yuzbirsicht s = sicht();
        int laenge = 1;
        // The Per's box depends on its length. Without a Sicht, or if the Per is missing from it,
        // a length of 1 is used.
        if (s != null) for (var p : s.tisch) if (p.nummer == anlegePer) laenge = p.steine.length;
        Yuzbirziele.Kasten k = Yuzbirziele.perkasten(anlegePer, laenge);
        schaueAuf(mc, k.mitteX(), k.mitteY(), k.mitteZ());
        schritt = 72;
        warte = 4;
    }


    private static void anlegenLoslassen(class_310 mc) {
        Yuzbirziele.Kasten ziel = Yuzbirsteuerung.ziel(KERN);
        // If the crosshair misses every Per, the held stone is still released so that nothing
        // stays in the hand, and laying on ends for this turn.
        if (ziel == null || ziel.art() != Yuzbirziele.Art.PER) {
            beanstandet++;
            melde("FEHLER: das Per " + anlegePer + " ist nicht zu treffen ("
                    + (ziel == null ? "nichts" : ziel.art()) + ")");
            Yuzbirsteuerung.lasseLosProbe();
            schritt = 8;
            warte = 5;
            return;
        }
        // A release reason is only logged here, not counted. The verdict rests on the server read
        // in steps 73 and 74.
        String grund = Yuzbirsteuerung.lasseLosProbe();
        if (grund != null) {
            melde("Stein " + anlegeStein + " an Per " + anlegePer + ": der Klient schickte nichts - " + grund);
        }
        schritt = 73;
        warte = 10;
    }

    private static int wurfStein = -1;

    /** Einen Stein von der Istaka auf die Abwurfstelle werfen. */
    private static void werfen(class_310 mc) {
        Yuzbirsicht s = sicht();
        // Throwing only runs on the own turn; otherwise the run goes back to waiting.
        if (s == null || s.amZug != s.eigenerPlatz) {
            // Gerade nicht am Zug - zurueck zum Warten.
            schritt = 2;
            warte = 5;
            return;
        }
        // Den Schuldstein, wenn einer aussteht, sonst den ersten Stein.
        int gesucht = s.schuldStein;
        // With a pending debt stone the first slot holding it is chosen; otherwise fach < 0 is
        // true only for the first occupied slot. For [-1, 9, 4], no debt gives slot 1, and a debt
        // of 4 gives slot 2.
        int fach = -1;
        for (int i = 0; i < s.eigeneIstaka.length; i++) {
            int stein = s.eigeneIstaka[i];
            if (stein == -1) continue;
            if (gesucht != -1 ? stein == gesucht : fach < 0) {
                fach = i;
                if (gesucht != -1) break;
            }
        }
        // No stone to throw ends the run at once.
        if (fach < 0) {
            beanstandet++;
            melde("FEHLER: kein Stein zum Werfen auf der Istaka");
            schritt = 99;
            return;
        }
        greifVon = fach;
        wurfStein = s.eigeneIstaka[fach];
        // The count is retaken here, so rearranging, laying out or laying on earlier in the turn
        // are already included in it.
        handVorher = steine(s);
        Yuzbirziele.Kasten quelle = Yuzbirziele.steinkasten(s.eigenerPlatz, fach);
        schaueAuf(mc, quelle.mitteX(), quelle.mitteY(), quelle.mitteZ());
        schritt = 81;
        warte = 4;
    }


    private static void werfenGreifen(class_310 mc) {
        Yuzbirsteuerung.klickProbe();
        // A failed pickup for the throw ends the run, since the turn cannot be finished otherwise.
        if (Yuzbirsteuerung.inDerHand() != greifVon) {
            beanstandet++;
            melde("FEHLER: der Stein zum Werfen liess sich nicht aufnehmen");
            schritt = 99;
            return;
        }
        Yuzbirsicht s = sicht();
        // Without a Sicht this falls back to seat 0 for the discard box.
        Yuzbirziele.Kasten k = Yuzbirziele.abwurfkasten(s == null ? 0 : s.eigenerPlatz);
        schaueAuf(mc, k.mitteX(), k.mitteY(), k.mitteZ());
        schritt = 82;
        warte = 4;
    }


    private static void werfenLoslassen(class_310 mc) {
        // Any box under the crosshair counts as a hit here, and the release is attempted even when
        // nothing is hit.
        Yuzbirziele.Kasten ziel = Yuzbirsteuerung.ziel(KERN);
        if (ziel == null) {
            beanstandet++;
            melde("FEHLER: die Abwurfstelle ist nicht zu treffen - unter dem Fadenkreuz liegt nichts");
        }
        String grund = Yuzbirsteuerung.lasseLosProbe();
        if (grund != null) {
            beanstandet++;
            melde("FEHLER beim Werfen: " + grund);
        }
        schritt = 9;
        warte = 25;
    }


    /**
     * Waits 25 ticks after the release before this read. serverHand is reset first, so a missing
     * hand fails the verdict.
     */
    private static void wurfPruefen(class_310 mc) {
        serverHand = -1;
        aufServer(mc, (server, welt, spieler) -> {
            Yuzbir hand = handVon(welt);
            if (hand != null) serverHand = hand.handGroesse(PLATZ);
        });
        schritt = 91;
        warte = 10;
    }


    private static void wurfUrteil(class_310 mc) {
        // The server hand must be one below the Istaka count taken before the throw. Either way
        // the run returns to step 2 for the next turn.
        if (serverHand == handVorher - 1) {
            geworfen++;
        } else {
            beanstandet++;
            melde("FEHLER: der Wurf kam nicht an (Server haelt " + serverHand + " Steine, erwartet " + (handVorher - 1) + ")");
        }
        schritt = 2;
        warte = 10;
    }


    /**
     * Reached through step 99 or any step number weiter does not list. It prints every counter,
     * saves a last picture and ends the run.
     */
    private static void schlussbericht(class_310 mc) {
        melde("");
        melde("----- Was gespielt wurde -----");
        melde("eigene Zuege: " + eigeneZuege);
        melde("vom Talon gezogen: " + gezogeneVomTalon);
        melde("vom Ablagehaufen gezogen: " + gezogeneVonAblage);
        melde("Steine umgesteckt: " + umgesteckt);
        melde("Steine ausgelegt: " + ausgelegt);
        melde("Haende geoeffnet: " + geoeffnet);
        melde("an ein Per angelegt: " + angelegt);
        melde("Steine geworfen: " + geworfen);
        melde("Zellen geraeumt: " + zellenGeraeumt);
        bild(mc, "yuzbirhand_ende");
        beende(mc);
    }

    // ---- Helfer

    private static int vormann(Yuzbirsicht s) {
        // Gives the pile index from ablageFuer for the own seat and seating order. ziehen uses it
        // to look up that entry in s.plaetze.
        return Yuzbirziele.ablageFuer(s.eigenerPlatz, s.reihenfolge);
    }

    /**
     * Occupied Istaka slots, meaning every entry other than -1.
     */
    private static int steine(Yuzbirsicht s) {
        int n = 0;
        for (int x : s.eigeneIstaka) if (x != -1) n++;
        return n;
    }

    private static Yuzbirsicht sicht() {
        // The client-side view of the table at KERN, which can be null, for example before a state
        // has arrived.
        return Klientseite.yuzbirSicht(KERN);
    }

    /**
     * Null when KERN holds no table block entity or the game has no current hand.
     */
    private static Yuzbir handVon(class_3218 welt) {
        YuzbirTischWesen wesen = wesen(welt);
        return wesen == null ? null : wesen.spiel().hand();
    }

    @FunctionalInterface
    private interface Auftrag {
        void tu(MinecraftServer server, class_3218 welt, class_3222 spieler);
    }

    /**
     * Does nothing without a local server or a player. The player's UUID is read on the client,
     * and the player is looked up again on the server thread; if they are not found there, the
     * task is skipped. Callers read the task's results from fields only after a wait.
     */
    private static void aufServer(class_310 mc, Auftrag auftrag) {
        class_1132 server = mc.method_1576();
        if (server == null || mc.field_1724 == null) return;
        UUID wer = mc.field_1724.method_5667();
        server.execute(() -> {
            class_3218 welt = server.method_30002();
            class_3222 spieler = server.method_3760().method_14602(wer);
            if (spieler != null) auftrag.tu(server, welt, spieler);
        });
    }

    /**
     * The text is run as a command without a leading slash; its result is not used.
     */
    private static void befehl(MinecraftServer server, String text) {
        server.method_3734().method_44252(
                server.method_3739().method_9206(4).method_9217(), text);
    }

    /**
     * Covers a 15 by 15 area from -7 to 7 around KERN, 225 columns. The layer below KERN gets
     * class_2246.field_10360, and the six layers from KERN up to KERN+5 get field_10124.
     */
    private static void baueUnterlage(class_3218 welt) {
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                welt.method_8652(KERN.method_10069(x, -1, z), class_2246.field_10360.method_9564(), 3);
                for (int y = 0; y <= 5; y++) {
                    welt.method_8652(KERN.method_10069(x, y, z), class_2246.field_10124.method_9564(), 3);
                }
            }
        }
    }

    /**
     * Sets field_10124 at every position a Tischteil would take for each direction in
     * class_2350.class_2353.field_11062, not only for BLICK.
     */
    private static void raeumeAb(class_3218 welt) {
        for (Tischteil teil : Tischteil.ALLE) {
            for (class_2350 d : class_2350.class_2353.field_11062) {
                welt.method_8652(teil.vomKern(KERN, d), class_2246.field_10124.method_9564(), 3);
            }
        }
    }

    /**
     * Asks YuzbirTischBlock for the core block entity, using the block state currently at KERN.
     */
    private static YuzbirTischWesen wesen(class_3218 welt) {
        return YuzbirTischBlock.kernWesen(welt, KERN, welt.method_8320(KERN));
    }

    /**
     * The spot lies 1.5 above the table centre and abstand along z from it, so dx = 0 and dz =
     * -2.2. atan2(-2.2, 0) is -90 degrees, minus 90 gives a turn of -180, and the pitch is fixed
     * at 28.
     */
    private static void setzePlatzdavor(class_3218 welt, class_3222 spieler, double abstand) {
        YuzbirTischWesen wesen = wesen(welt);
        if (wesen == null) return;
        class_243 mitte = wesen.tischMitte();
        class_243 wo = new class_243(
                mitte.field_1352, mitte.field_1351 + 1.5, mitte.field_1350 + abstand);
        double dx = mitte.field_1352 - wo.field_1352;
        double dz = mitte.field_1350 - wo.field_1350;
        float drehung = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        spieler.method_14251(welt, wo.field_1352, wo.field_1351, wo.field_1350,
                drehung, 28f);
    }

    /** Kopf auf eine Stelle relativ zur Tischmitte drehen. */
    private static void schaueAuf(class_310 mc, double lx, double ly, double lz) {
        // Targets are given relative to tischMitte, and nothing happens without a player or
        // without the block entity at KERN.
        if (mc.field_1724 == null) return;
        if (!(mc.field_1687.method_8321(KERN) instanceof YuzbirTischWesen w)) return;
        class_243 m = w.tischMitte();
        class_243 ziel = new class_243(m.field_1352 + lx, m.field_1351 + ly, m.field_1350 + lz);
        class_243 auge = mc.field_1724.method_5836(1.0F);
        // Ist eine Tischkamera gesetzt, von ihr aus zielen statt vom Auge.
        class_243 kamera = Yuzbirsteuerung.tischkamera(auge);
        // Aiming from the table camera when one is set keeps the ray the targeting uses pointed at
        // the same spot.
        if (kamera != null) auge = kamera;
        double dx = ziel.field_1352 - auge.field_1352;
        double dy = ziel.field_1351 - auge.field_1351;
        double dz = ziel.field_1350 - auge.field_1350;
        // Turn and tilt come from the offset. For dx = 0, dz = -1, dy = -1, the turn is atan2(-1,
        // 0) - 90 = -180 and the tilt is -atan2(-1, 1) = 45 degrees. The turn is written through
        // method_36456 and method_5847, the tilt through method_36457.
        double flach = Math.sqrt(dx * dx + dz * dz);
        float drehung = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float neigung = (float) -Math.toDegrees(Math.atan2(dy, flach));
        mc.field_1724.method_36456(drehung);
        mc.field_1724.method_36457(neigung);
        mc.field_1724.method_5847(drehung);
    }

    /**
     * Saves a picture named name.png through class_318.method_22690, using mc.field_1697 and
     * mc.method_1522(). The callback only logs the name.
     */
    private static void bild(class_310 mc, String name) {
        class_318.method_22690(mc.field_1697, name + ".png", mc.method_1522(),
                text -> OkeyMod.LOG.info("101-Handprobe: Bild {}", name));
    }

    /**
     * Every line is kept for the final report and also logged at once, so progress shows up even
     * if the run stops early.
     */
    private static void melde(String text) {
        BERICHT.add(text);
        OkeyMod.LOG.info("[101-Hand] {}", text);
    }

    /**
     * fertig is set first so that no further step runs. The report is copied with List.copyOf
     * before logging because server tasks may still add lines. The world shutdown calls are queued
     * on the client thread with mc.execute.
     */
    private static void beende(class_310 mc) {
        fertig = true;
        OkeyMod.LOG.info("[101-Hand] ----- Bericht -----");
        for (String zeile : List.copyOf(BERICHT)) OkeyMod.LOG.info("[101-Hand] {}", zeile);
        OkeyMod.LOG.info("[101-Hand] {} BEANSTANDUNGEN", beanstandet);
        mc.execute(() -> {
            if (mc.field_1687 != null) mc.field_1687.method_8525();
            mc.method_1592();
        });
    }
}
