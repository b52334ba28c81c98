/*
 * Shared palette and drawing helpers for the guild screens: ARGB color constants, color blending,
 * progress bars, text abbreviation and framed buttons, all drawn as filled rectangles through the
 * inherited Gui call. The private constructor leaves only the static members in use. styledButton
 * builds on border and abbreviate, and button is styledButton with danger off.
 */
package com.ixvitor.nationfaction.client.gui;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.util.EnumChatFormatting;

/** Pequena biblioteca visual compartilhada pelas telas do guild/clã. */
public final class CrowStyle extends Gui {
    public static final int BACKGROUND = 0xFF0A0600;
    public static final int PANEL = 0xFF140800;
    public static final int PANEL_ALT = 0xFF1C1006;
    public static final int BORDER = 0xFFCC5500;
    public static final int ACCENT = 0xFFFF8833;
    public static final int HEADING = 0xFFFF6600;
    public static final int TEXT = 0xFFEADDC5;
    public static final int SAND = 0xFFEADDC5;
    public static final int MUTED = 0xFFBAA58B;
    public static final int SUCCESS = 0xFF83D79A;
    public static final int DANGER = 0xFFFF8878;
    public static final int SELECTED = 0xFF3A1800;
    public static final int DISABLED = 0xFF27231C;
    public static final int DISABLED_TEXT = 0xFFB5A78B;

    private CrowStyle() {}

    /** Interpolacao simples ARGB. */
    public static int mix(int first, int second, float amount) {
        // The amount is clamped to 0..1 before blending, so values outside that range return one
        // of the inputs unchanged.
        float weight = Math.max(0F, Math.min(1F, amount));
        int result = 0;
        // Each 8-bit channel at shifts 0, 8, 16 and 24 is blended and rounded separately. Mixing
        // 0xFF000000 with 0xFFFFFFFF at 0.5 gives 0xFF808080, because 127.5 rounds to 128 and
        // alpha stays 255.
        for (int shift = 0; shift <= 24; shift += 8) {
            int left = (first >>> shift) & 0xFF;
            int right = (second >>> shift) & 0xFF;
            result |= Math.round(left * (1F - weight) + right * weight) << shift;
        }
        return result;
    }


    /** Largura interna de uma barra, protegida contra divisao por zero e porcentagem > 100%. */
    public static int progressWidth(int totalWidth, double value, double maximum) {
        // A zero or negative width or maximum, or a NaN value or maximum, draws no fill.
        if (totalWidth <= 0 || maximum <= 0.0D || Double.isNaN(value) || Double.isNaN(maximum)) return 0;
        // The ratio is clamped to 0..1 before scaling. Width 100 with value 150 and maximum 100
        // gives 100, and value 25 gives 25.
        return (int) Math.round(totalWidth * Math.max(0.0D, Math.min(1.0D, value / maximum)));
    }

    public static void progress(int x, int y, int width, double value, double maximum) {
        // The frame spans y-1 to y+4 and the track is inset one pixel on each side, which is why
        // the fill is sized from width minus 2.
        func_73734_a(x, y - 1, x + width, y + 4, BORDER);
        func_73734_a(x + 1, y, x + width - 1, y + 3, DISABLED);
        int progress = progressWidth(Math.max(0, width - 2), value, maximum);
        if (progress > 0) func_73734_a(x + 1, y, x + 1 + progress, y + 3, ACCENT);
    }

    /** Encurta textos longos com ".." no final; '&' vira codigo de cor. */
    public static String abbreviate(FontRenderer font, String value, int maximumWidth) {
        // Turning '&' into the section sign lets stored color codes render as formatting and count
        // toward the measured width.
        String text = value == null ? "" : value.replace('&', '\u00A7');
        if (font.func_78256_a(text) <= maximumWidth) return text;
        String marker = "..";
        // When even ".." does not fit, the text is cut to the width with no marker. Otherwise it
        // is cut short enough to leave room for the marker.
        if (maximumWidth < font.func_78256_a(marker)) {
            return font.func_78269_a(text, Math.max(0, maximumWidth));
        }
        int available = Math.max(0, maximumWidth - font.func_78256_a(marker));
        return font.func_78269_a(text, available) + marker;
    }

    public static void border(int x, int y, int width, int height, int color) {
        // Each edge is a one-pixel strip inside the given area. A zero or negative size draws
        // nothing.
        if (width <= 0 || height <= 0) return;
        func_73734_a(x, y, x + width, y + 1, color);
        func_73734_a(x, y + height - 1, x + width, y + height, color);
        func_73734_a(x, y, x + 1, y + height, color);
        func_73734_a(x + width - 1, y, x + width, y + height, color);
    }

    public static void box(int x, int y, int width, int height, boolean active, boolean hover, boolean enabled, boolean primary) {
        // A disabled box always gets the disabled fill. Otherwise active, primary or hover all
        // share the selected fill.
        int background = !enabled ? DISABLED : (active || primary || hover) ? SELECTED : PANEL;
        func_73734_a(x, y, x + width, y + height, background);
        border(x, y, width, height, !enabled ? 0xFF80725B : (primary ? ACCENT : BORDER));
        if (active) {
            func_73734_a(x, y, x + width, y + 2, ACCENT);
            func_73734_a(x, y + height - 2, x + width, y + height, ACCENT);
        }
    }

    /** Desenha um botao sem o estilo de perigo. */
    public static void button(FontRenderer font, String rawText, int x, int y, int width, int height,
                              boolean active, boolean hover, boolean enabled, boolean primary, boolean fixed) {
        styledButton(font, rawText, x, y, width, height, active, hover, enabled, primary, false, fixed);
    }

    public static void styledButton(FontRenderer font, String rawText, int x, int y, int width, int height,
                                     boolean active, boolean hover, boolean enabled, boolean primary,
                                     boolean danger, boolean fixed) {
        // Hover is checked first when choosing the fill, picking danger, then primary, then
        // selected. Without hover the order is disabled, active, primary, then the plain panel.
        int background = hover ? (danger ? 0xFF4A2018 : (primary ? 0xFF713711 : SELECTED))
                : (!enabled ? DISABLED : (active ? SELECTED : (primary ? 0xFF542607 : PANEL)));
        func_73734_a(x, y, x + width, y + height, background);
        border(x, y, width, height, !enabled ? 0xFF80725B : (danger ? DANGER : (primary ? ACCENT : BORDER)));
        if (active) {
            func_73734_a(x, y, x + width, y + 2, ACCENT);
            func_73734_a(x, y + height - 2, x + width, y + height, ACCENT);
        }
        // Formatting codes are stripped so the whole caption draws in the single color chosen
        // below.
        String stripped = EnumChatFormatting.func_110646_a(rawText == null ? "" : rawText.replace('&', '\u00A7'));
        // A one-character caption keeps only a 2-pixel margin instead of 8, so an "X" still fits a
        // narrow button.
        int margin = stripped.length() == 1 ? 2 : 8;
        stripped = abbreviate(font, stripped, Math.max(0, width - margin));
        int textX = x + (width - font.func_78256_a(stripped)) / 2;
        // Subtracting 8 and halving centers an 8-pixel text line inside the button height.
        int textY = y + (height - 8) / 2;
        // Active buttons get a translucent dark copy one pixel down and right, drawn before the
        // main text.
        if (active) font.func_78276_b(stripped, textX + 1, textY + 1, 0x99000000);
        int color = !enabled ? DISABLED_TEXT : (danger ? DANGER : ((active || primary) ? ACCENT : (hover ? ACCENT : HEADING)));
        font.func_78276_b(stripped, textX, textY, color);
    }
}
