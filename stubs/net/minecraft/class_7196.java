// Stand-in for the host (Minecraft): IntegratedServerLoader, starts a saved singleplayer world by name.
package net.minecraft;

import java.util.function.Predicate;

public class class_7196 {
    private final class_310 mc;

    class_7196(class_310 mc) {
        this.mc = mc;
    }

    /** Opens the world; runs beiAbbruch when the host cannot open it. */
    public void method_57784(String weltname, Runnable beiAbbruch) {
        mc.vermerke("world: open \"" + weltname + "\"");
        Predicate<String> lader = mc.weltLader();
        if (lader == null || !lader.test(weltname)) {
            mc.vermerke("world: \"" + weltname + "\" not opened");
            beiAbbruch.run();
        }
    }
}
