package de.solrora.okey.spiel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2487;

/**
 * Tavla/Backgammon für zwei Spieler, Weiß (spieler 0) und Rot (spieler 1).
 *
 * <p>{@link #moeglicheZuege()} liefert die erlaubten Teilzüge, {@link #ziehe} spielt einen aus, und
 * {@link #kopie()} erlaubt der Puppe ({@link Tavlaamca}) das Vorausspielen.
 *
 * <p>Punkte 0–23, BALKEN = -1, RAUS = 24. Weiß zieht in Richtung 0 und hat sein Heim auf 0–5,
 * Rot zieht in Richtung 23 und hat sein Heim auf 18–23.
 */
public class Tavla {

    public static final int ZUNGEN = 24;
    public static final int STEINE = 15;
    public static final int BALKEN = -1;
    public static final int RAUS = 24;

    /** Wo die Partie gerade steht. */
    public enum Phase { WUERFELN, ZIEHEN, VORBEI }
    /** Wie sie geendet ist (oder ob noch). */
    public enum Ausgang { LAEUFT, GEWONNEN }

    /**
     * Ein Teilzug: ein Stein von {@code von} (oder Balken -1) nach {@code nach} (oder RAUS) mit dem
     * Würfel {@code wuerfel}; {@code schlaegt} heißt, auf dem Ziel wird ein einzelner fremder Stein geschlagen.
     */
    public record Zug(int von, int nach, int wuerfel, boolean schlaegt) {}

    private final int[] feld = new int[ZUNGEN];
    private final int[] balken = new int[2];
    /** Menge der abgetragenen Steine pro Spieler. */
    private final int[] abgetragen = new int[2];
    /** Noch offene Würfel dieses Wurfs; ein Pasch hat vier. */
    private final List<Integer> offeneWuerfel = new ArrayList<>(4);
    private final int[] wuerfelbild = {0, 0};

    /**
     * -1 until beginne or beginneMit picks the first player.
     */
    private int amZug = -1;
    private Phase phase = Phase.WUERFELN;
    private Ausgang ausgang = Ausgang.LAEUFT;
    private int sieger = -1;
    /** Mars: der Verlierer hat noch keinen Stein abgetragen. */
    private boolean mars;
    /** Teilzüge des laufenden Wurfs. */
    private final List<Zug> letzteZuege = new ArrayList<>(4);

    /** Stellt auf und würfelt den Anfänger aus (kein Gleichstand); liefert die beiden Würfe. */
    public int[] beginne(Random zufall) {
        stelleAuf();
        int a, b;
        // Ties are rolled again. The higher roll begins, so a = 5, b = 3 gives White (0).
        do { a = zufall.nextInt(6) + 1; b = zufall.nextInt(6) + 1; } while (a == b);
        amZug = a > b ? 0 : 1;
        phase = Phase.WUERFELN;
        ausgang = Ausgang.LAEUFT;
        sieger = -1;
        mars = false;
        return new int[] { a, b };
    }

    /** Beginnt eine Partie mit festem Anfänger. */
    public void beginneMit(int anfaenger) {
        stelleAuf();
        // & 1 maps any int to 0 or 1.
        this.amZug = anfaenger & 1;
        phase = Phase.WUERFELN;
        ausgang = Ausgang.LAEUFT;
        sieger = -1;
        mars = false;
    }

    private void stelleAuf() {
        Arrays.fill(feld, 0);
        Arrays.fill(balken, 0);
        Arrays.fill(abgetragen, 0);
        offeneWuerfel.clear();
        letzteZuege.clear();
        wuerfelbild[0] = 0;
        wuerfelbild[1] = 0;
        // Weiß (+) und Rot (-) stehen gespiegelt: Rot-Punkt = 23 - Weiß-Punkt.
        feld[23] = 2;
        // Each side has 2+5+3+5 = 15 stones. Red's 0/11/16/18 mirror White's 23/12/7/5.
        feld[12] = 5;
        feld[7]  = 3;
        feld[5]  = 5;
        feld[0]  = -2;
        feld[11] = -5;
        feld[16] = -3;
        feld[18] = -5;
    }

