/*
 * Draws the table block entity of the Yüzbir game. It shifts the pose to the table centre derived
 * from the block's facing and draws the wooden, felt and brass table meshes. If the client holds a
 * game view for this block position, it then draws racks, NPC figures, hands, the draw pile, the
 * indicator stack, laid melds, suggested melds, discard piles and the highlighted target. Each
 * helper wraps its own transforms in a matching push and pop, so all of them share the one outer
 * table-centred frame. Animation progress comes from `Klientseite.lauf` using the world time plus
 * the partial tick.
 */
package de.solrora.okey.client;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.block.Tischbasis;
import de.solrora.okey.block.YuzbirTischWesen;
import de.solrora.okey.netz.Yuzbirsicht;
import de.solrora.okey.spiel.Tischlayout;
import de.solrora.okey.spiel.Yuzbir;
import de.solrora.okey.spiel.Yuzbirlayout;
import de.solrora.okey.spiel.Yuzbirziele;

import java.util.Arrays;

import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/**
 * Zeichnet den Yüzbir-Tisch: den Tischkörper, die Istakas, die Onkels, die
 * Hände, den Talon, den Gösterge, die gelegten Pers, die Vorschläge, die
 * Ablagen und das aktuelle Ziel. Spieldaten kommen aus der Klientseite.
 */
public class YuzbirTischZeichner implements class_827<YuzbirTischWesen> {

    /**
     * All four textures are resolved once per class load and reused for every frame and every
     * table.
     */
    private static final class_2960 TEX_HOLZ = OkeyMod.ort("textures/entity/okey/tisch_holz.png");
    private static final class_2960 TEX_FILZ = OkeyMod.ort("textures/entity/yuzbir/yuzbir_filz.png");
    private static final class_2960 TEX_MESSING = OkeyMod.ort("textures/entity/okey/tisch_messing.png");
    private static final class_2960 TEX_ISTAKA = OkeyMod.ort("textures/entity/okey/istaka_holz.png");

    /** Wie weit ein vorgeschlagener Stein über seinem Liegeplatz schwebt. */
    private static final double VORSCHLAG_HOCH = 0.035;

    public YuzbirTischZeichner(class_5614.class_5615 kontext) {
    }

    /** Der Tisch ist weit größer als sein Stützblock. */
    public class_238 getRenderBoundingBox(YuzbirTischWesen wesen) {
        // The box spans 2.2 on each horizontal side of the table centre and from 0.2 below to 1.6
        // above it, covering the table, the figures and the floating stones.
        class_243 mitte = wesen.tischMitte();
        return new class_238(mitte.field_1352 - 2.2, mitte.field_1351 - 0.2, mitte.field_1350 - 2.2,
                mitte.field_1352 + 2.2, mitte.field_1351 + 1.6, mitte.field_1350 + 2.2);
    }

    /**
     * Returning true keeps the table drawn when the camera looks away from the small support block
     * but the larger table is still in view.
     */
    @Override
    public boolean method_3563(YuzbirTischWesen wesen) {
        return true;
    }

    /**
     * The table stays visible up to a distance of 64.
     */
    public int method_33893() {
        return 64;
    }

