// Stand-in for Minecraft's network connection: a netty handler that disconnects on any error.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class Connection extends ChannelInboundHandlerAdapter {
    private Channel f_129468_;
    private final ConnectionProtocol protocol;
    private Component disconnectedReason;

    public Connection(ConnectionProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        f_129468_ = ctx.channel();
    }

    protected ConnectionProtocol m_178315_() {
        return protocol;
    }

    /** Disconnects with that reason: records it and closes the channel. */
    public void m_129507_(Component reason) {
        disconnectedReason = reason;
        f_129468_.close();
    }

    public Component getDisconnectedReason() {
        return disconnectedReason;
    }

    public void m_243124_(Packet<?> packet, PacketSendListener listener) {
        f_129468_.writeAndFlush(packet);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable err) {
        m_129507_(Component.literal("Internal Exception: " + err));
    }
}
