/*
 * Holds the lobby settings for Yüzbir and clamps each value through its setter. It saves and loads
 * them as a tag and writes and reads them on a network buffer. Both loaders pass hands and turn
 * time through the setters and zero the stake amount when the template reports empty through
 * method_7960. schreibe and lies must use the same field order.
 */
package de.solrora.okey.spiel;

/** Lobby-Einstellungen von Yüzbir: Handanzahl, Zugzeit, Çift und Einsatz. */
public class Yuzbireinstellungen {
   public static final int HAENDE_MIN = 2;
   public static final int HAENDE_MAX = 8;
   /** Zulässige Zugzeiten in Sekunden. */
   public static final int[] ZUGZEITEN = {0, 45, 90, 180};
   /**
    * Upper limit of the stake amount accepted by setzeEinsatz.
    */
   public static final int EINSATZ_MAX = 512;

   private int haende = 4;
   private int zugzeit = 90;
   private boolean cift = true;
   /**
    * Starts as the field_8037 template with amount 0, so mitEinsatz is false until setzeEinsatz
    * succeeds.
    */
   private net.minecraft.class_1799 einsatzVorlage = net.minecraft.class_1799.field_8037;
   private int einsatzMenge = 0;

   public int haende(){return haende;}
   public int zugzeit(){return zugzeit;}
   public boolean cift(){return cift;}
   public net.minecraft.class_1799 einsatzVorlage(){return einsatzVorlage;}
   public int einsatzMenge(){return einsatzMenge;}
   /**
    * A stake needs both a non-empty template and a positive amount.
    */
   public boolean mitEinsatz(){return !einsatzVorlage.method_7960() && einsatzMenge > 0;}

   /**
    * Clamped to 2..8: 10 becomes 8 and 0 becomes 2.
    */
   public void setzeHaende(int wert){this.haende = Math.max(HAENDE_MIN, Math.min(HAENDE_MAX, wert));}
   public void setzeZugzeit(int sekunden){
      // Unbekannte Werte fallen auf das letzte (längste) Limit zurück
      int passend = ZUGZEITEN[ZUGZEITEN.length - 1];
      // Example: 45 is listed and kept, while 60 is not and becomes 180.
      for (int wert : ZUGZEITEN) if (wert == sekunden) passend = wert;
      this.zugzeit = passend;
   }
   public void setzeCift(boolean wert){this.cift = wert;}
   /** Setzt den Einsatz; eine leere Vorlage oder Menge 0 heißt ohne Einsatz. */
   public void setzeEinsatz(net.minecraft.class_1799 vorlage, int menge){
      if (vorlage == null || vorlage.method_7960() || menge <= 0) {ohneEinsatz(); return;}
      // The template's count is set to 1 and the amount is kept separately in einsatzMenge.
      this.einsatzVorlage = vorlage.method_7972();
      this.einsatzVorlage.method_7939(1);
      // The amount is clamped to 1..512, so 1000 becomes 512.
      this.einsatzMenge = Math.max(1, Math.min(EINSATZ_MAX, menge));
   }
   public void ohneEinsatz(){this.einsatzVorlage = net.minecraft.class_1799.field_8037; this.einsatzMenge = 0;}

   public Yuzbireinstellungen kopie(){
      Yuzbireinstellungen neu = new Yuzbireinstellungen();
      neu.haende = haende; neu.zugzeit = zugzeit; neu.cift = cift;
      neu.einsatzVorlage = einsatzVorlage.method_7972(); neu.einsatzMenge = einsatzMenge;
      return neu;
   }

   // ===== Persistenz (NBT)
   public net.minecraft.class_2487 speichere(net.minecraft.class_7225.class_7874 register){
      net.minecraft.class_2487 tag = new net.minecraft.class_2487();
      tag.method_10569("haende", haende);
      tag.method_10569("zugzeit", zugzeit);
      tag.method_10556("cift", cift);
      tag.method_10569("menge", einsatzMenge);
      // The template is only written when it is not empty, so lade checks for the key before
      // reading it.
      if (!einsatzVorlage.method_7960()) tag.method_10566("vorlage", einsatzVorlage.method_57358(register));
      return tag;
   }
   public static Yuzbireinstellungen lade(net.minecraft.class_2487 tag, net.minecraft.class_7225.class_7874 register){
      Yuzbireinstellungen neu = new Yuzbireinstellungen();
      // Stored values go through the setters, so out-of-range hands or turn times are clamped on
      // load.
      neu.setzeHaende(tag.method_10550("haende"));
      neu.setzeZugzeit(tag.method_10550("zugzeit"));
      neu.cift = !tag.method_10545("cift") || tag.method_10577("cift"); // fehlend → Standard
      neu.einsatzMenge = tag.method_10550("menge");
      if (tag.method_10545("vorlage")) neu.einsatzVorlage = net.minecraft.class_1799.method_57359(register, tag.method_10562("vorlage"));
      // An empty template forces the amount to 0, so mitEinsatz stays false.
      if (neu.einsatzVorlage.method_7960()) neu.einsatzMenge = 0;
      return neu;
   }

   // ===== Netzwerk-Codec
   public void schreibe(net.minecraft.class_9129 puffer){
      // Hands, turn time, çift, amount, then template: lies must read in exactly this order.
      puffer.method_10804(haende);
      puffer.method_10804(zugzeit);
      puffer.method_52964(cift);
      puffer.method_10804(einsatzMenge);
      net.minecraft.class_1799.field_49268.encode(puffer, einsatzVorlage);
   }
   public static Yuzbireinstellungen lies(net.minecraft.class_9129 puffer){
      Yuzbireinstellungen neu = new Yuzbireinstellungen();
      neu.setzeHaende(puffer.method_10816());
      neu.setzeZugzeit(puffer.method_10816());
      neu.cift = puffer.readBoolean();
      neu.einsatzMenge = puffer.method_10816();
      neu.einsatzVorlage = net.minecraft.class_1799.field_49268.decode(puffer);
      if (neu.einsatzVorlage.method_7960()) neu.einsatzMenge = 0;
      return neu;
   }
}
