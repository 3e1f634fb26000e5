// Stand-in for the host (Minecraft): something with a name for saving and block state properties.
package net.minecraft;

public interface class_3542 {
    String method_15434();
}
