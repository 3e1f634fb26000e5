// Stand-in for the host (Minecraft): registry lookups handed to saving and loading.
package net.minecraft;

public interface class_7225 {
    /** The lookup of all registries; here the static registries of class_7923 serve every lookup. */
    interface class_7874 {
        class_7874 ALLE = new class_7874() {};
    }
}
