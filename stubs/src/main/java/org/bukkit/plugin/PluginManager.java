// Stand-in for Bukkit's PluginManager (host program, not part of the mod).
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

public class PluginManager {
    private final List<Plugin> plugins = new ArrayList<Plugin>();

    /** Host side: a loaded plugin. */
    public void addPlugin(Plugin plugin) { plugins.add(plugin); }

    /**
     * Returns a copied list, while Bukkit returns a Plugin array.
     */
    public List<Plugin> getPlugins() { return new ArrayList<Plugin>(plugins); }

    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) return plugin;
        }
        return null;
    }
}
