// Stand-in for Minecraft's connection phases.
package net.minecraft.network;

public enum ConnectionProtocol {
    HANDSHAKING, PLAY, STATUS, LOGIN
}
