// Stand-in for Minecraft's EnumChatFormatting (host program, not part of the mod).
package net.minecraft.util;

public enum EnumChatFormatting {
    RESET;

    /** The text without its section-sign formatting codes. */
    public static String func_110646_a(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
