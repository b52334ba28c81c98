// Stand-in for the Minecraft 1.7.10 server (host program, not part of the mod): one running
// server with a command manager, the online players and one world per known dimension.
package net.minecraft.server;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.command.ICommandManager;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.server.management.ServerConfigurationManager;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.WorldServer;

public class MinecraftServer implements ICommandSender {
    private static MinecraftServer running;
    private final ServerCommandManager commands = new ServerCommandManager();
    private final ServerConfigurationManager players = new ServerConfigurationManager(this);
    private final Map<Integer, WorldServer> worlds = new HashMap<Integer, WorldServer>();
    private final boolean singlePlayer;

    /** Host side: a server with the given dimensions; it becomes the running server. */
    public MinecraftServer(boolean singlePlayer, int... dimensions) {
        this.singlePlayer = singlePlayer;
        for (int dimension : dimensions) worlds.put(dimension, new WorldServer(dimension));
        running = this;
    }

    public static MinecraftServer func_71276_C() { return running; }

    public ICommandManager func_71187_D() { return commands; }

    public ServerConfigurationManager func_71203_ab() { return players; }

    /** The world of a known dimension, or null. */
    public WorldServer func_71218_a(int dimension) { return worlds.get(dimension); }

    /** True for the integrated server of a single-player game. */
    public boolean func_71264_H() { return singlePlayer; }

    /** Host side: one server tick, posted on the FML bus as START and END. */
    public void tick() {
        FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** Host side: the server is gone. */
    public void stop() {
        if (running == this) running = null;
    }

    @Override public String func_70005_c_() { return "Server"; }

    @Override public void func_145747_a(IChatComponent message) { System.out.println("[Server] " + message.func_150260_c()); }

    /** The server itself may run anything. */
    @Override public boolean func_70003_b(int level, String command) { return true; }
}