    @Override
    public void method_3569(YuzbirTischWesen wesen, float teilTick, class_4587 stapel,
                       class_4597 puffer, int licht, int overlay) {
        // Both early returns happen before the push, so the push and pop pair further down stays
        // balanced.
        if (!Netzlager.bereit()) {
            return;
        }
        class_2680 zustand = wesen.method_11010();
        // The block state can differ from a table while the entity lingers, and then `FACING`
        // could not be read, so nothing is drawn.
        if (!(zustand.method_26204() instanceof Tischbasis)) {
            return;
        }
        class_2338 ort = wesen.method_11016();
        stapel.method_22903();
        class_2350 blick = zustand.method_11654(Tischbasis.FACING);
        class_2350 rechts = blick.method_10170();
        // Die Tischmitte liegt zwischen Blickrichtung und rechter Seite versetzt.
        double mx = 0.5 + 0.5 * (blick.method_10148() + rechts.method_10148());
        double mz = 0.5 + 0.5 * (blick.method_10165() + rechts.method_10165());
        stapel.method_22904(mx, 0.0, mz);

        zeichneTisch(stapel, puffer, licht, overlay);

        Yuzbirsicht sicht = Klientseite.yuzbirSicht(ort);
        if (sicht != null) {
            // Without a world the time falls back to 0, so animations compute from tick 0 and do
            // not fail.
            long jetzt = wesen.method_10997() != null ? wesen.method_10997().method_8510() : 0L;
            Klientseite.Regungen regungen = Klientseite.regungen(ort);
            zeichneIstakas(stapel, puffer, licht, overlay, sicht);
            zeichneOnkel(stapel, puffer, licht, overlay, sicht, regungen, jetzt, teilTick);
            zeichneHaende(stapel, puffer, licht, overlay, sicht, ort, regungen, jetzt, teilTick);
            zeichneTalon(stapel, puffer, licht, overlay, sicht);
            zeichneGoesterge(stapel, puffer, licht, overlay, sicht);
            zeichnePer(stapel, puffer, licht, overlay, sicht);
            zeichneVorschlag(stapel, puffer, licht, overlay, ort);
            zeichneAblagen(stapel, puffer, licht, overlay, sicht, regungen, jetzt, teilTick);
            zeichneZiel(stapel, puffer, ort);
        }

        stapel.method_22909();
    }

    /**
     * The three meshes are drawn with the current pose only, so they sit at the table centre
     * computed in `method_3569`.
     */
    private void zeichneTisch(class_4587 stapel, class_4597 puffer, int licht, int overlay) {
        Netzlager.zeichne(stapel, puffer.getBuffer(class_1921.method_23572(TEX_HOLZ)),
                Netzlager.gruppe("yuzbir_tisch", "tisch_holz"), licht, overlay);
        Netzlager.zeichne(stapel, puffer.getBuffer(class_1921.method_23572(TEX_FILZ)),
                Netzlager.gruppe("yuzbir_tisch", "yuzbir_filz"), licht, overlay);
        Netzlager.zeichne(stapel, puffer.getBuffer(class_1921.method_23572(TEX_MESSING)),
                Netzlager.gruppe("yuzbir_tisch", "tisch_messing"), licht, overlay);
    }

    /** Eine Istaka je besetzten Platz, zum Platz hin gedreht. */
    private void zeichneIstakas(class_4587 stapel, class_4597 puffer, int licht,
                                int overlay, Yuzbirsicht sicht) {
        // The mesh is fetched once and reused for every occupied seat.
        float[] netz = Netzlager.gruppe("istaka", "istaka_holz");
        for (int platz = 0; platz < 4; platz++) {
            if (!sicht.plaetze[platz].besetzt) {
                continue;
            }
            double[] mitte = Yuzbirlayout.istakaPlatz(platz);
            stapel.method_22903();
            // The height is always `FILZ_OBEN`, and the middle component of the returned array is
            // not used.
            stapel.method_22904(mitte[0], Yuzbirlayout.FILZ_OBEN, mitte[2]);
            stapel.method_22907(class_7833.field_40716.rotationDegrees(Tischlayout.platzWinkel(platz)));
            Netzlager.zeichne(stapel, puffer.getBuffer(class_1921.method_23572(TEX_ISTAKA)),
                    netz, licht, overlay);
            stapel.method_22909();
        }
    }

