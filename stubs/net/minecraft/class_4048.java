// Stand-in for the host (Minecraft): the size of an entity and the height of its eyes.
package net.minecraft;

public record class_4048(float breite, float hoehe, float augenhoehe) {
}
