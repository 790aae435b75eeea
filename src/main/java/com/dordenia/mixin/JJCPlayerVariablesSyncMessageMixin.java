/*
 * Hardens the buffer constructor of JujutsuCraft's PlayerVariablesSyncMessage at two call sites.
 * The NBT read from the buffer is redirected so that a null result or a thrown exception becomes
 * an empty CompoundTag. The later PlayerVariables.readNBT call is redirected so that it always
 * receives a CompoundTag, and anything it throws is logged rather than escaping the constructor.
 * Together the two redirects let a malformed packet still produce a message object instead of a
 * decode failure.
 */
package com.dordenia.mixin;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = JujutsucraftModVariables.PlayerVariablesSyncMessage.class, remap = false)
public class JJCPlayerVariablesSyncMessageMixin {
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
        // Both the null path and the failure path return a new empty tag, so the constructor's
        // later steps never see null from this read.
        try {
            CompoundTag tag = buffer.m_130260_();
            if (tag != null) return tag;
            DORDENIA_LOGGER.warn("[DORDENIA] PlayerVariablesSyncMessage decoded a null CompoundTag; "
                + "substituting empty tag");
            return new CompoundTag();
        } catch (Throwable t) {
            DORDENIA_LOGGER.warn("[DORDENIA] Failed to decode PlayerVariablesSyncMessage NBT; "
                + "substituting empty tag", t);
            return new CompoundTag();
        }
    }

    @Redirect(
        method = "<init>(Lnet/minecraft/network/FriendlyByteBuf;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;readNBT(Lnet/minecraft/nbt/Tag;)V"
        )
    )
    private void dordenia$safeReadNBT(JujutsucraftModVariables.PlayerVariables data, Tag tag) {
        try {
            // Any non-CompoundTag, null included, is swapped for an empty tag before the call. As
            // a result the HEAD guard in JJCPlayerVariablesMixin does not cancel here, and readNBT
            // runs on an empty tag instead.
            data.readNBT(tag instanceof CompoundTag ? tag : new CompoundTag());
        } catch (Throwable t) {
            // Swallowing the throwable leaves data in whatever state readNBT had reached before it
            // threw.
            DORDENIA_LOGGER.warn("[DORDENIA] PlayerVariables.readNBT threw; ignoring malformed payload", t);
        }
    }
}
