/*
 * Decides, per mixin class, whether Mixin applies it. onLoad records whether a mod file with id
 * "packetfixer" is present, and shouldApplyMixin checks that flag and a table that ties the four
 * JJPR mixins to an optional mod. Mixins in neither table are always applied. Every mod-list
 * lookup is wrapped so that a failure counts as "not loaded" instead of aborting mixin setup.
 */
package com.dordenia.mixin;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.loading.LoadingModList;

import org.apache.logging.log4j.LogManager;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class DordeNiaMixinPlugin implements IMixinConfigPlugin {
    /**
     * Set once in onLoad, which Mixin calls before any shouldApplyMixin query; it is false when
     * the lookup throws.
     */
    private boolean packetFixerLoaded;

    /**
     * Mixins that are skipped when packetfixer is loaded.
     */
    private static final Set<String> PACKETFIX_MIXINS = Set.of();

    /**
     * Mixins that should only be applied when their target mod is present.
     */
    private static final Map<String, String> MIXIN_REQUIRES_MOD = Map.of(
        "com.dordenia.mixin.JJPRPlayerVariablesMixin",            "jjkprisonrealmmodrework",
        "com.dordenia.mixin.JJPRMapVariablesMixin",               "jjkprisonrealmmodrework",
        "com.dordenia.mixin.JJPRPlayerVariablesSyncMessageMixin", "jjkprisonrealmmodrework",
        "com.dordenia.mixin.JJPRSavedDataSyncMessageMixin",       "jjkprisonrealmmodrework"
    );

    @Override
    public void onLoad(String mixinPackage) {
        try {
            packetFixerLoaded = LoadingModList.get().getModFileById("packetfixer") != null;
        } catch (Throwable t) {
            packetFixerLoaded = false;
        }
        LogManager.getLogger("dordenia").info(
            "[DORDENIA] Mixin plugin loaded. packetfixer detected: {}", packetFixerLoaded);
    }

    @Override
    public String getRefMapperConfig() { return null; }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (PACKETFIX_MIXINS.contains(mixinClassName) && packetFixerLoaded) {
            return false;
        }
        // If this mixin is gated on a specific mod, only apply when that mod is loaded
        String requiredMod = MIXIN_REQUIRES_MOD.get(mixinClassName);
        // For a gated mixin the answer is whether the named mod's file is in the loading list. A
        // thrown lookup counts as absent, so the mixin is skipped rather than applied to a target
        // class that may not be there.
        if (requiredMod != null) {
            try {
                return LoadingModList.get().getModFileById(requiredMod) != null;
            } catch (Throwable t) {
                return false;
            }
        }
        // Mixins missing from MIXIN_REQUIRES_MOD, such as all the JJC ones, are applied
        // unconditionally.
        return true;
    }

    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    /**
     * Returning null adds no mixins beyond those the config file lists.
     */
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String t, ClassNode tc, String m, IMixinInfo mi) {}
    @Override public void postApply(String t, ClassNode tc, String m, IMixinInfo mi) {}
}
