package com.ixvitor.nationfaction.util;

import java.text.Normalizer;
import java.util.Locale;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;

public final class TextUtil {
    private TextUtil() {
    }

    /**
     * Turns &amp; colour codes into the game's section-sign codes; null becomes "".
     */
    public static String color(String value) {
        return value == null ? "" : value.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00a7$1");
    }

    /**
     * Sends the coloured text to the player as one chat line.
     */
    public static void message(EntityPlayer player, String value) {
        if (player != null) player.func_145747_a(new ChatComponentText(color(value)));
    }

    /**
     * Comparison key of a name: colour codes, case, accents, spaces and symbols do not count, so
     * "Águia &aNegra!" and "aguianegra" share a key.
     */
    public static String key(String value) {
        if (value == null) return "";
        String plain = Normalizer.normalize(stripCodes(value), Normalizer.Form.NFD);
        return plain.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /**
     * A name as it is stored: colour codes and control characters removed, runs of spaces made
     * one, and trimmed.
     */
    public static String cleanName(String value) {
        if (value == null) return "";
        return stripCodes(value).replaceAll("\\p{Cntrl}", "").replaceAll("\\s+", " ").trim();
    }

    private static String stripCodes(String value) {
        return value.replaceAll("[&\u00a7][0-9a-fk-orA-FK-OR]", "");
    }
}
