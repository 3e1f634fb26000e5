/*
 * Draws the Okey table block entity and, when the client holds a server view for this position,
 * everything placed on it. The render method first checks that meshes are loaded and that the
 * block is still a table. It then moves the pose to the table centre, draws the fixed table meshes
 * and runs the part drawers in a fixed order inside one pushed pose that is popped at the end.
 * Each part reads only the Tischsicht snapshot, the client's motion timestamps in Regungen, and
 * world time plus tick fraction, from which animation progress values are derived. Stones are
 * placed either standing on the istakas or lying flat through two shared helpers.
 */
package de.solrora.okey.client;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.block.OkeyTischBlock;
import de.solrora.okey.block.OkeyTischWesen;
import de.solrora.okey.netz.Tischsicht;
import de.solrora.okey.spiel.Partie;
import de.solrora.okey.spiel.Tischlayout;
import de.solrora.okey.spiel.Tischspiel;
import de.solrora.okey.spiel.Tischziele;

import java.util.Arrays;

import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/**
 * Zeichnet den Okey-Tisch aus eigenen Netzen samt allem, was darauf liegt:
 * Istakas, Figuren, Steine in der Hand, Talon, Gösterge, Ablagen, Würfel und Çay.
 * Was gezeigt wird, folgt der Tischsicht vom Server.
 */
public class OkeyTischZeichner implements class_827<OkeyTischWesen> {

    /**
     * Each texture is paired with one or more mesh groups below; TEX_STEINRAND and TEX_MESSING
     * also serve as base textures for the tinted çay parts.
     */
    private static final class_2960 TEX_HOLZ = OkeyMod.ort("textures/entity/okey/tisch_holz.png");
    private static final class_2960 TEX_FILZ = OkeyMod.ort("textures/entity/okey/tisch_filz.png");
    private static final class_2960 TEX_STEINRAND = OkeyMod.ort("textures/entity/okey/stein_rand.png");
    private static final class_2960 TEX_MESSING = OkeyMod.ort("textures/entity/okey/tisch_messing.png");
    private static final class_2960 TEX_ISTAKA = OkeyMod.ort("textures/entity/okey/istaka_holz.png");
    private static final class_2960 TEX_WUERFEL = OkeyMod.ort("textures/entity/okey/wuerfel.png");

    public OkeyTischZeichner(class_5614.class_5615 ctx) {
    }

    /**
     * Umgrenzung um die Tischmitte, groß genug für alles, was auf und um den Tisch
     * gezeichnet wird.
     */
    public class_238 getRenderBoundingBox(OkeyTischWesen tisch) {
        // The box reaches 2.2 to each side of the table centre, a 4.4 by 4.4 footprint, and runs
        // from 0.2 below to 1.6 above it, so it covers what is drawn on and around the table.
        var m = tisch.tischMitte();
        return new class_238(m.field_1352 - 2.2, m.field_1351 - 0.2, m.field_1350 - 2.2,
                m.field_1352 + 2.2, m.field_1351 + 1.6, m.field_1350 + 2.2);
    }

    @Override
    public boolean method_3563(OkeyTischWesen entity) {
        // Returning true keeps drawing from being limited to the block's own cell, since the table
        // and its seats reach past it.
        return true;
    }

    public int method_33893() {
        // Distance in blocks up to which the table is still drawn.
        return 64;
    }

