package com.ixvitor.nationfaction.util;

import net.minecraft.entity.player.EntityPlayer;

public final class TextUtil {
    /**
     * Throws even when reached by reflection.
     */
    private TextUtil() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    /**
     * Every helper here throws IllegalStateException whatever the argument, including null, so
     * callers such as message never reach a player.
     */
    public static String color(String value) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    public static void message(EntityPlayer player, String value) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    public static String key(String value) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    public static String cleanName(String value) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }
}
