// Stand-in for the host (Minecraft): SoundManager; every sound played is recorded.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final class_310 mc;
    private final List<class_1109> gespielt = new ArrayList<>();

    class_1144(class_310 mc) {
        this.mc = mc;
    }

    public void method_4873(class_1109 klang) {
        gespielt.add(klang);
        mc.vermerke(klang.toString());
    }

    /** Host side: every sound played so far. */
    public List<class_1109> gespielt() { return gespielt; }
}
