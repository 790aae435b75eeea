// Stand-in for Minecraft's packet buffer: reads NBT from a netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** Reads an NBT compound, or null for no tag; any other root type fails. */
    public CompoundTag m_130260_() {
        Tag tag = NbtIo.read(source);
        if (tag != null && !(tag instanceof CompoundTag)) {
            throw new IllegalArgumentException("Root NBT tag is not a compound: " + tag.getClass().getSimpleName());
        }
        return (CompoundTag) tag;
    }
}
