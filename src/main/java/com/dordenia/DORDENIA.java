package com.dordenia;

import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Guards MCreator-generated NBT sync code in JujutsuCraft (and JJK Prison Realm
 * Rework, if installed) against null or malformed tags:
 *
 * 1) SavedDataSyncMessage / PlayerVariablesSyncMessage: the NBT read in the
 *    buffer constructor is redirected so a decode failure doesn't throw;
 *    PlayerVariablesSyncMessage substitutes an empty tag.
 *
 * 2) MapVariables.read() / PlayerVariables.readNBT(): a guard at HEAD bails on
 *    null or non-CompoundTag input.
 *
 * 3) Connection.exceptionCaught: the exception is unwrapped to its root cause and
 *    the connection is closed quietly instead of reporting an error when:
 *      - the root is an IndexOutOfBoundsException during HANDSHAKING/STATUS;
 *      - the root is an NPE/IOOBE/CCE coming from JujutsuCraft code or
 *        mentioning a null CompoundTag;
 *      - the root is a netty buffer-underrun IOOBE outside the PLAY phase.
 *
 * 4) PlayerVariablesSyncMessage additionally redirects its
 *    PlayerVariables.readNBT(Tag) call so a non-CompoundTag is replaced by an
 *    empty tag and any exception thrown while reading is logged and ignored.
 */
@Mod("dordenia")
public class DORDENIA {
    /**
     * Same logger name as every mixin here, so all warnings from this mod appear under one
     * "dordenia" category.
     */
    private static final Logger LOGGER = LogManager.getLogger("dordenia");

    /**
     * The constructor only logs and registers nothing; every guard lives in the mixin classes,
     * whose application is decided by DordeNiaMixinPlugin.
     */
    public DORDENIA() {
        LOGGER.info("[DORDENIA] v1.0.4 loaded. Patches Mcreator NBT bugs in:");
        LOGGER.info("[DORDENIA]   * jujutsucraft (always)");
        LOGGER.info("[DORDENIA]   * jjkprisonrealmmodrework (if installed)");
        LOGGER.info("[DORDENIA] Plus a catch-all on Connection.exceptionCaught for");
        LOGGER.info("[DORDENIA]   - leftover NBT/network NPEs (any phase)");
        LOGGER.info("[DORDENIA]   - netty buffer-underrun IOOBE during HANDSHAKE/LOGIN/CONFIG");
    }
}
