// Stand-in for the host (Fabric API): a menu type whose client copy is built from opening data.
package net.fabricmc.fabric.api.screenhandler.v1;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_3917;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class ExtendedScreenHandlerType<T extends class_1703, D> extends class_3917<T> {
    private final ExtendedFactory<T, D> fabrik;
    private final class_9139<? super class_9129, D> codec;

    public interface ExtendedFactory<T extends class_1703, D> {
        T create(int id, class_1661 inventar, D daten);
    }

    public ExtendedScreenHandlerType(ExtendedFactory<T, D> fabrik, class_9139<? super class_9129, D> codec) {
        super((id, inventar) -> {
            throw new UnsupportedOperationException("Braucht Oeffnungsdaten");
        });
        this.fabrik = fabrik;
        this.codec = codec;
    }

    public class_9139<? super class_9129, D> getPacketCodec() { return codec; }

    /**
     * Fabric API has no such method: its type's create takes the opening data already decoded with
     * this codec.
     */
    @Override
    public T klientMenue(int id, class_1661 inventar, class_9129 daten) {
        return fabrik.create(id, inventar, codec.decode(daten));
    }
}
