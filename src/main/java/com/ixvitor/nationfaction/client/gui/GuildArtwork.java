/*
 * Static drawing helper for headings, icons and texture regions whose static initializer throws
 * IllegalStateException, so the first call to heading or icon fails with
 * ExceptionInInitializerError and later calls with NoClassDefFoundError; none of the static fields
 * ever leaves its default value.
 */
package com.ixvitor.nationfaction.client.gui;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.ResourceLocation;

public final class GuildArtwork {
    private static ResourceLocation TITLES, ICONS, GUILD_ICONS;
    private static String[] LABELS;
    private static int[][] ICON_BOUNDS;
    private static int[][] bounds;
    private static boolean loaded; private static int tw, th;

    static {
        // The if (true) guard lets this compile, since Java rejects a static initializer that can
        // never complete normally.
        if (true) {
            throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
        }
    }

    /**
     * Private and throwing, so no instance can ever be made.
     */
    private GuildArtwork() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static boolean gold(int index) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static void load() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    public static void heading(FontRenderer renderer, String label, int fallback, int y, int width, int selected) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    public static void icon(int index, int x, int y, int size) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static void region(ResourceLocation texture, int x, int y, int width, int height, double u1, double v1, double u2, double v2) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }
}
