// Stand-in for the host (Minecraft): a living entity: hands and status effects.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public abstract class class_1309 extends class_1297 {
    private final List<class_1293> wirkungen = new ArrayList<>();

    protected class_1309(class_1299<?> typ, class_1937 welt) {
        super(typ, welt);
    }

    @Override
    protected void method_5693(class_2945.class_9222 daten) {
    }

    @Override
    protected void method_5749(class_2487 tag) {
    }

    @Override
    protected void method_5652(class_2487 tag) {
    }

    public class_1799 method_6047() {
        return class_1799.field_8037;
    }

    public boolean method_6092(class_1293 wirkung) {
        // Always adds and returns true; Minecraft merges with an existing effect and can refuse
        // it.
        wirkungen.add(wirkung);
        if (!method_37908().field_9236) MinecraftServer.melde("[Wirkung] " + wirkung);
        return true;
    }

    /** Host side: the status effects received. */
    public List<class_1293> wirkungen() {
        return Collections.unmodifiableList(wirkungen);
    }
}
