// Stand-in for the optional jjkprisonrealmmodrework mod's synced variables and their messages.
package net.mcreator.jjkprisonrealmmodrework.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

public class JjkprisonrealmmodreworkModVariables {
    public static class MapVariables {
        public String sealed = "";

        public void read(CompoundTag nbt) {
            sealed = nbt.getString("sealed");
        }

        @Override
        public String toString() {
            return "sealed=" + sealed;
        }
    }

    public static class PlayerVariables {
        public String realm = "";

        public void readNBT(Tag tag) {
            realm = ((CompoundTag) tag).getString("realm");
        }

        @Override
        public String toString() {
            return "realm=" + realm;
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
