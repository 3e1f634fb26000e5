/*
 * Builds the list of axis-aligned boxes that can be aimed at on the table from the current game
 * state, then casts a ray against them and keeps the nearest hit within reach. kaesten decides
 * which boxes exist, and the per-kind builders place them from Tischlayout positions. treffer runs
 * the slab test in schnitt over that list. naechsterImSpiel and ablageFuer walk the seating order
 * in either direction, and tausche swaps two rack slots in a new array.
 */
package de.solrora.okey.spiel;

import java.util.ArrayList;
import java.util.List;

/** Berechnet, welchen Kasten am Tisch ein Strahl der Hand trifft. */
public final class Tischziele {
   private Tischziele() {}
   public enum Art {EIGENER_STEIN, TALON, ABLAGE, ABWURF, BEENDEN, GOESTERGE, CAY}
   /**
    * Box corners are the minimum (x0, y0, z0) and maximum (x1, y1, z1); wert holds the slot
    * number, seat or corner index, and is 0 for the single talon, finish and Gösterge boxes.
    */
   public record Kasten(Art art, int wert, double x0, double y0, double z0, double x1, double y1, double z1) {
      public double mitteX(){return (x0 + x1) / 2d;} public double mitteY(){return (y0 + y1) / 2d;} public double mitteZ(){return (z0 + z1) / 2d;}
      /**
       * Compares only kind and wert, so two boxes built from different layouts still count as the
       * same target.
       */
      public boolean gleich(Kasten anderer){return anderer != null && anderer.art() == art && anderer.wert() == wert;}
   }
   public static final double ABLAGE_HALB = 0.075d;
   public static final double STEIN_HALB_X = 0.04325d;
   public static final double STEIN_HALB_Z = 0.032d;
   /**
    * Vertical extent of a tilted stone: its height times the cosine of the tilt angle.
    */
   public static final double STEIN_HOCH = Tischlayout.STEIN_H * Math.cos(Math.toRadians(Tischlayout.STEIN_NEIGUNG));

   /**
    * With allePlaetze true, empty own slots also get boxes, and the finish box replaces the talon
    * box. The list order matters because treffer lets a later box win at equal distance.
    */
   public static List<Kasten> kaesten(int eigenerPlatz, int[] eigeneIstaka, int talonRest, int[] ablageZahl, boolean goestergeDa, boolean allePlaetze, boolean[] cayEcken, boolean cayInDerHand, int[] reihenfolge) {
      List<Kasten> liste = new ArrayList<>();
      // Own slots are only targetable when the own seat is known, that is not negative.
      if (eigenerPlatz >= 0) for (int slot = 0; slot < Partie.PLAETZE; slot++) {
         // Bounds and null are checked first, so a short or missing rack simply counts as empty
         // slots.
         boolean belegt = eigeneIstaka != null && slot < eigeneIstaka.length && eigeneIstaka[slot] != Stein.KEIN;
         if (belegt || allePlaetze) liste.add(steinkasten(eigenerPlatz, slot));
      }
      if (allePlaetze && eigenerPlatz >= 0) liste.add(beendenkasten());
      else if (talonRest > 0) liste.add(talonkasten(talonRest));
      if (ablageZahl != null) {
         // ablageZahl must hold at least four entries, one per seat 0 to 3; only non-empty discard
         // piles become targets.
         for (int p = 0; p < 4; p++) if (ablageZahl[p] > 0) liste.add(ablagekasten(p, reihenfolge));
         // In allePlaetze mode the own discard box is added even when that pile is empty, so it
         // can still be aimed at.
         if (allePlaetze && eigenerPlatz >= 0 && ablageZahl[eigenerPlatz] == 0) liste.add(ablagekasten(eigenerPlatz, reihenfolge));
         // Eigener Abwurfkasten nur, wenn der nächste Spieler von der Standardreihenfolge abweicht
         if (allePlaetze && eigenerPlatz >= 0 && abwurfWeichtAb(eigenerPlatz, reihenfolge)) liste.add(abwurfkasten(eigenerPlatz));
      }
      if (goestergeDa) liste.add(goestergekasten());
      // Each corner flagged in cayEcken gets a box; while cayInDerHand is set, all four corners
      // do.
      if (cayEcken != null) for (int c = 0; c < 4; c++) if (cayEcken[c] || cayInDerHand) liste.add(cayplatz(c));
      return liste;
   }

