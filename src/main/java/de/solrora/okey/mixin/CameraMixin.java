/*
 * Moves the camera to a table view once method_19321 on the target camera class has run. It acts
 * only when the viewed entity is the local player and abgeloest is false. The position that update
 * produced is passed to Yuzbirsteuerung.tischkamera, and a non-null answer replaces it through the
 * shadowed setter.
 */
package de.solrora.okey.mixin;

import de.solrora.okey.client.Yuzbirsteuerung;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Setzt die Kamera des eigenen Spielers in der Ego-Sicht auf die Tischkamera,
 * sofern Yuzbirsteuerung eine liefert.
 */
@Mixin(class_4184.class)
public abstract class CameraMixin {
    /**
     * Gives access to the position the update has just computed, which tischkamera receives as its
     * starting point.
     */
    @Shadow
    public abstract class_243 method_19326();

    @Shadow
    protected abstract void method_19322(class_243 pos);

    /**
     * Injected at TAIL so that nothing later in the same update call replaces the table position.
     */
    @Inject(method = "method_19321", at = @At("TAIL"))
    private void tarsokey$tischkamera(class_1922 welt, class_1297 wesen, boolean abgeloest,
                                      boolean gespiegelt, float teilTick, CallbackInfo info) {
        if (abgeloest || wesen != class_310.method_1551().field_1724) {
            return;
        }

        // A null result means no table view applies, and the position from the update stays.
        class_243 kamera = Yuzbirsteuerung.tischkamera(this.method_19326());
        if (kamera != null) {
            this.method_19322(kamera);
        }
    }
}
