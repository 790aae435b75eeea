/*
 * Cancels JujutsuCraft's PlayerVariables.readNBT at HEAD whenever its argument is not a
 * CompoundTag. The player's current variables stay unchanged, and the rejected tag's type is
 * logged.
 */
package com.dordenia.mixin;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JujutsucraftModVariables.PlayerVariables.class, remap = false)
public abstract class JJCPlayerVariablesMixin {
    private static final Logger DORDENIA_LOGGER = LogManager.getLogger("dordenia");

    @Inject(method = "readNBT", at = @At("HEAD"), cancellable = true)
    private void dordenia$guardNullOrInvalidTag(Tag tag, CallbackInfo ci) {
        // instanceof is false for null, so this one test covers both null and a wrong tag type
        // such as a ListTag. The log prints "null" in that case so that getClass is never called
        // on null.
        if (!(tag instanceof CompoundTag)) {
            DORDENIA_LOGGER.warn(
                "[DORDENIA] PlayerVariables.readNBT got a non-CompoundTag ({}); "
                    + "skipping deserialize", tag == null ? "null" : tag.getClass().getSimpleName());
            ci.cancel();
        }
    }
}
