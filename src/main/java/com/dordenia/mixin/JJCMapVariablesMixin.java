/*
 * Cancels JujutsuCraft's MapVariables.read at HEAD when it is given a null tag, after logging a
 * warning, so the map variables keep whatever values they already held.
 */
package com.dordenia.mixin;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JujutsucraftModVariables.MapVariables.class, remap = false)
public abstract class JJCMapVariablesMixin {
    private static final Logger DORDENIA_LOGGER = LogManager.getLogger("dordenia");

    @Inject(method = "read", at = @At("HEAD"), cancellable = true)
    private void dordenia$guardNullNbt(CompoundTag nbt, CallbackInfo ci) {
        // Only null is caught here; an empty or partial CompoundTag still reaches the original
        // read.
        if (nbt == null) {
            DORDENIA_LOGGER.warn("[DORDENIA] MapVariables.read got a null CompoundTag; skipping deserialize");
            ci.cancel();
        }
    }
}