    /**
     * Der Onkel an jedem NPC-Platz, mit Greifbewegung beim Ziehen und Ablegen
     * und Hinsehen zum Spieler am Zug.
     */
    private void zeichneOnkel(class_4587 stapel, class_4597 puffer, int licht,
                              int overlay, Yuzbirsicht sicht, Klientseite.Regungen regungen,
                              long jetzt, float teilTick) {
        // When the figure renderer is not ready, no figures appear, while the rest of the table
        // still does.
        if (!AmcaBild.bereit()) {
            return;
        }
        // Adding the partial tick makes the idle animation time continuous between ticks.
        float zeit = jetzt + teilTick;
        for (int platz = 0; platz < 4; platz++) {
            Yuzbirsicht.Platzsicht p = sicht.plaetze[platz];
            if (!p.besetzt || !p.npc) {
                continue;
            }
            // Der Arm geht während des Ziehens oder Ablegens einmal hoch und wieder runter.
            float greift = 0f;
            float zieht = Klientseite.lauf(regungen.ziehenAb[platz], Klientseite.REGUNG_ZIEHEN, jetzt, teilTick);
            float legt = Klientseite.lauf(regungen.ablegenAb[platz], Klientseite.REGUNG_ABLEGEN, jetzt, teilTick);
            // The later of the two motions wins, and a negative value from both means no arm
            // motion.
            float lauf = Math.max(zieht, legt);
            if (lauf >= 0f) {
                // As the progress goes from 0 to 1, the sine rises from 0 to 1 and falls back to
                // 0, giving one raise and lower.
                greift = (float) Math.sin(lauf * Math.PI);
            }
            // Er schaut zu dem, der gerade am Zug ist, um bis zu 38 Grad zur Seite.
            float schaut = 0f;
            if (sicht.amZug >= 0 && sicht.amZug != platz) {
                float unterschied = Tischlayout.platzWinkel(sicht.amZug)
                        - Tischlayout.platzWinkel(platz);
                // The loops bring the angle difference into the range -180 to 180. For example,
                // 270 becomes -90, and then -90 * 0.34 = -30.6 degrees. A difference of 180 stays
                // at 180, gives 61.2, and is clamped to 38.
                while (unterschied > 180f) {
                    unterschied -= 360f;
                }
                while (unterschied < -180f) {
                    unterschied += 360f;
                }
                schaut = Math.max(-38f, Math.min(38f, unterschied * 0.34f));
            }
            AmcaBild.zeichne(stapel, puffer, licht, overlay, platz, p.aussehen, greift, zeit,
                    schaut, Yuzbirlayout.HOCKER_ABSTAND, Yuzbirlayout.AMCA_SITZHOEHE);
        }
    }

