// Stand-in for the host (Minecraft): a particle type without extra parameters.
package net.minecraft;

public final class class_2400 {
    private final String name;

    public class_2400(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return "minecraft:" + name; }
}
