package de.solrora.okey.client;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.block.TavlaTischBlock;
import de.solrora.okey.block.TavlaTischWesen;
import de.solrora.okey.block.Tischbasis;
import de.solrora.okey.block.Tischteil;
import de.solrora.okey.netz.Tavlasicht;
import de.solrora.okey.reg.Bloecke;
import de.solrora.okey.spiel.Amca;
import de.solrora.okey.spiel.Tavla;
import de.solrora.okey.spiel.Tavlaamca;
import de.solrora.okey.spiel.Tavlalayout;
import de.solrora.okey.spiel.Tavlaspiel;
import de.solrora.okey.spiel.Tavlaziele;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Eine selbstlaufende Probe des Tavlaspiels: der Spieler sitzt am Tisch gegen den Amca, schaut auf
 * Würfel und Zungen und klickt wie ein Mensch.
 *
 * <p>Mitgezählt werden Siege, Marse, Schläge, abgetragene Steine, Fehlzielungen, abgelehnte Züge
 * und Steinfehler. Nach der letzten Partie wird {@code tavla_partie_ende.png} festgehalten und der
 * Bericht nach {@code spielprobe.txt} im Spielordner geschrieben.
 *
 * <p>Gestartet wird mit {@code -Dtars.probe.spiel}; eine Zahl dahinter ist die Anzahl der Partien
 * (Vorgabe zehn).
 */
