/*
 * Redirects the NBT read in the buffer constructor of the rework mod's PlayerVariablesSyncMessage,
 * turning a null result or a thrown exception into an empty CompoundTag. Unlike the JujutsuCraft
 * version, it does not wrap the readNBT call, so exceptions from that call are not caught here.
 * Non-CompoundTag input to that method is still cancelled by JJPRPlayerVariablesMixin. The plugin
 * applies this mixin only when jjkprisonrealmmodrework is loaded.
 */
package com.dordenia.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "net.mcreator.jjkprisonrealmmodrework.network.JjkprisonrealmmodreworkModVariables$PlayerVariablesSyncMessage", remap = false)
public class JJPRPlayerVariablesSyncMessageMixin {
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
        // Both the null path and the failure path return a new empty tag, never null.
        try {
            CompoundTag tag = buffer.m_130260_();
            if (tag != null) return tag;
            DORDENIA_LOGGER.warn("[DORDENIA] JJPR PlayerVariablesSyncMessage decoded a null CompoundTag; substituting empty tag");
            return new CompoundTag();
        } catch (Throwable t) {
            DORDENIA_LOGGER.warn("[DORDENIA] Failed to decode JJPR PlayerVariablesSyncMessage NBT; substituting empty tag", t);
            return new CompoundTag();
        }
    }
}
