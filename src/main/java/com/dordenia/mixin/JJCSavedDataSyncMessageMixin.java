/*
 * Redirects the NBT read in the buffer constructor of JujutsuCraft's SavedDataSyncMessage so that
 * a decode exception is logged and becomes a null tag instead of escaping. Unlike the
 * PlayerVariables variant, no empty tag is substituted; null is passed on as is. Separately,
 * JJCMapVariablesMixin cancels MapVariables.read whenever that method is given a null tag.
 */
package com.dordenia.mixin;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = JujutsucraftModVariables.SavedDataSyncMessage.class, remap = false)
public class JJCSavedDataSyncMessageMixin {
    private static final Logger DORDENIA_LOGGER = LogManager.getLogger("dordenia");

    @Redirect(
        method = "<init>(Lnet/minecraft/network/FriendlyByteBuf;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/network/FriendlyByteBuf;m_130260_()Lnet/minecraft/nbt/CompoundTag;",
            remap = false
        )
    )
    private CompoundTag dordenia$safeReadNbt(FriendlyByteBuf buffer) {
        try {
            // A null returned by the read itself is also passed through unchanged.
            return buffer.m_130260_();
        } catch (Throwable t) {
            DORDENIA_LOGGER.warn("[DORDENIA] Failed to decode SavedDataSyncMessage NBT; returning null", t);
            return null;
        }
    }
}
