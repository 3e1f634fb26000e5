// Stand-in for the host (Minecraft): a packet buffer that also carries the registry lookups.
package net.minecraft;

public class class_9129 extends class_2540 {
    public class_9129() {}

    public class_9129(byte[] bytes) { super(bytes); }
}
