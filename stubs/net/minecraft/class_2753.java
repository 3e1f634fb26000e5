// Stand-in for the host (Minecraft): a property whose values are directions.
package net.minecraft;

import java.util.List;

public class class_2753 extends class_2754<class_2350> {
    protected class_2753(String name, List<class_2350> werte) {
        super(name, class_2350.class, werte);
    }

    /** Host side: a direction property over the given directions. */
    public static class_2753 aus(String name, Iterable<class_2350> richtungen) {
        List<class_2350> werte = new java.util.ArrayList<>();
        richtungen.forEach(werte::add);
        return new class_2753(name, werte);
    }
}
