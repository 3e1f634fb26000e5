/*
 * Runs one two-seat Tavla table on the server: it owns a Tavlaspiel, turns clicks and network
 * actions into calls on it, and pushes each nearby player their own view of the board. Input
 * arrives through benutze (right-click) and aktion (typed actions); both change the game and then
 * call aenderung, which sets zuSenden and flags the block entity as changed. ticke batches the
 * work: every 20 calls it checks presence, delivers winnings and clears orphaned tables, then lets
 * the computer opponent act and sends its event, advances the game, and finally sends the state at
 * most once. Seat stools are spawned entities tracked by id in sitze, and they are removed
 * whenever a seat changes or the block is broken.
 */
package de.solrora.okey.block;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.netz.Aktionsart;
import de.solrora.okey.netz.Ereignis;
import de.solrora.okey.netz.Netzwerk;
import de.solrora.okey.netz.PaketEreignis;
import de.solrora.okey.netz.PaketOeffne;
import de.solrora.okey.netz.PaketTavlaZustand;
import de.solrora.okey.netz.Tavlasicht;
import de.solrora.okey.reg.Blockwesen;
import de.solrora.okey.spiel.Amca;
import de.solrora.okey.spiel.Einsatzfach;
import de.solrora.okey.spiel.Platz;
import de.solrora.okey.spiel.Tavla;
import de.solrora.okey.spiel.Tavlaspiel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.class_1264;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_7225;
import net.minecraft.class_747;

import org.jetbrains.annotations.Nullable;

/**
 * Das serverseitige Wesen eines Tavla-Tisches: hält das Spiel, die Hocker der
 * Sitzenden und schickt jedem Spieler in der Nähe seine Sicht auf das Brett.
 */
public class TavlaTischWesen extends class_2586 implements Tischwesen {
  /**
   * Reach in blocks for stake access and presence checks; it is always compared as a square, so a
   * player counts as near while the squared distance stays below 49.
   */
  private static final double REICHWEITE = 7;

  /**
   * Not final because loading replaces it, after which verbindeFaecher must run again so the
   * compartments' listeners and access rules point at the new game.
   */
  private Tavlaspiel spiel = new Tavlaspiel();
  /** Platz-Index → Hocker-Id. */
  private final Map<Integer, Integer> sitze = new HashMap<>();

  /**
   * Set by any change and cleared by ticke when it sends, so many changes in one tick cost one
   * broadcast; it starts true so the first tick sends.
   */
  private boolean zuSenden = true;
  /**
   * Counts ticke calls; at 20 it resets and the slower upkeep runs.
   */
  private int auffrischen;

  public TavlaTischWesen(class_2338 ort, class_2680 zustand) {
    super(Blockwesen.TAVLA_TISCH.get(), ort, zustand);
    verbindeFaecher();
  }

  public Tavlaspiel spiel() {
    return spiel;
  }

  /**
   * Hooks both stake compartments: any change in a compartment flags the table for a resend, and
   * only the player seated at that compartment's seat, closer than REICHWEITE to the block centre,
   * may use it. platz is copied into a final local because the lambdas capture it.
   */
  private void verbindeFaecher() {
    for (int i = 0; i < 2; i++) {
      final int platz = i;
      Einsatzfach fach = spiel.fach(platz);
      fach.horche(() -> { method_5431(); aenderung(); });
      fach.setzeZutritt(sp -> spiel.platzVon(sp.method_5667()) == platz
          && sp.method_5707(class_243.method_24953(field_11867)) < REICHWEITE * REICHWEITE);
    }
  }

  @Override
  public boolean darfAbgebautWerden() {
    return spiel.abbaubar();
  }

  // ============================== Geometrie ===============================

  /** Mitte der Spielfläche in Weltkoordinaten. */
  public class_243 tischMitte() {
    // The centre is offset from the core block by Tischbasis.mitteVersatz for this facing and part
    // set; the offset array holds x then z, and y stays the block's own y. Any other block falls
    // back to a point built from the block position alone.
    class_2680 z = method_11010();
    if (z.method_26204() instanceof Tischbasis tisch) {
      double[] v = Tischbasis.mitteVersatz(z.method_11654(Tischbasis.FACING), tisch.teile());
      return new class_243(field_11867.method_10263() + v[0], field_11867.method_10264(),
          field_11867.method_10260() + v[1]);
    }
    return class_243.method_24955(field_11867);
  }

