// Stand-in for Forge Mod Loader's server-starting event (host code, not part of the mod).
package cpw.mods.fml.common.event;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.server.MinecraftServer;

public class FMLServerStartingEvent {
    private final MinecraftServer server;

    public FMLServerStartingEvent(MinecraftServer server) { this.server = server; }

    /** Hands the command to the server's command manager. */
    public void registerServerCommand(CommandBase command) {
        ((ServerCommandManager) server.func_71187_D()).func_71560_a(command);
    }
}