   public static Kasten steinkasten(int platz, int nummer) {
      double[] p = Tischlayout.steinplatz(platz, nummer);
      // Odd seats sit sideways, so the half extents swap: seat 1 gets hx 0.032 and hz 0.04325,
      // while seat 0 gets hx 0.04325 and hz 0.032.
      boolean quer = (platz & 1) == 1;
      double hx = quer ? STEIN_HALB_Z : STEIN_HALB_X;
      double hz = quer ? STEIN_HALB_X : STEIN_HALB_Z;
      // The box starts 4 mm below the stone position and reaches STEIN_HOCH above it.
      return new Kasten(Art.EIGENER_STEIN, nummer, p[0] - hx, p[1] - 4d / 1000d, p[2] - hz, p[0] + hx, p[1] + STEIN_HOCH, p[2] + hz);
   }

   public static Kasten talonkasten(int talonRest) {
      // At least one stack is covered, even when stapelZahl yields 0.
      int stapel = Math.max(1, Tischlayout.stapelZahl(talonRest));
      // Starting at the extreme values lets the first stack set all four bounds.
      double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, z0 = Double.MAX_VALUE, z1 = -Double.MAX_VALUE;
      for (int n = 0; n < stapel; n++) {
         double[] p = Tischlayout.talonstapel(n);
         x0 = Math.min(x0, p[0] - 0.041d); x1 = Math.max(x1, p[0] + 0.041d);
         z0 = Math.min(z0, p[2] - 0.056d); z1 = Math.max(z1, p[2] + 0.056d);
      }
      // The top is the felt plus the stones of one full stack, capped at TALON_JE_STAPEL stones,
      // so several stacks do not add up in height.
      double hoch = Tischlayout.FILZ_OBEN + Math.min(Tischlayout.TALON_JE_STAPEL, talonRest) * Tischlayout.STEIN_T;
      return new Kasten(Art.TALON, 0, x0, 0.7835d, z0, x1, hoch + 4d / 1000d, z1);
   }

   public static Kasten beendenkasten() {
      double halbX = 0.317d, halbZ = 0.178d;
      // Fixed box centred on the table origin, 0.634 wide in x and 0.356 deep in z.
      return new Kasten(Art.BEENDEN, 0, -halbX, 0.7835d, -halbZ, halbX, 0.9315d, halbZ);
   }

   public static Kasten ablagekasten(int platz, int[] reihenfolge) {
      // The box sits at the ablagestelle of the next player after platz, but wert stays platz, so
      // istAbwurf still matches it for the own seat.
      double[] e = Tischlayout.ablagestelle(naechsterImSpiel(platz, reihenfolge));
      return new Kasten(Art.ABLAGE, platz, e[0] - ABLAGE_HALB, e[1] - 4d / 1000d, e[2] - ABLAGE_HALB, e[0] + ABLAGE_HALB, e[1] + 0.12d, e[2] + ABLAGE_HALB);
   }

   /** Kasten um die Abwurfstelle des Platzes. */
   public static Kasten abwurfkasten(int platz) {
      double[] e = Tischlayout.abwurfstelle(platz);
      return new Kasten(Art.ABWURF, platz, e[0] - ABLAGE_HALB, e[1] - 4d / 1000d, e[2] - ABLAGE_HALB, e[0] + ABLAGE_HALB, e[1] + 0.12d, e[2] + ABLAGE_HALB);
   }

   /** Weicht der nächste Spieler nach {@code platz} von der Standardfolge {@code platz + 3} ab? */
   public static boolean abwurfWeichtAb(int platz, int[] reihenfolge) {
      // Example: seat 0 with order {0,1,2,3} has next player 1, the default would be 3, so this
      // returns true.
      return naechsterImSpiel(platz, reihenfolge) != ((platz + 3) & 3);
   }

   /** Trifft {@code k} den Abwurf des Sitzes? Ablage und Abwurf des eigenen Platzes zählen gleich. */
   public static boolean istAbwurf(Kasten k, int eigenerPlatz) {
      return k != null && eigenerPlatz >= 0 && k.wert() == eigenerPlatz && (k.art() == Art.ABLAGE || k.art() == Art.ABWURF);
   }

   public static Kasten cayplatz(int ecke) {
      double[] e = Tischlayout.cayecke(ecke);
      // The top is capped at 0.999 whatever the corner height.
      return new Kasten(Art.CAY, ecke, e[0] - 0.11d, e[1] - 0.01d, e[2] - 0.11d, e[0] + 0.11d, Math.min(0.999d, e[1] + 0.21d), e[2] + 0.11d);
   }

   /** Rechteckiger Kasten des Göstergesteins in der Tischmitte. */
   public static Kasten goestergekasten() {
      return new Kasten(Art.GOESTERGE, 0, -0.041d, 0.7835d, Tischlayout.GOESTERGE_Z - 0.056d, 0.041d, Tischlayout.FILZ_OBEN + 3 * Tischlayout.STEIN_T, Tischlayout.GOESTERGE_Z + 0.056d);
   }

