package de.solrora.okey.spiel;

import java.util.List;
import java.util.Random;

/**
 * Computergegner für Tavla.
 *
 * <p>Stufen: leicht = Bewertung mit viel Zufall, normal = bester Einzelzug nach Bewertung,
 * stark = die restlichen Teilzüge des Wurfs werden vorausgespielt und die beste Endstellung
 * bewertet, begrenzt auf {@value #GRENZE} untersuchte Stellungen.
 */
public class Tavlaamca {

    /** Höchstzahl untersuchter Stellungen in der starken Suche. */
    private static final int GRENZE = 600;

    public Tavla.Zug waehle(Tavla partie, int spieler, Amca.Staerke staerke, Random zufall) {
        List<Tavla.Zug> moeglich = partie.moeglicheZuege();
        if (moeglich.isEmpty()) return null;
        // A single choice is returned without copying or evaluating.
        if (moeglich.size() == 1) return moeglich.get(0);
        // A null strength plays like NORMAL.
        return switch (staerke == null ? Amca.Staerke.NORMAL : staerke) {
            case LEICHT -> nachGefuehl(partie, spieler, moeglich, zufall);
            case NORMAL -> besterEinzelzug(partie, spieler, moeglich, zufall);
            case STARK -> besterWurf(partie, spieler, moeglich);
        };
    }

    /** In zwei von zehn Fällen ein beliebiger Zug, sonst Bewertung mit viel Zufall; Schlagen wird bevorzugt. */
    private Tavla.Zug nachGefuehl(Tavla partie, int spieler, List<Tavla.Zug> moeglich, Random zufall) {
        // In 2 of 10 cases the move is random.
        if (zufall.nextInt(10) < 2) return moeglich.get(zufall.nextInt(moeglich.size()));
        Tavla.Zug beste = null;
        double bestwert = Double.NEGATIVE_INFINITY;
        for (Tavla.Zug z : moeglich) {
            Tavla probe = partie.kopie();
            if (probe.ziehe(spieler, z.von(), z.nach()) == null) continue;
            // Noise of up to 7 can outweigh the capture bonus of 4 and most positional terms. Blot
            // risk is weighted only 0.3.
            double wert = bewerte(probe, spieler, 0.3) + zufall.nextDouble() * 7.0;
            if (z.schlaegt()) wert += 4.0;
            if (wert > bestwert) { bestwert = wert; beste = z; }
        }
        return beste != null ? beste : moeglich.get(0);
    }

    /** Bewertet jeden Teilzug nach der Stellung unmittelbar danach. */
    private Tavla.Zug besterEinzelzug(Tavla partie, int spieler, List<Tavla.Zug> moeglich, Random zufall) {
        Tavla.Zug beste = null;
        double bestwert = Double.NEGATIVE_INFINITY;
        for (Tavla.Zug z : moeglich) {
            Tavla probe = partie.kopie();
            if (probe.ziehe(spieler, z.von(), z.nach()) == null) continue;
            // Noise below 0.4 only decides between nearly equal moves.
            double wert = bewerte(probe, spieler) + zufall.nextDouble() * 0.4;
            if (wert > bestwert) { bestwert = wert; beste = z; }
        }
        return beste != null ? beste : moeglich.get(0);
    }

    /** Spielt die restlichen Teilzüge des Wurfs voraus und wählt nach der besten Endstellung. */
    private Tavla.Zug besterWurf(Tavla partie, int spieler, List<Tavla.Zug> moeglich) {
        // This single counter is shared by the whole recursion and all candidates. Once it passes
        // GRENZE, later candidates are scored right after their first partial move.
        int[] gezaehlt = { 0 };
        Tavla.Zug beste = null;
        double bestwert = Double.NEGATIVE_INFINITY;
        for (Tavla.Zug z : moeglich) {
            Tavla probe = partie.kopie();
            if (probe.ziehe(spieler, z.von(), z.nach()) == null) continue;
            double wert = tiefer(probe, spieler, gezaehlt);
            if (wert > bestwert) { bestwert = wert; beste = z; }
        }
        return beste != null ? beste : moeglich.get(0);
    }

