// Stand-in for Minecraft's NBT string tag.
package net.minecraft.nbt;

public class StringTag implements Tag {
    final String value;

    public StringTag(String value) {
        this.value = value;
    }
}
