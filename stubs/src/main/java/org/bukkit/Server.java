// Stand-in for a Bukkit server (host program, not part of the mod): its plugins, its services and
// its console commands. A command a plugin does not take goes to the Minecraft server's command
// manager, run by the Minecraft server itself.
package org.bukkit;

import net.minecraft.server.MinecraftServer;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public class Server {
    private final PluginManager plugins = new PluginManager();
    private final ServicesManager services = new ServicesManager();

    public PluginManager getPluginManager() { return plugins; }

    public ServicesManager getServicesManager() { return services; }

    public boolean dispatchCommand(CommandSender sender, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        for (Plugin plugin : plugins.getPlugins()) {
            // Every enabled plugin sees the line in turn; Bukkit routes by command label.
            if (plugin.isEnabled() && plugin.onCommand(sender, line)) return true;
        }
        MinecraftServer server = MinecraftServer.func_71276_C();
        return server != null && server.func_71187_D().func_71556_a(server, line) > 0;
    }
}