    public int amZug() { return amZug; }
    public Phase phase() { return phase; }
    public Ausgang ausgang() { return ausgang; }
    public int sieger() { return sieger; }
    public boolean mars() { return mars; }

    /** Belegung des Punkts: positiv Weiß, negativ Rot, 0 = leer. */
    public int zunge(int punkt) { return feld[punkt]; }
    public int[] brett() { return feld.clone(); }
    public int balken(int spieler) { return balken[spieler & 1]; }
    public int abgetragen(int spieler) { return abgetragen[spieler & 1]; }
    /** Die zwei gewürfelten Augen des laufenden Wurfs. */
    public int[] wuerfelbild() { return wuerfelbild.clone(); }
    public List<Integer> offeneWuerfel() { return List.copyOf(offeneWuerfel); }
    /** Teilzüge des laufenden Wurfs. */
    public List<Zug> letzteZuege() { return List.copyOf(letzteZuege); }

    /** -1 für Weiß (in Richtung 0), +1 für Rot. */
    public static int richtung(int spieler) { return (spieler & 1) == 0 ? -1 : 1; }

    /** Erster Punkt des Heims: Weiß 0–5, Rot 18–23. */
    public static int heimBeginn(int spieler) { return (spieler & 1) == 0 ? 0 : 18; }

    public static boolean imHeim(int spieler, int punkt) {
        int beginn = heimBeginn(spieler);
        return punkt >= beginn && punkt <= beginn + 5;
    }

    /** Anzahl der Steine von spieler auf dem Punkt. */
    public int eigene(int spieler, int punkt) {
        int v = feld[punkt];
        return (spieler & 1) == 0 ? Math.max(0, v) : Math.max(0, -v);
    }
    private int fremde(int spieler, int punkt) { return eigene(1 - (spieler & 1), punkt); }

    /** Pips bis RAUS (Steine auf dem Balken zählen mit 25). */
    public int pips(int spieler) {
        int summe = 0;
        for (int p = 0; p < ZUNGEN; p++) {
            int n = eigene(spieler, p);
            if (n > 0) summe += n * restweg(spieler, p);
        }
        // A bar stone needs 25 pips: entering costs at least one, then up to 24 to RAUS.
        summe += balken[spieler & 1] * 25;
        return summe;
    }

    /** Rest bis RAUS vom Punkt aus (1–24). */
    public static int restweg(int spieler, int punkt) {
        // White on point 0 needs 1, on point 5 needs 6. Red on 23 needs 1, on 18 needs 6.
        return (spieler & 1) == 0 ? punkt + 1 : RAUS - punkt;
    }

    /** Abtragen nur, wenn alle Steine im Heim liegen und keiner auf dem Balken. */
    public boolean darfAbtragen(int spieler) {
        if (balken[spieler & 1] > 0) return false;
        for (int p = 0; p < ZUNGEN; p++) {
            // A single stone outside the home already forbids bearing off.
            if (eigene(spieler, p) > 0 && !imHeim(spieler, p)) return false;
        }
        return true;
    }

    // ---------------- Wurf & Zugfindung ----------------

    public int[] wuerfle(Random zufall) {
        return wuerfleMit(zufall.nextInt(6) + 1, zufall.nextInt(6) + 1);
    }

    /** Setzt den Wurf; beim Pasch gibt es vier Würfel. Außerhalb der Würfelphase kommt {0, 0} zurück. */
    public int[] wuerfleMit(int a, int b) {
        if (ausgang != Ausgang.LAEUFT || phase != Phase.WUERFELN) return new int[] { 0, 0 };
        wuerfelbild[0] = a;
        wuerfelbild[1] = b;
        offeneWuerfel.clear();
        letzteZuege.clear();
        offeneWuerfel.add(a);
        offeneWuerfel.add(b);
        // A double 4 yields four dice of 4.
        if (a == b) { offeneWuerfel.add(a); offeneWuerfel.add(a); }
        phase = Phase.ZIEHEN;
        // Nichts spielbar: der Zug verfällt.
        if (moeglicheZuege().isEmpty()) zugBeenden();
        return new int[] { a, b };
    }

