/*
 * Renders a Tavla table block entity once the mesh store is loaded. It moves the pose to the
 * table's centre and turns it by the block's facing, then draws the table and board. If the client
 * holds a view for this position, it also draws the dice cups, NPC figures, stones, dice and
 * highlight boxes. Each mesh comes from Netzlager by a group and part name, and each draw pushes
 * and pops the pose stack so its offsets stay local. Animations are driven by progress values from
 * Klientseite.lauf, where a negative value means nothing is running, and the highlights read the
 * click state kept by Tavlasteuerung.
 */
package de.solrora.okey.client;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.block.TavlaTischWesen;
import de.solrora.okey.block.Tischbasis;
import de.solrora.okey.netz.Tavlasicht;
import de.solrora.okey.spiel.Tavla;
import de.solrora.okey.spiel.Tavlalayout;
import de.solrora.okey.spiel.Tavlaspiel;
import de.solrora.okey.spiel.Tavlaziele;

import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/**
 * Zeichnet den Tavla-Tisch mit Brett, Becher, Steinen, Wuerfeln und der Hervorhebung der
 * Ziele. Alles steht mittig im Feld ({@link Tischbasis#mitteVersatz}) und ist nach der
 * Blickrichtung des Blocks gedreht.
 */
public class TavlaTischZeichner implements class_827<TavlaTischWesen> {

    private static final class_2960 TEX_HOLZ = OkeyMod.ort("textures/entity/okey/tisch_holz.png");
    private static final class_2960 TEX_FILZ = OkeyMod.ort("textures/entity/okey/tisch_filz.png");
    private static final class_2960 TEX_MESSING = OkeyMod.ort("textures/entity/okey/tisch_messing.png");
    private static final class_2960 TEX_WUERFEL = OkeyMod.ort("textures/entity/okey/wuerfel.png");

    private static final class_2960 TEX_RAHMEN = OkeyMod.ort("textures/entity/tavla/tavla_rahmen.png");
    private static final class_2960 TEX_FELD = OkeyMod.ort("textures/entity/tavla/tavla_feld.png");
    private static final class_2960 TEX_ZUNGE_HELL = OkeyMod.ort("textures/entity/tavla/tavla_zunge_hell.png");
    private static final class_2960 TEX_ZUNGE_DUNKEL = OkeyMod.ort("textures/entity/tavla/tavla_zunge_dunkel.png");
    private static final class_2960 TEX_PUL_HELL = OkeyMod.ort("textures/entity/tavla/pul_hell.png");
    private static final class_2960 TEX_PUL_DUNKEL = OkeyMod.ort("textures/entity/tavla/pul_dunkel.png");
    private static final class_2960 TEX_LEDER = OkeyMod.ort("textures/entity/tavla/tavla_leder.png");

    /** Dicke der Markierungskaesten. */
    private static final double MARKE_DICK = 0.006;

    /**
     * The kontext argument is ignored, and the class keeps no instance state; everything it draws
     * is read from static client stores on every frame.
     */
    public TavlaTischZeichner(class_5614.class_5615 kontext) {}

    @Override
    public int method_33893() {
        return 96;
    }

    @Override
    public boolean method_3563(TavlaTischWesen wesen) {
        return true;
    }

