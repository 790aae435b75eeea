/*
 * Applies the same null guard as JJCMapVariablesMixin to the prison realm rework mod's
 * MapVariables. It names the target by a class-name string, and the plugin applies it only when
 * jjkprisonrealmmodrework is loaded. A null tag makes read cancel after a warning.
 */
package com.dordenia.mixin;

import net.minecraft.nbt.CompoundTag;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.jjkprisonrealmmodrework.network.JjkprisonrealmmodreworkModVariables$MapVariables", remap = false)
public abstract class JJPRMapVariablesMixin {
    private static final Logger DORDENIA_LOGGER = LogManager.getLogger("dordenia");

    @Inject(method = "read", at = @At("HEAD"), cancellable = true)
    private void dordenia$guardNullNbt(CompoundTag nbt, CallbackInfo ci) {
        // Only null is rejected; any non-null CompoundTag, even an empty one, reaches the original
        // read.
        if (nbt == null) {
            DORDENIA_LOGGER.warn("[DORDENIA] JJPR MapVariables.read got a null CompoundTag; skipping deserialize");
            ci.cancel();
        }
    }
}
