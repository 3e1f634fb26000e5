/*
 * Round-trips seven payload types through their codecs: pakete builds one case for each, and the
 * three state packets carry views taken from Okey, Tavla and Yüzbir games that were actually
 * started with fixed setzeZufall values and players. survivesItsCodec encodes each packet, decodes
 * it, requires every byte to be read, compares a text image of the original and the decoded
 * packet, then encodes the decoded packet again and compares the bytes. The bild methods render
 * nearly every view field and assert that the view really holds game data, so the comparison
 * cannot pass on empty views.
 */
package de.solrora.okey;

import static org.junit.jupiter.api.Assertions.*;

import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Ereignis;
import de.solrora.okey.netz.PaketAktion;
import de.solrora.okey.netz.PaketEreignis;
import de.solrora.okey.netz.PaketHand;
import de.solrora.okey.netz.PaketOeffne;
import de.solrora.okey.netz.PaketTavlaZustand;
import de.solrora.okey.netz.PaketTischzustand;
import de.solrora.okey.netz.PaketYuzbirZustand;
import de.solrora.okey.netz.Tavlasicht;
import de.solrora.okey.netz.Tischsicht;
import de.solrora.okey.netz.Yuzbirsicht;
import de.solrora.okey.reg.Gegenstaende;
import de.solrora.okey.spiel.Amca;
import de.solrora.okey.spiel.Tavlaspiel;
import de.solrora.okey.spiel.Tischspiel;
import de.solrora.okey.spiel.Yuzbirspiel;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** Issue 3: each of the seven payload types survives a round trip through its CODEC. */
class PaketTest {

    /**
     * One table position shared by every packet, so each image begins with the same position.
     */
    private static final class_2338 TISCH = new class_2338(-3, 64, 12);

    /** Packet, its codec, and what of it must arrive (the fields that matter, as text). */
    private record Fall<P extends class_8710>(P paket, class_9139<? super class_9129, P> codec, Function<P, String> bild) {
        /**
         * Feeds the {0} display name of each parameterized case with what
         * method_56479().comp_2242() prints for its packet.
         */
        @Override
        public String toString() {
            return paket.method_56479().comp_2242().toString();
        }
    }

    /**
     * Each game seats the player through his UUID, fills the other seats with uncles and must
     * start; assertNull treats a null from starten as the start going through.
     */
    static Stream<Arguments> pakete() {
        class_3222 spieler = Spielwelt.WIRT.spieler;
        UUID ich = spieler.method_5667();
        class_1799 cay = new class_1799(Gegenstaende.CAY.get(), 3);

        // an Okey round with three uncles, some çay in the own compartment and a stake set
        Tischspiel okey = new Tischspiel();
        okey.setzeZufall(7);
        okey.platzNehmen(ich, "Spieler", 1);
        // Uncles take seats 0, 2 and 3 around the player at seat 1, which gives a full table.
        for (int platz : new int[]{0, 2, 3}) okey.npcSetzen(ich, platz, Amca.Staerke.STARK);
        // The copy of the çay stack in seat 1's compartment is what bild later requires as a
        // single-entry fach.
        okey.fach(1).method_5447(0, cay.method_7972());
        assertNull(okey.starten(ich, 100));
        // The stake is set only after starting, so the view carries both a running game and a
        // stake template with an amount of 2.
        okey.einstellungen().setzeEinsatz(cay, 2);
        Tischsicht tischsicht = Tischsicht.fuer(okey, spieler, 140);
        // Both values are overwritten after the view is built, so the codec must carry a winner
        // seat and a winning hand that contains a negative entry.
        tischsicht.letzterSieger = 2;
        tischsicht.siegerhand = new int[]{4, -1, 17, 52};

        // a Tavla game with the dice rolled
        Tavlaspiel tavla = new Tavlaspiel();
        tavla.setzeZufall(3);
        tavla.platzNehmen(ich, "Spieler", 0);
        tavla.npcSetzen(ich, 1, Amca.Staerke.LEICHT);
        assertNull(tavla.starten(ich, 100));
        // Rolling for the seat on turn fills offeneWuerfel, which bild(Tavlasicht) requires to
        // have at least two entries.
        tavla.wuerfeln(tavla.amZug(), 101);
        Tavlasicht tavlasicht = Tavlasicht.baue(tavla, spieler, 120);

        // a Yüzbir hand with the own rack; a finished hand leaves negative points
        Yuzbirspiel yuzbir = new Yuzbirspiel();
        yuzbir.setzeZufall(5);
        yuzbir.platzNehmen(ich, "Spieler", 3);
        yuzbir.npcSetzen(ich, 0, Amca.Staerke.NORMAL);
        assertNull(yuzbir.starten(ich, 100));
        Yuzbirsicht yuzbirsicht = Yuzbirsicht.fuer(yuzbir, spieler, 130);
        // A negative score checks that the codec keeps the sign.
        yuzbirsicht.plaetze[3].punkte = -101;

        // The PaketAktion field mixes tiles with Aktionsart.TRENNER, and PaketHand mixes tiles
        // with -1, so the integer arrays are tested with these values in place.
        return Stream.of(
                fall(new PaketAktion(TISCH, Aktionsart.YUZBIR_OEFFNEN, -1, new int[]{3, 4, 5, Aktionsart.TRENNER, 40, 41, 42}),
                        PaketAktion.CODEC, p -> p.tisch() + " " + p.art() + " " + p.wert() + " " + Arrays.toString(p.feld())),
                fall(new PaketHand(TISCH, new int[]{12, -1, 0, 52, -1}), PaketHand.CODEC,
                        p -> p.tisch() + " " + Arrays.toString(p.steine())),
                fall(new PaketEreignis(TISCH, Ereignis.ABLEGEN, -1, -2, "tarsokey.hinweis.zeit_abgelaufen"), PaketEreignis.CODEC,
                        p -> p.tisch() + " " + p.art() + " " + p.platz() + " " + p.stein() + " " + p.meldung()),
                fall(new PaketOeffne(TISCH), PaketOeffne.CODEC, p -> p.tisch().toString()),
                fall(new PaketTischzustand(TISCH, tischsicht), PaketTischzustand.CODEC, p -> p.tisch() + bild(p.sicht())),
                fall(new PaketTavlaZustand(TISCH, tavlasicht), PaketTavlaZustand.CODEC, p -> p.tisch() + bild(p.sicht())),
                fall(new PaketYuzbirZustand(TISCH, yuzbirsicht), PaketYuzbirZustand.CODEC, p -> p.tisch() + bild(p.sicht())));
    }