    @Override
    public void method_3569(TavlaTischWesen wesen, float teilTick, class_4587 stapel,
                            class_4597 puffer, int licht, int overlay) {
        // All drawing is skipped unless the store is ready and both the board frame and the table
        // wood groups exist, so a partly loaded store draws nothing at all.
        if (!Netzlager.bereit()
                || Netzlager.gruppe("tavla_brett", "tavla_rahmen") == null
                || Netzlager.gruppe("tavla_tisch", "tisch_holz") == null) {
            return;
        }
        class_2680 zustand = wesen.method_11010();
        // The checks below rely on this: the cast on the next lines and the FACING property both
        // need the block to be a Tischbasis.
        if (!(zustand.method_26204() instanceof Tischbasis)) return;

        class_2338 ort = wesen.method_11016();
        // This push pairs with the pop at the end, so everything drawn in between uses the centred
        // and rotated table space.
        stapel.method_22903();
        class_2350 blick = zustand.method_11654(Tischbasis.FACING);
        // mitteVersatz returns an x and z offset for the facing and the block's teile(); the
        // height is left at 0. Translating before rotating makes the turn happen about that centre
        // point.
        double[] versatz = Tischbasis.mitteVersatz(blick, ((Tischbasis) zustand.method_26204()).teile());
        stapel.method_22904(versatz[0], 0, versatz[1]);
        stapel.method_22907(class_7833.field_40716.rotationDegrees(Tischbasis.tischWinkel(blick)));

        zeichneTisch(stapel, puffer, licht, overlay);
        zeichneBrett(stapel, puffer, licht, overlay);

        Tavlasicht sicht = Klientseite.tavlaSicht(ort);
        if (sicht != null) {
            // The world time drives the animation progress and falls back to 0 when the block
            // entity has no world.
            long jetzt = wesen.method_10997() != null ? wesen.method_10997().method_8510() : 0L;
            zeichneBecher(stapel, puffer, licht, overlay, sicht);
            zeichneAmcas(stapel, puffer, licht, overlay, sicht, Klientseite.regungen(ort), jetzt, teilTick);
            Klientseite.Regungen regungen = Klientseite.regungen(ort);
            // Only stones and dice need a running game; cups, figures and highlights are drawn
            // whenever a view exists.
            if (sicht.partieDa) {
                zeichneSteine(stapel, puffer, licht, overlay, sicht, regungen, jetzt, teilTick);
                zeichneWuerfel(stapel, puffer, licht, overlay, sicht, regungen, jetzt, teilTick);
            }
            zeichneHervorhebung(stapel, puffer, ort, sicht);
        }
        stapel.method_22909();
    }

    /** Der Tisch nach Okey-Art: Holz, Filz, Messing. */
    private void zeichneTisch(class_4587 stapel, class_4597 puffer, int licht, int overlay) {
        // The three table meshes share the same pose and differ only in group part and texture.
        Netzlager.zeichne(stapel, puffer.getBuffer(class_1921.method_23572(TEX_HOLZ)),
                Netzlager.gruppe("tavla_tisch", "tisch_holz"), licht, overlay);
        Netzlager.zeichne(stapel, puffer.getBuffer(class_1921.method_23572(TEX_FILZ)),
                Netzlager.gruppe("tavla_tisch", "tisch_filz"), licht, overlay);
        Netzlager.zeichne(stapel, puffer.getBuffer(class_1921.method_23572(TEX_MESSING)),
                Netzlager.gruppe("tavla_tisch", "tisch_messing"), licht, overlay);
    }

    private void zeichneBrett(class_4587 stapel, class_4597 puffer, int licht, int overlay) {
        stapel.method_22903();
        // The lift to table height stays inside this push and pop, because the later draws add
        // TISCH_OBEN to their own positions.
        stapel.method_22904(0, Tavlalayout.TISCH_OBEN, 0);
        // jedes Teil des Bretts mit seiner eigenen Textur
        for (String[] teil : new String[][]{
                {"tavla_rahmen", "rahmen"}, {"tavla_feld", "feld"},
                {"tavla_zunge_hell", "hell"},
                {"tavla_zunge_dunkel", "dunkel"},
                {"tisch_messing", "messing"}}) {
            // Each pair holds a part name in the tavla_brett group and a short key that zuTextur
            // turns into a texture.
            Netzlager.zeichne(stapel,
                    puffer.getBuffer(class_1921.method_23572(zuTextur(teil[1]))),
                    Netzlager.gruppe("tavla_brett", teil[0]), licht, overlay);
        }
        stapel.method_22909();
    }

