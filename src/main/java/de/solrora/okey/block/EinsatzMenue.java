package de.solrora.okey.block;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_3915;
import net.minecraft.class_3917;
import net.minecraft.class_9139;

/**
 * Menü mit vier Reihen zu je neun Fächern, eine Reihe je Platz. Die
 * eigene Reihe steht zuunterst und ist nur nutzbar, solange sie offen
 * ist; fremde Reihen kann man nur ansehen. Darunter der Spielerspeicher.
 */
public class EinsatzMenue extends class_1703 {

    public static final int REIHEN = 4;
    public static final int JE_REIHE = 9;
    public static final int KOPF = 17;
    public static final int BAND = 11;
    public static final int ZEILE = 18;
    public static final int UNTEN = 96;

    /**
     * Slot indices: 0–26 other rows, 27–35 own row, 36–71 player inventory (27 main plus 9
     * hotbar).
     */
    public static final int EIGEN_START = (REIHEN - 1) * JE_REIHE;
    public static final int EIGEN_ENDE = EIGEN_START + JE_REIHE;
    public static final int INV_START = EIGEN_ENDE;
    public static final int INV_ENDE = INV_START + 36;

    /** {@link #reihenPlaetze}: welcher Platz je Anzeigereihe. */
    private final int[] reihenPlatz;
    /** Namen der Plaetze, nach Platz geordnet. */
    private final String[] namen;
    private final int eigenerPlatz;
    private final Predicate<class_1657> zugang;
    private final OffenSlot offen;

    public EinsatzMenue(class_3917<?> typ, int id, class_1263 spielerInv,
                        class_1263[] faecher, int eigenerPlatz,
                        String[] namen, BooleanSupplier eigenesOffen,
                        Predicate<class_1657> zugang) {
        super(typ, id);
        // Maps any int into 0–3: 5 becomes 1, and -1 becomes 3.
        this.eigenerPlatz = eigenerPlatz & 3;
        // Copied so later changes to the caller's array don't change the displayed names.
        this.namen = namen.clone();
        this.zugang = zugang;
        this.reihenPlatz = reihenPlaetze(this.eigenerPlatz);

        // Die Fachslots kommen zuerst: mengeDerReihe und die Indexgrenzen
        // zaehlen von hier an Reihe um Reihe.
        for (int r = 0; r < REIHEN; r++) {
            final class_1263 fach = faecher[reihenPlatz[r]];
            final boolean eigenes = (r == REIHEN - 1);
            // Row 0 lands at y = 29 and row 3 at y = 116.
            final int y = KOPF + r * 29 + BAND + 1; // unter der Blende
            for (int s = 0; s < JE_REIHE; s++) {
                this.method_7621(new FachSlot(this, fach, s, 8 + s * 18, y, eigenes));
            }
        }

        // Spielerspeicher unter den Reihen.
        final int unten = 133;
        for (int z = 0; z < 3; z++) {
            for (int s = 0; s < 9; s++) {
                // Main inventory indices 9–35 at y = 147, 165 and 183; the hotbar sits below at
                // 205.
                this.method_7621(new class_1735(spielerInv, 9 + z * 9 + s, 8 + s * 18, unten + 14 + z * ZEILE));
            }
        }
        for (int s = 0; s < 9; s++) {
            this.method_7621(new class_1735(spielerInv, s, 8 + s * 18, unten + 72));
        }

        // Offen-Zustand der eigenen Reihe, als Datenslot synchronisiert.
        this.offen = new OffenSlot(eigenesOffen);
        this.method_17362(offen);
    }

    /** Reihenfolge der Anzeige: fremde Plaetze der Reihe nach, zuletzt
     *  der eigene. So sitzt die eigene Reihe zuunterst. */
    public static int[] reihenPlaetze(int eigenerPlatz) {
        final int[] reihen = new int[REIHEN];
        int k = 0;
        // Example: own seat 1 gives rows [0, 2, 3, 1].
        for (int p = 0; p < REIHEN; p++) if (p != (eigenerPlatz & 3)) reihen[k++] = p;
        reihen[REIHEN - 1] = eigenerPlatz & 3;
        return reihen;
    }

    public int platzDerReihe(int reihe) { return reihenPlatz[reihe]; }

    public String nameDerReihe(int reihe) {
        final String name = namen[reihenPlatz[reihe]];
        return name == null ? "" : name;
    }

    public int eigenerPlatz() { return eigenerPlatz; }

    public boolean eigenesOffen() { return offen.method_17407() != 0; }

    /** Summe der Stapelgroessen einer Anzeigereihe. */
    public int mengeDerReihe(int reihe) {
        int summe = 0;
        for (int k = 0; k < JE_REIHE; k++) {
            // Relies on the case slots being added first, row by row, so row r starts at r × 9.
            summe += this.field_7761.get(reihe * JE_REIHE + k).method_7677().method_7947();
        }
        return summe;
    }