  /**
   * Falls back to field_11043 when the block is not a Tischbasis, so the axis helpers always get a
   * direction.
   */
  private class_2350 blick() {
    class_2680 z = method_11010();
    return z.method_26204() instanceof Tischbasis ? z.method_11654(Tischbasis.FACING) : class_2350.field_11043;
  }

  private double[] achseX() { return Tischteil.achseX(blick()); }
  private double[] achseZ() { return Tischteil.achseZ(blick()); }

  /** Tischmaß (quer, hoch, längs) → Weltposition. */
  public class_243 inDieWelt(double lx, double ly, double lz) {
    // Local x and z are mixed into world x and z through the two axis pairs, each holding a world
    // x part then a world z part; ly only adds to the centre's height. Example: with ax = {1, 0}
    // and az = {0, 1}, (0, 0, 0.92) lands 0.92 along world z from the centre.
    double[] ax = achseX();
    double[] az = achseZ();
    class_243 m = tischMitte();
    return new class_243(m.field_1352 + lx * ax[0] + lz * az[0], m.field_1351 + ly,
        m.field_1350 + lx * ax[1] + lz * az[1]);
  }

  /** Weltposition → Tischmaß (y bleibt die Höhe über dem Boden). */
  public class_243 insTischmass(class_243 wo) {
    class_243 m = tischMitte();
    return richtungInsTischmass(wo.method_1023(m.field_1352, m.field_1351, m.field_1350));
  }

  /** Eine Welt-RICHTUNG auf die Tischachsen (y bleibt). */
  public class_243 richtungInsTischmass(class_243 richtung) {
    // Dot products with the same axis pairs that inDieWelt uses; y passes through unchanged.
    double[] ax = achseX();
    double[] az = achseZ();
    return new class_243(richtung.field_1352 * ax[0] + richtung.field_1350 * ax[1], richtung.field_1351,
        richtung.field_1352 * az[0] + richtung.field_1350 * az[1]);
  }

  /**
   * Zu welchem Platz gehört eine Position? Liegt sie längs der Tischachse auf
   * der positiven Seite, ist es Platz 0, sonst Platz 1.
   */
  public int platzBei(class_243 wo) {
    // Matches sitzOrt, which puts seat 0 at +0.92 and seat 1 at -0.92 on the same axis; a point
    // exactly at z = 0 counts as seat 1.
    return insTischmass(wo).field_1350 > 0 ? 0 : 1;
  }

  /** Wo der Sitzer schwebt: am Saum, Blick zur Mitte. */
  public class_243 sitzOrt(int platz) {
    // Even seat numbers sit on the positive side of the long axis, odd ones on the negative side.
    double vz = (platz & 1) == 0 ? 1 : -1;
    return inDieWelt(0, 0.15000000715255735, vz * 0.9200000166893005);
  }

  /** Die Blickrichtung des Sitzers — genau quer zur Kante, nie diagonal. */
  private float sitzBlick(int platz) {
    // Seat 0 takes the table's facing and seat 1 its opposite; the yaw comes straight from that
    // direction.
    class_2350 hin = (platz & 1) == 0 ? blick() : blick().method_10153();
    return hin.method_10144();
  }

  // ================================ Sitzen =================================

  @Override
  public class_1269 benutze(class_3222 spieler, boolean schleicht) {
    // Sneaking only ever leaves: a seated player stands up, anyone else gets field_5811 and
    // nothing changes.
    int meiner = spiel.platzVon(spieler.method_5667());
    if (schleicht) {
      if (meiner >= 0) { verlasse(spieler); return class_1269.field_21466; }
      return class_1269.field_5811;
    }
    if (meiner < 0) {
      // The preferred seat is the side the player stands on; if that is taken, the other side;
      // otherwise -1. Example: standing on the positive side with seat 0 occupied and seat 1 free
      // gives frei = 1.
      int gewuenscht = platzBei(spieler.method_19538());
      int frei = spiel.platz(gewuenscht).frei() ? gewuenscht
          : spiel.platz(1 - gewuenscht).frei() ? 1 - gewuenscht : -1;
      if (frei >= 0 && spiel.platzNehmen(spieler.method_5667(), spieler.method_7334().getName(), frei)) {
        setzeAufHocker(spieler, frei);
        melde(spieler, "tarsokey.hinweis.platz_genommen");
      } else {
        melde(spieler, "tarsokey.hinweis.kein_platz_frei");
      }
    } else {
      // A player who is already seated is marked back from any absence and, when not riding, put
      // on a fresh stool at the same seat.
      spiel.meldeZurueck(spieler.method_5667()); // genommene Auszeit endet
      if (!spieler.method_5765()) setzeAufHocker(spieler, meiner);
    }
    // The clicking player gets the state at once instead of waiting for the next tick's broadcast.
    aenderung();
    sendeAn(spieler);
    // Wer in einer laufenden Partie sitzt, spielt am Tisch selbst; sonst
    // öffnet sich der Bildschirm.
    if (spiel.laufendePartie() && spiel.platzVon(spieler.method_5667()) >= 0) {
      melde(spieler, "tarsokey.hinweis.tavla_am_tisch");
    } else {
      Netzwerk.anSpieler(spieler, new PaketOeffne(field_11867));
    }
    return class_1269.field_21466;
  }

