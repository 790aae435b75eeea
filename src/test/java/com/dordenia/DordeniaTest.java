package com.dordenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Starts the packaged mod in the host as the README does and feeds it events. */
class DordeniaTest {
    // NBT by hand: {technique:"gojo", grade:"special"}; its first 10 bytes; {technique:{x:"y"}};
    // {event:"culling"}; {event:{}}; the string tag "hello"; {realm:"gate"}; {realm:{}}.
    static final String PLAYER = "0a0000080009746563686e697175650004676f6a6f080005677261646500077370656369616c00";
    static final String TRUNCATED = "0a000008000974656368";
    static final String PLAYER_NESTED = "0a00000a0009746563686e69717565080001780001790000";
    static final String SAVED = "0a00000800056576656e74000763756c6c696e6700";
    static final String SAVED_NESTED = "0a00000a00056576656e740000";
    static final String STRING = "080000000568656c6c6f";
    static final String REALM = "0a00000800057265616c6d00046761746500";
    static final String REALM_NESTED = "0a00000a00057265616c6d0000";
    static final String QUIET = "connection closed quietly";

    static String run(String mods, String... events) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", "stubs/target/lib/*", "host.Host", "target/dordenia-1.0.4.jar"));
        if (mods != null) command.addAll(List.of("--mods", mods));
        Process host = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (OutputStream in = host.getOutputStream()) {
            in.write(String.join("\n", events).getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(host.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, host.waitFor(), out);
        return out;
    }

    /** The host's answers to the events, in order, without the log. */
    static List<String> answers(String out) {
        return out.lines().filter(line -> line.matches("(variables|disconnected|connection|failed).*"))
            .map(line -> line.replaceAll(": UnpooledHeapByteBuf.*", "")).toList();
    }

    static void assertLogged(String out, String... texts) {
        for (String text : texts) assertTrue(out.contains(text), text + " not in:\n" + out);
    }

    @Test
    void startsTheModAndLeavesPrisonRealmUnguardedWhenItIsNotInstalled() throws Exception {
        String out = run(null, "jjpr-player-sync " + TRUNCATED);
        assertLogged(out, "[DORDENIA] v1.0.4 loaded.", "packetfixer detected: false");
        assertFalse(out.contains("JJPR"), out);
        assertEquals(List.of("disconnected: Internal Exception: io.netty.handler.codec.DecoderException: "
            + "java.lang.IndexOutOfBoundsException: readerIndex(6) + length(9) exceeds writerIndex(10)"), answers(out));
    }

    @Test
    void playerSyncSubstitutesAnEmptyTagForABadPayload() throws Exception {
        String out = run(null, "jjc-player-sync " + PLAYER, "jjc-player-sync " + TRUNCATED, "jjc-player-sync 00",
            "jjc-player-sync " + PLAYER_NESTED);
        String empty = "variables: technique= grade=";
        assertEquals(List.of("variables: technique=gojo grade=special", empty, empty, empty), answers(out));
        assertLogged(out, "Failed to decode PlayerVariablesSyncMessage NBT; substituting empty tag",
            "decoded a null CompoundTag; substituting empty tag", "PlayerVariables.readNBT threw; ignoring malformed payload");
    }

    @Test
    void savedDataSyncSkipsATruncatedPayload() throws Exception {
        String out = run(null, "jjc-saved-sync " + SAVED, "jjc-saved-sync " + TRUNCATED);
        assertEquals(List.of("variables: event=culling", "variables: event="), answers(out));
        assertLogged(out, "Failed to decode SavedDataSyncMessage NBT; returning null",
            "MapVariables.read got a null CompoundTag; skipping deserialize");
    }

    @Test
    void storedPlayerVariablesKeepTheirValuesOnANonCompoundTag() throws Exception {
        String out = run(null, "jjc-player-load " + PLAYER, "jjc-player-load " + STRING, "jjc-player-load 00");
        assertEquals(List.of("variables: technique=gojo grade=special", "variables: technique=gojo grade=special",
            "variables: technique=gojo grade=special"), answers(out));
        assertLogged(out, "PlayerVariables.readNBT got a non-CompoundTag (StringTag)",
            "PlayerVariables.readNBT got a non-CompoundTag (null)");
    }

    @Test
    void guardsPrisonRealmWhenInstalled() throws Exception {
        String out = run("jjkprisonrealmmodrework,packetfixer", "jjpr-player-sync " + TRUNCATED, "jjpr-player-sync 00",
            "jjpr-player-sync " + REALM_NESTED, "jjpr-saved-sync " + TRUNCATED, "jjpr-player-load " + REALM,
            "jjpr-player-load " + STRING);
        // No readNBT redirect in this sync mixin: the throwing readNBT reaches the connection.
        assertEquals(List.of("variables: realm=", "variables: realm=", QUIET, "variables: sealed=",
            "variables: realm=gate", "variables: realm=gate"), answers(out));
        assertLogged(out, "packetfixer detected: true", "Failed to decode JJPR PlayerVariablesSyncMessage NBT",
            "JJPR PlayerVariablesSyncMessage decoded a null CompoundTag", "Failed to decode JJPR SavedDataSyncMessage NBT",
            "JJPR MapVariables.read got a null CompoundTag", "JJPR PlayerVariables.readNBT got a non-CompoundTag (StringTag)");
    }

    @Test
    void connectionClosesQuietlyOnlyOnTheKnownBugs() throws Exception {
        String underrun = "java.lang.IndexOutOfBoundsException readerIndex(4) + length(8) exceeds writerIndex(6)";
        String out = run(null,
            "error STATUS java.lang.IndexOutOfBoundsException bad index",
            "error HANDSHAKING java.lang.IndexOutOfBoundsException bad index",
            "error PLAY java.lang.IndexOutOfBoundsException bad index",
            "jjc-saved-sync " + SAVED_NESTED,
            "error PLAY java.lang.NullPointerException Cannot invoke \"CompoundTag.getString(String)\" because \"nbt\" is null",
            "error PLAY java.lang.NullPointerException something else",
            "error PLAY java.lang.IllegalStateException \"nbt\" is null",
            "error LOGIN " + underrun,
            "error LOGIN java.lang.IndexOutOfBoundsException bad index",
            "error PLAY " + underrun);
        String internal = "disconnected: Internal Exception: io.netty.handler.codec.DecoderException: java.lang.";
        assertEquals(List.of(QUIET, QUIET, internal + "IndexOutOfBoundsException: bad index", QUIET, QUIET,
            internal + "NullPointerException: something else", internal + "IllegalStateException: \"nbt\" is null",
            QUIET, internal + "IndexOutOfBoundsException: bad index",
            internal + "IndexOutOfBoundsException: readerIndex(4) + length(8) exceeds writerIndex(6)"), answers(out));
        assertLogged(out, "Suppressed Forge status-ping decode bug (IndexOutOfBoundsException during STATUS)",
            "Caught a JujutsuCraft NBT/network exception during PLAY", "Suppressed netty buffer-underrun during LOGIN");
    }
}