    private class_2960 zuTextur(String kurz) {
        return switch (kurz) {
            case "rahmen" -> TEX_RAHMEN;
            case "feld" -> TEX_FELD;
            case "hell" -> TEX_ZUNGE_HELL;
            case "dunkel" -> TEX_ZUNGE_DUNKEL;
            // The key "messing" and any unmatched key both resolve to the brass texture.
            default -> TEX_MESSING;
        };
    }

    private void zeichneBecher(class_4587 stapel, class_4597 puffer, int licht,
                               int overlay, Tavlasicht sicht) {
        float[] netz = Netzlager.gruppe("zar_becher", "tavla_leder");
        // Cups are skipped when the leather mesh is missing or the state is LEER; after that, only
        // occupied seats get a cup.
        if (netz == null || sicht.zustand == Tavlaspiel.Zustand.LEER) return;
        for (int platz = 0; platz < 2; platz++) {
            if (!sicht.plaetze[platz].besetzt) continue;
            stapel.method_22903();
            stapel.method_46416(Tavlalayout.BECHER_X, Tavlalayout.TISCH_OBEN, Tavlalayout.becherZ(platz));
            // The two angles are 180 degrees apart, so the cups face each other across the table.
            stapel.method_22907(class_7833.field_40716.rotationDegrees(platz == 0 ? 14f : 194f));
            Netzlager.zeichne(stapel,
                    puffer.getBuffer(class_1921.method_23572(TEX_LEDER)), netz, licht, overlay);
            stapel.method_22909();
        }
    }

    /**
     * Zeichnet die NPC-Spieler an ihren Plaetzen. Beim Ziehen oder Ablegen greift die Figur;
     * ist der andere Platz am Zug, schaut sie dorthin.
     */
    private void zeichneAmcas(class_4587 stapel, class_4597 puffer, int licht,
                              int overlay, Tavlasicht sicht, Klientseite.Regungen regungen,
                              long jetzt, float teilTick) {
        // When the figure renderer is not ready, no seat is drawn.
        if (!AmcaBild.bereit()) {
            return;
        }
        // The whole tick count plus the partial tick gives a smooth time value for idle motion.
        float zeit = jetzt + teilTick;
        for (int platz = 0; platz < 2; platz++) {
            Tavlasicht.Platzsicht p = sicht.plaetze[platz];
            if (!p.besetzt || !p.npc) {
                continue;
            }
            float zieht = Klientseite.lauf(regungen.ziehenAb[platz], Klientseite.REGUNG_ZIEHEN, jetzt, teilTick);
            float legt = Klientseite.lauf(regungen.ablegenAb[platz], Klientseite.REGUNG_ABLEGEN, jetzt, teilTick);
            // The larger of the two progress values wins, so whichever motion is running drives
            // the hand. At progress 0.5, sin(0.5π) gives a full reach of 1, and at 0 or 1 the
            // reach is 0; a negative value means no motion.
            float lauf = Math.max(zieht, legt);
            float greift = lauf >= 0 ? (float) Math.sin(lauf * Math.PI) : 0f;
            // The figure turns 16 degrees only when some seat is on turn and it is not its own;
            // when amZug is negative, nobody is on turn.
            float schaut = sicht.amZug >= 0 && sicht.amZug != platz ? 16f : 0f;
            AmcaBild.zeichne(stapel, puffer, licht, overlay, platz == 0 ? 0 : 2,
                    p.aussehen, greift, zeit, schaut, Tavlalayout.HOCKER_ABSTAND, 0.46F);
        }
    }

