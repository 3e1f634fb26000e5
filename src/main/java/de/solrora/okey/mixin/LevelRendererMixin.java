/*
 * Cancels a target render method at its start whenever Yuzbirsteuerung reports the table camera as
 * active, so that call's body is skipped; otherwise the call goes ahead unchanged.
 */
package de.solrora.okey.mixin;

import de.solrora.okey.client.Yuzbirsteuerung;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public abstract class LevelRendererMixin {

    // No block outline is drawn while the table camera is active.
    @Inject(method = "method_22712", at = @At("HEAD"), cancellable = true)
    private void tarsokey$keinRahmenAmTisch(
            class_4587 stapel,
            class_4588 puffer,
            class_1297 wesen,
            double x,
            double y,
            double z,
            class_2338 ort,
            class_2680 zustand,
            CallbackInfo info
    ) {
        // The state is read fresh on every call. The parameters only mirror the target signature
        // and are not used here.
        if (Yuzbirsteuerung.tischkameraAktiv()) {
            info.cancel();
        }
    }
}
