// Stand-in for the host (Fabric API): ClientTickEvents; END_CLIENT_TICK runs at the end of every client tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientTickEvents {
    private ClientTickEvents() {}

    public static final Event<EndTick> END_CLIENT_TICK = Event.create(EndTick.class, alle -> mc -> {
        for (EndTick r : alle) r.onEndTick(mc);
    });

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(class_310 mc);
    }
}
