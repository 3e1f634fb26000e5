// Stand-in for the host (Fabric API): server side of the play networking. Sent payloads travel as bytes
// until the host's tick delivers them.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> EMPFAENGER = new HashMap<>();

    /** Host side: a payload on its way to a client. */
    public record Sendung(class_3222 an, class_2960 id, byte[] bytes) {}

    private static final List<Sendung> UNTERWEGS = new ArrayList<>();

    private ServerPlayNetworking() {}

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T paket, Context kontext);
    }

    public interface Context {
        class_3222 player();
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> typ, PlayPayloadHandler<T> empfaenger) {
        return EMPFAENGER.putIfAbsent(typ.comp_2242(), empfaenger) == null;
    }

    public static void send(class_3222 spieler, class_8710 paket) {
        UNTERWEGS.add(new Sendung(spieler, paket.method_56479().comp_2242(), PayloadTypeRegistry.playS2C().kodiere(paket)));
    }

    /** True when the client has a receiver for this payload type. */
    public static boolean canSend(class_3222 spieler, class_8710.class_9154<?> typ) {
        return PayloadTypeRegistry.playS2C().kennt(typ.comp_2242()) && ClientPlayNetworking.empfaengt(typ.comp_2242());
    }

    /** Host side: takes the payloads that wait for the clients. */
    public static List<Sendung> abholen() {
        List<Sendung> raus = new ArrayList<>(UNTERWEGS);
        UNTERWEGS.clear();
        return raus;
    }

    /** Host side: a payload from a client reaches its server receiver. */
    @SuppressWarnings("unchecked")
    public static void empfange(class_3222 von, class_2960 id, byte[] bytes) {
        PlayPayloadHandler<class_8710> empfaenger = (PlayPayloadHandler<class_8710>) EMPFAENGER.get(id);
        if (empfaenger == null) return;
        class_8710 paket = PayloadTypeRegistry.playC2S().dekodiere(id, bytes);
        empfaenger.receive(paket, () -> von);
    }
}
