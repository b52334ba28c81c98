// Stand-in for Bukkit's Plugin (host program, not part of the mod).
package org.bukkit.plugin;

import org.bukkit.command.CommandSender;

/**
 * Bukkit's onCommand takes a Command, label and arguments, not a whole line.
 */
public interface Plugin {
    String getName();

    boolean isEnabled();

    /** Takes a console command line that belongs to this plugin; false leaves it to others. */
    boolean onCommand(CommandSender sender, String line);
}