    private void zeichneSteine(class_4587 stapel, class_4597 puffer, int licht,
                               int overlay, Tavlasicht sicht, Klientseite.Regungen regungen,
                               long jetzt, float teilTick) {
        float[] netz = Netzlager.gruppe("pul", "pul");
        if (netz == null) return;
        float zug = Klientseite.lauf(regungen.tavlaZugAb, Klientseite.REGUNG_TAVLA_ZUG, jetzt, teilTick);
        // A stone glides only while the move animation runs and a target is recorded;
        // Integer.MIN_VALUE means no target.
        boolean gleitet = zug >= 0 && regungen.tavlaNach != Integer.MIN_VALUE;

        // auf den Zungen; die Drehung jedes Steins haengt fest an seiner Stelle
        for (int zunge = 0; zunge < Tavlalayout.ZUNGEN; zunge++) {
            int wer = sicht.besitzer(zunge);
            // A negative owner marks an empty point, so it draws no stones.
            if (wer < 0) continue;
            int anzahl = sicht.anzahl(zunge);
            for (int i = 0; i < anzahl; i++) {
                double x = Tavlalayout.steinX(zunge);
                double y = Tavlalayout.TISCH_OBEN + Tavlalayout.steinY(i);
                double z = Tavlalayout.steinZ(zunge, i);
                // Only the topmost stone on the target point glides. For example, at zug 0.5 it
                // sits halfway between its source and its slot, lifted by hub(0.5), which is the
                // full 0.055.
                if (gleitet && zunge == regungen.tavlaNach && i == anzahl - 1) {
                    double[] her = herkunft(sicht, regungen);
                    x = mische(her[0], x, zug);
                    y = mische(her[1], y, zug) + hub(zug);
                    z = mische(her[2], z, zug);
                }
                // The seed depends only on point and height, so each stone keeps the same angle
                // from frame to frame. For example, point 2 at height 1 gives 75; 75 % 12 is 3,
                // which is 90 degrees.
                stein(stapel, puffer, licht, overlay, netz, wer, x, y, z, zunge * 37 + i);
            }
        }
        // auf dem Balken und im Ausgang
        for (int spieler = 0; spieler < 2; spieler++) {
            // Bar stones sit at x 0 and get seeds in their own range, starting at 91.
            for (int i = 0; i < sicht.balken[spieler]; i++) {
                stein(stapel, puffer, licht, overlay, netz, spieler,
                        0, Tavlalayout.TISCH_OBEN + Tavlalayout.balkenY(i),
                        Tavlalayout.balkenZ(spieler, i), 91 + spieler * 13 + i);
            }
            // Borne-off stones are laid out by index; only the last one of the player who moved
            // glides, and only when the target is RAUS.
            for (int i = 0; i < sicht.abgetragen[spieler]; i++) {
                double x = Tavlalayout.rausX(i);
                double y = Tavlalayout.TISCH_OBEN + Tavlalayout.rausY(i);
                double z = Tavlalayout.rausZ(spieler);
                if (gleitet && regungen.tavlaNach == Tavla.RAUS && regungen.tavlaPlatz == spieler
                        && i == sicht.abgetragen[spieler] - 1) {
                    double[] her = herkunft(sicht, regungen);
                    x = mische(her[0], x, zug);
                    y = mische(her[1], y, zug) + hub(zug);
                    z = mische(her[2], z, zug);
                }
                stein(stapel, puffer, licht, overlay, netz, spieler, x, y, z, 143 + spieler * 17 + i);
            }
        }
    }

    /**
     * Rebuilds where the moving stone stood. The view has already removed it from its source, so
     * the current count is the slot it left: a point that now shows 2 stones gives slot 2, the
     * third position. platz is clamped to 0 so a negative seat cannot index the arrays.
     */
    private double[] herkunft(Tavlasicht sicht, Klientseite.Regungen regungen) {
        int von = regungen.tavlaVon;
        int platz = Math.max(0, regungen.tavlaPlatz);
        if (von == Tavla.BALKEN) {
            return new double[]{0, Tavlalayout.TISCH_OBEN + Tavlalayout.balkenY(sicht.balken[platz]),
                    Tavlalayout.balkenZ(platz, sicht.balken[platz])};
        }
        if (von >= 0 && von < Tavlalayout.ZUNGEN) {
            int stelle = sicht.anzahl(von);
            return new double[]{Tavlalayout.steinX(von),
                    Tavlalayout.TISCH_OBEN + Tavlalayout.steinY(stelle), Tavlalayout.steinZ(von, stelle)};
        }
        // Any source that is neither a point nor the bar starts at the first bear-off slot, at
        // table height.
        return new double[]{Tavlalayout.rausX(0), Tavlalayout.TISCH_OBEN, Tavlalayout.rausZ(platz)};
    }

