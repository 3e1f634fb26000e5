// Stand-in for the host (Minecraft): a packet codec, writes a value into a buffer and reads it back.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B puffer);

    void encode(B puffer, V wert);

    /** From a writer that takes (buffer, value) and a reader. */
    static <B, V> class_9139<B, V> method_56437(BiConsumer<B, V> schreiber, Function<B, V> leser) {
        return new class_9139<>() {
            @Override public V decode(B puffer) { return leser.apply(puffer); }
            @Override public void encode(B puffer, V wert) { schreiber.accept(puffer, wert); }
        };
    }

    /** From a writer that takes (value, buffer) and a reader. */
    static <B, V> class_9139<B, V> method_56438(BiConsumer<V, B> schreiber, Function<B, V> leser) {
        return method_56437((puffer, wert) -> schreiber.accept(wert, puffer), leser);
    }
}
