// Stand-in for Minecraft's OpenGlHelper (host program, not part of the mod): draws nothing.
package net.minecraft.client.renderer;

public class OpenGlHelper {
    public static void func_148821_a(int srcColor, int dstColor, int srcAlpha, int dstAlpha) {}
}