@Mod.EventBusSubscriber(modid = "tarsokey", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Spielprobe {

    private static final String SCHALTER = "tars.probe.spiel";
    private static final boolean AN = System.getProperty(SCHALTER) != null;
    /**
     * A property value that is not a decimal integer falls back to ten, while AN is still true.
     */
    private static final int PARTIEN = Integer.getInteger(SCHALTER, 10);

    private static final BlockPos KERN = new BlockPos(64, 80, 64);
    private static final Direction BLICK = Direction.NORTH;
    /** Bei mehr eigenen Zügen in einer Partie gilt sie als hängend und der Lauf wird abgebrochen. */
    private static final int ZUGGRENZE = 3000;

    /** Das, was als Nächstes getan wird. */
    private enum Lage {
        AUFBAU, STARTEN, WARTEN_AUF_START, ZUG_WAEHLEN,
        QUELLE_KLICKEN, ZIEL_ZIELEN, ZIEL_KLICKEN, NACHSEHEN,
        ENDE
    }

    private static Lage lage = Lage.AUFBAU;
    private static int leerlauf;
    private static int warte;
    private static boolean fertig;

    /** Was der Server gerade von "amZug()" erzählt hat; {@code -1}, solange nicht gefragt wurde. */
    private static volatile int serverAmZug = -1;
    private static volatile Tavlaspiel.Zustand serverZustand = Tavlaspiel.Zustand.LEER;

    // Zählwerk.
    private static int partie;
    private static int zuegeGesamt;
    private static int zuegeDieserPartie;
    private static int siegeMensch;
    private static int siegeAmca;
    private static int marse;
    private static int schlaegeMensch;
    private static int schlaegeAmca;
    private static int abgetrageneGesamt;
    private static int fehlzielungen;
    private static int abgelehnt;
    private static int steinfehler;
    private static int laengstePartie;
    private static long beginnTick;

    private static final List<String> BERICHT = Collections.synchronizedList(new ArrayList<>());
    private static final Tavlaamca KOPF = new Tavlaamca();
    private static final Random ZUFALL = new Random(4711L);

    /** Die angewählte Zunge und das Ziel des laufenden Zugs; {@code Integer.MIN_VALUE} beim Würfeln. */
    private static int quelle = Integer.MIN_VALUE;
    private static int ziel = Integer.MIN_VALUE;

    /** Der Stand vor dem Klick, um abgelehnte Züge zu erkennen. */
    private static int[] vorherFeld = new int[Tavla.ZUNGEN];
    private static int vorherBalkenMensch;
    private static int vorherBalkenAmca;
    private static int vorherRaus;

    /** Letzte gelesene Sicht, aus der Schlagen und Rausnehmen abgelesen werden. */
    private static Tavlasicht letzteSicht;
    private static int letzteSteine = -1;

    private Spielprobe() {}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent ereignis) {
        // Only the END phase is handled, so the work runs once per client tick.
        if (!AN || fertig || ereignis.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91092_() == null) {
            // At exactly 200 idle ticks, and only then, the open screen is handed on once. After
            // 3600 idle ticks without a world the run ends.
            if (++leerlauf == 200 && mc.f_91080_ != null) {
                mc.m_231466_().m_233133_(mc.f_91080_, "TavlaProbe");
            }
            if (leerlauf > 3600) {
                melde("FEHLER: keine Welt geladen");
                beende(mc);
            }
            return;
        }

        // In jedem Takt beim Server nachfragen, wer am Zug ist und wie die Partie steht.
        frageServer(mc);
        // This runs before the wait check, so hits and borne-off stones are tallied every tick,
        // including ticks spent waiting.
        verfolgeStand();

        // Each state sets warte to give the server and the view a few ticks to catch up before the
        // next step.
        if (warte > 0) { warte--; return; }

        try {
            switch (lage) {
                case AUFBAU -> aufbauen(mc);
                case STARTEN -> starten(mc);
                case WARTEN_AUF_START -> wartenAufStart(mc);
                case ZUG_WAEHLEN -> zugWaehlen(mc);
                case QUELLE_KLICKEN -> quelleKlicken(mc);
                case ZIEL_ZIELEN -> zielAnvisieren(mc);
                case ZIEL_KLICKEN -> zielKlicken(mc);
                case NACHSEHEN -> nachsehen(mc);
                case ENDE -> beende(mc);
            }
        } catch (RuntimeException fehler) {
            OkeyMod.LOG.error("Spielprobe: es ging etwas schief", fehler);
            melde("FEHLER: " + fehler);
            beende(mc);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Aufbau
    // ─────────────────────────────────────────────────────────────────────────

    /** Freie Fläche schaffen, Tavlatisch hinstellen, den Spieler daran setzen. */
    private static void aufbauen(Minecraft mc) {
        aufServer(mc, (server, welt, spieler) -> {
            befehl(server, "gamemode creative " + spieler.m_36316_().getName());
            befehl(server, "time set 6000");        // Mittag
            befehl(server, "weather clear");
            befehl(server, "gamerule doDaylightCycle false");

            // 11 mal 11 Blöcke um den Kern: fünf Blöcke Luft, Boden darunter.
            for (int x = -5; x <= 5; x++) {
                for (int z = -5; z <= 5; z++) {
                    // Floor under the whole 11 × 11 area, one block below the core.
                    welt.m_7731_(KERN.m_7918_(x, -1, z), Blocks.f_50470_.m_49966_(), 3);
                    for (int y = 0; y <= 4; y++) {
                        welt.m_7731_(KERN.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }

            // Den Tavlatisch aus allen Teilen setzen, nach Norden ausgerichtet.
            BlockState grund = Bloecke.TAVLA_TISCH.get().m_49966_()
                    .m_61124_(Tischbasis.FACING, BLICK);
            for (Tischteil teil : TavlaTischBlock.TEILE) {
                welt.m_7731_(teil.vomKern(KERN, BLICK), grund.m_61124_(Tischbasis.TEIL, teil), 3);
            }

            // Den Spieler an den Tisch setzen.
            TavlaTischWesen wesen = wesen(welt);
            if (wesen != null) wesen.benutze(spieler, false);
        });
        // The tick is read now, while the setup only runs later on the server thread.
        beginnTick = mc.f_91073_.m_46467_();
        lage = Lage.STARTEN;
        warte = 40;
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Eine Partie beginnen: der Mensch ist Spieler 0, der Amca sitzt an Platz 1.
    // ─────────────────────────────────────────────────────────────────────────

    private static void starten(Minecraft mc) {
        if (mc.f_91080_ != null) mc.m_91152_(null); // offene Tafel schließen
        // The check comes before the increment. With PARTIEN 10, games 1 to 10 are played, and the
        // 11th call ends the run. A value of 0 or less ends the run at once.
        if (partie >= PARTIEN) { lage = Lage.ENDE; return; }
        partie++;
        zuegeDieserPartie = 0;
        letzteSicht = null;
        letzteSteine = -1;

        aufServer(mc, (server, welt, spieler) -> {
            TavlaTischWesen wesen = wesen(welt);
            if (wesen == null) return;
            Tavlaspiel spiel = wesen.spiel();

            // Jede Partie frisch aus der Lobby, mit festem Zufall je Partie.
            spiel.zurueckInDieLobby();
            // The seed is fixed per game, so game 1 uses 1001, game 2 uses 1002, and so on.
            spiel.setzeZufall(1000L + partie);
            spiel.einstellungen().setzeZugzeit(0);     // keine Zugzeit
            spiel.einstellungen().setzeSatzSiege(1);   // ein Sieg entscheidet den Satz

            // Der Amca an Platz 1.
            if (!spiel.platz(1).npc()) spiel.npcSetzen(spieler.m_20148_(), 1, Amca.Staerke.NORMAL);

            // The start call returns a message on failure and null on success.
            String fehler = spiel.starten(spieler.m_20148_(), welt.m_46467_());
            if (fehler != null) melde("FEHLER beim Starten von Partie " + partie + ": " + fehler);
        });
        lage = Lage.WARTEN_AUF_START;
        warte = 8;
    }

    /** Wartet, bis die Partie läuft und noch kein Stein abgetragen ist. */
    private static void wartenAufStart(Minecraft mc) {
        Tavlasicht sicht = sicht();
        // The server state must also be LAEUFT, and nothing may be borne off yet. Together these
        // keep the view of a finished game from passing as a new start.
        boolean bereit = sicht != null
                && sicht.partieDa && sicht.zustand == Tavlaspiel.Zustand.LAEUFT
                && sicht.abgetragen[0] == 0 && sicht.abgetragen[1] == 0
                && serverZustand == Tavlaspiel.Zustand.LAEUFT;
        if (bereit) { lage = Lage.ZUG_WAEHLEN; return; }
        if (++leerlauf % 200 == 0) {
            melde("Partie " + partie + " will nicht anfangen (" + serverZustand + ")");
        }
        warte = 2;
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Ein Zug: schauen, klicken, klicken. Am eigenen Zug den Würfel finden,
    //  am Amca-Zug den Server bitten.
    // ─────────────────────────────────────────────────────────────────────────

    private static void zugWaehlen(Minecraft mc) {
        if (serverZustand != Tavlaspiel.Zustand.LAEUFT) { partieAuswerten(mc); return; }

        // serverAmZug was set by a task queued in an earlier tick and may be one tick stale. The
        // Amca request is only queued here.
        if (serverAmZug == 1) {
            amcaZiehen(mc);
            warte = 1;
            return;
        }

        Tavlasicht sicht = sicht();
        if (sicht == null || !sicht.partieDa || sicht.amZug != 0) { warte = 1; return; }

        merkeStand(sicht);
        if (sicht.phase == Tavla.Phase.WUERFELN) {
            // Auf den Würfel schauen; der Klick würfelt.
            schaueAuf(mc, Tavlalayout.wuerfelX(0), 0.8035F,
                    Tavlalayout.wuerfelZ(0));
            quelle = Integer.MIN_VALUE;
            ziel = Integer.MIN_VALUE;
            lage = Lage.QUELLE_KLICKEN;
            warte = 1;
            return;
        }

        // Den Zug wählt derselbe Kopf wie beim Amca; geklickt wird aber wie von einem Menschen.
        Tavla brett = sicht.alsPartie();
        List<Tavla.Zug> moeglich = brett.moeglicheZuege();
        if (moeglich.isEmpty()) {
            // Kein Zug möglich: nur klicken und abwarten.
            Tavlasteuerung.klickProbe();
            warte = 2;
            return;
        }
        Tavla.Zug zug = KOPF.waehle(brett, 0, Amca.Staerke.NORMAL, ZUFALL);
        // If the chooser returns null, the first legal move is used.
        if (zug == null) zug = moeglich.get(0);

        quelle = zug.von();
        ziel = zug.nach();
        schaueAufZunge(mc, quelle);
        lage = Lage.QUELLE_KLICKEN;
        warte = 1;
    }

    private static void quelleKlicken(Minecraft mc) {
        pruefeZiel(quelle);                                // worauf das Auge lag, wohin der Strahl traf
        Tavlasteuerung.klickProbe();
        if (quelle == Integer.MIN_VALUE) {                 // Würfel: kein zweiter Klick nötig
            lage = Lage.ZUG_WAEHLEN;
            warte = 2;
            return;
        }
        // If nothing ended up selected, the target click is skipped. nachsehen then usually counts
        // this as a rejected move.
        if (Tavlasteuerung.gewaehlt(KERN) == Integer.MIN_VALUE) {
            // Nichts angewählt: gleich nachsehen, was angekommen ist.
            lage = Lage.NACHSEHEN;
            warte = 2;
            return;
        }
        lage = Lage.ZIEL_ZIELEN;
        warte = 1;
    }

    private static void zielAnvisieren(Minecraft mc) {
        schaueAufZunge(mc, ziel);
        lage = Lage.ZIEL_KLICKEN;
        warte = 1;
    }

    private static void zielKlicken(Minecraft mc) {
        pruefeZiel(ziel);
        Tavlasteuerung.klickProbe();
        lage = Lage.NACHSEHEN;
        warte = 2;
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Nachsehen: wie ist der Zug angekommen? Und: ist die Partie zu Ende?
    // ─────────────────────────────────────────────────────────────────────────

    private static void nachsehen(Minecraft mc) {
        Tavlasicht sicht = sicht();
        if (sicht == null || !sicht.partieDa) { partieAuswerten(mc); return; }
        zuegeGesamt++;
        zuegeDieserPartie++;

        // Nichts hat sich verändert: das Spiel hat den Zug nicht angenommen.
        if (Arrays.equals(vorherFeld, sicht.feld)
                && sicht.balken[0] == vorherBalkenMensch
                && sicht.balken[1] == vorherBalkenAmca
                && sicht.abgetragen[0] + sicht.abgetragen[1] == vorherRaus) {
            abgelehnt++;
            melde("Partie " + partie + ": der Zug " + quelle + " nach " + ziel + " kam nicht an");
        }

        // Jede Seite hat immer 15 Steine: im Feld, auf dem Balken oder abgetragen.
        int[] summe = {sicht.balken[0] + sicht.abgetragen[0], sicht.balken[1] + sicht.abgetragen[1]};
        for (int zunge = 0; zunge < Tavla.ZUNGEN; zunge++) {
            summe[0] += Math.max(0, sicht.feld[zunge]);
            summe[1] += Math.max(0, -sicht.feld[zunge]);
        }
        if (summe[0] != Tavla.STEINE || summe[1] != Tavla.STEINE) {
            steinfehler++;
            melde("FEHLER Partie " + partie + ": Steinzahl " + summe[0] + "/" + summe[1]);
        }

        // A hanging game ends the whole run, not just that game.
        if (zuegeDieserPartie > ZUGGRENZE) {
            melde("FEHLER: Partie " + partie + " haengt bei " + zuegeDieserPartie + " Zuegen");
            lage = Lage.ENDE;
            return;
        }
        lage = Lage.ZUG_WAEHLEN;
    }

    /** Bittet den Server, den Amca ein wenig ziehen zu lassen. */
    private static void amcaZiehen(Minecraft mc) {
        aufServer(mc, (server, welt, spieler) -> {
            TavlaTischWesen wesen = wesen(welt);
            if (wesen == null) return;
            Tavlaspiel spiel = wesen.spiel();
            // Bis zu sechs Amca-Züge auf einmal, mit weit vorgestellter Zeit.
            for (int i = 0; i < 6 && spiel.amZug() == 1; i++) {
                if (spiel.amcazug(welt.m_46467_() + 100_000L) == null) break;
            }
        });
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Zählen
    // ─────────────────────────────────────────────────────────────────────────

    private static void merkeStand(Tavlasicht sicht) {
        // The field is copied, so the comparison in nachsehen uses the values from before the
        // click.
        vorherFeld = sicht.feld.clone();
        vorherBalkenMensch = sicht.balken[0];
        vorherBalkenAmca = sicht.balken[1];
        vorherRaus = sicht.abgetragen[0] + sicht.abgetragen[1];
    }

    private static void pruefeZiel(int gemeint) {
        if (gemeint == Integer.MIN_VALUE) return;
        Tavlaziele.Kasten getroffen = Tavlasteuerung.ziel(KERN);
        // Hitting no box counts as a miss, because MIN_VALUE never equals a real point.
        int wert = getroffen == null ? Integer.MIN_VALUE : getroffen.alsZunge();
        if (wert != gemeint) {
            fehlzielungen++;
            melde("Partie " + partie + ": gezielt auf " + gemeint + ", getroffen "
                    + (getroffen == null ? "nichts" : getroffen.art() + " " + wert));
        }
    }

    private static void partieAuswerten(Minecraft mc) {
        Tavlasicht sicht = sicht();
        // With no own move yet and the view still running, the state stays as it is, so zugWaehlen
        // comes back here after two ticks.
        if (zuegeDieserPartie == 0 && sicht != null
                && sicht.zustand == Tavlaspiel.Zustand.LAEUFT) {
            warte = 2; // noch kein eigener Zug und die Partie läuft: weiter warten
            return;
        }

        int sieger = -1;
        if (sicht != null) {
            sieger = sicht.letzterSieger;
            if (sieger == 0) siegeMensch++; else if (sieger == 1) siegeAmca++;
            boolean mars = sicht.letzterMars;
            if (mars) marse++;
            melde(String.format("Partie %d: %s gewinnt%s nach %d eigenen Zuegen",
                    partie, sieger == 0 ? "der Mensch" : "der Amca", mars ? " mit Mars" : "", zuegeDieserPartie));
        }
        laengstePartie = Math.max(laengstePartie, zuegeDieserPartie);

        // Nach der letzten Partie den Bildschirm festhalten.
        if (partie == PARTIEN) bild(mc, "tavla_partie_ende");
        lage = Lage.STARTEN;
        warte = 10;
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Sicht und Server
    // ─────────────────────────────────────────────────────────────────────────

    private static Tavlasicht sicht() {
        return Klientseite.tavlaSicht(KERN);
    }

    private static void verfolgeStand() {
        Tavlasicht jetzt = sicht();
        if (jetzt == null || !jetzt.partieDa) return;
        // Changes are only counted while the total stone count stays the same. A jump, such as a
        // fresh game, is taken as the new baseline and not counted.
        if (letzteSicht != null && letzteSteine == steineDrauf(jetzt)) {
            // Mehr auf dem Balken: geschlagen. Mehr abgetragen: rausgenommen.
            // (Nur, wenn die Gesamtzahl der Steine seit der letzten Sicht gleich blieb.)
            if (jetzt.balken[1] > letzteSicht.balken[1]) schlaegeMensch += jetzt.balken[1] - letzteSicht.balken[1];
            if (jetzt.balken[0] > letzteSicht.balken[0]) schlaegeAmca += jetzt.balken[0] - letzteSicht.balken[0];
            int raus = (jetzt.abgetragen[0] + jetzt.abgetragen[1])
                    - (letzteSicht.abgetragen[0] + letzteSicht.abgetragen[1]);
            if (raus > 0) abgetrageneGesamt += raus;
        }
        letzteSicht = jetzt;
        letzteSteine = steineDrauf(jetzt);
    }

    private static int steineDrauf(Tavlasicht sicht) {
        int summe = 0;
        // The absolute value counts both colours, since seat 1 stones are stored as negative
        // numbers.
        for (int zunge = 0; zunge < Tavla.ZUNGEN; zunge++) summe += Math.abs(sicht.feld[zunge]);
        return summe + sicht.balken[0] + sicht.balken[1] + sicht.abgetragen[0] + sicht.abgetragen[1];
    }

    /** Fragt den Server, wer am Zug ist und in welchem Zustand die Partie ist. */
    private static void frageServer(Minecraft mc) {
        aufServer(mc, (server, welt, spieler) -> {
            TavlaTischWesen wesen = wesen(welt);
            if (wesen != null) {
                serverAmZug = wesen.spiel().amZug();
                serverZustand = wesen.spiel().zustand();
            }
        });
    }

    private interface Auftrag { void tu(MinecraftServer server, ServerLevel welt, ServerPlayer spieler); }

    /** Tut etwas im Server: Befehle laufen dort, und der Zug des Amca auch. */
    private static void aufServer(Minecraft mc, Auftrag auftrag) {
        MinecraftServer server = mc.m_91092_();
        // Without an integrated server or a local player, nothing is queued.
        if (server == null || mc.f_91074_ == null) return;
        UUID wer = mc.f_91074_.m_20148_();
        // This runs later on the server thread, so the caller never sees its result in the same
        // tick. The player is looked up again by UUID there, and if the lookup finds no player the
        // task is skipped silently.
        server.execute(() -> {
            ServerLevel welt = server.m_129783_();
            ServerPlayer spieler = server.m_6846_().m_11259_(wer);
            if (spieler != null) auftrag.tu(server, welt, spieler);
        });
    }

    private static void befehl(MinecraftServer server, String text) {
        // Commands run with permission level 4.
        server.m_129892_().m_230957_(
                server.m_129893_().m_81325_(4).m_81324_(), text);
    }

    private static TavlaTischWesen wesen(ServerLevel welt) {
        return TavlaTischBlock.kernWesen(welt, KERN, welt.m_8055_(KERN));
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Blick
    // ─────────────────────────────────────────────────────────────────────────

    /** Dreht den Blick des Spielers auf einen Punkt in Tischkoordinaten. */
    private static void schaueAuf(Minecraft mc, double lx, double ly, double lz) {
        if (mc.f_91074_ == null || !(mc.f_91073_.m_7702_(KERN) instanceof TavlaTischWesen w)) return;
        Vec3 zielpunkt = w.inDieWelt(lx, ly, lz);
        Vec3 auge = mc.f_91074_.m_20299_(1.0F);
        double dx = zielpunkt.f_82479_ - auge.f_82479_;
        double dy = zielpunkt.f_82480_ - auge.f_82480_;
        double dz = zielpunkt.f_82481_ - auge.f_82481_;
        double flach = Math.sqrt(dx * dx + dz * dz);
        // Yaw is atan2(dz, dx) in degrees minus 90, which matches the game's convention that yaw 0
        // faces +Z. A target straight south (dx 0, dz 2) gives 90 − 90 = 0, and one straight east
        // (dx 2, dz 0) gives −90.
        mc.f_91074_.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        // Pitch is the negated elevation angle, so a target above the eye gives a negative pitch.
        // A target 1 block below at a flat distance of 1 gives +45.
        mc.f_91074_.m_146926_((float) -Math.toDegrees(Math.atan2(dy, flach)));
    }

    private static void schaueAufZunge(Minecraft mc, int zunge) {
        // Point 24 aims at seat 0's bear-off area. Point −1 aims at the fixed table point (0,
        // 0.8035, 0.1).
        if (zunge == Tavla.RAUS) {
            schaueAuf(mc, Tavlalayout.rausX(0), Tavlalayout.TISCH_OBEN, Tavlalayout.rausZ(0));
        } else if (zunge == Tavla.BALKEN) {
            schaueAuf(mc, 0.0, 0.8035F, 0.1);
        } else {
            // Mitte der Zunge zwischen Wurzel und Spitze.
            schaueAuf(mc, Tavlalayout.zungeX(zunge), 0.8035F,
                    (Tavlalayout.zungeWurzelZ(zunge) + Tavlalayout.zungeSpitzeZ(zunge)) / 2f);
        }
    }

    private static void bild(Minecraft mc, String name) {
        Screenshot.m_92295_(
                mc.f_91069_, name + ".png", mc.m_91385_(), nachricht -> {});
    }

    private static void melde(String text) {
        BERICHT.add(text);
        OkeyMod.LOG.info("[Spielprobe] {}", text);
    }

    private static void beende(Minecraft mc) {
        fertig = true;
        // Without a world the duration is reported as 0.
        long dauer = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_() - beginnTick;

        melde("----- Bericht -----");
        // The average is integer division, so 25 moves over 10 games shows 2.
        melde(String.format("%d Partien, %d eigene Zuege (Schnitt %d, laengste %d), %d Takte",
                partie, zuegeGesamt, partie > 0 ? zuegeGesamt / partie : 0, laengstePartie, dauer));
        melde(String.format("Siege: Mensch %d, Amca %d, davon Marse %d", siegeMensch, siegeAmca, marse));
        melde(String.format("Geschlagen: vom Menschen %d, vom Amca %d; abgetragen %d Steine",
                schlaegeMensch, schlaegeAmca, abgetrageneGesamt));
        melde(String.format("Fehlzielungen %d, abgelehnte Zuege %d, Steinfehler %d",
                fehlzielungen, abgelehnt, steinfehler));
        melde(fehlzielungen + abgelehnt + steinfehler == 0 ? "ALLES SAUBER" : "ES GAB BEANSTANDUNGEN");

        // Each line was already logged once by melde. Here the full report is logged again as one
        // block.
        for (String zeile : List.copyOf(BERICHT)) OkeyMod.LOG.info("[Spielprobe] {}", zeile);
        try {
            Files.write(new File(mc.f_91069_, "spielprobe.txt").toPath(), List.copyOf(BERICHT));
        } catch (IOException fehler) {
            OkeyMod.LOG.warn("Spielprobe: Bericht laesst sich nicht schreiben", fehler);
        }

        // This is queued on the client thread, so the report file is written before it runs.
        mc.execute(() -> {
            if (mc.f_91073_ != null) {
                mc.f_91073_.m_7462_();
                mc.m_91399_();
            }
            mc.m_91395_();
        });
    }
}
