package de.solrora.okey;

import static de.solrora.okey.Tischhilfe.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;

import de.solrora.okey.client.EinsatzBildschirm;
import de.solrora.okey.client.Klientseite;
import de.solrora.okey.client.TavlaScreen;
import de.solrora.okey.client.YuzbirScreen;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.PaketAktion;
import de.solrora.okey.netz.Tavlasicht;
import de.solrora.okey.reg.Gegenstaende;
import de.solrora.okey.spiel.Stein;
import de.solrora.okey.spiel.Tavla;
import de.solrora.okey.spiel.Tavlaspiel;
import de.solrora.okey.spiel.Tischspiel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_437;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 15 to 19 and 24: the table windows (lobby and game views, each button's action), how they
 * follow the table's state (Klientseite), the stake screen, and the window key O; issue 6.
 */
class FensterTest {

    private class_2338 tisch;
    private class_3222 zweiter;

    @AfterEach
    void stehAuf() {
        aufraeumen(tisch);
        if (zweiter != null) {
            PaketAktion.behandle(new PaketAktion(tisch, Aktionsart.AUFSTEHEN, 0), zweiter);
            zweiter.method_31472();
            // what the compartments pay out arrives now, not in the next test's hand
            spiele("tick 40");
        }
    }

    /** The labels of the open screen's buttons. */
    private static List<String> knoepfe() {
        class_437 schirm = Spielwelt.WIRT.mc.field_1755;
        assertNotNull(schirm, "no window open");
        return schirm.knoepfe().stream().map(k -> k.method_25369().getString()).toList();
    }

    /** Presses a button and lets a tick pass (the screen rebuilds its buttons on the new state). */
    private static List<String> klick(String knopf) {
        List<String> aus = spiele("click " + knopf, "tick");
        assertFalse(hat(aus, "Kein Knopf"), aus::toString);
        return aus;
    }

    /** The texts the open screen drew, without their kind and place. */
    private static List<String> texte() {
        return Arrays.stream(schirm().split("\n")).map(z -> z.replaceFirst("^\\s*\\w+ -?\\d+,-?\\d+: ", "")).toList();
    }

    /** What the open screen drew right after the first text that ends with the given one. */
    private static String danach(String text) {
        List<String> texte = texte();
        for (int i = 0; i + 1 < texte.size(); i++) {
            if (texte.get(i).endsWith(text)) return texte.get(i + 1);
        }
        return fail("Nicht auf dem Schirm: " + text + "\n" + texte);
    }

    private List<String> stelle(String item) {
        return spiele("hold tarsokey:" + item, "place " + ort(tisch) + " north", LEERE_HAND, "use " + ort(tisch), "tick");
    }

    // ---- Okey (job 16) ----

    @Test
    void okeyScreenLobbyAndGameButtonsSendTheirActions() {
        tisch = new class_2338(-8, 0, 5);
        assertTrue(hat(stelle("okey_tisch"), "screen: open OkeyScreen \"Okey\""));
        assertEquals(List.of("Add uncle", "Add uncle", "Add uncle", "Turn time: 60 s", "My stake (0)", "Start", "Stand up"),
                knoepfe());

        klick("Turn time: 60 s");
        assertTrue(knoepfe().contains("Turn time: 120 s"), knoepfe()::toString);
        klick("Add uncle");
        assertTrue(schirm().contains("Amca"));
        assertTrue(knoepfe().containsAll(List.of("Remove uncle", "Uncles: Normal")), knoepfe()::toString);
        assertEquals("Normal", danach("Amca"));
        // the strength goes to the uncle's row
        klick("Uncles: Normal");
        assertEquals("Strong", danach("Amca"));
        klick("Remove uncle");
        assertFalse(schirm().contains("Amca"));
        klick("Add uncle");

        assertTrue(hat(klick("Start"), "screen: closed OkeyScreen"));
        spiele("key key.tarsokey.fenster", "tick");
        assertTrue(schirm().contains("Round 1"));
        assertEquals(List.of("Sort", "Stand up"), knoepfe());
        // the rack is dealt sorted; the player turns it round at the table, then sorts it back
        int[] umgedreht = Klientseite.hand(tisch).clone();
        for (int i = 0; i < umgedreht.length / 2; i++) {
            int t = umgedreht[i];
            umgedreht[i] = umgedreht[umgedreht.length - 1 - i];
            umgedreht[umgedreht.length - 1 - i] = t;
        }
        aktion(tisch, Aktionsart.HAND_ORDNEN, 0, umgedreht);
        warte("die umgedrehte Hand", 5, () -> !sortiert(Klientseite.hand(tisch)));
        klick("Sort");
        warte("die sortierte Hand", 5, () -> sortiert(Klientseite.hand(tisch)));

        List<String> aus = klick("Stand up");
        assertTrue(hat(aus, "[Aktionsleiste] You left the game and gave up."), aus::toString);
        assertTrue(hat(aus, "screen: closed OkeyScreen"), aus::toString);
        assertFalse(Spielwelt.WIRT.spieler.method_5765());
    }

    /** The rack's tiles by colour, then number, the false okey last. */
    private static boolean sortiert(int[] hand) {
        int[] steine = Arrays.stream(hand).filter(s -> s >= 0).toArray();
        for (int i = 1; i < steine.length; i++) {
            if (ordnung(steine[i - 1]) > ordnung(steine[i])) return false;
        }
        return steine.length >= 14;
    }

    private static int ordnung(int stein) {
        return Stein.falscherOkey(stein) ? 9000 : Stein.farbe(stein) * 100 + Stein.zahl(stein);
    }

    // ---- Tavla (jobs 15 and 17, issue 6) ----

    /** Sits down, adds an uncle and sets the set to one win. */
    private void tavlaBereit() {
        stelle("tavla_tisch");
        klick("Add uncle");
        for (String siege : List.of("Set: 5 wins", "Set: 6 wins", "Set: 7 wins")) klick(siege);
        assertTrue(knoepfe().contains("Set: 1 wins"), knoepfe()::toString);
    }

    /**
     * Plays the player's turns as the in-world control sends them (roll, first legal move, or pass)
     * until the set is over; the uncle plays on the ticks.
     */
    private List<String> spieleTavlaBisSatzende() {
        List<String> aus = new ArrayList<>();
        for (int i = 0; i < 6000; i++) {
            Tavlasicht s = Klientseite.tavlaSicht(tisch);
            if (s.zustand == Tavlaspiel.Zustand.SATZENDE) return aus;
            if (s.zustand == Tavlaspiel.Zustand.LAEUFT && s.partieDa && s.amZug == s.eigenerPlatz
                    && s.ausgang == Tavla.Ausgang.LAEUFT) {
                List<Tavla.Zug> zuege = s.phase == Tavla.Phase.WUERFELN ? null : s.alsPartie().moeglicheZuege();
                if (zuege == null) aus.addAll(aktion(tisch, Aktionsart.TAVLA_WUERFELN, 0));
                else if (zuege.isEmpty()) aus.addAll(aktion(tisch, Aktionsart.TAVLA_ABGEBEN, 0));
                else aus.addAll(aktion(tisch, Aktionsart.TAVLA_ZIEHEN, 0, zuege.get(0).von(), zuege.get(0).nach()));
                // the next move only on the view that shows this one
                while (Klientseite.tavlaSicht(tisch) == s) aus.addAll(spiele("tick"));
            } else {
                aus.addAll(spiele("tick"));
            }
        }
        fail("Der Satz endet nicht");
        return aus;
    }

    @Test
    void tavlaWindowFollowsTheStateAndEventsSound() {
        tisch = new class_2338(4, 0, 5);
        tavlaBereit();
        List<String> aus = klick("Start");
        assertTrue(hat(aus, "screen: closed TavlaScreen"), aus::toString);
        assertTrue(hat(aus, "sound tarsokey:mischen"), aus::toString);

        aus = spieleTavlaBisSatzende();
        assertTrue(hat(aus, "sound tarsokey:wuerfeln"), "dice");
        assertTrue(hat(aus, "sound tarsokey:stein_legen"), "moves");
        aus.addAll(spiele("tick 2"));
        // the set is over: the win sounds and the window opens by itself
        assertTrue(hat(aus, "sound tarsokey:gewinn"), "win");
        assertTrue(hat(aus, "screen: open TavlaScreen \"Tavla\""), "window");
        assertTrue(schirm().contains("wins the set"));
    }

    @Test
    void tavlaButtonsChangeWhenTheSetEndsWithTheWindowOpen() {
        tisch = new class_2338(-5, 0, 5);
        tavlaBereit();
        assertEquals(List.of("Remove uncle", "Set: 1 wins", "Turn time: 60 s", "Uncles: Normal", "My stake (0)", "Start",
                "Stand up"), knoepfe());
        klick("Turn time: 60 s");
        assertTrue(knoepfe().contains("Turn time: 120 s"), knoepfe()::toString);
        klick("Start");
        spiele("key key.tarsokey.fenster", "tick");
        assertInstanceOf(TavlaScreen.class, Spielwelt.WIRT.mc.field_1755);
        assertEquals(List.of("Stand up"), knoepfe());

        spieleTavlaBisSatzende();
        spiele("tick 2");
        // the host's window, open all along, now offers the way back to the lobby
        assertEquals(List.of("Back to the lobby", "Stand up"), knoepfe());
        klick("Back to the lobby");
        assertTrue(knoepfe().contains("Start"), knoepfe()::toString);
        assertTrue(schirm().contains("Lobby"));
    }

    // ---- Yüzbir (job 18, issue 6) ----

    @Test
    void yuzbirButtonsChangeWhenThePlayerSitsDownAndAddsAnUncle() {
        tisch = new class_2338(-2, 0, 5);
        assertTrue(hat(stelle("yuzbir_tisch"), "screen: open YuzbirScreen"));
        List<String> aus = spiele(LEERE_HAND, "sneakuse " + ort(tisch), "tick");
        assertTrue(hat(aus, "[Aktionsleiste] You left your seat."), aus::toString);
        // standing at the table with the window open: only seats to take
        assertEquals(List.of("Sit down", "Sit down", "Sit down", "Sit down"), knoepfe());

        klick("Sit down");
        assertEquals(List.of("Add uncle", "Add uncle", "Add uncle", "Hands: 4", "Pairs: On", "Turn time: 90 s",
                "My stake (0)", "Start", "Stand up"), knoepfe());
        klick("Add uncle");
        assertEquals(List.of("Remove uncle", "Add uncle", "Add uncle", "Hands: 4", "Pairs: On", "Turn time: 90 s",
                "Uncles: Normal", "My stake (0)", "Start", "Stand up"), knoepfe());

        klick("Hands: 4");
        klick("Pairs: On");
        klick("Turn time: 90 s");
        List<String> neu = knoepfe();
        assertFalse(neu.contains("Hands: 4") || neu.contains("Pairs: On") || neu.contains("Turn time: 90 s"), neu::toString);
        assertTrue(neu.contains("Pairs: Off"), neu::toString);

        aus = klick("Start");
        assertTrue(hat(aus, "screen: closed YuzbirScreen"), aus::toString);
    }

    // ---- The uncles' strength (issue 11) ----

    /** How many texts the open screen drew that are exactly the given one. */
    private static long zaehle(String text) {
        return texte().stream().filter(text::equals).count();
    }

    @Test
    void uncleStrengthButtonFollowsTheStrengthAndANewUncleTakesIt() {
        int x = -8;
        for (String art : List.of("okey_tisch", "tavla_tisch", "yuzbir_tisch")) {
            tisch = new class_2338(x, 0, 11);
            x += 4;
            stelle(art);
            klick("Add uncle");
            klick("Uncles: Normal");
            assertTrue(knoepfe().contains("Uncles: Strong"), art + knoepfe());
            klick("Uncles: Strong");
            assertTrue(knoepfe().contains("Uncles: Easy"), art + knoepfe());
            // Tavla has one seat for an uncle
            long onkel = knoepfe().contains("Add uncle") ? 2 : 1;
            if (onkel == 2) klick("Add uncle");
            assertEquals(onkel, zaehle("Easy"), art);
            klick("Uncles: Easy");
            assertTrue(knoepfe().contains("Uncles: Normal"), art + knoepfe());
            assertEquals(onkel, zaehle("Normal"), art);
            aufraeumen(tisch);
        }
    }

    // ---- Stakes (job 19) ----

    /** A second player on the server, standing at the table; its own client is not this one. */
    private class_3222 zweiterSpieler() {
        GameProfile profil = new GameProfile(UUID.nameUUIDFromBytes("Zweiter".getBytes(StandardCharsets.UTF_8)), "Zweiter");
        class_3222 p = new class_3222(Spielwelt.WIRT.server, Spielwelt.WIRT.welt, profil);
        p.method_5814(tisch.method_10263() + 0.5, 0, tisch.method_10260() - 2.5);
        p.field_13987.trenne();
        Spielwelt.WIRT.server.method_3760().betritt(p);
        return p;
    }

    /** The player's inventory slot holding çay, or -1. */
    private static int cayFach() {
        var inventar = Spielwelt.WIRT.spieler.method_31548();
        for (int i = 0; i < 36; i++) {
            if (inventar.method_5438(i).method_31574(Gegenstaende.CAY.get())) return i;
        }
        return -1;
    }

    /** The stake menu's slot for an inventory slot: main inventory from 36, hotbar from 63. */
    private static int menueFach(int inventar) {
        return inventar < 9 ? 63 + inventar : 36 + inventar - 9;
    }

    @Test
    void stakeScreenShowsCompartmentsWithNamesAmountsAndLock() {
        tisch = new class_2338(1, 0, 5);
        spiele("hold tarsokey:okey_tisch", "place " + ort(tisch) + " north", LEERE_HAND, "give tarsokey:cay 5", "tick");
        zweiter = zweiterSpieler();
        // the second player sits down first and hosts the table
        Spielwelt.WIRT.welt.benutzeBlock(zweiter, new class_3965(class_243.method_24953(tisch), class_2350.field_11036, tisch, false));
        spiele("use " + ort(tisch), "tick");
        assertEquals(List.of("My stake (0)", "Ready", "Stand up"), knoepfe());

        List<String> aus = klick("My stake (0)");
        assertTrue(hat(aus, "screen: open EinsatzBildschirm \"Stakes\""), aus::toString);
        String faecher = schirm();
        assertTrue(faecher.contains("Zweiter") && faecher.contains("free") && faecher.contains("Your stake")
                && !faecher.contains("locked"), faecher);
        spiele("slot " + menueFach(cayFach()) + " quick", "tick");
        assertEquals("5", danach("Your stake"));
        assertEquals(-1, cayFach());

        spiele("key key.keyboard.escape", "key key.tarsokey.fenster", "tick");
        klick("Ready");
        assertTrue(knoepfe().contains("Not ready"), knoepfe()::toString);
        PaketAktion.behandle(new PaketAktion(tisch, Aktionsart.STARTEN, 0), zweiter);
        aus = spiele("tick 2");
        assertTrue(hat(aus, "screen: closed OkeyScreen"), aus::toString);
        assertEquals(Tischspiel.Zustand.LAEUFT, Klientseite.sicht(tisch).zustand);

        // during the game the own compartment is locked: shown so, and nothing comes out
        spiele("key key.tarsokey.fenster", "tick");
        aus = klick("Stakes (5)");
        assertTrue(hat(aus, "[Aktionsleiste] Your stake is locked while the game runs."), aus::toString);
        assertInstanceOf(EinsatzBildschirm.class, Spielwelt.WIRT.mc.field_1755);
        assertTrue(schirm().contains("Your stake (locked)"), schirm());
        spiele("slot 27 quick", "tick");
        assertEquals("5", danach("Your stake (locked)"));
        assertEquals(-1, cayFach());
    }

    // ---- The window key (job 24) ----

    @Test
    void keyOOpensTheWindowOfTheTableWhereThePlayerSits() {
        tisch = new class_2338(7, 0, 5);
        spiele("hold tarsokey:yuzbir_tisch", "place " + ort(tisch) + " north", LEERE_HAND);
        assertEquals(List.of("Kein Fenster offen"), spiele("key key.tarsokey.fenster", "tick", "screen"));

        spiele("use " + ort(tisch), "tick");
        klick("Add uncle");
        klick("Start");
        assertNull(Spielwelt.WIRT.mc.field_1755);
        List<String> aus = spiele("key key.tarsokey.fenster", "tick");
        assertTrue(hat(aus, "screen: open YuzbirScreen \"Yüzbir\""), aus::toString);
        assertInstanceOf(YuzbirScreen.class, Spielwelt.WIRT.mc.field_1755);
        assertEquals(tisch, ((YuzbirScreen) Spielwelt.WIRT.mc.field_1755).tisch());
        assertTrue(schirm().contains("Hand 1 of 4"), schirm());

        spiele("key key.keyboard.escape", LEERE_HAND, "sneakuse " + ort(tisch), "tick");
        assertEquals(List.of("Kein Fenster offen"), spiele("key key.tarsokey.fenster", "tick", "screen"));
    }
}
