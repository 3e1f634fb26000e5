// Stand-in for the host (Minecraft): ClientPlayerEntity, the player on the client; its messages go to the screen.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    private final class_310 mc;

    /** Host side. */
    public class_746(class_310 mc, class_638 welt, GameProfile profil) {
        super(welt, profil);
        this.mc = mc;
    }

    /** Shows the text above the hotbar (overlay) or in the chat. */
    @Override
    public void method_7353(class_2561 text, boolean ueberHotbar) {
        mc.zeigeNachricht(text, ueberHotbar);
    }
}
