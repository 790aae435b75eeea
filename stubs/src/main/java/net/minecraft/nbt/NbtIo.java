// Stand-in for Minecraft's NBT reader, for the string and compound types only.
package net.minecraft.nbt;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public class NbtIo {
    /**
     * Reads a root tag straight from the buffer: its type byte (0 is no tag: null), its name, then
     * its payload. A short buffer fails with netty's IndexOutOfBoundsException.
     */
    public static Tag read(ByteBuf in) {
        byte type = in.readByte();
        if (type == 0) return null;
        readString(in);
        return readPayload(in, type);
    }

    private static Tag readPayload(ByteBuf in, byte type) {
        if (type == 8) return new StringTag(readString(in));
        if (type != 10) throw new IllegalArgumentException("Unsupported NBT tag type " + type);
        CompoundTag compound = new CompoundTag();
        for (byte entry = in.readByte(); entry != 0; entry = in.readByte()) {
            String name = readString(in);
            compound.tags.put(name, readPayload(in, entry));
        }
        return compound;
    }

    private static String readString(ByteBuf in) {
        return in.readSlice(in.readUnsignedShort()).toString(StandardCharsets.UTF_8);
    }
}