  private void setzeAufHocker(class_3222 spieler, int platz) {
    if (!(field_11863 instanceof class_3218 welt)) return;
    // The seat's old stool is removed first so a seat never keeps two, and the new stool's entity
    // id replaces the map entry; the player is turned toward the table before mounting.
    loeseSitz(platz);
    SitzWesen sitz = SitzWesen.setzeHin(welt, sitzOrt(platz));
    spieler.method_36456(sitzBlick(platz));
    spieler.method_5847(sitzBlick(platz));
    spieler.method_5873(sitz, true);
    sitze.put(platz, sitz.method_5628());
  }

  private void loeseSitz(int platz) {
    // Removing the entry first leaves the map clean even when the entity is already gone; only a
    // SitzWesen is discarded, never some other entity that now holds the id.
    Integer id = sitze.remove(platz);
    if (id != null && field_11863 != null) {
      class_1297 alt = field_11863.method_8469(id);
      if (alt instanceof SitzWesen) alt.method_31472();
    }
  }

  private void verlasse(class_3222 spieler) {
    // The running state is read before aufstehen, so the message reflects the game the player
    // left.
    int platz = spiel.platzVon(spieler.method_5667());
    if (platz < 0) return;
    boolean warImSpiel = spiel.laufendePartie();
    spiel.aufstehen(spieler.method_5667());
    loeseSitz(platz);
    if (spieler.method_5765()) spieler.method_5848();
    melde(spieler, warImSpiel ? "tarsokey.hinweis.aufgegeben" : "tarsokey.hinweis.platz_verlassen");
    aenderung();
  }

  // ============================== Aktionen =================================

