// Stand-in for the host (Minecraft): text colours.
package net.minecraft;

public enum class_124 {
    field_1054, // gelb
    field_1060, // gruen
    field_1061, // rot
    field_1065, // gold
    field_1080  // grau
}
