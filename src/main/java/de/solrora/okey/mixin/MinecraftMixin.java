/*
 * Intercepts two target methods at their start by asking Tischsteuerung, Tavlasteuerung and
 * Yuzbirsteuerung whether to take over the input. If any of them does, the original method is
 * skipped.
 */
package de.solrora.okey.mixin;

import de.solrora.okey.client.Tavlasteuerung;
import de.solrora.okey.client.Tischsteuerung;
import de.solrora.okey.client.Yuzbirsteuerung;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public abstract class MinecraftMixin {

    /**
     * Shadowing binds this name to the target class's own field, so the write below changes that
     * instance's state directly.
     */
    @Shadow
    private int field_1752;

    @Inject(method = "method_1583", at = @At("HEAD"), cancellable = true)
    private void tarsokey$benutzen(CallbackInfo info) {
        // The || short-circuits, so once one controller returns true the later ones are not asked.
        if (Tischsteuerung.benutzenAbfangen() || Tavlasteuerung.benutzenAbfangen() || Yuzbirsteuerung.benutzenAbfangen()) {
            // Use cooldown, so the intercepted click is not repeated immediately.
            this.field_1752 = 4;
            info.cancel();
        }
    }

    @Inject(method = "method_1536", at = @At("HEAD"), cancellable = true)
    private void tarsokey$angreifen(CallbackInfoReturnable<Boolean> info) {
        if (Tischsteuerung.angriffAbfangen() || Tavlasteuerung.angriffAbfangen() || Yuzbirsteuerung.angriffAbfangen()) {
            // Setting a return value on a cancellable callback also cancels it, so the original
            // body is skipped and the caller sees false.
            info.setReturnValue(false);
        }
    }
}
