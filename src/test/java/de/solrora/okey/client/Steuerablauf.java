package de.solrora.okey.client;

import java.util.Arrays;

import de.solrora.okey.Spielwelt;
import de.solrora.okey.block.OkeyTischWesen;
import de.solrora.okey.block.TavlaTischWesen;
import de.solrora.okey.block.YuzbirTischWesen;
import de.solrora.okey.netz.Tavlasicht;
import de.solrora.okey.netz.Tischsicht;
import de.solrora.okey.netz.Yuzbirsicht;
import de.solrora.okey.spiel.Partie;
import de.solrora.okey.spiel.Tavla;
import de.solrora.okey.spiel.Tavlaziele;
import de.solrora.okey.spiel.Tischziele;
import de.solrora.okey.spiel.Yuzbir;
import de.solrora.okey.spiel.Yuzbirziele;

import net.fabricmc.loader.launch.Wirt;
import net.minecraft.class_2338;
import net.minecraft.class_243;

/**
 * Abläufe der Tischsteuerung in der Welt. Die Klasse wird durch den Lader des Starters geladen,
 * damit die Klicks durch die eingewobenen Mixins gehen; nach außen nur JDK-Typen.
 */
public final class Steuerablauf {
    private static final class_2338 OKEY = new class_2338(0, 0, 3);
    private static final class_2338 TAVLA = new class_2338(4, 0, 3);
    private static final class_2338 YUZBIR = new class_2338(-4, 0, 3);

    private Steuerablauf() {}

    private static int steine() {
        return (int) Arrays.stream(Klientseite.hand(OKEY)).filter(s -> s != -1).count();
    }

    private static void schaueAuf(Tischziele.Kasten k) {
        class_243 m = ((OkeyTischWesen) Spielwelt.WIRT.klientWelt.method_8321(OKEY)).tischMitte();
        schaue(m.method_1031((k.x0() + k.x1()) / 2, (k.y0() + k.y1()) / 2, (k.z0() + k.z1()) / 2));
    }

    /** Blickt auf den Punkt, von der Kamera aus (am Yüzbir-Tisch die Tischkamera). */
    private static void schaue(class_243 punkt) {
        Spielwelt.spiele(String.format(java.util.Locale.ROOT, "look %f %f %f", punkt.field_1352, punkt.field_1351,
                punkt.field_1350), "tick");
    }

    private static void warte(java.util.function.BooleanSupplier bis) {
        for (int i = 0; i < 4000 && !bis.getAsBoolean(); i++) Spielwelt.spiele("tick");
    }

    /**
     * Tavla gegen einen Onkel: am eigenen Zug den Würfelkasten klicken, dann einen Stein mit erlaubtem
     * Zug und (falls gefragt) sein Ziel. Liefert: gewürfelt (1/0), Steine am Ausgangspunkt vorher, nachher.
     */
    public static int[] tavlaWuerfelnUndZiehen() {
        Spielwelt.spiele("hold tarsokey:tavla_tisch", "place 4 0 3 north", "use 4 0 3",
                "click Add uncle", "click Start");
        warte(() -> { Tavlasicht s = Klientseite.tavlaSicht(TAVLA);
            return s != null && s.partieDa && s.amZug == s.eigenerPlatz && s.phase == Tavla.Phase.WUERFELN; });
        Tavlasicht s = Klientseite.tavlaSicht(TAVLA);
        schaueAuf(Tavlaziele.wuerfel(s.eigenerPlatz));
        Spielwelt.spiele("press", "release", "tick 2");
        s = Klientseite.tavlaSicht(TAVLA);
        int gewuerfelt = s.phase == Tavla.Phase.WUERFELN ? 0 : 1;
        Tavla.Zug zug = s.alsPartie().moeglicheZuege().get(0);
        int vorher = steineAuf(s, zug.von());
        schaueAuf(zug.von() == -1 ? Tavlaziele.balken(s.eigenerPlatz) : Tavlaziele.zunge(zug.von()));
        Spielwelt.spiele("press", "release", "tick 2");
        if (Tavlasteuerung.gewaehlt(TAVLA) != Integer.MIN_VALUE) {
            schaueAuf(zug.nach() == 24 ? Tavlaziele.raus(s.eigenerPlatz) : Tavlaziele.zunge(zug.nach()));
            Spielwelt.spiele("press", "release", "tick 2");
        }
        int nachher = steineAuf(Klientseite.tavlaSicht(TAVLA), zug.von());
        Spielwelt.spiele("sneakuse 4 0 3");
        return new int[]{gewuerfelt, vorher, nachher};
    }

