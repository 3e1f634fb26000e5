// Stand-in for the host (Fabric API): HudRenderCallback, called after the HUD is drawn each frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = Event.create(HudRenderCallback.class, alle -> (bild, zeit) -> {
        for (HudRenderCallback r : alle) r.onHudRender(bild, zeit);
    });

    void onHudRender(class_332 bild, class_9779 zeit);
}