    private static double mische(double von, double nach, float anteil) {
        // Linear blend: anteil 0 gives von, 1 gives nach, and 0.25 from 0 to 4 gives 1.
        return von + (nach - von) * anteil;
    }

    /** Hoehe des Bogens, den ein gleitender Stein beschreibt. */
    private static double hub(float anteil) {
        // The arc is 0 at both ends and peaks at 0.055 when anteil is 0.5.
        return Math.sin(anteil * Math.PI) * 0.055;
    }

    private void stein(class_4587 stapel, class_4597 puffer, int licht, int overlay,
                       float[] netz, int spieler, double x, double y, double z, int streuung) {
        stapel.method_22903();
        stapel.method_22904(x, y, z);
        // streuung % 12 picks one of 12 angles spaced 30 degrees apart.
        stapel.method_22907(class_7833.field_40716.rotationDegrees((streuung % 12) * 30f));
        Netzlager.zeichne(stapel,
                puffer.getBuffer(class_1921.method_23572((spieler & 1) == 0 ? TEX_PUL_HELL : TEX_PUL_DUNKEL)),
                netz, licht, overlay);
        stapel.method_22909();
    }

    private void zeichneWuerfel(class_4587 stapel, class_4597 puffer, int licht,
                                int overlay, Tavlasicht sicht, Klientseite.Regungen regungen,
                                long jetzt, float teilTick) {
        float[] netz = Netzlager.gruppe("wuerfel", "wuerfel");
        // No dice are drawn when nobody is on turn or either face value is not positive.
        if (netz == null || sicht.amZug < 0 || sicht.wuerfelbild[0] <= 0 || sicht.wuerfelbild[1] <= 0) {
            return;
        }
        float wurf = Klientseite.lauf(regungen.wuerfelnAb, Klientseite.REGUNG_WUERFELN, jetzt, teilTick);
        // rest falls from 1 to 0 as the throw goes on and is 0 when no throw runs, so the dice lie
        // still. The bounce peaks at 0.07 halfway through.
        float rest = wurf >= 0 ? 1f - wurf : 0f;
        double huepfer = wurf >= 0 ? Math.sin(wurf * Math.PI) * 0.07 : 0;
        for (int i = 0; i < 2; i++) {
            stapel.method_22903();
            stapel.method_22904(Tavlalayout.wuerfelX(i), Tavlalayout.TISCH_OBEN + huepfer,
                    Tavlalayout.wuerfelZ(sicht.amZug));
            // Lifting by 0.035 before the turns and dropping back after them makes the dice rotate
            // about a point above the table instead of about the mesh origin.
            stapel.method_22904(0, 0.035F, 0);
            // At rest the yaw is 17 and 34 degrees, so the two dice never line up; during a throw
            // up to 240 degrees are added.
            stapel.method_22907(class_7833.field_40716.rotationDegrees(17f * (i + 1) + rest * 240f));
            if (rest > 0) { // waehrend des Wurfs taumeln die Wuerfel
                // Each die tumbles in its own direction, and both tumbles shrink to nothing as
                // rest reaches 0.
                stapel.method_22907(class_7833.field_40714.rotationDegrees(rest * (i == 0 ? 540 : -420)));
                stapel.method_22907(class_7833.field_40718.rotationDegrees(rest * (i == 0 ? -300 : 480)));
            }
            // The face turn comes last, so it acts in the die's own frame after all the tumbling.
            drehe(stapel, sicht.wuerfelbild[i]);
            stapel.method_22904(0, -0.035F, 0);
            Netzlager.zeichne(stapel,
                    puffer.getBuffer(class_1921.method_23572(TEX_WUERFEL)), netz, licht, overlay);
            stapel.method_22909();
        }
    }

