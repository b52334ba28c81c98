// Stand-in for Bukkit's CommandSender (host program, not part of the mod).
package org.bukkit.command;

/**
 * Only a name here; Bukkit's CommandSender also sends messages and checks permissions.
 */
public interface CommandSender {
    String getName();
}
