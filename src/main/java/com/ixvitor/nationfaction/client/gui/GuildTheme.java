/*
 * Gui subclass exposing static helpers for titles, rounded boxes, backdrops, frames, sounds and
 * closing a screen; it has no throwing static initializer, so the class loads, but its constructor
 * and every static method throw IllegalStateException when called.
 */
package com.ixvitor.nationfaction.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiScreen;

public final class GuildTheme extends Gui {
    /**
     * Nothing assigns this field, so it stays at its default of 0.
     */
    private static long hoverAt;
    /**
     * Public yet throwing, so new GuildTheme() never yields an instance.
     */
    public GuildTheme() { throw new IllegalStateException("Use o JAR completo no Forge 1.7.10."); }
    public static void title(FontRenderer renderer, String label, int y) { throw new IllegalStateException("Use o JAR completo no Forge 1.7.10."); }
    public static void round(int x, int y, int width, int height, int radius, int colour) { throw new IllegalStateException("Use o JAR completo no Forge 1.7.10."); }
    public static void backdrop(int x, int y, int width, int height, int scroll) { throw new IllegalStateException("Use o JAR completo no Forge 1.7.10."); }
    public static void frame(int x, int y) { throw new IllegalStateException("Use o JAR completo no Forge 1.7.10."); }
    public static void sound(String id) { throw new IllegalStateException("Use o JAR completo no Forge 1.7.10."); }
    public static void close(Minecraft minecraft, GuiScreen opener) { throw new IllegalStateException("Use o JAR completo no Forge 1.7.10."); }
}