    /**
     * Wraps a case in Arguments so that one generic test method can take packets of different
     * types.
     */
    private static <P extends class_8710> Arguments fall(P paket, class_9139<? super class_9129, P> codec, Function<P, String> bild) {
        return Arguments.of(new Fall<>(paket, codec, bild));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("pakete")
    <P extends class_8710> void survivesItsCodec(Fall<P> fall) {
        // Decoding reads from a fresh buffer built from the written bytes, so nothing left over
        // from writing is involved.
        class_9129 hin = new class_9129();
        fall.codec().encode(hin, fall.paket());
        class_9129 lesen = new class_9129(hin.bytes());
        P zurueck = fall.codec().decode(lesen);
        // every byte read, and what matters arrived
        assertThrows(IndexOutOfBoundsException.class, lesen::readByte);
        assertEquals(fall.bild().apply(fall.paket()), fall.bild().apply(zurueck));
        // written again, it gives the same bytes
        class_9129 nochmal = new class_9129();
        fall.codec().encode(nochmal, zurueck);
        // Byte equality also covers fields that the text image leaves out, since a field lost on
        // decoding changes the second encoding.
        assertArrayEquals(hin.bytes(), nochmal.bytes());
    }

    /**
     * An empty stack prints "-", any other stack prints its registry id, then x, then its count.
     */
    private static String stapel(class_1799 s) {
        return s.method_7960() ? "-" : class_7923.field_41178.method_10221(s.method_7909()) + "x" + s.method_7947();
    }

    private static String stapel(List<class_1799> fach) {
        return fach.stream().map(PaketTest::stapel).toList().toString();
    }

    /**
     * Renders every Okey view field in a fixed order, including seat flags, settings, pot, piles
     * and the winner data.
     */
    private static String bild(Tischsicht s) {
        StringBuilder b = new StringBuilder(" " + s.zustand + " cay " + Arrays.toString(s.cay));
        for (Tischsicht.Platzsicht p : s.plaetze) {
            b.append(" [").append(p.besetzt).append(' ').append(p.name).append(' ').append(p.punkte).append(' ')
                    .append(p.bereit).append(p.eingezahlt).append(p.ausgeschieden).append(p.abwesend).append(p.npc)
                    .append(' ').append(p.aussehen).append(p.staerke).append(' ').append(p.einsatz).append(stapel(p.fach)).append(']');
        }
        b.append(" E ").append(s.einstellungen.startpunkte()).append(' ').append(s.einstellungen.zugzeit()).append(' ')
                .append(stapel(s.einstellungen.einsatzVorlage())).append(' ').append(s.einstellungen.einsatzMenge());
        b.append(" gast ").append(s.gastgeberPlatz).append(" runde ").append(s.rundenNummer).append(" topf ")
                .append(stapel(s.topfVorlage)).append(s.topfMenge).append(" ab ").append(s.eigeneAbholung)
                .append(" ich ").append(s.eigenerPlatz).append(" frist ").append(s.fristRest).append(" pause ").append(s.pausiert)
                .append(" sieger ").append(s.letzterSieger).append(' ').append(s.letzteWertung).append(s.letzterPaare)
                .append(s.letzterOkey).append(" partie ").append(s.partieDa).append(' ').append(s.goesterge).append(' ')
                .append(s.okey).append(' ').append(s.amZug).append(' ').append(s.anfaenger).append(' ').append(s.phase)
                .append(' ').append(s.ausgang).append(' ').append(s.talonRest).append(' ').append(Arrays.toString(s.reihenfolge))
                .append(' ').append(Arrays.toString(s.handGroessen)).append(' ').append(Arrays.toString(s.ablageZahl))
                .append(' ').append(Arrays.deepToString(s.ablagen)).append(' ').append(Arrays.toString(s.siegerhand));
        // The image is only meaningful if a game and the single çay entry from pakete are present.
        assertTrue(s.partieDa && s.plaetze[1].fach.size() == 1, "the view to send holds a game and the compartment");
        return b.toString();
    }

    private static String bild(Tavlasicht s) {
        StringBuilder b = new StringBuilder(" " + s.zustand);
        for (Tavlasicht.Platzsicht p : s.plaetze) {
            b.append(" [").append(p.besetzt).append(' ').append(p.name).append(' ').append(p.siege).append(' ')
                    .append(p.bereit).append(p.eingezahlt).append(p.abwesend).append(p.npc).append(' ').append(p.aussehen)
                    .append(p.staerke).append(' ').append(p.einsatz).append(stapel(p.fach)).append(']');
        }
        b.append(" E ").append(s.einstellungen.satzSiege()).append(' ').append(s.einstellungen.zugzeit()).append(' ')
                .append(s.einstellungen.einsatzMenge())
                .append(" gast ").append(s.gastgeberPlatz).append(" ich ").append(s.eigenerPlatz).append(" partie ")
                .append(s.partieNummer).append(" topf ").append(stapel(s.topfVorlage)).append(s.topfMenge).append(" ab ")
                .append(s.eigeneAbholung).append(" sieger ").append(s.letzterSieger).append(s.letzterMars).append(s.satzSieger)
                .append(" fristen ").append(s.zugRest).append(' ').append(s.fristRest).append(" brett ").append(s.partieDa)
                .append(Arrays.toString(s.feld)).append(Arrays.toString(s.balken)).append(Arrays.toString(s.abgetragen))
                .append(Arrays.toString(s.wuerfelbild)).append(Arrays.toString(s.offeneWuerfel)).append(' ').append(s.amZug)
                .append(' ').append(s.phase).append(' ').append(s.ausgang);
        // The Tavla image has to cover a rolled game, not a waiting lobby.
        assertTrue(s.partieDa && s.offeneWuerfel.length >= 2, "the view to send holds a rolled game");
        return b.toString();
    }

    private static String bild(Yuzbirsicht s) {
        StringBuilder b = new StringBuilder(" " + s.zustand);
        for (Yuzbirsicht.Platzsicht p : s.plaetze) {
            b.append(" [").append(p.besetzt).append(' ').append(p.name).append(' ').append(p.punkte).append(' ')
                    .append(p.bereit).append(p.eingezahlt).append(p.abwesend).append(p.npc).append(' ').append(p.aussehen)
                    .append(p.staerke).append(' ').append(p.einsatz).append(' ').append(p.handGroesse).append(' ')
                    .append(p.spielart).append(' ').append(p.strafe).append(' ').append(p.obersteAblage).append(' ')
                    .append(p.ablageHoch).append(']');
        }
        b.append(" E ").append(s.einstellungen.haende()).append(' ').append(s.einstellungen.cift()).append(' ')
                .append(s.einstellungen.zugzeit()).append(' ').append(s.einstellungen.einsatzMenge())
                .append(" topf ").append(stapel(s.topfVorlage)).append(s.topfMenge).append(" ab ").append(s.eigeneAbholung)
                .append(" gast ").append(s.gastgeberPlatz).append(" ich ").append(s.eigenerPlatz).append(" hand ")
                .append(s.handNummer).append(" sieger ").append(s.satzSieger).append(s.letzterSieger).append(" frist ")
                .append(s.fristRest).append(" hand ").append(s.handDa).append(' ').append(s.goesterge).append(' ').append(s.okey)
                .append(' ').append(s.talonRest).append(' ').append(s.amZug).append(' ').append(s.anfaenger).append(' ')
                .append(s.phase).append(' ').append(s.ausgang).append(' ').append(s.schuldStein).append(' ')
                .append(Arrays.toString(s.eigeneIstaka)).append(Arrays.toString(s.reihenfolge));
        // Table melds are appended in view order with their number, tiles, owner, kind and value.
        for (Yuzbirsicht.Persicht per : s.tisch) {
            b.append(" per ").append(per.nummer).append(Arrays.toString(per.steine)).append(per.besitzer).append(' ')
                    .append(per.art).append(' ').append(per.wert);
        }
        // The Yüzbir image has to cover a dealt hand and a filled own rack.
        assertTrue(s.handDa && s.eigeneIstaka.length > 0, "the view to send holds a hand and the own rack");
        return b.toString();
    }
}