  public void aktion(class_3222 spieler, Aktionsart art, int wert, int[] feld) {
    // Every action is ignored off a server world. Cases that change something reach aenderung at
    // the end; cases that return early, including each refusal and EINSATZ_OEFFNEN, skip that
    // resend.
    if (!(field_11863 instanceof class_3218 welt)) return;
    UUID wer = spieler.method_5667();
    int platz = spiel.platzVon(wer);
    long jetzt = welt.method_8510();

    switch (art) {
      case PLATZ_NEHMEN -> {
        // Only an unseated player may take a seat, and only seat 0 or 1.
        if (platz >= 0 || wert < 0 || wert > 1) return;
        if (spiel.platzNehmen(wer, spieler.method_7334().getName(), wert)) {
          setzeAufHocker(spieler, wert);
        }
      }
      case AUFSTEHEN -> verlasse(spieler);
      case BEREIT -> {
        if (platz >= 0) spiel.setzeBereit(wer, wert != 0);
      }
      case SIEGE_SETZEN -> {
        if (spiel.darfEinstellen(wer)) spiel.einstellungen().setzeSatzSiege(wert);
      }
      case ZUGZEIT_SETZEN -> {
        if (spiel.darfEinstellen(wer)) spiel.einstellungen().setzeZugzeit(wert);
      }
      case EINSATZ_SETZEN -> {
        if (!spiel.darfEinstellen(wer)) return;
        // feld[0] is an inventory slot; an empty feld or a slot out of range passes field_8037
        // instead of failing.
        class_1799 quelle = feld.length > 0 && feld[0] >= 0
            && feld[0] < spieler.method_31548().method_5439()
            ? spieler.method_31548().method_5438(feld[0]) : class_1799.field_8037;
        spiel.einstellungen().setzeEinsatz(quelle, wert);
      }
      case EINSATZ_AUS -> {
        if (spiel.darfEinstellen(wer)) spiel.einstellungen().ohneEinsatz();
      }
      case ONKEL_SETZEN -> {
        // feld[0] picks the strength, clamped to the enum range, and an empty feld uses index 1.
        // Example: with three strengths, feld = {9} gives index 2 and feld = {-1} gives 0.
        Amca.Staerke staerke = Amca.Staerke.values()[Math.max(0,
            Math.min(Amca.Staerke.values().length - 1, feld.length > 0 ? feld[0] : 1))];
        String fehler = spiel.npcSetzen(wer, wert, staerke);
        if (fehler != null) { melde(spieler, fehler); return; }
      }
      case ONKEL_ENTFERNEN -> {
        String fehler = spiel.npcEntfernen(wer, wert);
        if (fehler != null) { melde(spieler, fehler); return; }
      }
      case ONKEL_STAERKE -> spiel.npcStaerke(wer,
          Amca.Staerke.values()[Math.max(0, Math.min(Amca.Staerke.values().length - 1, wert))]);
      case STARTEN -> {
        String fehler = spiel.starten(wer, jetzt);
        if (fehler != null) { melde(spieler, fehler); return; }
        // The shuffle event is sent only when starting actually moved the game into LAEUFT.
        if (spiel.zustand() == Tavlaspiel.Zustand.LAEUFT) {
          ereignis(Ereignis.MISCHEN, -1, -1, null);
        }
      }
      case EINZAHLEN -> {
        String fehler = spiel.einzahlen(wer, spieler.method_31548(), jetzt);
        if (fehler != null) { melde(spieler, fehler); return; }
        ereignis(Ereignis.EINSATZ, platz, -1, null);
      }
      case EINSATZ_ABLEHNEN -> {
        if (platz >= 0) spiel.einsatzAbbrechen();
      }
      case EINSATZ_OEFFNEN -> {
        if (platz < 0) { melde(spieler, "tarsokey.hinweis.erst_setzen"); return; }
        // A locked compartment still opens; the player only gets a warning.
        if (!spiel.fach(platz).offen()) melde(spieler, "tarsokey.hinweis.einsatz_gesperrt");
        Einsatzfach meins = spiel.fach(platz);
        spieler.method_17355(new class_747(
            (nr, beutel, p) -> new class_1707(class_3917.field_18664, nr, beutel, meins, 1),
            class_2561.method_43471("tarsokey.einsatz.titel")));
        return;
      }
      case TAVLA_WUERFELN -> {
        if (platz < 0 || spiel.amZug() != platz) return;
        int[] bild = spiel.wuerfeln(platz, jetzt);
        if (bild == null) return;
        // Both dice are packed into one value as first * 8 + second, so 3 and 5 give 29; the end
        // check after it may announce a win.
        ereignis(Ereignis.WUERFELN, platz, bild[0] * 8 + bild[1], null);
        pruefePartieende();
      }
      case TAVLA_ZIEHEN -> {
        if (platz < 0 || spiel.amZug() != platz || feld.length < 2) return;
        Tavla.Zug zug = spiel.ziehe(platz, feld[0], feld[1], jetzt);
        if (zug == null) { melde(spieler, "tarsokey.hinweis.tavla_zug_geht_nicht"); return; }
        // A move is packed as von * 32 + nach, so from 5 to 12 gives 172; a hitting move is sent
        // as ZIEHEN, any other as ABLEGEN.
        ereignis(zug.schlaegt() ? Ereignis.ZIEHEN : Ereignis.ABLEGEN, platz,
            zug.von() * 32 + zug.nach(), null);
        pruefePartieende();
      }
      case TAVLA_ABGEBEN -> {
        if (platz < 0 || spiel.amZug() != platz) return;
        // Passing counts only when zugAbgeben accepts it; the event then tells players that
        // nothing could be moved.
        if (!spiel.zugAbgeben(platz, jetzt)) return;
        ereignis(Ereignis.FEHLER, platz, -1, "tarsokey.hinweis.tavla_nichts_geht");
      }
      case ZURUECK_LOBBY -> {
        if (spiel.darfEinstellen(wer) && spiel.zustand() == Tavlaspiel.Zustand.SATZENDE) {
          spiel.zurueckInDieLobby();
        }
      }
      case ABHOLEN -> {
        liefereGewinne(welt);
      }
      default -> { return; }
    }
    aenderung();
  }

