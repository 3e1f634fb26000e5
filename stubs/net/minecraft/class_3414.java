// Stand-in for the host (Minecraft): a sound event, named by its id.
package net.minecraft;

public record class_3414(class_2960 id) {
    public static class_3414 method_47908(class_2960 id) {
        return new class_3414(id);
    }

    public class_2960 method_14833() { return id; }

    @Override
    public String toString() { return id.toString(); }
}
