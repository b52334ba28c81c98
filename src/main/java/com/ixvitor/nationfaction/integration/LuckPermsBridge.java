/*
 * Sets player permissions by dispatching LuckPerms console commands through Bukkit, reached
 * entirely by reflection. available() caches whether LuckPerms is enabled: a positive result is
 * kept until reset or until a dispatch throws, and a negative one is probed again after five
 * seconds. setPermission skips commands already confirmed for the same player, permission and
 * value.
 */
package com.ixvitor.nationfaction.integration;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class LuckPermsBridge {
    /**
     * Keys are the lowercased player name, a newline and the permission; values are the last value
     * a dispatched command confirmed.
     */
    private static final Map<String, Boolean> sent = new HashMap<String, Boolean>();
    private static Boolean available;
    private static long nextProbe;

    private LuckPermsBridge() {}

    public static boolean available() {
        long now = System.currentTimeMillis();
        // Returns the cache when it is true, or when it is false and still inside the five-second
        // window; null or an expired false triggers a new probe.
        if (available != null && (available || now < nextProbe)) {
            return available.booleanValue();
        }
        nextProbe = now + 5_000L;
        try {
            Class<?> bukkitClass = Class.forName("org.bukkit.Bukkit", false, LuckPermsBridge.class.getClassLoader());
            Object pluginManager = bukkitClass.getMethod("getPluginManager").invoke(null);
            Object plugin = findMethod(pluginManager.getClass(), "getPlugin", 1).invoke(pluginManager, "LuckPerms");
            available = plugin != null && Boolean.TRUE.equals(findMethod(plugin.getClass(), "isEnabled", 0).invoke(plugin));
        } catch (Throwable ignored) {
            available = false;
        }
        return available.booleanValue();
    }

    public static void setPermission(String playerName, String permission, boolean value) {
        if (playerName == null || permission == null || permission.trim().isEmpty() || !available()) {
            return;
        }
        String key = playerName.toLowerCase(Locale.ROOT) + '\n' + permission;
        // Example: setting the same permission true twice sends one command, and switching it to
        // false sends another because the stored value differs.
        if (Boolean.valueOf(value).equals(sent.get(key))) {
            return;
        }
        try {
            Class<?> bukkitClass = Class.forName("org.bukkit.Bukkit", false, LuckPermsBridge.class.getClassLoader());
            Object sender = bukkitClass.getMethod("getConsoleSender").invoke(null);
            Object server = bukkitClass.getMethod("getServer").invoke(null);
            Object dispatched = findMethod(server.getClass(), "dispatchCommand", 2)
                    .invoke(server, sender, "lp user " + playerName + " permission set " + permission + " " + value);
            // Only a true result from dispatchCommand is recorded, so a command the server rejects
            // is tried again on the next call.
            if (Boolean.TRUE.equals(dispatched)) {
                sent.put(key, value);
            }
        } catch (Throwable ignored) {
            available = false;
            nextProbe = System.currentTimeMillis() + 5_000L;
        }
    }

    /**
     * Matches by name and parameter count only, returning the first public method found.
     */
    private static Method findMethod(Class<?> type, String name, int parameters) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == parameters) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + '.' + name);
    }

    /**
     * Forgets all sent permissions and forces the next available() call to probe again.
     */
    public static void reset() {
        sent.clear();
        available = null;
        nextProbe = 0L;
    }
}
