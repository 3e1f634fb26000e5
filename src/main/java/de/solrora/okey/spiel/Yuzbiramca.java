package de.solrora.okey.spiel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** KI für Yüzbir. */
public class Yuzbiramca {
   public record Zug(int platz, boolean gezogen, boolean vomTalon, int stein, boolean geoeffnet, int angelegt, boolean beendet) {}

   private Yuzbiramca() {}

   /** Nimmt der Bot den obersten Stein der Ablage seines Vorgängers? Nur wenn er an ein Per passt; leichte Bots verzichten manchmal. */
   public static boolean nimmtVonAblage(Yuzbir hand, int platz, Amca.Staerke staerke, Random zufall) {
      if (!hand.darfVonAblage(platz)) return false;
      int stein = hand.obersteAblage(hand.vorigerPlatz(platz));
      if (stein == -1 || !hand.passtAnEinPer(stein)) return false;
      // Easy bots take the stone only with probability 2/3.
      return staerke != Amca.Staerke.LEICHT || zufall.nextInt(3) > 0;
   }

   /** Führt einen vollständigen Yüzbir-Zug aus. Liefert {@code null}, wenn der Bot nicht am Zug ist oder der Wurf abgelehnt wird. */
   public static Zug spiele(Yuzbir hand, int platz, Amca.Staerke staerke, Random zufall) {
      if (hand.amZug() != platz || hand.phase() != Yuzbir.Phase.ABLEGEN) return null;
      boolean geoeffnet = versucheOeffnen(hand, platz, staerke, zufall);
      int angelegt = legeAn(hand, platz, staerke, zufall);
      int wurf = waehleWurf(hand, platz, staerke, zufall);
      // Checked before the throw. One stone left means this throw empties the hand.
      boolean beendet = hand.handGroesse(platz) == 1;
      // Only happens with an empty hand, since waehleWurf returns a stone otherwise.
      if (wurf == -1) return new Zug(platz, false, false, -1, geoeffnet, angelegt, false);
      // Öffnen und Beenden im selben Zug, während sonst niemand offen ist: Kafa merken
      if (geoeffnet && beendet && hand.sonstNiemandOffen(platz)) hand.merkeKafa();
      String fehler = hand.wirf(platz, wurf);
      if (fehler != null) {
         // Wurf abgelehnt
         return null;
      }
      return new Zug(platz, false, false, wurf, geoeffnet, angelegt, beendet);
   }

   private static boolean versucheOeffnen(Yuzbir hand, int platz, Amca.Staerke staerke, Random zufall) {
      if (hand.offen(platz)) return false;
      int[] inDerHand = hand.hand(platz);
      Yuzbirsuche.Auslage auslage = Yuzbirsuche.beste(inDerHand, hand.okey());
      if (auslage.reicht()) {
         List<int[]> wahl = auslage.kombinationen();
         // Würde die Auslage jeden Stein legen, einen Stein für den Wurf zurückhalten
         int gelegt = 0;
         for (int[] folge : wahl) gelegt += folge.length;
         // The first stone whose removal still leaves a sufficient layout is kept back.
         if (gelegt >= inDerHand.length) wahl = ohneEinenStein(hand, platz, inDerHand);
         if (!wahl.isEmpty() && hand.pruefeOeffnung(platz, wahl, false) == null
               && hand.oeffne(platz, wahl) == null) return true;
      }
      if (staerke == Amca.Staerke.STARK || zufall.nextInt(2) == 0) {
         List<int[]> paare = Yuzbirsuche.paare(inDerHand, hand.okey());
         // Opening with pairs needs at least five.
         if (paare.size() >= Yuzbir.PAARE_MIN) {
            List<int[]> wahl = new ArrayList<>(paare);
            // Ein Paar zurückhalten, damit ein Stein zum Werfen bleibt
            int gelegt = wahl.size() * 2;
            // For example, five pairs from a 10-stone hand would use every stone. Dropping one
            // leaves four, which fails the check below.
            if (gelegt >= inDerHand.length) wahl.remove(wahl.size() - 1);
            if (wahl.size() >= Yuzbir.PAARE_MIN && hand.pruefeOeffnung(platz, wahl, true) == null
                  && hand.oeffneMitPaaren(platz, wahl) == null) return true;
         }
      }
      return false;
   }

