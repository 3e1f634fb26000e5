// Stand-in for the host (Fabric API): client side of the play networking.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> EMPFAENGER = new HashMap<>();

    /** Host side: a payload on its way to the server. */
    public record Sendung(class_2960 id, byte[] bytes) {}

    private static final List<Sendung> UNTERWEGS = new ArrayList<>();

    private ClientPlayNetworking() {}

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T paket, Context kontext);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> typ, PlayPayloadHandler<T> empfaenger) {
        return EMPFAENGER.putIfAbsent(typ.comp_2242(), empfaenger) == null;
    }

    public static void send(class_8710 paket) {
        UNTERWEGS.add(new Sendung(paket.method_56479().comp_2242(), PayloadTypeRegistry.playC2S().kodiere(paket)));
    }

    /** Host side: whether a receiver for this type is registered. */
    public static boolean empfaengt(class_2960 id) { return EMPFAENGER.containsKey(id); }

    /** Host side: takes the payloads that wait for the server. */
    public static List<Sendung> abholen() {
        List<Sendung> raus = new ArrayList<>(UNTERWEGS);
        UNTERWEGS.clear();
        return raus;
    }

    /** Host side: a payload from the server reaches its client receiver. */
    @SuppressWarnings("unchecked")
    public static void empfange(class_2960 id, byte[] bytes) {
        PlayPayloadHandler<class_8710> empfaenger = (PlayPayloadHandler<class_8710>) EMPFAENGER.get(id);
        if (empfaenger == null) return;
        class_8710 paket = PayloadTypeRegistry.playS2C().dekodiere(id, bytes);
        class_310 mc = class_310.method_1551();
        empfaenger.receive(paket, new Context() {
            @Override public class_310 client() { return mc; }
            @Override public class_746 player() { return mc.field_1724; }
        });
    }
}
