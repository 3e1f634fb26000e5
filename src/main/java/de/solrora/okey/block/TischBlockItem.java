/*
 * Places a multi-block table from a single item. Before placing, it checks every part position the
 * table shape needs; once that passes, it sets all non-core parts and then lets the normal
 * placement set the core. Both steps work out part positions the same way, from the core position
 * and the placer's horizontal facing, so the positions checked match the positions filled.
 */
package de.solrora.okey.block;

import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

/**
 * Der Gegenstand zum Montieren. Er prüft den GANZEN Grundriss auf freien Platz
 * und setzt erst dann alle Teile.
 */
public class TischBlockItem extends class_1747 {
  public TischBlockItem(class_2248 block, class_1792.class_1793 eigenschaften) {
    super(block, eigenschaften);
  }

  /**
   * Any block that is not a Tischbasis uses Tischteil.ALLE.
   */
  private static Tischteil[] teileVon(class_2680 zustand) {
    return zustand.method_26204() instanceof Tischbasis tisch ? tisch.teile() : Tischteil.ALLE;
  }

  private static class_2350 blick(class_1750 umstand) {
    // Die waagerechte Blickrichtung des Spielers beim Setzen.
    return umstand.method_8042();
  }

  @Override
  protected boolean method_7709(class_1750 umstand, class_2680 zustand) {
    // The base check covers the core; every other part must land on a replaceable block inside the
    // world border, or nothing is placed.
    if (!super.method_7709(umstand, zustand)) return false;
    class_1937 welt = umstand.method_8045();
    class_2338 kern = umstand.method_8037();
    class_2350 blick = blick(umstand);
    for (Tischteil teil : teileVon(zustand)) {
      class_2338 stelle = teil.vomKern(kern, blick);
      if (stelle.equals(kern)) continue;
      if (!welt.method_8320(stelle).method_45474()) return false; // nicht ersetzbar
      if (!welt.method_8621().method_11952(stelle)) return false; // außerhalb der Weltgrenze
    }
    return true;
  }

  @Override
  protected boolean method_7708(class_1750 umstand, class_2680 zustand) {
    class_1937 welt = umstand.method_8045();
    class_2338 kern = umstand.method_8037();
    class_2350 blick = blick(umstand);
    for (Tischteil teil : teileVon(zustand)) {
      // Every other part gets the same state with TEIL set to that part, and the core is placed
      // afterwards by the parent call.
      if (teil == Tischteil.KERN) continue; // den setzt vanilla selbst
      welt.method_8652(teil.vomKern(kern, blick),
          zustand.method_11657(Tischbasis.TEIL, teil), 3);
    }
    return super.method_7708(umstand, zustand);
  }
}