    /**
     * A seat with no stones is skipped. Only the viewer's own rack shows faces, because other
     * seats keep -1 in every slot and are drawn face down.
     */
    private void zeichneHaende(class_4587 stapel, class_4597 puffer, int licht,
                               int overlay, Yuzbirsicht sicht, class_2338 ort,
                               Klientseite.Regungen regungen, long jetzt, float teilTick) {
        // Hands, the draw pile, the indicator and the discards all wait for the same `handDa`
        // flag.
        if (!sicht.handDa) {
            return;
        }
        // Beim Austeilen erscheinen die Steine nacheinander auf den Istakas.
        float austeilen = Klientseite.lauf(regungen.austeilenAb, Klientseite.REGUNG_AUSTEILEN, jetzt, teilTick);
        // `zieht` is the slot the local player is dragging and `nachSlot` is where it would land.
        // A negative value in either one means none.
        int zieht = Yuzbirsteuerung.gezogenerPlatz(ort);
        int nachSlot = Yuzbirsteuerung.zielplatz(ort);
        for (int platz = 0; platz < 4; platz++) {
            int anzahl = sicht.plaetze[platz].handGroesse;
            if (anzahl <= 0) {
                continue;
            }
            boolean meine = platz == sicht.eigenerPlatz;
            // Die echte Belegung der eigenen Istaka; sonst von links aufgefüllt.
            int[] aufIstaka = new int[Yuzbir.PLAETZE];
            boolean[] belegt = new boolean[Yuzbir.PLAETZE];
            Arrays.fill(aufIstaka, -1);
            // The own layout is used only when its length matches the slot count. Otherwise the
            // own hand falls back to filling from the left, like the other seats.
            if (meine && sicht.eigeneIstaka.length == Yuzbir.PLAETZE) {
                System.arraycopy(sicht.eigeneIstaka, 0, aufIstaka, 0, Yuzbir.PLAETZE);
                for (int i = 0; i < Yuzbir.PLAETZE; i++) {
                    belegt[i] = aufIstaka[i] != -1;
                }
            } else {
                // The count is capped at the number of slots, so a larger reported hand fills
                // every slot and no more.
                for (int i = 0; i < Math.min(anzahl, Yuzbir.PLAETZE); i++) {
                    belegt[i] = true;
                }
            }
            int gezeichnet = 0;
            for (int slot = 0; slot < Yuzbir.PLAETZE; slot++) {
                if (!belegt[slot] || (meine && zieht == slot)) {
                    continue; // der gerade gezogene Stein wird unten eigens gezeichnet
                }
                float erscheinen = 1f;
                if (austeilen >= 0f) {
                    // Stones appear in order at a rate of (anzahl + 3) per unit of progress. With
                    // anzahl 21 and progress 0.5 the limit is 12, so stones 0 to 11 show and stone
                    // 12 gets 0 and is skipped. Since `gezeichnet` stops rising after a skip,
                    // every later stone is skipped too. The last stone is upright at progress
                    // anzahl / (anzahl + 3).
                    erscheinen = austeilen * (anzahl + 3) - gezeichnet;
                    if (erscheinen <= 0f) {
                        continue; // der Stein ist noch nicht ausgeteilt
                    }
                    erscheinen = Math.min(1f, erscheinen);
                }
                gezeichnet++;
                stehenderStein(stapel, puffer, licht, overlay, platz, slot, aufIstaka[slot],
                        meine && aufIstaka[slot] != -1, meine, erscheinen, 0.0);
            }
            // Der gerade gezogene Stein schwebt angehoben über seinem Zielslot.
            if (meine && zieht >= 0 && zieht < Yuzbir.PLAETZE
                    && aufIstaka[zieht] != -1) {
                int slot = nachSlot >= 0 ? nachSlot : zieht;
                stehenderStein(stapel, puffer, licht, overlay, platz, slot, aufIstaka[zieht],
                        true, true, 1f, 0.075);
            }
        }
    }

    /**
     * Ein stehender Stein auf der Istaka, zum Platz hin geneigt.
     *
     * @param erscheinen 1 normal, darunter liegt der Stein flacher und richtet sich auf
     * @param angehoben  wie weit er über seinem Platz schwebt
     */
    private void stehenderStein(class_4587 stapel, class_4597 puffer, int licht,
                                int overlay, int platz, int slot, int stein, boolean offen,
                                boolean fein, float erscheinen, double angehoben) {
        // The pose is rotated to face the seat and then tilted back, so each stone leans toward
        // its owner.
        double[] p = Yuzbirlayout.steinPlatz(platz, slot);
        stapel.method_22903();
        stapel.method_22904(p[0], p[1] + angehoben, p[2]);
        stapel.method_22907(class_7833.field_40716.rotationDegrees(Tischlayout.platzWinkel(platz)));
        float neigung = 13f;
        if (erscheinen < 1f) {
            // A base tilt of 13 degrees grows by up to 70. At `erscheinen` 0 it is 83, nearly
            // flat, and at 0.5 it is 48.
            neigung += (1f - erscheinen) * 70f; // erst flach, richtet sich auf
        }
        stapel.method_22907(class_7833.field_40714.rotationDegrees(-neigung));
        Steinbild.zeichne(stapel, puffer, licht, overlay, stein, offen, fein);
        stapel.method_22909();
    }

    /** Der verdeckte Talon als Stapel von je bis zu fünf Steinen. */
    private void zeichneTalon(class_4587 stapel, class_4597 puffer, int licht,
                              int overlay, Yuzbirsicht sicht) {
        if (!sicht.handDa || sicht.talonRest <= 0) {
            return;
        }
        // If `stapelZahl` ever returns more stacks than the stones fill, the height for the extra
        // stacks is zero or less and the inner loop draws nothing for them.
        int stapelZahl = Yuzbirziele.stapelZahl(sicht.talonRest);
        for (int n = 0; n < stapelZahl; n++) {
            double[] p = Yuzbirlayout.talonStapel(n);
            // Each stack takes up to `TALON_HOCH` stones, and the last one takes the remainder.
            // With a height of 5 and 12 stones left, the stacks hold 5, 5 and 2.
            int hoch = Math.min(Yuzbirlayout.TALON_HOCH, sicht.talonRest - n * Yuzbirlayout.TALON_HOCH);
            for (int h = 0; h < hoch; h++) {
                liegend(stapel, puffer, licht, overlay, p[0], p[1] + h * Yuzbirlayout.STEIN_T, p[2],
                        0f, -1, false, false);
            }
        }
    }