    /**
     * Alle erlaubten Teilzüge: es müssen so viele Würfel wie möglich gespielt werden; lässt sich von
     * zwei verschiedenen nur einer spielen, dann der größere, sofern er geht.
     */
    public List<Zug> moeglicheZuege() {
        if (ausgang != Ausgang.LAEUFT || phase != Phase.ZIEHEN || offeneWuerfel.isEmpty()) return List.of();
        // Equal values sit next to each other: a double adds its four in a row, and ohne keeps the
        // order. The duplicate skip depends on this.
        int[] folge = offeneWuerfel.stream().mapToInt(Integer::intValue).toArray();
        // beste is the most dice that can be played one after another, in any order.
        int beste = tiefe(amZug, folge);
        if (beste == 0) return List.of();
        List<Zug> erlaubt = new ArrayList<>();
        for (int i = 0; i < folge.length; i++) {
            // gleiche Augen liefern gleiche Züge, nur einmal
            if (i > 0 && folge[i] == folge[i - 1]) continue;
            for (Zug z : zuegeMit(amZug, folge[i])) {
                // Zug probeweise ausführen und prüfen, ob danach noch die volle Tiefe erreicht wird
                Rueckgabe r = fuehreAus(amZug, z);
                // Each candidate is tried against all remaining dice, so a move that would leave a
                // later die unplayable is dropped.
                int danach = tiefe(amZug, ohne(folge, i));
                r.zurueck();
                if (1 + danach == beste) erlaubt.add(z);
            }
        }
        // Nur ein Würfel von zweien spielbar: der größere hat Vorrang, wenn er möglich ist.
        if (beste == 1 && folge.length == 2 && folge[0] != folge[1]) {
            int gross = Math.max(folge[0], folge[1]);
            boolean grossGeht = erlaubt.stream().anyMatch(z -> z.wuerfel() == gross);
            if (grossGeht) erlaubt.removeIf(z -> z.wuerfel() != gross);
        }
        return erlaubt;
    }

    /** Wie viele der gegebenen Würfel sich höchstens nacheinander spielen lassen. */
    private int tiefe(int spieler, int[] folge) {
        if (folge.length == 0) return 0;
        int beste = 0;
        for (int i = 0; i < folge.length; i++) {
            if (i > 0 && folge[i] == folge[i - 1]) continue;
            for (Zug z : zuegeMit(spieler, folge[i])) {
                Rueckgabe r = fuehreAus(spieler, z);
                int tief = 1 + tiefe(spieler, ohne(folge, i));
                r.zurueck();
                if (tief > beste) beste = tief;
                // All dice fit, so no further search can do better.
                if (beste == folge.length) return beste; // mehr ist mit dieser Folge nicht möglich
            }
        }
        return beste;
    }

    private static int[] ohne(int[] folge, int idx) {
        int[] rest = new int[folge.length - 1];
        int k = 0;
        for (int i = 0; i < folge.length; i++) if (i != idx) rest[k++] = folge[i];
        return rest;
    }

    /** Alle einzelnen Züge mit genau diesem Würfel. */
    private List<Zug> zuegeMit(int spieler, int w) {
        List<Zug> liste = new ArrayList<>();
        int richt = richtung(spieler);
        // Steine auf dem Balken müssen zuerst herein
        if (balken[spieler & 1] > 0) {
            // White enters on the far side: die 3 → point 21. Red: die 3 → point 2.
            int ziel = (spieler & 1) == 0 ? RAUS - w : w - 1;
            if (frei(spieler, ziel)) liste.add(new Zug(BALKEN, ziel, w, fremde(spieler, ziel) == 1));
            // While a stone is on the bar, no other stone may move, even if entering fails.
            return liste;
        }
        for (int p = 0; p < ZUNGEN; p++) {
            if (eigene(spieler, p) == 0) continue;
            int ziel = p + richt * w;
            // Targets outside 0–23 can only mean bearing off.
            if (ziel >= 0 && ziel < ZUNGEN) {
                if (frei(spieler, ziel)) liste.add(new Zug(p, ziel, w, fremde(spieler, ziel) == 1));
            } else if (darfAbtragen(spieler)) {
                // Abtragen mit passendem Würfel, oder mit höherem, wenn kein Stein weiter hinten steht
                int weg = restweg(spieler, p);
                // Example for White: a stone on point 2 (weg 3) may use a 5 only if no White stone
                // stands on 3–5.
                if (weg == w || (weg < w && keinerWeiterHinten(spieler, p))) {
                    liste.add(new Zug(p, RAUS, w, false));
                }
            }
        }
        return liste;
    }

