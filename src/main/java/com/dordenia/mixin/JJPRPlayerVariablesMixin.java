/*
 * Cancels the rework mod's PlayerVariables.readNBT at HEAD whenever its argument is not a
 * CompoundTag, logging the rejected type. The target is named by string, and the plugin applies
 * this mixin only when jjkprisonrealmmodrework is loaded.
 */
package com.dordenia.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.jjkprisonrealmmodrework.network.JjkprisonrealmmodreworkModVariables$PlayerVariables", remap = false)
public abstract class JJPRPlayerVariablesMixin {
    private static final Logger DORDENIA_LOGGER = LogManager.getLogger("dordenia");

    @Inject(method = "readNBT", at = @At("HEAD"), cancellable = true)
    private void dordenia$guardNullOrInvalidTag(Tag tag, CallbackInfo ci) {
        // instanceof is false for null, so both null and wrong tag types cancel. The log
        // substitutes "null" to avoid calling getClass on null.
        if (!(tag instanceof CompoundTag)) {
            DORDENIA_LOGGER.warn("[DORDENIA] JJPR PlayerVariables.readNBT got a non-CompoundTag ({}); skipping deserialize",
                tag == null ? "null" : tag.getClass().getSimpleName());
            ci.cancel();
        }
    }
}
