// Stand-in for the host (Fabric API): the codecs of the payload types, one registry per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry();

    private final Map<class_2960, class_9139<? super class_9129, ? extends class_8710>> codecs = new HashMap<>();

    private PayloadTypeRegistry() {}

    public static PayloadTypeRegistry playC2S() { return C2S; }

    public static PayloadTypeRegistry playS2C() { return S2C; }

    /**
     * Fabric API's register returns the payload type it builds from the id and the codec, but this
     * stub returns nothing. Both throw IllegalArgumentException when an id is registered a second
     * time.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> typ, class_9139<? super class_9129, T> codec) {
        if (codecs.putIfAbsent(typ.comp_2242(), codec) != null) {
            throw new IllegalArgumentException("Paketart schon registriert: " + typ);
        }
    }

    public boolean kennt(class_2960 id) { return codecs.containsKey(id); }

    /** Host side: the payload as bytes, through its registered codec. */
    @SuppressWarnings("unchecked")
    public byte[] kodiere(class_8710 paket) {
        class_9139<? super class_9129, class_8710> codec =
            (class_9139<? super class_9129, class_8710>) codecs.get(paket.method_56479().comp_2242());
        if (codec == null) throw new IllegalArgumentException("Unbekannte Paketart " + paket.method_56479());
        class_9129 puffer = new class_9129();
        codec.encode(puffer, paket);
        return puffer.bytes();
    }

    /** Host side: the payload read back from its bytes. */
    public class_8710 dekodiere(class_2960 id, byte[] bytes) {
        class_9129 puffer = new class_9129(bytes);
        return codecs.get(id).decode(puffer);
    }
}
