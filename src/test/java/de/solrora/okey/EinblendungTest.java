package de.solrora.okey;

import static de.solrora.okey.Tischhilfe.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solrora.okey.block.OkeyTischWesen;
import de.solrora.okey.client.Klientseite;
import de.solrora.okey.client.OkeyScreen;
import de.solrora.okey.client.Steinbild;
import de.solrora.okey.netz.Tischsicht;
import de.solrora.okey.spiel.Tischspiel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2338;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 23: the HUD's overlays (Einblendung) and the turn timer (Zuganzeige); job 15's event messages. */
class EinblendungTest {

    private static final Pattern UHR = Pattern.compile("text \\d+,\\d+: (\\d+):(\\d\\d)");

    private class_2338 tisch;

    @AfterEach
    void stehAuf() {
        aufraeumen(tisch);
    }

    private Tischsicht sicht() {
        return Klientseite.sicht(tisch);
    }

    /**
     * Okey with uncles and 30 s per turn; the table's dice are seeded, so the round plays the same
     * way each time (the player's own turns run out).
     */
    private void okeyMitOnkeln(int onkel, long saat) {
        spiele("hold tarsokey:okey_tisch", "place " + ort(tisch) + " north", LEERE_HAND);
        // the player walks to the table's south side, so he always gets the same seat
        double x = tisch.method_10263() + 1.0, z = tisch.method_10260() + 1.6;
        Spielwelt.WIRT.klientSpieler.method_5814(x, 0, z);
        Spielwelt.WIRT.spieler.method_5814(x, 0, z);
        spiele("use " + ort(tisch), "tick");
        for (int i = 0; i < onkel; i++) spiele("click Add uncle", "tick");
        for (String zeit : List.of("60 s", "120 s", "aus")) spiele("click Turn time: " + zeit, "tick");
        assertTrue(schirm().contains("Turn time: 30 s"));
        ((OkeyTischWesen) Spielwelt.WIRT.welt.method_8321(tisch)).spiel().setzeZufall(saat);
    }

    private static String hud() {
        return String.join("\n", spiele("hud"));
    }

    /** How many tiles the last HUD frame drew (face or back). */
    private static long steineImHud() {
        return Spielwelt.WIRT.mc.letzterHud().eintraege().stream()
                .filter(e -> e.art().equals("texture") && (e.text().equals(Steinbild.TEX_GESICHT.toString())
                        || e.text().equals(Steinbild.TEX_RUECKEN.toString())))
                .count();
    }

    @Test
    void goestergeAtTheStartThenTheWinnersHandThenTheWindow() {
        tisch = new class_2338(-8, 0, 8);
        okeyMitOnkeln(3, 8);
        spiele("click Start", "tick");
        String hud = hud();
        assertTrue(hud.contains("Gösterge") && hud.contains("The okey is the next number in this colour."), hud);
        assertEquals(1, steineImHud());
        spiele("tick 100");
        assertFalse(hud().contains("Gösterge"));

        warte("das Rundenende", 9000, () -> sicht().zustand != Tischspiel.Zustand.LAEUFT);
        assertEquals(Tischspiel.Zustand.RUNDENENDE, sicht().zustand);
        assertTrue(sicht().letzterSieger >= 0, "with this seed an uncle wins the round");
        hud = hud();
        assertTrue(hud.contains(sicht().plaetze[sicht().letzterSieger].name + " wins!"), hud);
        assertEquals(Arrays.stream(sicht().siegerhand).filter(s -> s != -1).count(), steineImHud());
        assertNull(Spielwelt.WIRT.mc.field_1755);

        // when the announcement has run out, the table's window opens with the result
        List<String> aus = new ArrayList<>();
        aus.addAll(warte("das Fenster nach der Ansage", 120, () -> Spielwelt.WIRT.mc.field_1755 != null));
        aus.addAll(spiele("tick"));
        assertTrue(hat(aus, "screen: open OkeyScreen"), aus::toString);
        assertInstanceOf(OkeyScreen.class, Spielwelt.WIRT.mc.field_1755);
        assertTrue(schirm().contains(" wins ("));
        assertFalse(hud().contains("wins!"));
    }

    /** The clock's seconds in the last HUD frame, or -1. */
    private static int sekunden(String hud) {
        Matcher m = UHR.matcher(hud);
        return m.find() ? Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2)) : -1;
    }

    @Test
    void turnTimerCountsDownTicksInTheLastSecondsAndTheTurnIsLost() {
        tisch = new class_2338(-5, 0, 8);
        okeyMitOnkeln(1, 1);
        spiele("click Start");
        warte("der eigene Zug", 2000, () -> sicht().binDran());
        spiele("tick 100");
        String hud = hud();
        assertTrue(hud.matches("(?s).*Your turn: (draw|discard) a tile.*"), hud);
        int vorher = sekunden(hud);
        assertTrue(vorher > 20 && vorher <= 30, hud);
        spiele("tick 40");
        assertEquals(vorher - 2, sekunden(hud()));

        warte("sechs Sekunden", 600, () -> sekunden(hud()) == 6);
        List<String> aus = warte("der verlorene Zug", 200, () -> !sicht().binDran());
        aus.addAll(spiele("tick"));
        // one tone a second in the last five, then the turn is gone
        assertEquals(5, aus.stream().filter(z -> z.startsWith("sound minecraft:block.note_block.hat")).count(), aus::toString);
        assertTrue(hat(aus, "actionbar: Time's up: the turn was lost."), aus::toString);
        assertTrue(hat(aus, "sound tarsokey:stein_legen"), aus::toString);
        // now the uncle is on turn, with his clock running
        hud = hud();
        assertTrue(hud.contains("Amca's turn") && sekunden(hud) > 25, hud);
    }
}
