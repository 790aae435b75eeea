// Stand-in for Minecraft's callback on a sent packet.
package net.minecraft.network;

public interface PacketSendListener {
}
