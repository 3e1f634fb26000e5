// Stand-in for the host (Minecraft): sound categories.
package net.minecraft;

public enum class_3419 {
    field_15245, // Bloecke
    field_15248  // Spieler
}
