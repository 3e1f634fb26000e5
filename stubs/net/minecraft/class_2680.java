// Stand-in for the host (Minecraft): a block state.
package net.minecraft;

import java.util.Map;

public class class_2680 extends class_4970.class_4971 {
    public class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> werte,
                      class_2689<class_2248, class_2680> verwalter) {
        super(block, werte, verwalter);
    }
}
