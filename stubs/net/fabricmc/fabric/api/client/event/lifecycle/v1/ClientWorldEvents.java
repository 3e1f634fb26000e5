// Stand-in for the host (Fabric API): ClientWorldEvents; AFTER_CLIENT_WORLD_CHANGE when the client's world is replaced.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_638;

public final class ClientWorldEvents {
    private ClientWorldEvents() {}

    public static final Event<AfterClientWorldChange> AFTER_CLIENT_WORLD_CHANGE = Event.create(
            AfterClientWorldChange.class, alle -> (mc, welt) -> {
                for (AfterClientWorldChange r : alle) r.afterWorldChange(mc, welt);
            });

    @FunctionalInterface
    public interface AfterClientWorldChange {
        void afterWorldChange(class_310 mc, class_638 welt);
    }
}
