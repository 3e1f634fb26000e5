// Stand-in for the host (Minecraft): IntegratedServerLoader, starts a saved singleplayer world by name.
package net.minecraft;

public class class_7196 {
    private final class_310 mc;

    class_7196(class_310 mc) {
        this.mc = mc;
    }

    /** Opens the world; this host keeps no saved worlds, so it runs beiAbbruch. */
    public void method_57784(String weltname, Runnable beiAbbruch) {
        mc.vermerke("world: open \"" + weltname + "\"");
        mc.vermerke("world: \"" + weltname + "\" not opened");
        beiAbbruch.run();
    }
}