    /** Dreht den Wuerfel so, dass die geworfene Augenzahl oben liegt; die Drei liegt schon
     * oben. */
    private void drehe(class_4587 stapel, int augen) {
        // Values outside 1 to 6 leave the die as it is.
        switch (augen) {
            case 1 -> stapel.method_22907(class_7833.field_40718.rotationDegrees(90));
            case 2 -> stapel.method_22907(class_7833.field_40714.rotationDegrees(90));
            case 3 -> { /* liegt schon oben */ }
            case 4 -> stapel.method_22907(class_7833.field_40714.rotationDegrees(180));
            case 5 -> stapel.method_22907(class_7833.field_40714.rotationDegrees(-90));
            case 6 -> stapel.method_22907(class_7833.field_40718.rotationDegrees(-90));
            default -> { }
        }
    }

    private void zeichneHervorhebung(class_4587 stapel, class_4597 puffer,
                                     class_2338 ort, Tavlasicht sicht) {
        // das angeklickte Spielstueck (gruen) und seine Ziele (blau)
        int gewaehlt = Tavlasteuerung.gewaehlt(ort);
        if (gewaehlt != Integer.MIN_VALUE) {
            // kastenVon receives the own seat, so bar and bear-off selections mark this player's
            // boxes.
            kasten(stapel, puffer, kastenVon(gewaehlt, sicht.eigenerPlatz), 0.42f, 0.92f, 0.52f, 0.95f);
            for (int zu : Tavlasteuerung.ziele(ort)) {
                kasten(stapel, puffer, kastenVon(zu, sicht.eigenerPlatz), 0.36f, 0.72f, 1f, 0.75f);
            }
        }
        // der Kasten unter dem Cursor (gelb)
        Tavlaziele.Kasten unterm = Tavlasteuerung.ziel(ort);
        // The yellow cursor box is drawn last, on top of the green and blue boxes.
        if (unterm != null) {
            kasten(stapel, puffer, unterm, 1f, 0.86f, 0.36f, 0.9f);
        }
    }

    private Tavlaziele.Kasten kastenVon(int stelle, int spieler) {
        // The bar and bear-off markers depend on the player; every other value is treated as a
        // point index.
        if (stelle == Tavla.BALKEN) return Tavlaziele.balken(spieler);
        if (stelle == Tavla.RAUS) return Tavlaziele.raus(spieler);
        return Tavlaziele.zunge(stelle);
    }

    /** Halbdurchsichtige Fuellung und Rahmen ueber einem Kasten. */
    private void kasten(class_4587 stapel, class_4597 puffer, Tavlaziele.Kasten k,
                        float r, float g, float b, float a) {
        // A missing box draws nothing.
        if (k == null) return;
        // The mark floats 0.002 above the box floor and is MARKE_DICK thick: a y0 of 0.9 gives
        // 0.902 to 0.908. The fill uses 45 percent of the alpha, so 0.9 becomes 0.405, while the
        // frame keeps the full alpha.
        double unten = k.y0() + 0.002;
        double oben = unten + MARKE_DICK;
        // halbdurchsichtige Fuellung
        class_761.method_3258(stapel, puffer.getBuffer(class_1921.method_49047()),
                k.x0(), unten, k.z0(), k.x1(), oben, k.z1(), r, g, b, a * 0.45f);
        // Rahmen
        class_761.method_22980(stapel, puffer.getBuffer(class_1921.method_23594()),
                k.x0(), unten, k.z0(), k.x1(), oben, k.z1(), r, g, b, a);
    }
}