    private double tiefer(Tavla stellung, int spieler, int[] gezaehlt) {
        // The line stops when the turn has passed (dice used up or blocked), the game has ended,
        // or the budget is spent.
        if (stellung.amZug() != spieler || stellung.phase() != Tavla.Phase.ZIEHEN || gezaehlt[0] > GRENZE) {
            return bewerte(stellung, spieler);
        }
        List<Tavla.Zug> weiter = stellung.moeglicheZuege();
        if (weiter.isEmpty()) return bewerte(stellung, spieler);
        double beste = Double.NEGATIVE_INFINITY;
        for (Tavla.Zug z : weiter) {
            gezaehlt[0]++;
            Tavla probe = stellung.kopie();
            if (probe.ziehe(spieler, z.von(), z.nach()) == null) continue;
            beste = Math.max(beste, tiefer(probe, spieler, gezaehlt));
        }
        // If no continuation could be played, the current position is scored.
        return beste == Double.NEGATIVE_INFINITY ? bewerte(stellung, spieler) : beste;
    }

    /** Positiv = gut für spieler. */
    public double bewerte(Tavla stellung, int spieler) {
        return bewerte(stellung, spieler, 1.0);
    }

    /** blickFuerGefahr 0–1: wie stark einzelne Steine nach ihrer Schussgefahr bestraft werden. */
    public double bewerte(Tavla stellung, int spieler, double blickFuerGefahr) {
        int gegner = 1 - (spieler & 1);
        if (stellung.ausgang() == Tavla.Ausgang.GEWONNEN) {
            double gross = stellung.sieger() == (spieler & 1) ? 1000 : -1000;
            // A win scores ±1000, and a mars ±1300.
            return stellung.mars() ? gross * 1.3 : gross;
        }
        double wert = 0.0;
        // Rennen: weniger Pips ist besser, abgetragene Steine zählen zusätzlich
        wert += (stellung.pips(gegner) - stellung.pips(spieler)) * 1.0;
        wert += stellung.abgetragen(spieler) * 9.0;
        wert -= stellung.abgetragen(gegner) * 9.0;
        // Steine auf dem Balken
        wert -= stellung.balken(spieler) * 26.0;
        wert += stellung.balken(gegner) * 22.0;
        // einzelne Steine und gehaltene Punkte
        for (int punkt = 0; punkt < Tavla.ZUNGEN; punkt++) {
            int eigene = stellung.eigene(spieler, punkt);
            if (eigene == 1) {
                wert -= schussgefahr(stellung, spieler, punkt) * 3.2 * blickFuerGefahr;
            } else if (eigene >= 2) {
                wert += 2.0;
                if (Tavla.imHeim(spieler, punkt)) wert += 2.5;  // Punkt im eigenen Heim
                if (Tavla.imHeim(gegner, punkt)) wert += 3.0;   // Punkt im gegnerischen Heim
            }
        }
        wert += mauer(stellung, spieler) * 2.2;
        return wert;
    }

    /**
     * Grobe Trefferwahrscheinlichkeit für einen einzelnen Stein: je Augenzahl 1–6, mit der ein
     * gegnerischer Stein ihn direkt erreicht, 11/36; höchstens 1.
     */
    private double schussgefahr(Tavla stellung, int spieler, int punkt) {
        int gegner = 1 - (spieler & 1);
        double gefahr = 0.0;
        for (int w = 1; w <= 6; w++) {
            // The opponent moves in its own direction, so it reaches punkt from punkt − richtung ×
            // w.
            int her = punkt - Tavla.richtung(gegner) * w;
            boolean trifft = false;
            // While the opponent has bar stones, only the entry point counts, because those stones
            // must come in first.
            if (stellung.balken(gegner) > 0) {
                int einstieg = Tavla.richtung(gegner) > 0 ? w - 1 : Tavla.RAUS - w;
                trifft = einstieg == punkt;
            } else if (her >= 0 && her < Tavla.ZUNGEN && stellung.eigene(gegner, her) > 0) {
                trifft = true;
            }
            // Two hitting numbers give 22/36. Four give 44/36, which is capped at 1.
            if (trifft) gefahr += 11.0 / 36.0;
        }
        return Math.min(1.0, gefahr);
    }

    /** Längste Reihe nebeneinanderliegender Punkte mit je mindestens zwei eigenen Steinen. */
    private int mauer(Tavla stellung, int spieler) {
        int beste = 0, laufend = 0;
        for (int p = 0; p < Tavla.ZUNGEN; p++) {
            // Points 4–7 held with two or more stones each give a wall of 4, worth +8.8.
            if (stellung.eigene(spieler, p) >= 2) { laufend++; beste = Math.max(beste, laufend); }
            else laufend = 0;
        }
        return beste;
    }
}
