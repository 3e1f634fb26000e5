// Stand-in for the host (Minecraft): the server inside the client (singleplayer).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    public class_1132() {
        super(class_2170.class_5364.field_25421);
    }
}