    @Override
    public void method_3569(OkeyTischWesen tisch, float tickProgress, class_4587 pose,
                            class_4597 buffers, int light, int overlay) {
        // Every part below reads its quads from the mesh store, so nothing is drawn until it is
        // ready.
        if (!Netzlager.bereit()) return;
        class_2680 zustand = tisch.method_11010();
        // FACING is read only after this check, so a state from another block never reaches the
        // property lookup.
        if (!(zustand.method_26204() instanceof OkeyTischBlock)) return;

        class_2338 pos = tisch.method_11016();
        // Opens the pose for the whole table and is closed once at the end; any early return must
        // come before this point.
        pose.method_22903();
        // Zur Tischmitte verschieben, die von der Blickrichtung und ihrer rechten Seite abhängt.
        class_2350 blick = zustand.method_11654(OkeyTischBlock.FACING);
        class_2350 rechts = blick.method_10170();
        // The shift is half the sum of the facing and right-side offsets. For a facing with x 0, z
        // -1 and a right side with x 1, z 0, the move is x 1.0, z 0.0, the block corner shared
        // with the neighbours in those two directions.
        pose.method_22904(0.5 + 0.5 * (blick.method_10148() + rechts.method_10148()),
                0.0,
                0.5 + 0.5 * (blick.method_10165() + rechts.method_10165()));

        zeichneTisch(pose, buffers, light, overlay);

        // Ohne Sicht vom Server bleibt nur der leere Tisch.
        Tischsicht sicht = Klientseite.sicht(pos);
        if (sicht != null) {
            // World time in ticks drives all animations; without a world it falls back to 0, so
            // progress values are computed against tick 0.
            long jetzt = tisch.method_10997() != null ? tisch.method_10997().method_8510() : 0L;
            Klientseite.Regungen regungen = Klientseite.regungen(pos);
            // All part drawers share the centred pose and push and pop their own transforms, so
            // their order does not shift one another.
            zeichneIstakas(pose, buffers, light, overlay, sicht);
            zeichneOnkel(pose, buffers, light, overlay, sicht, regungen, jetzt, tickProgress);
            zeichneHaende(pose, buffers, light, overlay, sicht, pos, regungen, jetzt, tickProgress);
            zeichneTalon(pose, buffers, light, overlay, sicht);
            zeichneGoesterge(pose, buffers, light, overlay, sicht);
            zeichneAblagen(pose, buffers, light, overlay, sicht, regungen, jetzt, tickProgress);
            zeichneWuerfel(pose, buffers, light, overlay, sicht);
            zeichneCay(pose, buffers, light, overlay, sicht);
            // The target frame is drawn in the centred frame too, so the box coordinates from
            // Tischsteuerung are taken relative to the table centre.
            zeichneZiel(pose, buffers, pos);
        }

        pose.method_22909();
    }

    // Tisch, Filz und Messingrand

    private void zeichneTisch(class_4587 pose, class_4597 buffers, int light, int overlay) {
        Netzlager.zeichne(pose, buffers.getBuffer(class_1921.method_23572(TEX_HOLZ)),
                Netzlager.gruppe("tisch", "tisch_holz"), light, overlay);
        Netzlager.zeichne(pose, buffers.getBuffer(class_1921.method_23572(TEX_FILZ)),
                Netzlager.gruppe("tisch", "tisch_filz"), light, overlay);
        Netzlager.zeichne(pose, buffers.getBuffer(class_1921.method_23572(TEX_MESSING)),
                Netzlager.gruppe("tisch", "tisch_messing"), light, overlay);
    }

    // Istakalar

    private void zeichneIstakas(class_4587 pose, class_4597 buffers, int light,
                                int overlay, Tischsicht sicht) {
        // The mesh is fetched once and reused for every occupied seat; each istaka is moved to its
        // seat's centre on the felt top and turned by the seat angle.
        float[] netz = Netzlager.gruppe("istaka", "istaka_holz");
        for (int platz = 0; platz < 4; platz++) {
            if (!sicht.plaetze[platz].besetzt) continue;
            double[] mitte = Tischlayout.istakaMitte(platz);
            pose.method_22903();
            pose.method_22904(mitte[0], Tischlayout.FILZ_OBEN, mitte[1]);
            pose.method_22907(class_7833.field_40716.rotationDegrees(Tischlayout.platzWinkel(platz)));
            Netzlager.zeichne(pose,
                    buffers.getBuffer(class_1921.method_23572(TEX_ISTAKA)),
                    netz, light, overlay);
            pose.method_22909();
        }
    }

    // Kişiler und ihre Hände

