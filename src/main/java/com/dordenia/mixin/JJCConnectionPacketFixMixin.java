/*
 * Intercepts Connection.exceptionCaught at HEAD. For three recognised failure shapes it closes the
 * channel and cancels, so the rest of the original method never runs. It first walks the cause
 * chain to a root and reads the current protocol. It then tries three checks in a fixed order: any
 * IndexOutOfBoundsException during HANDSHAKING or STATUS; an NPE, IOOBE or ClassCastException tied
 * to JujutsuCraft frames or CompoundTag messages; and a netty buffer-underrun message outside
 * PLAY. An exception that matches none of them falls through to the original method unchanged.
 */
package com.dordenia.mixin;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Connection.class)
public abstract class JJCConnectionPacketFixMixin {
    private static final Logger DORDENIA_LOGGER = LogManager.getLogger("dordenia");

    /**
     * The shadowed channel; dordenia$closeQuietly is the only code that uses it.
     */
    @Shadow private Channel f_129468_;
    @Shadow protected abstract ConnectionProtocol m_178315_();
    @Shadow public abstract void m_129507_(Component reason);
    @Shadow public abstract void m_243124_(Packet<?> packet, PacketSendListener listener);

    @Inject(method = "exceptionCaught", at = @At("HEAD"), cancellable = true)
    private void dordenia$catchAll(ChannelHandlerContext ctx, Throwable err, CallbackInfo ci) {
        Throwable root = err;
        int hop = 0;
        // Follows getCause at most 16 times. The self-reference check and the hop cap stop a
        // cyclic or very deep chain from looping forever. For example, a wrapper around an
        // IOException that wraps an NPE yields the NPE as root.
        while (root.getCause() != null && root.getCause() != root && hop++ < 16) {
            root = root.getCause();
        }

        ConnectionProtocol protocol;
        // If the protocol getter throws, protocol is null. A null protocol fails the
        // HANDSHAKING/STATUS test below but passes the "not PLAY" test in the third check.
        try { protocol = m_178315_(); } catch (Throwable t) { protocol = null; }

        // ---- Forge status-ping OOB bug ----------------------------------------
        if (root instanceof IndexOutOfBoundsException
                && (protocol == ConnectionProtocol.HANDSHAKING || protocol == ConnectionProtocol.STATUS)) {
            DORDENIA_LOGGER.warn(
                "[DORDENIA] Suppressed Forge status-ping decode bug ({} during {}). "
                    + "Install 'packetfixer' on the server to fix the underlying cause.",
                root.getClass().getSimpleName(), protocol);
            dordenia$closeQuietly();
            // Cancelling skips the original handler body, so the only effect is the channel close
            // just above.
            ci.cancel();
            return;
        }

        // ---- JJC NBT-handler stack bug ----------------------------------------
        if (dordenia$looksLikeJJCNbtBug(err, root)) {
            // The log call has one placeholder, so err, as the trailing argument, is logged as the
            // throwable with its full stack trace.
            DORDENIA_LOGGER.warn(
                "[DORDENIA] Caught a JujutsuCraft NBT/network exception during {} - "
                    + "dropping the connection cleanly instead of showing 'Internal Exception'. "
                    + "Try reconnecting.", protocol, err);
            dordenia$closeQuietly();
            ci.cancel();
            return;
        }

        // ---- Netty buffer-underrun outside the PLAY phase ---------------------
        if (root instanceof IndexOutOfBoundsException
                && protocol != ConnectionProtocol.PLAY
                && dordenia$looksLikeNettyBufferUnderrun(root)) {
            // This check is reached only when the JujutsuCraft check above failed, so an IOOBE
            // from JujutsuCraft code has already been handled by then.
            DORDENIA_LOGGER.warn(
                "[DORDENIA] Suppressed netty buffer-underrun during {} (likely Forge handshake "
                    + "decode bug, install 'packetfixer' on the server to truly fix it). Message: {}",
                protocol, root.getMessage());
            dordenia$closeQuietly();
            ci.cancel();
            return;
        }
    }

    /** Matches netty's "readerIndex(X) + length(Y) exceeds writerIndex(Z)" message or a pooled buffer name. */
    private static boolean dordenia$looksLikeNettyBufferUnderrun(Throwable t) {
        // Only the message text is inspected, and a null message never matches. For example,
        // "readerIndex(5) + length(4) exceeds writerIndex(7)" matches through the first pair of
        // contains checks.
        String msg = t.getMessage();
        if (msg == null) return false;
        return (msg.contains("readerIndex(") && msg.contains("exceeds writerIndex("))
            || msg.contains("PooledUnsafeDirectByteBuf")
            || msg.contains("PooledHeapByteBuf");
    }

    /**
     * The root must be one of three exception types. After that, a frame whose class starts with
     * net.mcreator.jujutsucraft in either the top or the root stack is enough. Checking both
     * catches a wrapper thrown in JujutsuCraft code around a root raised elsewhere, and the
     * reverse. Failing that, the root message must name CompoundTag or a null "nbt" or "tag"
     * variable.
     */
    private static boolean dordenia$looksLikeJJCNbtBug(Throwable top, Throwable root) {
        if (!(root instanceof NullPointerException)
            && !(root instanceof IndexOutOfBoundsException)
            && !(root instanceof ClassCastException)) {
            return false;
        }
        if (dordenia$stackMentions(top, "net.mcreator.jujutsucraft")) return true;
        if (dordenia$stackMentions(root, "net.mcreator.jujutsucraft")) return true;

        String msg = root.getMessage();
        if (msg == null) return false;
        return msg.contains("net.minecraft.nbt.CompoundTag")
            || msg.contains("CompoundTag.m_128")
            || msg.contains("\"nbt\" is null")
            || msg.contains("\"tag\" is null");
    }

    /**
     * The match is a prefix test on the class name, so classes in subpackages and nested classes
     * count. A null throwable or a null frame array gives false.
     */
    private static boolean dordenia$stackMentions(Throwable t, String needle) {
        if (t == null) return false;
        StackTraceElement[] frames = t.getStackTrace();
        if (frames == null) return false;
        for (StackTraceElement frame : frames) {
            String cn = frame.getClassName();
            if (cn != null && cn.startsWith(needle)) return true;
        }
        return false;
    }

    /**
     * Skips the close when the channel is null or already closed. Any throwable from close is
     * swallowed so that this handler cannot raise a new exception while it is dealing with one.
     */
    private void dordenia$closeQuietly() {
        try { if (f_129468_ != null && f_129468_.isOpen()) f_129468_.close(); } catch (Throwable ignore) {}
    }
}
