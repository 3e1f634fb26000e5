// Stand-in for the host (Minecraft): an int value of a menu that is synced to the client.
package net.minecraft;

public abstract class class_3915 {
    public abstract int method_17407();

    public abstract void method_17404(int wert);
}
