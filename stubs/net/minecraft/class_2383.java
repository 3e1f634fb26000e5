// Stand-in for the host (Minecraft): a block that faces one of the four horizontal directions.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public abstract class class_2383 extends class_2248 {
    protected class_2383(class_4970.class_2251 einstellungen) {
        super(einstellungen);
    }

    @Override
    protected abstract MapCodec<? extends class_2383> method_53969();
}
