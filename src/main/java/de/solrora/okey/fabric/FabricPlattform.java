/*
 * Connects the shared Plattform interface to Fabric: it handles registry entries, block entity
 * types, menu types, opening a menu with extra data, the creative tab builder and packet sending
 * in both directions. Every registration goes through registriere, which registers the value at
 * once and hands back a supplier of that same instance. registriereMenue builds a menu type that
 * refers to itself and then registers it through registriere. The packet methods pass straight to
 * Fabric's server or client networking.
 */
package de.solrora.okey.fabric;

import de.solrora.okey.OkeyMod;
import de.solrora.okey.plattform.Plattform;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1761;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Die Plattformanbindung für **Fabric**.
 */
public final class FabricPlattform implements Plattform {

    @Override
    public String name() {
        return "Fabric";
    }

    @Override
    public <R, T extends R> Supplier<T> registriere(class_5321<class_2378<R>> register,
                                                    String name, Supplier<T> fabrik) {
        // The target registry is found in the root registry by the key's identifier, and the
        // unchecked cast trusts that the key's type parameter matches. An unknown key yields null,
        // which fails loudly here rather than later.
        class_2378<R> ziel = (class_2378<R>) class_7923.field_41167
            .method_10223(register.method_29177());
        if (ziel == null) {
            throw new IllegalStateException("Unbekanntes Register " + register.method_29177());
        }
        // The factory is called exactly once, at call time, and not lazily. The returned supplier
        // then always yields that one registered instance.
        T wert = class_2378.method_10230(ziel, OkeyMod.ort(name), fabrik.get());
        return () -> wert;
    }

    @Override
    public <T extends class_2586> class_2591<T> blockwesenTyp(
            BiFunction<class_2338, class_2680, T> fabrik, class_2248... bloecke) {
        // The method reference adapts the BiFunction to the builder's own factory interface, and
        // the type is valid for all the blocks passed in.
        return FabricBlockEntityTypeBuilder.create(fabrik::apply, bloecke).build();
    }

    @Override
    public <M extends class_1703, D> Supplier<class_3917<M>> registriereMenue(
            String name, Plattform.MenueFabrik<M, D> fabrik, class_9139<? super class_9129, D> codec) {
        // The menu factory needs the finished type, but the type only exists after its constructor
        // runs. The reference breaks that cycle: the lambda reads it only when a menu is created,
        // which is after the set below. Without that set, erzeuge would receive null.
        AtomicReference<class_3917<M>> selbst = new AtomicReference<>();
        class_3917<M> typ = new ExtendedScreenHandlerType<>(
            (id, inventar, daten) -> fabrik.erzeuge(selbst.get(), id, inventar, daten), codec);
        selbst.set(typ);
        // The supplier ignores its later calls and always returns the type built above, so the
        // registered type is the same one the factory sees.
        return registriere(class_7924.field_41207, name, () -> typ);
    }

    @Override
    public <D> void oeffneMenue(class_3222 spieler, class_3908 anbieter,
                                class_9139<? super class_9129, D> codec, D daten) {
        // The factory returns daten as opening data for whichever player opens the menu, and it
        // takes the title and the menu itself from anbieter.
        spieler.method_17355(new ExtendedScreenHandlerFactory<D>() {
            @Override
            public D getScreenOpeningData(class_3222 wer) {
                return daten;
            }

            @Override
            public class_2561 method_5476() {
                return anbieter.method_5476();
            }

            @Override
            public class_1703 createMenu(int id, class_1661 inventar, class_1657 wer) {
                return anbieter.createMenu(id, inventar, wer);
            }
        });
    }

    @Override
    public class_1761.class_7913 reiterBauer() {
        return FabricItemGroup.builder();
    }

    @Override
    public void anSpieler(class_3222 spieler, class_8710 paket) {
        ServerPlayNetworking.send(spieler, paket);
    }

    @Override
    public boolean kannEmpfangen(class_3222 spieler, class_8710 paket) {
        // This is true only when the player's connection has announced a receiver for this
        // packet's type id.
        return ServerPlayNetworking.canSend(spieler, paket.method_56479());
    }

    @Override
    public void anServer(class_8710 paket) {
        ClientPlayNetworking.send(paket);
    }

    // --- An alle Spieler, die den Tisch verfolgen ---

    @Override
    public void anTischumgebung(class_3218 welt, class_2338 ort, class_8710 paket) {
        // Only players that the server counts as tracking the position receive the packet, each
        // with its own send. If nobody tracks the position, nothing is sent.
        for (class_3222 spieler : PlayerLookup.tracking(welt, ort)) {
            ServerPlayNetworking.send(spieler, paket);
        }
    }
}
