/*
 * Implements the shared platform interface on NeoForge: content registration, block entity types,
 * menus that carry extra opening data, creative tab builders and payload sending. Each
 * registration goes into a static map that holds one DeferredRegister per target registry, created
 * on first use under the "tarsokey" namespace. meldeAn later attaches every register in that map
 * to the mod bus. Order matters: a register first created after meldeAn has run is not among those
 * it attached. Menus pair registriereMenue, which decodes data on the client, with oeffneMenue,
 * which encodes it on the server using the same codec.
 */
package de.solrora.okey.neoforge;

import de.solrora.okey.plattform.Plattform;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Die NeoForge-Ausführung von {@link Plattform}. */
public final class NeoForgePlattform implements Plattform {

    /** Deferred Register je Zielschlüssel, von {@link OkeyNeoForge} am Bus angemeldet. */
    private static final Map<ResourceKey<?>, DeferredRegister<?>> REGISTER = new LinkedHashMap<>();

    @Override
    public String name() {
        return "NeoForge";
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public <R, T extends R> Supplier<T> registriere(ResourceKey<Registry<R>> register, String name, Supplier<T> fabrik) {
        // Keying by registry key makes all registrations for one registry share a single
        // DeferredRegister, and the LinkedHashMap keeps first-use order for meldeAn; raw types
        // bridge the wildcard map value to the typed call.
        DeferredRegister ziel = REGISTER.computeIfAbsent(register, k -> DeferredRegister.create((ResourceKey) register, "tarsokey"));
        // The factory is not run here, only later when NeoForge fills the registry; the returned
        // holder is what callers keep.
        return (Supplier<T>) ziel.register(name, (Supplier) fabrik);
    }

    /** Meldet alle aufgelaufenen Deferred Register am Mod-Bus an. */
    static void meldeAn(IEventBus bus) {
        // Attaches the registers present at call time, in the order they were first created.
        REGISTER.values().forEach(r -> r.register(bus));
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends BlockEntity> BlockEntityType<T> blockwesenTyp(BiFunction<BlockPos, BlockState, T> fabrik, Block... bloecke) {
        // fabrik::apply adapts the BiFunction to the builder's factory type; build(null) supplies
        // no data-fixer type, and the raw cast restores the caller's generic type.
        return (BlockEntityType) BlockEntityType.Builder.of(fabrik::apply, bloecke).build(null);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public <M extends AbstractContainerMenu, D> Supplier<MenuType<M>> registriereMenue(
            String name, MenueFabrik<M, D> fabrik, StreamCodec<? super RegistryFriendlyByteBuf, D> codec) {
        // Mutable holder so the factory lambda can reach the very MenuType it is registering,
        // which erzeuge needs as its first argument.
        AtomicReference<Supplier<MenuType<M>>> selbst = new AtomicReference<>();
        // On the client each menu instance decodes its extra data from the opening buffer with
        // codec before handing it to the factory.
        Supplier<MenuType<M>> typ = registriere(Registries.MENU, name,
                () -> (MenuType) IMenuTypeExtension.create((id, inventar, puffer) ->
                        fabrik.erzeuge(selbst.get().get(), id, inventar, codec.decode(puffer))));
        // Set right after registration; the lambda only reads it when a menu is later created, so
        // it is never empty by then.
        selbst.set(typ);
        return typ;
    }

    @Override
    public <D> void oeffneMenue(ServerPlayer spieler, MenuProvider anbieter,
                                StreamCodec<? super RegistryFriendlyByteBuf, D> codec, D daten) {
        // Writes the data with the same codec that registriereMenue decodes with, so both must be
        // given matching codecs.
        spieler.openMenu(anbieter, puffer -> codec.encode(puffer, daten));
    }

    @Override
    public CreativeModeTab.Builder reiterBauer() {
        return CreativeModeTab.builder();
    }

    @Override
    public void anSpieler(ServerPlayer spieler, CustomPacketPayload paket) {
        PacketDistributor.sendToPlayer(spieler, paket);
    }

    @Override
    public boolean kannEmpfangen(ServerPlayer spieler, CustomPacketPayload paket) {
        // True only with a live connection whose negotiated channels include this payload's type,
        // letting callers skip clients that cannot handle it.
        return spieler.connection != null && spieler.connection.hasChannel(paket.type());
    }

    @Override
    public void anServer(CustomPacketPayload paket) {
        PacketDistributor.sendToServer(paket);
    }

    @Override
    public void anTischumgebung(ServerLevel welt, BlockPos ort, CustomPacketPayload paket) {
        // Reaches every player tracking the chunk holding ort, e.g. ort x=33, z=-5 gives chunk (2,
        // -1).
        PacketDistributor.sendToPlayersTrackingChunk(welt, new ChunkPos(ort), paket);
    }
}
