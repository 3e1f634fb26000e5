// Stand-in for the host (Minecraft): the client side that handles play packets from the server.
package net.minecraft;

public interface class_2602 {
}
