// Stand-in for Forge's list of loaded mods, filled by the host (host.Host).
package net.minecraftforge.fml.loading;

import java.util.HashSet;
import java.util.Set;

public class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();
    private final Set<String> modIds = new HashSet<>();

    public static LoadingModList get() {
        return INSTANCE;
    }

    public void addMod(String modId) {
        modIds.add(modId);
    }

    /** The mod's id while that mod is loaded, else null. */
    public String getModFileById(String modId) {
        return modIds.contains(modId) ? modId : null;
    }
}
