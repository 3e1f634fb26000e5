package de.solrora.okey.spiel;

/** Versatz des Kameraauges beim Yüzbir, in Richtung der Tischmitte. */
public final class Yuzbirkamera {
   /** Standardhöhe des Versatzes. */
   public static final double HOCH = 0.45d;
   /** Gewünschter Vorschub in Richtung der Tischmitte. */
   public static final double VOR = 0.3d;

   private Yuzbirkamera() {}

   /**
    * Versatz {x, y, z} des Kameraauges: waagerecht höchstens {@code VOR} in Richtung der Mitte,
    * senkrecht {@code HOCH}.
    */
   public static double[] versatz(double augeX, double augeZ, double mitteX, double mitteZ) {
      return versatz(augeX, augeZ, mitteX, mitteZ, HOCH, VOR);
   }
   public static double[] versatz(double augeX, double augeZ, double mitteX, double mitteZ, double hoch, double vorGewuenscht) {
      double dx = mitteX - augeX, dz = mitteZ - augeZ;
      double abstand = Math.sqrt(dx * dx + dz * dz);
      // With the eye at the centre there is no horizontal direction, so only the height is
      // applied.
      if (abstand < 1e-6d) return new double[] {0d, hoch, 0d};
      // Das Auge rückt höchstens bis zur Mitte vor
      double vor = Math.min(vorGewuenscht, abstand);
      return new double[] {dx / abstand * vor, hoch, dz / abstand * vor};
   }
}
