// Stand-in for Bukkit's static Bukkit class (host program, not part of the mod).
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static Server server;
    private static final CommandSender CONSOLE = new CommandSender() {
        @Override public String getName() { return "CONSOLE"; }
    };

    private Bukkit() {}

    public static Server getServer() { return server; }

    /** Host side: the running Bukkit server. */
    public static void setServer(Server running) { server = running; }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static CommandSender getConsoleSender() { return CONSOLE; }

    public static boolean dispatchCommand(CommandSender sender, String command) { return server.dispatchCommand(sender, command); }

    /**
     * Makes a new name-only player, unlike Bukkit, which asks the server.
     */
    public static OfflinePlayer getOfflinePlayer(String name) { return new OfflinePlayer(name); }
}