    /**
     * Die Onkelfiguren an NPC-Plätzen: sie greifen beim Ziehen und Ablegen nach dem
     * Stein und wenden den Blick zu dem Platz, der am Zug ist.
     */
    private void zeichneOnkel(class_4587 pose, class_4597 buffers, int light,
                              int overlay, Tischsicht sicht, Klientseite.Regungen regungen,
                              long jetzt, float teil) {
        // Figures need their own model; without it NPC seats show no figure even when occupied.
        if (!AmcaBild.bereit()) return;
        // zeit combines whole ticks with the frame fraction, so idle motion is smooth between
        // ticks.
        float zeit = jetzt + teil;
        for (int platz = 0; platz < 4; platz++) {
            Tischsicht.Platzsicht ps = sicht.plaetze[platz];
            if (!ps.besetzt || !ps.npc) continue;

            // Fortschritt der Griffbewegung: ziehen 13 Ticks, ablegen 11
            float greift = 0f;
            float zieht = Klientseite.lauf(regungen.ziehenAb[platz], Klientseite.REGUNG_ZIEHEN, jetzt, teil);
            float legt = Klientseite.lauf(regungen.ablegenAb[platz], Klientseite.REGUNG_ABLEGEN, jetzt, teil);
            // Whichever motion is running supplies the progress; a value below 0 counts as no
            // motion and leaves greift at 0.
            float lauf = Math.max(zieht, legt);
            // The sine turns progress 0 to 1 into a reach that rises and returns: 0 at the start,
            // 1 at half-time and 0 again at the end.
            if (lauf >= 0f) greift = (float) Math.sin(lauf * Math.PI);

            // Blickfolge zum Spieler, der am Zug ist (nicht zu sich selbst).
            float schaut = 0f;
            if (sicht.amZug >= 0 && sicht.amZug != platz) {
                // Wrapping keeps d within -180 to 180 degrees so the head turns the short way. A
                // difference of 270 becomes -90 and is scaled by 0.34 to -30.6 degrees; a
                // difference of 180 gives 61.2, which is clamped to 38.
                float d = Tischlayout.platzWinkel(sicht.amZug) - Tischlayout.platzWinkel(platz);
                while (d > 180f) d -= 360f;
                while (d < -180f) d += 360f;
                schaut = Math.max(-38f, Math.min(38f, d * 0.34f));
            }
            AmcaBild.zeichne(pose, buffers, light, overlay, platz,
                    ps.aussehen, greift, zeit, schaut);
        }
    }

