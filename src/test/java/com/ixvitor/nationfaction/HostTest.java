package com.ixvitor.nationfaction;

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
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private boolean stopped;

    protected Side side() { return Side.SERVER; }

    @Before public void startHost() throws Exception { ExampleHost.start(folder.getRoot(), side()); }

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

    protected static String lastChat(EntityPlayerMP player) {
        return player.chat.isEmpty() ? "" : player.chat.get(player.chat.size() - 1);
    }
}
