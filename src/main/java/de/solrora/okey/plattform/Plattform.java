package de.solrora.okey.plattform;

import java.util.ServiceLoader;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1761;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_5321;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Die Stellen, an denen NeoForge und Fabric sich unterscheiden: Registrierung,
 * Netzwerk, Kreativreiter und Menüs. Die Umsetzung wird per ServiceLoader gefunden.
 */
public interface Plattform {

    /**
     * Resolved once, when the interface is first used. The interface's own class loader is used
     * for the lookup. If several implementations are found the first one wins, and if none is
     * found every use of Plattform fails with this exception.
     */
    Plattform DIENST = ServiceLoader.load(Plattform.class, Plattform.class.getClassLoader())
        .findFirst()
        .orElseThrow(() -> new IllegalStateException(
            "Keine Plattform fuer Tars Okey gefunden - weder NeoForge noch Fabric?"));

    /** Der Name des Loaders. */
    String name();

    /** Registriert etwas in einer Spiel-Registry und gibt einen Supplier dafür zurück. */
    <R, T extends R> Supplier<T> registriere(class_5321<class_2378<R>> registry,
                                             String pfad, Supplier<T> fabrik);

    <T extends class_2586> class_2591<T> blockwesenTyp(
        BiFunction<class_2338, class_2680, T> fabrik, class_2248... bloecke);

    /** Fabrik für das Menü: Typ, Fensternummer, Spielerinventar und frische Zusatzdaten. */
    @FunctionalInterface
    interface MenueFabrik<M extends class_1703, D> {
        /**
         * daten is the extra data decoded with the codec passed to registriereMenue. It must match
         * the codec oeffneMenue sends with, or the menu gets the wrong data.
         */
        M erzeuge(class_3917<M> typ, int fenster, class_1661 spielerInventar, D daten);
    }

    <M extends class_1703, D> Supplier<class_3917<M>> registriereMenue(
        String pfad, MenueFabrik<M, D> fabrik, class_9139<? super class_9129, D> codec);

    /** Ob dieser Spieler dieses Paket empfangen kann. */
    boolean kannEmpfangen(class_3222 spieler, class_8710 paket);

    /** Öffnet für den Spieler ein Menü, die Zusatzdaten gehen unterwegs mit. */
    <D> void oeffneMenue(class_3222 spieler, class_3908 anbieter,
                         class_9139<? super class_9129, D> codec, D daten);

    /** Der Bauer für den Reiter, in dem die Okey-Blöcke stehen. */
    class_1761.class_7913 reiterBauer();

    /** Schickt ein Paket an einen Spieler. */
    void anSpieler(class_3222 spieler, class_8710 paket);

    /** Schickt ein Paket an den Server. */
    void anServer(class_8710 paket);

    /** Schickt ein Paket an alle Spieler in der Umgebung der Weltstelle. */
    void anTischumgebung(class_3218 welt, class_2338 stelle, class_8710 paket);
}