    /** Fünf verdeckte Steine, obenauf offen der Gösterge. */
    private void zeichneGoesterge(class_4587 stapel, class_4597 puffer, int licht,
                                  int overlay, Yuzbirsicht sicht) {
        // The value -1 means no indicator stone, and then the stack under it is not drawn either.
        if (!sicht.handDa || sicht.goesterge == -1) {
            return;
        }
        double[] g = Yuzbirlayout.goestergePlatz();
        for (int h = 0; h < 5; h++) {
            liegend(stapel, puffer, licht, overlay, g[0], g[1] + h * Yuzbirlayout.STEIN_T, g[2],
                    0f, -1, false, false);
        }
        // The open stone uses a fixed lift of 0.14 that does not depend on `STEIN_T`.
        liegend(stapel, puffer, licht, overlay, g[0], g[1] + 0.14, g[2],
                0f, sicht.goesterge, true, true);
    }

    /** Die gelegten Pers offen auf der Tischfläche. */
    private void zeichnePer(class_4587 stapel, class_4597 puffer, int licht,
                            int overlay, Yuzbirsicht sicht) {
        for (Yuzbirsicht.Persicht per : sicht.tisch) {
            // Stones past `PER_STEINE_MAX` in a meld are not drawn.
            for (int stelle = 0; stelle < per.steine.length && stelle < Yuzbirlayout.PER_STEINE_MAX; stelle++) {
                double[] p = Yuzbirlayout.perStein(per.nummer, stelle);
                liegend(stapel, puffer, licht, overlay, p[0], p[1], p[2], 0f, per.steine[stelle], true, true);
            }
        }
    }

    /** Vorgeschlagene Steine schweben leicht über ihrer Tischzelle. */
    private void zeichneVorschlag(class_4587 stapel, class_4597 puffer, int licht,
                                  int overlay, class_2338 ort) {
        // Each cell is asked for a suggestion, and null means that cell has none. The stones use
        // the same positions as laid melds, raised by `VORSCHLAG_HOCH`.
        for (int zelle = 0; zelle < Yuzbirlayout.PER_MAX; zelle++) {
            int[] steine = Yuzbirsteuerung.vorschlag(ort, zelle);
            if (steine == null) {
                continue;
            }
            for (int stelle = 0; stelle < steine.length && stelle < Yuzbirlayout.PER_STEINE_MAX; stelle++) {
                double[] p = Yuzbirlayout.perStein(zelle, stelle);
                liegend(stapel, puffer, licht, overlay, p[0], p[1] + VORSCHLAG_HOCH, p[2], 0f,
                        steine[stelle], true, true);
            }
        }
    }

