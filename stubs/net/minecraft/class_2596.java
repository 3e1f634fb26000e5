// Stand-in for the host (Minecraft): a packet for a listener of type T.
package net.minecraft;

public interface class_2596<T> {
}