    /** Das Ziel ist leer, eigen oder nur mit einem fremden Stein besetzt. */
    private boolean frei(int spieler, int ziel) { return fremde(spieler, ziel) <= 1; }

    private boolean keinerWeiterHinten(int spieler, int punkt) {
        if ((spieler & 1) == 0) {
            for (int p = punkt + 1; p <= 5; p++) if (eigene(spieler, p) > 0) return false;
        } else {
            for (int p = 18; p < punkt; p++) if (eigene(spieler, p) > 0) return false;
        }
        return true;
    }

    // ---------------- Zug ausführen (auch für die Vorschau der Puppe, mit Undo) ----------------

    /** Nimmt einen mit {@link #fuehreAus} gespielten Teilzug wieder zurück. */
    private final class Rueckgabe {
        private final int spieler;
        private final Zug zug;
        private Rueckgabe(int spieler, Zug zug) { this.spieler = spieler; this.zug = zug; }
        /**
         * Restores by adjusting the current state. Undos must therefore run in reverse order, with
         * nothing else changed in between.
         */
        private void zurueck() {
            // vz is the sign White (+1) or Red (-1) has in feld.
            int vz = (spieler & 1) == 0 ? 1 : -1;
            if (zug.nach() == RAUS) {
                abgetragen[spieler & 1]--;
            } else {
                feld[zug.nach()] -= vz;
                if (zug.schlaegt()) {
                    // A hit target held exactly one opposing stone: put it back and take it off
                    // the bar.
                    feld[zug.nach()] = -vz;
                    balken[1 - (spieler & 1)]--;
                }
            }
            if (zug.von() == BALKEN) balken[spieler & 1]++;
            else feld[zug.von()] += vz;
        }
    }

    private Rueckgabe fuehreAus(int spieler, Zug z) {
        int vz = (spieler & 1) == 0 ? 1 : -1;
        // Start: Balken oder Punkt
        if (z.von() == BALKEN) balken[spieler & 1]--;
        else feld[z.von()] -= vz;
        // Ziel: Schlag beachten
        if (z.nach() == RAUS) {
            abgetragen[spieler & 1]++;
        } else {
            if (z.schlaegt()) {
                // The lone opposing stone is removed first, so adding vz leaves exactly one own
                // stone.
                feld[z.nach()] = 0;
                balken[1 - (spieler & 1)]++;
            }
            feld[z.nach()] += vz;
        }
        return new Rueckgabe(spieler, z);
    }

    /** Spielt einen Teilzug von {@code von} nach {@code nach}, wenn er erlaubt ist; sonst null. */
    public Zug ziehe(int spieler, int von, int nach) {
        if (spieler != amZug) return null;
        Zug gewaehlt = null;
        // Several dice can give the same von/nach pair, for instance bearing off with a 4 or a 6.
        for (Zug z : moeglicheZuege()) {
            if (z.von() == von && z.nach() == nach) {
                // bei mehreren passenden Würfeln den kleinsten
                if (gewaehlt == null || z.wuerfel() < gewaehlt.wuerfel()) gewaehlt = z;
            }
        }
        if (gewaehlt == null) return null;
        fuehreAus(spieler, gewaehlt);
        // Integer.valueOf makes this remove a value, not an index. Of a double's four dice, only
        // one goes.
        offeneWuerfel.remove(Integer.valueOf(gewaehlt.wuerfel()));
        letzteZuege.add(gewaehlt);
        // The win is checked before zugBeenden, so the turn never passes after the last stone is
        // borne off.
        if (abgetragen[spieler & 1] == STEINE) {
            gewonnen(spieler, true);
            return gewaehlt;
        }
        // The turn also ends when dice are left but none of them can be played.
        if (offeneWuerfel.isEmpty() || moeglicheZuege().isEmpty()) zugBeenden();
        return gewaehlt;
    }