   /** Sucht eine Auslage, die ohne genau einen Stein der Hand reicht. */
   private static List<int[]> ohneEinenStein(Yuzbir hand, int platz, int[] inDerHand) {
      for (int weg = 0; weg < inDerHand.length; weg++) {
         int[] rest = new int[inDerHand.length - 1];
         for (int i = 0, j = 0; i < inDerHand.length; i++) if (i != weg) rest[j++] = inDerHand[i];
         Yuzbirsuche.Auslage versuch = Yuzbirsuche.beste(rest, hand.okey());
         if (versuch.reicht()) return versuch.kombinationen();
      }
      return new ArrayList<>();
   }

   private static int legeAn(Yuzbir hand, int platz, Amca.Staerke staerke, Random zufall) {
      if (!hand.offen(platz)) return 0;
      int angelegt = 0;
      // Zuerst den Schuldstein anlegen
      int schuld = hand.schuldStein();
      // The debt stone goes onto the first per that accepts it, and only once.
      if (schuld != -1) for (int nummer = 0; nummer < hand.perZahl(); nummer++) if (hand.lege(platz, schuld, nummer) == null) {angelegt++; break;}
      // Easy bots skip further laying one time in four.
      if (staerke == Amca.Staerke.LEICHT && zufall.nextInt(4) == 0) return angelegt;
      boolean nochmal = true;
      while (nochmal) {
         nochmal = false;
         if (hand.handGroesse(platz) <= 1) break; // der letzte Stein bleibt für den Wurf
         for (int stein : hand.hand(platz)) {
            for (int nummer = 0; nummer < hand.perZahl(); nummer++) {
               if (hand.lege(platz, stein, nummer) == null) {angelegt++; nochmal = true; break;}
            }
            // After every successful lay the scan restarts on the new hand, until nothing more
            // fits.
            if (nochmal) break; // Hand hat sich geändert → erneut scannen
         }
      }
      return angelegt;
   }

   /** Wählt den Wurf: bevorzugt Steine, die weder Joker sind noch an ein Per passen. */
   public static int waehleWurf(Yuzbir hand, int platz, Amca.Staerke staerke, Random zufall) {
      int[] h = hand.hand(platz);
      if (h.length == 0) return -1;
      if (h.length == 1) return h[0];
      int okey = hand.okey();
      List<Integer> erlaubt = new ArrayList<>();
      // Jokers and stones that fit an open per are never chosen here unless nothing else is left.
      for (int stein : h) if (!Stein.istJoker(stein, okey) && !hand.passtAnEinPer(stein)) erlaubt.add(stein);
      if (erlaubt.isEmpty()) {
         // Notwurf: erster Stein, der kein Joker ist, sonst der erste Stein
         for (int stein : h) if (!Stein.istJoker(stein, okey)) return stein;
         return h[0];
      }
      if (staerke == Amca.Staerke.LEICHT) return erlaubt.get(zufall.nextInt(erlaubt.size()));
      boolean offen = hand.offen(platz);
      int bester = erlaubt.get(0);
      int besterAnschluss = Integer.MAX_VALUE;
      int besterWert = 0;
      for (int stein : erlaubt) {
         int anschluss = Amca.anschluss(h, stein, okey);
         int wirk = Stein.wirkwert(stein, okey);
         int zahl = Stein.gueltig(wirk) ? Stein.zahl(wirk) : 0;
         boolean besser = anschluss < besterAnschluss;
         // Ties on connections: an open player throws the higher number, otherwise the lower one.
         if (!besser && anschluss == besterAnschluss) besser = offen ? zahl > besterWert : zahl < besterWert;
         if (besser) {bester = stein; besterAnschluss = anschluss; besterWert = zahl;}
      }
      return bester;
   }
}
