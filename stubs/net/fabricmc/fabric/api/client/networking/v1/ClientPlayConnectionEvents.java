// Stand-in for the host (Fabric API): ClientPlayConnectionEvents; DISCONNECT when the client leaves the server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {}

    public static final Event<Disconnect> DISCONNECT = Event.create(Disconnect.class, alle -> (verbindung, mc) -> {
        for (Disconnect r : alle) r.onPlayDisconnect(verbindung, mc);
    });

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_634 verbindung, class_310 mc);
    }
}