    /**
     * Die Steine in den Händen stehen auf den Istakas. Die eigene Hand und nach der
     * Partie die Hand des Siegers liegen offen, die übrigen zeigen den Rücken. Beim
     * Austeilen richten sich die Steine gestaffelt auf.
     */
    private void zeichneHaende(class_4587 pose, class_4597 buffers, int light,
                               int overlay, Tischsicht sicht, class_2338 pos,
                               Klientseite.Regungen regungen, long jetzt, float teil) {
        if (!sicht.partieDa) return;
        int[] eigene = Klientseite.hand(pos);
        // austeilen stays negative outside the deal animation, which leaves every stone below
        // fully upright.
        float austeilen = Klientseite.lauf(regungen.austeilenAb, Klientseite.REGUNG_AUSTEILEN, jetzt, teil);
        // In welchem Slot der gerade gezogene Stein steckt, und wohin er rutschen soll
        int zieht = Tischsteuerung.gezogenerPlatz(pos);
        int nachSlot = Tischsteuerung.zielplatz(pos);

        for (int platz = 0; platz < 4; platz++) {
            // Hand sizes cover all four seats, so hidden hands can be drawn from their count
            // alone.
            int anzahl = sicht.handGroessen[platz];
            if (anzahl <= 0) continue;
            boolean meine = platz == sicht.eigenerPlatz;

            // Welche der 22 Slots tragen einen Stein?
            int[] aufIstaka = new int[Partie.PLAETZE];
            boolean[] belegt = new boolean[Partie.PLAETZE];
            Arrays.fill(aufIstaka, -1);
            boolean offenLegen = false;
            // Own stones are used only when the client's hand has exactly one entry per slot;
            // otherwise the seat falls through to the other cases.
            if (meine && eigene.length == Partie.PLAETZE) {
                System.arraycopy(eigene, 0, aufIstaka, 0, Partie.PLAETZE);
                for (int i = 0; i < Partie.PLAETZE; i++) belegt[i] = aufIstaka[i] != -1;
                offenLegen = true;
            } else if (sicht.ausgang == Partie.Ausgang.BEENDET
                    && platz == sicht.letzterSieger
                    && sicht.siegerhand.length == Partie.PLAETZE) {
                // Nach der Partie breitet der Gewinner sein Blatt aus.
                System.arraycopy(sicht.siegerhand, 0, aufIstaka, 0, Partie.PLAETZE);
                for (int i = 0; i < Partie.PLAETZE; i++) belegt[i] = aufIstaka[i] != -1;
                offenLegen = true;
            } else {
                // Hidden hands know only a count, capped at the slot total, and Partie.verteilung
                // picks the slots. aufIstaka stays -1 there, so these stones are drawn face-down.
                int[] plaetze = Partie.verteilung(Math.min(anzahl, Partie.PLAETZE));
                for (int slot : plaetze) belegt[slot] = true;
            }

            // Der gerade gezogene Stein der eigenen Hand wird hier übersprungen und
            // unten eigens gezeichnet.
            int gezeichnet = 0;
            for (int slot = 0; slot < Partie.PLAETZE; slot++) {
                if (!belegt[slot] || (meine && slot == zieht)) continue;
                float erscheinen = 1f;
                if (austeilen >= 0f) {
                    // Gestaffeltes Austeilen: jeder Stein folgt nach seinem Anteil.
                    float schwelle = (float) gezeichnet / Math.max(1, anzahl);
                    erscheinen = (austeilen - schwelle) / 0.16f;
                    if (erscheinen <= 0f) {
                        // The counter still advances for stones not yet visible, so the stones
                        // after them keep their own thresholds.
                        gezeichnet++;
                        continue;
                    }
                    erscheinen = Math.min(1f, erscheinen);
                }
                gezeichnet++;
                // A stone is shown open only when the hand is open and the slot holds a real
                // stone; meine is passed on to the stone drawer.
                stehenderStein(pose, buffers, light, overlay, platz, slot,
                        aufIstaka[slot], offenLegen && aufIstaka[slot] != -1,
                        meine, erscheinen, 0.0);
            }
            // Der gezogene Stein steht angehoben auf seinem Zielslot, sonst auf seinem eigenen.
            if (meine && zieht >= 0 && zieht < Partie.PLAETZE && aufIstaka[zieht] != -1) {
                int slot = nachSlot >= 0 ? nachSlot : zieht;
                stehenderStein(pose, buffers, light, overlay, platz, slot,
                        aufIstaka[zieht], true, true, 1f, 0.075);
            }
        }
    }

    /** Ein stehender Stein auf der Istaka eines Platzes. */
    private void stehenderStein(class_4587 pose, class_4597 buffers, int light,
                                int overlay, int platz, int slot, int stein, boolean offen,
                                boolean meine, float erscheinen, double angehoben) {
        double[] p = Tischlayout.steinplatz(platz, slot);
        pose.method_22903();
        pose.method_22904(p[0], p[1] + angehoben, p[2]);
        pose.method_22907(class_7833.field_40716.rotationDegrees(Tischlayout.platzWinkel(platz)));
        // Stand mit leichter Neigung; solange er erscheint, liegt er flacher
        float neigung = 13f;
        if (erscheinen < 1f) {
            neigung += (1f - erscheinen) * 70f;
        }
        // The tilt comes after the seat turn, so it acts about the seat-rotated x axis.
        pose.method_22907(class_7833.field_40714.rotationDegrees(-neigung));
        Steinbild.zeichne(pose, buffers, light, overlay, stein, offen, meine);
        pose.method_22909();
    }

    // Talon, Gösterge, Zar