    private static int steineAuf(Tavlasicht s, int stelle) {
        return stelle == -1 ? s.balken[s.eigenerPlatz] : s.eigene(s.eigenerPlatz, stelle);
    }

    private static void schaueAuf(Tavlaziele.Kasten k) {
        TavlaTischWesen t = (TavlaTischWesen) Spielwelt.WIRT.klientWelt.method_8321(TAVLA);
        schaue(t.inDieWelt((k.x0() + k.x1()) / 2, (k.y0() + k.y1()) / 2, (k.z0() + k.z1()) / 2));
    }

    /**
     * Yüzbir mit drei Onkeln: sitzt man, hängt die Kamera am Tisch und kein Blockrahmen wird gezeichnet;
     * am eigenen Zug zieht ein Klick auf den Talon. Liefert: Kamera versetzt (1/0), Rahmen gezeichnet
     * (1/0), Steine vorher, nachher.
     */
    public static int[] yuzbirKameraUndZiehen() {
        Spielwelt.spiele("hold tarsokey:yuzbir_tisch", "place -4 0 3 north", "use -4 0 3",
                "click Add uncle", "click Add uncle", "click Add uncle", "click Start");
        warte(() -> { Yuzbirsicht s = Klientseite.yuzbirSicht(YUZBIR);
            return s != null && s.handDa && s.binDran() && s.phase == Yuzbir.Phase.ZIEHEN; });
        Wirt w = Spielwelt.WIRT;
        Spielwelt.spiele("look -3.5 0 3.5", "tick");
        int versetzt = w.mc.kamera().method_19326().method_1022(w.klientSpieler.method_5836(1)) > 0.01 ? 1 : 0;
        int rahmen = w.mc.weltZeichner().bericht().contains("outline: none") ? 0 : 1;
        int vorher = yuzbirSteine();
        Yuzbirziele.Kasten k = Yuzbirziele.talonkasten(Klientseite.yuzbirSicht(YUZBIR).talonRest);
        class_243 m = ((YuzbirTischWesen) w.klientWelt.method_8321(YUZBIR)).tischMitte();
        schaue(m.method_1031((k.x0() + k.x1()) / 2, (k.y0() + k.y1()) / 2, (k.z0() + k.z1()) / 2));
        Spielwelt.spiele("press", "release", "tick 2");
        int nachher = yuzbirSteine();
        Spielwelt.spiele("sneakuse -4 0 3");
        return new int[]{versetzt, rahmen, vorher, nachher};
    }

    private static int yuzbirSteine() {
        return (int) Arrays.stream(Klientseite.yuzbirSicht(YUZBIR).eigeneIstaka).filter(x -> x != -1).count();
    }

    /** Okey mit drei Onkeln bis zum eigenen Zug; dann Talon anvisieren und klicken. Steine vorher/nachher. */
    public static int[] vomTalonZiehen() {
        Spielwelt.spiele("hold tarsokey:okey_tisch", "place 0 0 3 north", "use 0 0 3",
                "click Add uncle", "click Add uncle", "click Add uncle", "click Start");
        for (int i = 0; i < 4000 && !ziehtSelbst(); i++) Spielwelt.spiele("tick");
        int vorher = steine();
        schaueAuf(Tischziele.talonkasten(Klientseite.sicht(OKEY).talonRest));
        Spielwelt.spiele("press", "release", "tick 2");
        return new int[]{vorher, steine()};
    }

    /** Einen eigenen Stein anfassen, dann angreifen: der Zug fällt weg, nichts wird abgelegt. Steine vorher/nachher. */
    public static int[] steinAnfassenUndAngreifen() {
        Tischsicht s = Klientseite.sicht(OKEY);
        int slot = 0;
        while (Klientseite.hand(OKEY)[slot] == -1) slot++;
        int vorher = steine();
        schaueAuf(Tischziele.steinkasten(s.eigenerPlatz, slot));
        Spielwelt.spiele("press", "attack", "release", "tick 2");
        int[] raus = {vorher, steine(), Klientseite.sicht(OKEY).phase == Partie.Phase.ABLEGEN ? 1 : 0};
        Spielwelt.spiele("sneakuse 0 0 3");
        return raus;
    }

    private static boolean ziehtSelbst() {
        Tischsicht s = Klientseite.sicht(OKEY);
        return s != null && s.partieDa && s.amZug == s.eigenerPlatz && s.phase == Partie.Phase.ZIEHEN;
    }
}