   /** Wer ist nach {@code platz} dran? An der Reihenfolge entlang, sonst {@code platz + 3}. */
   public static int naechsterImSpiel(int platz, int[] reihenfolge) {
      return nachbar(platz, reihenfolge, 1);
   }

   /** Vorgänger von {@code platz} in der Reihenfolge, sonst {@code platz + 1}. */
   public static int ablageFuer(int platz, int[] reihenfolge) {
      return nachbar(platz, reihenfolge, -1);
   }

   private static int nachbar(int platz, int[] reihenfolge, int schritt) {
      if (reihenfolge == null || reihenfolge.length == 0) {
         // Fallback: +1 bzw. +3 entsprechen ±1 mod 4
         return (platz + (schritt > 0 ? 3 : 1)) & 3;
      }
      for (int i = 0; i < reihenfolge.length; i++) {
         if (reihenfolge[i] == platz) {
            int n = reihenfolge.length;
            // The double modulo keeps negative steps in range: for i 0, step -1 and n 4, ((-1 % 4)
            // + 4) % 4 gives 3, the last entry.
            return reihenfolge[(((i + schritt) % n) + n) % n];
         }
      }
      // A seat missing from the order falls back to the same ±1 mod 4 rule as an absent order.
      return (platz + (schritt > 0 ? 3 : 1)) & 3;
   }

   /** Tauscht zwei Slots der Istaka (Rest bleibt an Ort und Stelle). */
   public static int[] tausche(int[] istaka, int von, int nach) {
      // Out-of-range indices return an unchanged copy and null returns an empty array, so the
      // caller never gets the input array back.
      if (istaka == null || von < 0 || nach < 0 || von >= istaka.length || nach >= istaka.length) return istaka == null ? new int[0] : istaka.clone();
      int[] neu = istaka.clone();
      int stein = neu[von];
      neu[von] = neu[nach];
      neu[nach] = stein;
      return neu;
   }

   public record Treffer(Kasten kasten, double abstand) {}
   /**
    * The reach is the first distance limit. Each box is tested against the nearest distance found
    * so far, so farther boxes fail, and an equally near later box replaces the earlier one.
    * Returns null when nothing is hit.
    */
   public static Treffer treffer(List<Kasten> kaesten, double ax, double ay, double az, double rx, double ry, double rz, double reichweite) {
      Kasten bester = null;
      double naechste = reichweite;
      for (Kasten k : kaesten) {
         double t = schnitt(k, ax, ay, az, rx, ry, rz, naechste);
         // schnitt returns -1 for a miss, and the t >= 0 check filters that out.
         if (t >= 0 && t <= naechste) {naechste = t; bester = k;}
      }
      return bester == null ? null : new Treffer(bester, naechste);
   }

   static double schnitt(Kasten k, double ax, double ay, double az, double rx, double ry, double rz, double weit) {return schnitt(k.x0(), k.y0(), k.z0(), k.x1(), k.y1(), k.z1(), ax, ay, az, rx, ry, rz, weit);}
   /**
    * Slab test: each axis narrows the interval [nah, fern] of ray parameters inside the box.
    * Example: box x 0..1 with ax -1 and rx 1 gives t 1 to 2, so 1 is returned if weit is at least
    * 1. Distances are in units of the direction vector's length.
    */
   public static double schnitt(double x0, double y0, double z0, double x1, double y1, double z1, double ax, double ay, double az, double rx, double ry, double rz, double weit) {
      double nah = 0, fern = weit;
      double[][] achsen = {{ax, rx, x0, x1}, {ay, ry, y0, y1}, {az, rz, z0, z1}};
      for (double[] a : achsen) {
         double start = a[0], richtung = a[1], unten = a[2], oben = a[3];
         // A ray parallel to this axis misses unless its start already lies between the two faces.
         if (Math.abs(richtung) < 1e-9d) {if (start < unten || start > oben) return -1;}
         else {
            double t1 = (unten - start) / richtung, t2 = (oben - start) / richtung;
            // With a negative direction the far face is reached first, so the two values are
            // swapped.
            if (t1 > t2) {double h = t1; t1 = t2; t2 = h;}
            nah = Math.max(nah, t1);
            fern = Math.min(fern, t2);
            if (nah > fern) return -1;
         }
      }
      // nah starts at 0, so hits behind the start are ignored and a start inside the box returns
      // 0.
      return nah;
   }
}