    private void zeichneTalon(class_4587 pose, class_4597 buffers, int light,
                              int overlay, Tischsicht sicht) {
        if (!sicht.partieDa || sicht.talonRest <= 0) return;
        // Stones are split into stacks of TALON_JE_STAPEL. Each stack gets the smaller of that
        // size and what remains after the earlier stacks, so only the last stack can be partly
        // filled.
        int stapelZahl = Tischlayout.stapelZahl(sicht.talonRest);
        for (int n = 0; n < stapelZahl; n++) {
            double[] p = Tischlayout.talonstapel(n);
            int hoch = Math.min(Tischlayout.TALON_JE_STAPEL, sicht.talonRest - n * Tischlayout.TALON_JE_STAPEL);
            for (int h = 0; h < hoch; h++) {
                // Each layer sits one stone thickness above the one below; talon stones are
                // face-down and carry no id.
                liegend(pose, buffers, light, overlay,
                        p[0], p[1] + h * Tischlayout.STEIN_T, p[2], 0f, -1, false, false);
            }
        }
    }

    private void zeichneGoesterge(class_4587 pose, class_4597 buffers, int light,
                                  int overlay, Tischsicht sicht) {
        // -1 marks that no indicator stone exists, and then nothing is drawn.
        if (!sicht.partieDa || sicht.goesterge == -1) return;
        // Verdeckter Stein als Unterlage, der offene Gösterge darauf
        liegend(pose, buffers, light, overlay, Tischlayout.GOESTERGE_X, Tischlayout.FILZ_OBEN,
                Tischlayout.GOESTERGE_Z, 0f, -1, false, false);
        // The fixed height of 0.8155 sets the indicator on top of the face-down base; it is drawn
        // open and with fein set.
        liegend(pose, buffers, light, overlay, Tischlayout.GOESTERGE_X, 0.8155, Tischlayout.GOESTERGE_Z,
                0f, sicht.goesterge, true, true);
    }

    // Atılan

    private void zeichneAblagen(class_4587 pose, class_4597 buffers, int light,
                                int overlay, Tischsicht sicht, Klientseite.Regungen regungen,
                                long jetzt, float teil) {
        if (!sicht.partieDa) return;
        for (int platz = 0; platz < 4; platz++) {
            int[] oben = sicht.ablagen[platz];
            // Seats with no discards are skipped, and so is a null entry.
            if (oben == null || oben.length == 0) continue;
            // The pile sits at the place of the seat that follows this one in sicht.reihenfolge.
            double[] ecke = Tischlayout.ablagestelle(
                    Tischziele.naechsterImSpiel(platz, sicht.reihenfolge));
            // Frisch Abgeworfenes fliegt von der Abwurfstelle in sein Feld.
            float fallen = Klientseite.lauf(regungen.ablegenAb[platz], Klientseite.REGUNG_ABLEGEN, jetzt, teil);
            // Beim Sieger ist der oberste Stein der Schlussstein; er wird eigens gezeichnet.
            int bis = oben.length;
            // Because the top stone is cut from the loop, the flight branch below never fires for
            // the winner's pile; the final stone gets its own flight instead.
            if (sicht.ausgang == Partie.Ausgang.BEENDET && platz == sicht.letzterSieger) {
                bis--;
                zeichneSchlussstein(pose, buffers, light, overlay, sicht, platz,
                        Klientseite.lauf(regungen.gewonnenAb, 11, jetzt, teil));
            }
            for (int hoehe = 0; hoehe < bis; hoehe++) {
                // Dicht gepackt: etwa ein Drittel der Steinhöhe je Lage, leicht versetzt
                // und gedreht — wie hingeworfen, nicht aufgereiht.
                double y = ecke[1] + hoehe * Tischlayout.STEIN_T * 0.34;
                // Layer offsets cycle. x moves by -1, 0 or +1 times ABLAGE_VERSATZ, z by minus or
                // plus ABLAGE_VERSATZ, and the turn by -14 to +14 degrees in steps of 7. Layer 4,
                // for example, gets x +0, z -ABLAGE_VERSATZ and +14 degrees.
                double x = ecke[0] + ((hoehe % 3) - 1) * Tischlayout.ABLAGE_VERSATZ;
                double z = ecke[2] + ((hoehe % 2) - 0.5) * Tischlayout.ABLAGE_VERSATZ * 2;
                float drehung = Tischlayout.platzWinkel(platz) + (hoehe % 5) * 7f - 14f;
                // Nur der oberste Stein fliegt; fallen läuft 0 → 1.
                if (hoehe == oben.length - 1 && fallen >= 0f) {
                    double[] start = Tischlayout.abwurfstelle(platz);
                    // rest runs from 1 to 0 as the stone moves from the throwing place to the
                    // pile. Height adds a drop of rest²·0.42 plus an arc scaled by the horizontal
                    // distance; at fallen 0.5 and distance 1 that is 0.105 + 0.18.
                    double rest = 1.0 - fallen;
                    x += (start[0] - ecke[0]) * rest;
                    z += (start[2] - ecke[2]) * rest;
                    double weg = Math.hypot(start[0] - ecke[0], start[2] - ecke[2]);
                    y += rest * rest * 0.42
                            + Math.sin(fallen * Math.PI) * 0.18 * weg;
                }
                // Discards are face up, and only the top stone gets fein.
                liegend(pose, buffers, light, overlay, x, y, z,
                        drehung, oben[hoehe], true, hoehe == oben.length - 1);
            }
        }
    }

