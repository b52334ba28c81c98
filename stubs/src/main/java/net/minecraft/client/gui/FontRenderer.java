// Stand-in for Minecraft's FontRenderer (host program, not part of the mod): every character is
// 6 pixels wide and colour codes take no room. It keeps every string it drew.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
    public int field_78288_b = 9;
    public final List<String> drawn = new ArrayList<String>();

    public int func_78256_a(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) i++;
            else width += 6;
        }
        return width;
    }

    /** The longest start of the text that fits in the width. */
    public String func_78269_a(String text, int width) {
        int used = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            if (used + 6 > width) return text.substring(0, i);
            used += 6;
        }
        return text;
    }

    /** The text wrapped at spaces into lines that fit the width; a longer word is cut. */
    public List func_78271_c(String text, int width) {
        List<String> lines = new ArrayList<String>();
        // Minecraft carries the active colour codes onto each following line; this stub does not.
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (func_78256_a(joined) <= width) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) lines.add(line);
                line = word;
                while (func_78256_a(line) > width && width >= 6) {
                    String part = func_78269_a(line, width);
                    lines.add(part);
                    line = line.substring(part.length());
                }
            }
            lines.add(line);
        }
        return lines;
    }

    public int func_78276_b(String text, int x, int y, int color) {
        drawn.add(text);
        return x + func_78256_a(text);
    }

    public int func_78261_a(String text, int x, int y, int color) { return func_78276_b(text, x, y, color); }
}
