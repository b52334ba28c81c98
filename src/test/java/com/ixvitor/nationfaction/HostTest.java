package com.ixvitor.nationfaction;

import com.google.gson.Gson;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.network.MsgFactionAction;
import com.ixvitor.nationfaction.network.MsgFactionSnapshot;
import com.ixvitor.nationfaction.network.NetworkHandler;
import com.ixvitor.nationfaction.service.FactionService;
import cpw.mods.fml.relauncher.Side;
import host.ExampleHost;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.EnumChatFormatting;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Starts the mod on a dedicated server through the example host's steps; each test class runs in its own JVM. */
public abstract class HostTest {
    /**
     * A fresh folder per test is the server root; data lives under config/nationfaction.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private boolean stopped;

    /**
     * Client tests override this to start the mod on the client side.
     */
    protected Side side() { return Side.SERVER; }

    @Before public void startHost() throws Exception { ExampleHost.start(folder.getRoot(), side()); }

    /**
     * Skips stopping when the test already stopped the host itself, so it never stops twice.
     */
    @After public void stopHost() throws Exception { if (!stopped) stop(); }

    protected void stop() throws Exception {
        stopped = true;
        ExampleHost.stop();
    }

    protected File dataFile(String name) { return new File(folder.getRoot(), "config/nationfaction/" + name); }

    protected String read(String name) throws Exception {
        return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
    }

    /** Every chat line the player was sent, without colour codes, one per line. */
    protected static String chat(EntityPlayerMP player) {
        StringBuilder out = new StringBuilder();
        for (String line : player.chat) out.append(EnumChatFormatting.func_110646_a(line)).append('\n');
        return out.toString();
    }

    /** The player, as the client of this process, sends an action to the server; a tick runs it. */
    protected static void act(EntityPlayerMP player, String action, String a, String b) {
        // Makes this player the connected client, so the message below comes from them.
        ExampleHost.connectClient(player.func_70005_c_());
        NetworkHandler.CHANNEL.sendToServer(new MsgFactionAction(action, a, b));
        ExampleHost.tick(1);
    }

    /** Gives the player the creation cost plus extra money and creates a guild through the menu's action. */
    protected static Faction createGuild(EntityPlayerMP owner, String name, String tag, double extraMoney) {
        // 10,000,000 covers the creation cost; with extraMoney 3,000 the balance is 10,003,000.
        ExampleHost.economy.setBalance(owner.func_70005_c_(), 10_000_000D + extraMoney);
        console("jrmctp 25000 " + owner.func_70005_c_());
        // The tag and the remaining fields are joined by U+001F.
        act(owner, "create", name, tag + "\u001Fc\u001F\u001F");
        // Null when creation was refused, which CommandsTest checks for.
        return FactionService.byPlayer(owner.func_110124_au());
    }

    protected static void join(EntityPlayerMP owner, EntityPlayerMP member) {
        act(owner, "invite", member.func_70005_c_(), "");
        act(member, "accept_invite", FactionService.byPlayer(owner.func_110124_au()).id, "");
    }

    protected static void console(String command) {
        ExampleHost.server.func_71187_D().func_71556_a(ExampleHost.server, command);
    }

    /** An operator sets the war arena's centre where they stand (dimension 0). */
    protected static void configureArena() {
        EntityPlayerMP admin = ExampleHost.logIn("Admin");
        admin.opLevel = 4;
        ExampleHost.run(admin, "/guildamin arena centro");
    }

    /** Lets GuildSystems run its once-a-second work (new periods, queue, season). */
    protected static void second() { ExampleHost.tick(20); }

    protected static FactionService.Snapshot lastSnapshot(EntityPlayerMP player) {
        // Scans from the newest packet, so the most recent snapshot wins.
        for (int i = player.packets.size() - 1; i >= 0; i--) {
            if (player.packets.get(i) instanceof MsgFactionSnapshot) {
                return new Gson().fromJson(((MsgFactionSnapshot) player.packets.get(i)).json, FactionService.Snapshot.class);
            }
        }
        return null;
    }

    protected static String lastChat(EntityPlayerMP player) {
        // Empty string when the player got no chat; colour codes are kept, unlike chat().
        return player.chat.isEmpty() ? "" : player.chat.get(player.chat.size() - 1);
    }
}
