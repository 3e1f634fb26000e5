/*
 * Registers the one menu type "einsatz" through Plattform.DIENST.registriereMenue, passing
 * EinsatzMenue::ausKopf as factory and EinsatzMenue.Kopf.CODEC as codec.
 */
package de.solrora.okey.reg;

import de.solrora.okey.block.EinsatzMenue;
import de.solrora.okey.plattform.Plattform;

import java.util.function.Supplier;

import net.minecraft.class_3917;

/** Menüarten der Mod. */
public final class Menues {

    public static final Supplier<class_3917<EinsatzMenue>> EINSATZ = Plattform.DIENST.registriereMenue(
            "einsatz", EinsatzMenue::ausKopf, EinsatzMenue.Kopf.CODEC);

    public static void init() {
    }

    private Menues() {
    }
}