  private void pruefePartieende() {
    // Both game end and set end announce the last winner, with value 1 when letzterMars is set and
    // 0 otherwise.
    if (spiel.zustand() == Tavlaspiel.Zustand.PARTIEENDE
        || spiel.zustand() == Tavlaspiel.Zustand.SATZENDE) {
      ereignis(Ereignis.GEWONNEN, spiel.letzterSieger(), spiel.letzterMars() ? 1 : 0, null);
    }
  }

  // ============================== Tick ================================

  @Override
  public void ticke() {
    if (!(field_11863 instanceof class_3218 welt)) return;
    long jetzt = welt.method_8510();
    // Every 20th call: presence checks, deliveries, orphan cleanup and a forced resend.
    if (++auffrischen >= 20) {
      auffrischen = 0;
      pruefeSpieler(welt, jetzt);
      liefereGewinne(welt);
      // When the game clears an orphaned table, both stools are removed as well.
      if (spiel.raeumeVerwaistesAuf()) {
        for (int i = 0; i < 2; i++) loeseSitz(i);
        OkeyMod.LOG.debug("Tavla: verwaisten Tisch bei {} aufgeraeumt", field_11867);
      }
      zuSenden = true;
    }
    Tavlaspiel.Amcazug tat = spiel.amcazug(jetzt);
    if (tat != null) {
      // Erst das Ereignis des Onkels, danach wird der neue Stand verschickt.
      if (tat.gewuerfelt()) {
        ereignis(Ereignis.WUERFELN, tat.platz(), -1, null);
      } else if (tat.von() != -1 || tat.nach() != -1) {
        ereignis(tat.schlaegt() ? Ereignis.ZIEHEN : Ereignis.ABLEGEN, tat.platz(),
            tat.von() * 32 + tat.nach(), null);
      }
      pruefePartieende();
      zuSenden = true;
    }
    if (spiel.weiter(jetzt)) zuSenden = true;
    // One broadcast per tick at most, followed by the block entity's change flag.
    if (zuSenden) { zuSenden = false; sendeAnAlle(); method_5431(); }
  }

  private void pruefeSpieler(class_3218 welt, long jetzt) {
    class_243 mitte = tischMitte();
    for (int i = 0; i < 2; i++) {
      Platz p = spiel.platz(i);
      // Seats that are not human skip the presence check; a seat that is not occupied at all also
      // loses its stool.
      if (!p.mensch()) {
        // Ein leerer Platz braucht keinen Hocker.
        if (!p.besetzt()) loeseSitz(i);
        continue;
      }
      class_3222 spieler = welt.method_8503().method_3760().method_14602(p.spieler());
      // A player counts as away when offline, in another world, or at a squared distance of 49 or
      // more from the table centre. Away is reported only when the state flips, and coming back
      // clears it.
      boolean weg = spieler == null || spieler.method_37908() != welt
          || spieler.method_5707(mitte) > REICHWEITE * REICHWEITE;
      if (weg) {
        if (!p.abwesend()) spiel.meldeAbwesend(p.spieler(), jetzt);
      } else if (p.abwesend()) {
        spiel.meldeZurueck(p.spieler());
      }
    }
    // Seats that pruefeAbwesende returns lose their stool.
    for (int platz : spiel.pruefeAbwesende(jetzt)) loeseSitz(platz);
  }

  /** Gewinne ins Inventar legen oder vor dem Spieler fallen lassen. Gibt die Menge zurück. */
  public int liefereGewinne(class_3218 welt) {
    // Recipients are looked up by UUID in the server's player list.
    return liefereGewinne(wer -> welt.method_8503().method_3760().method_14602(wer));
  }