    /**
     * Der Schlussstein des Siegers fliegt von seiner Abwurfstelle und landet verdeckt
     * auf einem Talonstapel in der Mitte.
     */
    private void zeichneSchlussstein(class_4587 pose, class_4597 buffers, int light,
                                     int overlay, Tischsicht sicht, int platz, float fallen) {
        // Talon stack 10 is the landing spot. darunter counts the stones still on it, clamped to
        // between 0 and TALON_JE_STAPEL, so the final stone lands on top of them.
        int mitte = 10;
        double[] ziel = Tischlayout.talonstapel(mitte);
        int darunter = Math.max(0, Math.min(Tischlayout.TALON_JE_STAPEL,
                sicht.talonRest - mitte * Tischlayout.TALON_JE_STAPEL));
        double x = ziel[0];
        double y = ziel[1] + darunter * Tischlayout.STEIN_T;
        double z = ziel[2];
        // Same flight curve as a fresh discard; while progress is negative the stone simply lies
        // on the stack.
        if (fallen >= 0f) {
            double[] start = Tischlayout.abwurfstelle(platz);
            double rest = 1.0 - fallen;
            x += (start[0] - ziel[0]) * rest;
            z += (start[2] - ziel[2]) * rest;
            double weg = Math.hypot(start[0] - ziel[0], start[2] - ziel[2]);
            y += rest * rest * 0.42 + Math.sin(fallen * Math.PI) * 0.18 * weg;
        }
        // Drawn face-down with no id and turned 12 degrees past the seat angle.
        liegend(pose, buffers, light, overlay, x, y, z,
                Tischlayout.platzWinkel(platz) + 12f, -1, false, true);
    }

    private void zeichneWuerfel(class_4587 pose, class_4597 buffers, int light,
                                int overlay, Tischsicht sicht) {
        // Dice show in every table state except LEER, even before a match exists.
        if (sicht.zustand == Tischspiel.Zustand.LEER) return;
        float[] netz = Netzlager.gruppe("wuerfel", "wuerfel");
        for (int i = 0; i < 2; i++) {
            pose.method_22903();
            // Two dice side by side, 0.085 apart along x and turned 24 and 48 degrees.
            pose.method_22904(Tischlayout.WUERFEL_X + i * 0.085, Tischlayout.FILZ_OBEN, Tischlayout.WUERFEL_Z);
            pose.method_22907(class_7833.field_40716.rotationDegrees(24f * (i + 1)));
            Netzlager.zeichne(pose,
                    buffers.getBuffer(class_1921.method_23572(TEX_WUERFEL)),
                    netz, light, overlay);
            pose.method_22909();
        }
    }

    // Çay

