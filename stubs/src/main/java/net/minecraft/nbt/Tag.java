// Stand-in for Minecraft's NBT tag type; no registry serves Minecraft.
package net.minecraft.nbt;

public interface Tag {
}
