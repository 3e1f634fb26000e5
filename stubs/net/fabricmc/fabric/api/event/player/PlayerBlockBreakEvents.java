// Stand-in for the host (Fabric API): before a player breaks a block; any false cancels it.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public final class PlayerBlockBreakEvents {
    private PlayerBlockBreakEvents() {}

    public static final Event<Before> BEFORE = Event.create(Before.class, alle -> (welt, spieler, pos, zustand, wesen) -> {
        for (Before b : alle) {
            if (!b.beforeBlockBreak(welt, spieler, pos, zustand, wesen)) return false;
        }
        return true;
    });

    @FunctionalInterface
    public interface Before {
        boolean beforeBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity);
    }
}
