// Stand-in for the host (Minecraft): a block entity type: its factory and the blocks it belongs to.
package net.minecraft;

import java.util.Set;
import java.util.function.BiFunction;

public final class class_2591<T extends class_2586> {
    private final BiFunction<class_2338, class_2680, ? extends T> fabrik;
    private final Set<class_2248> bloecke;

    /** Host side: built by the block entity type builder. */
    public class_2591(BiFunction<class_2338, class_2680, ? extends T> fabrik, Set<class_2248> bloecke) {
        this.fabrik = fabrik;
        this.bloecke = Set.copyOf(bloecke);
    }

    public boolean method_20526(class_2680 zustand) {
        return bloecke.contains(zustand.method_26204());
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41181.method_10221(this);
        return id == null ? "BlockEntityType{?}" : id.toString();
    }
}