    /**
     * Die Ablage jedes Platzes: bis zu sechs leicht versetzte Steine, nur der
     * oberste ist offen.
     */
    private void zeichneAblagen(class_4587 stapel, class_4597 puffer, int licht,
                                int overlay, Yuzbirsicht sicht, Klientseite.Regungen regungen,
                                long jetzt, float teilTick) {
        if (!sicht.handDa) {
            return;
        }
        for (int platz = 0; platz < 4; platz++) {
            int hoch = sicht.plaetze[platz].ablageHoch;
            if (hoch <= 0) {
                continue;
            }
            // Die Ablage liegt beim nächsten Spieler in der Reihenfolge.
            double[] ecke = Yuzbirlayout.ablagePlatz(Yuzbirziele.naechsterImSpiel(platz, sicht.reihenfolge));
            float fallen = Klientseite.lauf(regungen.ablegenAb[platz], Klientseite.REGUNG_ABLEGEN, jetzt, teilTick);
            // At most six stones are drawn however high the pile is, and only the topmost may show
            // its face.
            int zeigen = Math.min(hoch, 6);
            for (int i = 0; i < zeigen; i++) {
                double y = ecke[1] + i * Yuzbirlayout.STEIN_T * 0.34;
                // The x offset cycles through -1, 0 and +1 steps and the z offset alternates
                // between -1 and +1 steps, while each stone rises by a third of a stone height.
                double x = ecke[0] + (i % 3 - 1) * Yuzbirlayout.ABLAGE_VERSATZ;
                double z = ecke[2] + ((i % 2) - 0.5) * Yuzbirlayout.ABLAGE_VERSATZ * 2;
                // The turn cycles through -14, -7, 0, 7 and 14 degrees around the seat angle.
                float drehung = Tischlayout.platzWinkel(platz) + (i % 5) * 7f - 14f;
                boolean oberster = i == zeigen - 1;
                int stein = oberster ? sicht.plaetze[platz].obersteAblage : -1;
                if (oberster && fallen >= 0f) {
                    // Der frisch abgelegte Stein fliegt im Bogen vom Abwurfplatz zur Ablage.
                    double[] start = Yuzbirlayout.abwurfPlatz(platz);
                    // With `rest` = 1 - fallen, the stone starts at the throw point at fallen 0
                    // and lands on the pile at 1. At 0.5 it is halfway and 0.105 + 0.09 * weg
                    // higher, so longer throws arc higher.
                    double rest = 1.0 - fallen;
                    x += (start[0] - ecke[0]) * rest;
                    z += (start[2] - ecke[2]) * rest;
                    double weg = Math.hypot(start[0] - ecke[0], start[2] - ecke[2]);
                    y += rest * rest * 0.42 + Math.sin(fallen * Math.PI) * 0.18 * weg;
                }
                liegend(stapel, puffer, licht, overlay, x, y, z, drehung, stein,
                        oberster && stein != -1, oberster);
            }
        }
    }

    /** Hebt das aktuelle Ziel als farbigen Kasten hervor; freie Zellen grün. */
    private void zeichneZiel(class_4587 stapel, class_4597 puffer, class_2338 ort) {
        // A null result means there is no target, and then nothing is highlighted.
        Yuzbirziele.Kasten k = Yuzbirsteuerung.ziel(ort);
        if (k == null) {
            return;
        }
        // A free cell is outlined in (0.62, 0.9, 0.52) and any other target in (1.0, 0.86, 0.36),
        // both with alpha 0.9.
        boolean zelle = k.art() == Yuzbirziele.Art.FREIE_ZELLE;
        class_761.method_22980(stapel, puffer.getBuffer(class_1921.method_23594()),
                k.x0(), k.y0(), k.z0(),
                k.x1(), k.y1(), k.z1(),
                zelle ? 0.62f : 1.0f, zelle ? 0.9f : 0.86f, zelle ? 0.52f : 0.36f, 0.9f);
    }

    /**
     * Einen Stein liegend malen. "stein" -1 ist die verdeckte Rückseite.
     */
    private void liegend(class_4587 stapel, class_4597 puffer, int licht, int overlay,
                         double x, double y, double z, float drehung, int stein, boolean offen, boolean fein) {
        // The stone is turned about the vertical axis, then flipped by -90 or +90 degrees
        // depending on `offen` so that the face or the back points up. The -0.056 shift is applied
        // after the flip, in the stone's own tilted frame.
        stapel.method_22903();
        stapel.method_22904(x, y + 0.014, z);
        stapel.method_22907(class_7833.field_40716.rotationDegrees(drehung));
        stapel.method_22907(class_7833.field_40714.rotationDegrees(offen ? -90f : 90f));
        stapel.method_22904(0.0, -0.056, 0.0);
        Steinbild.zeichne(stapel, puffer, licht, overlay, stein, offen, fein);
        stapel.method_22909();
    }
}
