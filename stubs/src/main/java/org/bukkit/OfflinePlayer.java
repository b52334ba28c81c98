// Stand-in for Bukkit's OfflinePlayer (host program, not part of the mod): a player known by name.
package org.bukkit;

/**
 * Bukkit's OfflinePlayer is an interface; this stub is a class holding only a name.
 */
public class OfflinePlayer {
    private final String name;

    public OfflinePlayer(String name) { this.name = name; }

    public String getName() { return name; }
}