    @Override
    public boolean method_7597(class_1657 spieler) { return zugang.test(spieler); }

    @Override
    public class_1799 method_7601(class_1657 spieler, int index) {
        if (index < 0 || index >= this.field_7761.size()) return class_1799.field_8037;
        // Verschoben wird nur zwischen eigener Reihe und Spielerspeicher,
        // und nur solange die eigene Reihe offen ist.
        final class_1735 slot = this.field_7761.get(index);
        // Nothing moves while the own row is closed, in either direction.
        if (!slot.method_7681() || !eigenesOffen()) return class_1799.field_8037;
        final class_1799 stapel = slot.method_7677();
        final class_1799 vorher = stapel.method_7972();
        if (index >= EIGEN_START && index < EIGEN_ENDE) {
            // Own row to inventory, filling from the last slot; returning empty stops the
            // quick-move.
            if (!this.method_7616(stapel, INV_START, INV_ENDE, true)) return class_1799.field_8037;
        } else if (index >= INV_START && index < INV_ENDE) {
            if (!this.method_7616(stapel, EIGEN_START, EIGEN_ENDE, false)) return class_1799.field_8037;
        } else {
            return class_1799.field_8037;
        }
        // An emptied stack leaves an empty slot; otherwise the slot is marked as changed.
        if (stapel.method_7960()) {
            slot.method_7673(class_1799.field_8037);
        } else {
            slot.method_7668();
        }
        return vorher;
    }

    /** Koffer-Feld: eigene Reihe nehmen, fremde nur ansehen. */
    public static class FachSlot extends class_1735 {
        private final EinsatzMenue menue;
        private final boolean eigenes;

        FachSlot(EinsatzMenue menue, class_1263 fach, int index, int x, int y, boolean eigenes) {
            super(fach, index, x, y);
            this.menue = menue;
            this.eigenes = eigenes;
        }

        public boolean eigenes() { return eigenes; }

        @Override
        public boolean method_7680(class_1799 stapel) {
            return eigenes && menue.eigenesOffen() && super.method_7680(stapel);
        }

        @Override
        public boolean method_7674(class_1657 spieler) {
            // Taking from other seats' rows is never allowed, nor from the own row while it is
            // closed.
            return eigenes && menue.eigenesOffen();
        }
    }

    /** Der Offen-Zustand als Datenslot: mit Quelle aus dieser gelesen,
     *  ohne Quelle der zuletzt synchronisierte Wert. */
    private static final class OffenSlot extends class_3915 {
        private final BooleanSupplier quelle;
        private int wert;
        OffenSlot(BooleanSupplier quelle) { this.quelle = quelle; }
        /**
         * The server side reads its source; the client copy from ausKopf has none and shows the
         * last synchronised value.
         */
        @Override public int method_17407() { return quelle != null ? (quelle.getAsBoolean() ? 1 : 0) : wert; }
        @Override public void method_17404(int neu) { this.wert = neu; }
    }

    /** Was der Client zum Oeffnen braucht: eigener Platz und die Namen je Platz. */
    public record Kopf(int eigenerPlatz, String[] namen) {

        public static final class_9139<class_2540, Kopf> CODEC =
                class_9139.method_56437((puffer, kopf) -> kopf.schreibe(puffer), Kopf::lies);

        public void schreibe(class_2540 puffer) {
            // Written unmasked; the constructor masks it into 0–3.
            puffer.method_10804(eigenerPlatz);
            for (int i = 0; i < REIHEN; i++) {
                // Always writes exactly four names, null or missing ones as "", each capped at 40;
                // lies reads the same four.
                puffer.method_10788(i < namen.length && namen[i] != null ? namen[i] : "", 40);
            }
        }

        public static Kopf lies(class_2540 puffer) {
            final int platz = puffer.method_10816();
            final String[] namen = new String[REIHEN];
            for (int i = 0; i < REIHEN; i++) namen[i] = puffer.method_10800(40);
            return new Kopf(platz, namen);
        }
    }

    /** Menue aus dem Kopf, mit leeren Faechern. */
    public static EinsatzMenue ausKopf(class_3917<EinsatzMenue> typ, int id, class_1661 inv, Kopf kopf) {
        final class_1263[] leer = new class_1263[REIHEN];
        for (int i = 0; i < REIHEN; i++) leer[i] = new class_1277(JE_REIHE);
        // Client copy: empty cases and no open-state source, and access always passes; contents
        // arrive by slot sync.
        return new EinsatzMenue(typ, id, inv, leer, kopf.eigenerPlatz(), kopf.namen(), null, spieler -> true);
    }
}