    private void zugBeenden() {
        offeneWuerfel.clear();
        // After a win, amZug stays on the winner.
        if (ausgang != Ausgang.LAEUFT) return; // Partie vorbei: kein Wechsel
        amZug = 1 - amZug;
        phase = Phase.WUERFELN;
    }

    /** Gibt den Zug ab, wenn mit dem Wurf nichts spielbar ist. */
    public boolean zugAbgeben(int spieler) {
        if (spieler == amZug && phase == Phase.ZIEHEN && moeglicheZuege().isEmpty()) {
            zugBeenden();
            return true;
        }
        return false;
    }

    private void gewonnen(int spieler, boolean marsMoeglich) {
        phase = Phase.VORBEI;
        ausgang = Ausgang.GEWONNEN;
        sieger = spieler & 1;
        // Mars, wenn der Verlierer noch keinen Stein abgetragen hat
        this.mars = marsMoeglich && abgetragen[1 - (spieler & 1)] == 0;
        offeneWuerfel.clear();
    }

    /** Aufgabe: der Gegner gewinnt. */
    public void stehtAuf(int spieler) {
        if (ausgang != Ausgang.LAEUFT) return;
        gewonnen(1 - (spieler & 1), false);
    }

    // ---------------- Kopie & NBT ----------------

    public Tavla kopie() {
        // A round trip through the stored tag. letzteZuege is not written, so a copy starts with
        // it empty.
        return lade(speichere());
    }

    public class_2487 speichere() {
        class_2487 t = new class_2487();
        t.method_10539("feld", feld.clone());
        t.method_10539("balken", balken.clone());
        t.method_10539("abgetragen", abgetragen.clone());
        t.method_10539("wuerfel", offeneWuerfel.stream().mapToInt(Integer::intValue).toArray());
        t.method_10539("wuerfelbild", wuerfelbild.clone());
        t.method_10569("amZug", amZug);
        t.method_10582("phase", phase.name());
        t.method_10582("ausgang", ausgang.name());
        t.method_10569("sieger", sieger);
        t.method_10556("mars", mars);
        return t;
    }

    public static Tavla lade(class_2487 t) {
        Tavla p = new Tavla();
        int[] f = t.method_10561("feld");
        // Shorter stored arrays leave the remaining places at zero, and longer ones are cut off.
        System.arraycopy(f, 0, p.feld, 0, Math.min(f.length, ZUNGEN));
        int[] b = t.method_10561("balken");
        System.arraycopy(b, 0, p.balken, 0, Math.min(b.length, 2));
        int[] ab = t.method_10561("abgetragen");
        System.arraycopy(ab, 0, p.abgetragen, 0, Math.min(ab.length, 2));
        for (int w : t.method_10561("wuerfel")) p.offeneWuerfel.add(w);
        int[] wb = t.method_10561("wuerfelbild");
        System.arraycopy(wb, 0, p.wuerfelbild, 0, Math.min(wb.length, 2));
        // Read as stored, without the & 1 mask the setters apply.
        p.amZug = t.method_10550("amZug");
        // Missing or unknown names fall back to WUERFELN and LAEUFT.
        p.phase = werte(Phase.class, t.method_10558("phase"), Phase.WUERFELN);
        p.ausgang = werte(Ausgang.class, t.method_10558("ausgang"), Ausgang.LAEUFT);
        p.sieger = t.method_10550("sieger");
        p.mars = t.method_10577("mars");
        return p;
    }

    private static <E extends Enum<E>> E werte(Class<E> art, String name, E ersatz) {
        try { return Enum.valueOf(art, name); }
        catch (IllegalArgumentException | NullPointerException fehler) { return ersatz; }
    }
}
