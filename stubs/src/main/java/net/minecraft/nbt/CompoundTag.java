// Stand-in for Minecraft's NBT compound tag: named tags, read back as strings.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    final Map<String, Tag> tags = new HashMap<>();

    /** "" for a missing key; a tag of another type fails with ClassCastException. */
    public String getString(String key) {
        Tag tag = tags.get(key);
        return tag == null ? "" : ((StringTag) tag).value;
    }
}