  /**
   * Wie {@link #liefereGewinne(class_3218)}, nur dass der Empfänger über die
   * übergebene Suche gefunden wird.
   */
  public int liefereGewinne(Function<UUID, class_1657> suche) {
    int geliefert = 0;
    // A recipient who is not found keeps their winnings queued for a later try, because
    // nimmAbholung runs only once someone is found. Stacks the inventory will not take are dropped
    // at the player.
    for (UUID wer : spiel.abholer()) {
      class_1657 empfaenger = suche.apply(wer);
      if (empfaenger == null) continue; // gibt es den nicht mehr, bleibt es stehen
      List<class_1799> posten = spiel.nimmAbholung(wer);
      for (class_1799 stapel : posten) {
        // The amount is read before the stack is handed on.
        geliefert += stapel.method_7947();
        if (!empfaenger.method_31548().method_7394(stapel)) {
          empfaenger.method_7328(stapel, false);
        }
      }
      // Only a delivery that actually held items triggers a resend.
      if (!posten.isEmpty()) { zuSenden = true; method_5431(); }
    }
    return geliefert;
  }

  private void aenderung() {
    zuSenden = true;
    method_5431();
  }

  // ============================== Senden ===============================

  private void sendeAnAlle() {
    if (!(field_11863 instanceof class_3218 welt)) return;
    long jetzt = welt.method_8510();
    for (class_3222 p : welt.method_18456()) {
      if (!Netzwerk.erreichbar(p)) continue;
      // Only reachable players within 64 blocks of the block centre get the state, each with a
      // view built for that player.
      if (p.method_5707(class_243.method_24953(field_11867)) < 64 * 64) {
        Netzwerk.anSpieler(p, new PaketTavlaZustand(field_11867, Tavlasicht.baue(spiel, p, jetzt)));
      }
    }
  }

  private void sendeAn(class_3222 spieler) {
    if (!Netzwerk.erreichbar(spieler)) return;
    if (!(field_11863 instanceof class_3218 welt)) return;
    Netzwerk.anSpieler(spieler, new PaketTavlaZustand(field_11867,
        Tavlasicht.baue(spiel, spieler, welt.method_8510())));
  }

  /**
   * Events go to players around the table through Netzwerk.anTischumgebung, separate from the
   * state packets; ticke sends them before the state.
   */
  private void ereignis(Ereignis art, int platz, int wert, String meldung) {
    if (!(field_11863 instanceof class_3218 welt)) return;
    Netzwerk.anTischumgebung(welt, field_11867,
        new PaketEreignis(field_11867, art, platz, wert, meldung));
  }

  private void melde(class_3222 spieler, String schluessel) {
    // The text is built from the key with method_43471, so the client resolves the wording.
    spieler.method_7353(class_2561.method_43471(schluessel), true);
  }

  // ============================== Abbau / Speichern ========================

  @Override
  public void beimAbbau() {
    if (!(field_11863 instanceof class_3218 welt)) return;
    // Stakes are cancelled first, then both compartments are emptied and each non-empty stack is
    // dropped at the block's centre, one block up.
    spiel.einsatzAbbrechen();
    for (int i = 0; i < 2; i++) {
      for (class_1799 stapel : spiel.fach(i).leere()) {
        if (!stapel.method_7960()) {
          class_1264.method_5449(welt, field_11867.method_10263() + 0.5,
              field_11867.method_10264() + 1.0, field_11867.method_10260() + 0.5, stapel);
        }
      }
    }
    // Gewinne, die niemand abgeholt hat, bleiben nicht im Block stecken.
    for (UUID wer : spiel.abholer()) {
      for (class_1799 stapel : spiel.nimmAbholung(wer)) {
        class_1264.method_5449(welt, field_11867.method_10263() + 0.5,
            field_11867.method_10264() + 1.0, field_11867.method_10260() + 0.5, stapel);
      }
    }
    // The stools go last, after all items are out.
    for (int i = 0; i < 2; i++) loeseSitz(i);
  }

  @Override
  protected void method_11007(class_2487 t, class_7225.class_7874 register) {
    super.method_11007(t, register);
    // Only the game is written; the seat stools are not part of the tag.
    t.method_10566("spiel", spiel.speichere(register));
  }

  @Override
  protected void method_11014(class_2487 t, class_7225.class_7874 register) {
    super.method_11014(t, register);
    // A tag without spiel keeps the current game.
    if (t.method_10545("spiel")) {
      spiel = Tavlaspiel.lade(t.method_10562("spiel"), register);
      verbindeFaecher();
    }
  }

  /**
   * The tag returned here is empty; the board state reaches players through the packets built in
   * sendeAnAlle and sendeAn.
   */
  @Override public class_2487 method_16887(class_7225.class_7874 register) { return new class_2487(); }
  @Nullable @Override public class_2596<class_2602> method_38235() { return class_2622.method_38585(this); }
}
