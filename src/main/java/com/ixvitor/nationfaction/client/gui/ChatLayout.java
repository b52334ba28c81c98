/*
 * Turns chat messages into display lines using the same FontRenderer that draws them, so the
 * wrapping matches what appears on screen, and clamps a scroll offset to the resulting line count.
 * Each message yields a heading line with the sender, its wrapped text and blank spacer lines, and
 * every line keeps a reference to its message.
 */
package com.ixvitor.nationfaction.client.gui;

import com.ixvitor.nationfaction.service.FactionService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.FontRenderer;

/** Calcula linhas do chat com o mesmo motor de fonte usado para desenha-las. */
final class ChatLayout {
    static final class Line {
        final FactionService.ChatView message;
        final String text;
        final boolean heading;

        Line(FactionService.ChatView message, String text, boolean heading) {
            this.message = message;
            this.text = text;
            this.heading = heading;
        }
    }

    static List<Line> lines(FontRenderer font, List<FactionService.ChatView> messages, int width) {
        return lines(font, messages, width, false);
    }

    static List<Line> lines(FontRenderer font, List<FactionService.ChatView> messages,
                            int width, boolean clanChat) {
        List<Line> result = new ArrayList<>();
        for (FactionService.ChatView message : messages) {
            // Cabecalho com o remetente, seguido do texto quebrado na largura disponivel.
            result.add(new Line(message, message.sender + ":", true));
            // In clan chat two blank lines follow the heading and one follows the text. Otherwise
            // no blanks follow the heading and two follow the text.
            if (clanChat) {
                result.add(new Line(message, "", false));
                result.add(new Line(message, "", false));
            }
            // A null message wraps as empty text, and the width is floored at 12 so a tiny or
            // negative width still wraps.
            List<?> parts = font.func_78271_c(
                    message.message == null ? "" : message.message, Math.max(12, width));
            for (Object part : parts) {
                result.add(new Line(message, String.valueOf(part), false));
            }
            result.add(new Line(message, "", false));
            if (!clanChat) result.add(new Line(message, "", false));
        }
        return result;
    }

    /**
     * With 30 lines and 10 visible, the maximum offset is 20. A visibleLines value below 1 counts
     * as 1, and fewer lines than visible gives 0.
     */
    static int maxScroll(int lineCount, int visibleLines) {
        return Math.max(0, lineCount - Math.max(1, visibleLines));
    }

    static int clampScroll(int requested, int lineCount, int visibleLines) {
        return Math.max(0, Math.min(requested, maxScroll(lineCount, visibleLines)));
    }
}
