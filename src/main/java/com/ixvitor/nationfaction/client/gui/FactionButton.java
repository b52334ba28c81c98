/*
 * A GuiButton that rewrites its caption into standard labels, sizes itself to that text inside the
 * slot it was given, and draws through CrowStyle with danger or primary styling taken from the raw
 * caption. The constructor stores the original slot, and fitToText runs again on every draw and
 * click test, so position and width follow the current caption. Selected or pending buttons
 * neither hover nor accept clicks. badgeCount adds a number to the drawn caption and a pending
 * suffix to fullLabel.
 */
package com.ixvitor.nationfaction.client.gui;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.util.EnumChatFormatting;

/** Botao proprio com rotulos padronizados, contador de pendencias e estilo do CrowStyle. */
public final class FactionButton extends GuiButton {
    /**
     * Selected and pending both block clicks and hover; they are only read here.
     */
    public boolean selected;
    public boolean pending;
    public int badgeCount;
    /**
     * Navigation buttons fill their whole slot width and are at most 12 pixels high instead of 20.
     */
    private final boolean navigation;
    /**
     * slotX and slotWidth hold the slot from construction. fitToText always recomputes the box
     * from these, never from the current box.
     */
    private final int slotX;
    private final int slotWidth;

    public FactionButton(int id, int x, int y, int width, int height, String label) {
        // This constructor gives no icon and treats ids 10 to 29, 900 to 908 and 1000 to 1003 as
        // navigation.
        this(id, x, y, width, height, label, null,
                (id >= 10 && id < 30) || (id >= 900 && id <= 908) || (id >= 1000 && id <= 1003));
    }

    public FactionButton(int id, int x, int y, int width, int height, String label, GuiIcon icon) {
        this(id, x, y, width, height, label, icon, false);
    }

    public FactionButton(int id, int x, int y, int width, int height, String label, GuiIcon icon,
                         boolean navigation) {
        /* Altura limitada a 12 (navegacao) ou 20, centralizada verticalmente no espaco recebido. */
        super(id, x, y + Math.max(0, (height - Math.min(height, navigation ? 12 : 20)) / 2), width,
                Math.min(height, navigation ? 12 : 20), label);
        slotX = x;
        slotWidth = width;
        this.navigation = navigation;
        // Sizing needs the client font. If it is not available yet, the box keeps the slot's x and
        // width until a later draw or click.
        fitToText(Minecraft.func_71410_x());
    }

    /** Ajusta largura e posicao do botao ao texto do rotulo. */
    public void fitToText(Minecraft minecraft) {
        if (minecraft == null || minecraft.field_71466_p == null) return;
        String text = label();
        // The back check runs on the rewritten label, so both "<" on id 1031 and "voltar" match.
        boolean named = text.indexOf("VOLTAR") >= 0;
        // Width is the text width plus 8, and at least 11. A 40-pixel label in an 80-pixel slot
        // gets width 48 and is centered at slotX+16.
        int textWidth = Math.max(11, minecraft.field_71466_p.func_78256_a(text) + 8);
        /* Voltar ocupa ao menos o espaco recebido; navegacao usa a largura inteira;
         * os demais encolhem ate o texto e ficam centralizados. */
        field_146120_f = named ? Math.max(slotWidth, textWidth) : (navigation ? slotWidth : Math.min(slotWidth, textWidth));
        field_146128_h = named ? slotX : slotX + Math.max(0, (slotWidth - field_146120_f) / 2);
    }

    private String label() {
        String source = field_146126_j == null ? "" : field_146126_j.replace('&', '\u00A7');
        // Ids 998, 999 and 1030 always show "X", whatever their caption.
        if (field_146127_k == 998 || field_146127_k == 999 || field_146127_k == 1030) return "X";
        // Matching uses the caption with formatting removed, trimmed and lower-cased. The save and
        // restore checks below test the raw caption instead and keep its formatting.
        String display = EnumChatFormatting.func_110646_a(source).trim();
        String normalized = display.toLowerCase(Locale.ROOT);
        if ((field_146127_k == 1031 && display.equals("<")) || normalized.equals("voltar")) return "< VOLTAR";
        if (normalized.equals("confirmar") || normalized.startsWith("confirmar ")) return "+ CONFIRMAR";
        if (normalized.equals("cancelar") || normalized.equals("recusar") || normalized.startsWith("recusar ")) return "x CANCELAR";
        if (source.toLowerCase(Locale.ROOT).startsWith("salvar")) return "\u25A3 " + source;
        if (source.toLowerCase(Locale.ROOT).contains("restaurar")
                || source.toLowerCase(Locale.ROOT).contains("redefinir")) return "\u21BA " + source;
        return source;
    }

    @Override
    public boolean func_146116_c(Minecraft minecraft, int mouseX, int mouseY) {
        /* Recalcula a caixa antes de testar o clique. */
        fitToText(minecraft);
        // fitToText runs first so the hit box matches the current caption.
        return !selected && !pending && super.func_146116_c(minecraft, mouseX, mouseY);
    }

    public boolean isDanger() {
        // Danger and primary look at the raw caption, not at the rewritten label, so the symbols
        // added by label never affect them.
        String lower = field_146126_j == null ? "" : field_146126_j.toLowerCase(Locale.ROOT);
        return lower.equals("sair") || lower.contains("dissolver") || lower.contains("expulsar")
                || lower.contains("excluir") || lower.contains("apagar") || lower.contains("limpar chat")
                || lower.startsWith("recusar") || lower.startsWith("cancelar") || lower.startsWith("bloquear");
    }

    public boolean isPrimary() {
        String lower = field_146126_j == null ? "" : field_146126_j.toLowerCase(Locale.ROOT);
        return lower.startsWith("salvar") || lower.startsWith("criar") || lower.startsWith("enviar")
                || lower.startsWith("aceitar") || lower.equals("upgrade") || lower.startsWith("depositar")
                || lower.startsWith("contribuir");
    }

    public String fullLabel() {
        return label() + (badgeCount > 0 ? " (" + badgeCount + " pendentes)" : "");
    }

    public boolean contains(int mouseX, int mouseY) {
        // Right and bottom edges are exclusive, and a hidden button contains no point.
        return field_146125_m && mouseX >= field_146128_h && mouseX < field_146128_h + field_146120_f
                && mouseY >= field_146129_i && mouseY < field_146129_i + field_146121_g;
    }

    @Override
    public void func_146112_a(Minecraft minecraft, int mouseX, int mouseY) {
        if (!field_146125_m) return;
        fitToText(minecraft);
        // Hover requires the button to be enabled, not pending and not selected.
        field_146123_n = field_146124_l && !pending && !selected && contains(mouseX, mouseY);
        String text = label();
        if (badgeCount > 0) {
            // Only the label is abbreviated, with room reserved for the badge, so the number is
            // never cut off.
            String suffix = " " + badgeCount;
            text = CrowStyle.abbreviate(minecraft.field_71466_p, text,
                    Math.max(0, field_146120_f - 8 - minecraft.field_71466_p.func_78256_a(suffix))) + suffix;
        }
        CrowStyle.styledButton(minecraft.field_71466_p, text, field_146128_h, field_146129_i,
                field_146120_f, field_146121_g, selected, field_146123_n, field_146124_l && !pending,
                isPrimary(), isDanger(), navigation);
    }
}