    /** Ein Teeglas auf Teller mit Zucker und Löffel an jeder Ecke, für die die Sicht Çay meldet. */
    private void zeichneCay(class_4587 pose, class_4597 buffers, int light,
                            int overlay, Tischsicht sicht) {
        for (int ecke = 0; ecke < 4; ecke++) {
            // One flag per corner; the corner index also serves as the seat index for the angle.
            if (!sicht.cay[ecke]) continue;
            double[] p = Tischlayout.cayecke(ecke);
            pose.method_22903();
            pose.method_22904(p[0], p[1], p[2]);
            // Each set is turned by the seat angle plus 18·ecke − 27 degrees, from −27 at corner 0
            // to +27 at corner 3, so no two sets face alike.
            pose.method_22907(class_7833.field_40716.rotationDegrees(
                    Tischlayout.platzWinkel(ecke) + 18f * ecke - 27f));
            // Teller, Zucker, Löffel, Tee, Glas
            cayTeil(pose, buffers, light, overlay, "cay_teller", TEX_STEINRAND, 0xE4DCCC, 1f);
            cayTeil(pose, buffers, light, overlay, "cay_zucker", TEX_STEINRAND, 0xF2F0EA, 1f);
            cayTeil(pose, buffers, light, overlay, "cay_loeffel", TEX_MESSING, 0xB8BCC4, 1f);
            cayTeil(pose, buffers, light, overlay, "cay_tee", TEX_STEINRAND, 0x8A2A08, 0.92f);
            cayTeil(pose, buffers, light, overlay, "cay_glas", TEX_STEINRAND, 0xD8E0DC, 0.42f);
            pose.method_22909();
        }
    }

    /**
     * Ein gefärbtes Teil des Çay-Netzes, undurchsichtig bei voller Deckung, sonst
     * durchscheinend. Leere Gruppen werden übersprungen.
     */
    private void cayTeil(class_4587 pose, class_4597 buffers, int light, int overlay,
                         String gruppe, class_2960 textur, int farbe, float deckung) {
        float[] quads = Netzlager.gruppe("cay_bardak", gruppe);
        if (quads == null || quads.length == 0) return;
        // An opacity of 1 or more picks the opaque layer; anything less, such as the tea at 0.92,
        // picks the translucent one.
        class_1921 art = deckung >= 1f
                ? class_1921.method_23572(textur)
                : class_1921.method_23580(textur);
        // The packed 0xRRGGBB colour is split into channels: 0x8A2A08 gives 138/255, 42/255 and
        // 8/255, about 0.54, 0.16 and 0.03.
        Netzlager.zeichneGefaerbt(pose, buffers.getBuffer(art), quads, light, overlay,
                ((farbe >> 16) & 0xFF) / 255f,
                ((farbe >> 8) & 0xFF) / 255f,
                (farbe & 0xFF) / 255f, deckung);
    }

    // Ziel-Rahmen

    /** Der goldgelbe Linienrahmen um das Ziel, auf das der Spieler gerade zeigt. */
    private void zeichneZiel(class_4587 pose, class_4597 buffers, class_2338 pos) {
        Tischziele.Kasten k = Tischsteuerung.ziel(pos);
        if (k == null) return;
        class_4588 linien = buffers.getBuffer(class_1921.method_23594());
        // The line colour is 1, 0.86, 0.36 with 0.9 alpha, and the box corners are used as given
        // in the centred table frame.
        class_761.method_22980(pose, linien, k.x0(), k.y0(), k.z0(), k.x1(), k.y1(), k.z1(),
                1f, 0.86f, 0.36f, 0.9f);
    }

    // Ein liegender Stein: offen mit dem Bild nach oben, sonst verdeckt.

    private void liegend(class_4587 pose, class_4597 buffers, int light, int overlay,
                         double x, double y, double z, float drehung,
                         int stein, boolean offen, boolean fein) {
        pose.method_22903();
        // Lifted 0.014 above y, turned about the vertical axis by drehung, then flipped 90 degrees
        // about x: −90 for an open stone, +90 for a face-down one.
        pose.method_22904(x, y + 0.014, z);
        pose.method_22907(class_7833.field_40716.rotationDegrees(drehung));
        pose.method_22907(class_7833.field_40714.rotationDegrees(offen ? -90f : 90f));
        // This shift comes after the flip, so −0.056 acts along the tipped stone's own y axis
        // rather than straight down.
        pose.method_22904(0.0, -0.056, 0.0);
        Steinbild.zeichne(pose, buffers, light, overlay, stein, offen, fein);
        pose.method_22909();
    }
}
