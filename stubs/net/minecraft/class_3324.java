// Stand-in for the host (Minecraft): the players on the server.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> spieler = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public class_3222 method_14602(UUID id) {
        for (class_3222 s : spieler) if (s.method_5667().equals(id)) return s;
        return null;
    }

    /** Host side: the player joins: listed here and put into its world. */
    public void betritt(class_3222 neu) {
        if (!spieler.contains(neu)) spieler.add(neu);
        neu.method_37908().method_8649(neu);
    }
}
