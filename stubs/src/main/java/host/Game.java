// Stand-in for the game's side of the host, run inside the game loader: one event a line on
// standard input, each answered by one line on standard output (see the README).
package host;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DecoderException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HexFormat;
import java.util.Map;
import java.util.function.Function;
import net.mcreator.jjkprisonrealmmodrework.network.JjkprisonrealmmodreworkModVariables;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.FriendlyByteBuf;

public class Game {
    private static final Map<String, Function<FriendlyByteBuf, Object>> SYNC = Map.of(
        "jjc-player-sync", buf -> new JujutsucraftModVariables.PlayerVariablesSyncMessage(buf).data,
        "jjc-saved-sync", buf -> new JujutsucraftModVariables.SavedDataSyncMessage(buf).data,
        "jjpr-player-sync", buf -> new JjkprisonrealmmodreworkModVariables.PlayerVariablesSyncMessage(buf).data,
        "jjpr-saved-sync", buf -> new JjkprisonrealmmodreworkModVariables.SavedDataSyncMessage(buf).data);

    public static void run() throws Exception {
        var jjcPlayer = new JujutsucraftModVariables.PlayerVariables();
        var jjprPlayer = new JjkprisonrealmmodreworkModVariables.PlayerVariables();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 4);
            try {
                switch (words[0]) {
                    case "" -> { }
                    case "jjc-player-load" -> {
                        jjcPlayer.readNBT(NbtIo.read(hex(words[1])));
                        System.out.println("variables: " + jjcPlayer);
                    }
                    case "jjpr-player-load" -> {
                        jjprPlayer.readNBT(NbtIo.read(hex(words[1])));
                        System.out.println("variables: " + jjprPlayer);
                    }
                    case "error" -> connection(ConnectionProtocol.valueOf(words[1]), (Throwable) Class.forName(words[2])
                        .getConstructor(String.class).newInstance(words.length > 3 ? words[3] : null));
                    default -> sync(words[0], hex(words[1]));
                }
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
        }
    }

    private static ByteBuf hex(String hex) {
        return Unpooled.wrappedBuffer(HexFormat.of().parseHex(hex));
    }

    /** The message's constructor decodes it; if that throws, the client's connection gets the error. */
    private static void sync(String event, ByteBuf bytes) {
        Function<FriendlyByteBuf, Object> decoder = SYNC.get(event);
        if (decoder == null) throw new IllegalArgumentException("unknown event: " + event);
        Object variables;
        try {
            variables = decoder.apply(new FriendlyByteBuf(bytes));
        } catch (RuntimeException e) {
            connection(ConnectionProtocol.PLAY, e);
            return;
        }
        System.out.println("variables: " + variables);
    }

    /** Raises the error in a fresh connection's pipeline, wrapped as netty's decoder does. */
    private static void connection(ConnectionProtocol protocol, Throwable error) {
        Connection connection = new Connection(protocol);
        EmbeddedChannel channel = new EmbeddedChannel(connection);
        channel.pipeline().fireExceptionCaught(new DecoderException(error));
        if (connection.getDisconnectedReason() != null) {
            System.out.println("disconnected: " + connection.getDisconnectedReason().getString());
        } else {
            System.out.println(channel.isOpen() ? "connection still open" : "connection closed quietly");
        }
    }
}
