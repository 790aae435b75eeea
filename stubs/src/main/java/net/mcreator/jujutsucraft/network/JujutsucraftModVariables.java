// Stand-in for the jujutsucraft mod's synced variables and their network messages.
package net.mcreator.jujutsucraft.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

public class JujutsucraftModVariables {
    public static class MapVariables {
        public String event = "";

        public void read(CompoundTag nbt) {
            event = nbt.getString("event");
        }

        @Override
        public String toString() {
            return "event=" + event;
        }
    }

    public static class PlayerVariables {
        public String technique = "";
        public String grade = "";

        public void readNBT(Tag tag) {
            CompoundTag nbt = (CompoundTag) tag;
            technique = nbt.getString("technique");
            grade = nbt.getString("grade");
        }

        @Override
        public String toString() {
            return "technique=" + technique + " grade=" + grade;
        }
    }

    public static class PlayerVariablesSyncMessage {
        public final PlayerVariables data = new PlayerVariables();

        public PlayerVariablesSyncMessage(FriendlyByteBuf buffer) {
            data.readNBT(buffer.m_130260_());
        }
    }

    public static class SavedDataSyncMessage {
        public final MapVariables data = new MapVariables();

        public SavedDataSyncMessage(FriendlyByteBuf buffer) {
            data.read(buffer.m_130260_());
        }
    }
}
