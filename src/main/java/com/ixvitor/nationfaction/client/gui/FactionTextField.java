package com.ixvitor.nationfaction.client.gui;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/**
 * Campo de texto com recuo interno quando desenhado sem o fundo nativo,
 * e atalhos de area de transferencia com Ctrl.
 */
public final class FactionTextField extends GuiTextField {
    private static final int PAD = 4;

    public FactionTextField(FontRenderer font, int x, int y, int width, int height) {
        super(font, x, y, width, height);
    }

    @Override
    public void func_146194_f() {
        // Padding is applied only when the native background is off.
        if (func_146181_i()) {
            /* Com o fundo nativo, o desenho padrao ja aplica o proprio recuo. */
            super.func_146194_f();
            return;
        }
        // Centres 8 px text in the field height, never above the top edge.
        int textY = Math.max(0, (field_146219_i - 8) / 2);
        GL11.glPushMatrix();
        // The translation shifts all native drawing by PAD; the finally block keeps the GL matrix
        // stack balanced if drawing throws.
        GL11.glTranslatef(PAD, textY, 0.0F);
        try { super.func_146194_f(); }
        finally { GL11.glPopMatrix(); }
    }

    @Override
    public int func_146200_o() { return func_146181_i() ? super.func_146200_o() : Math.max(1, field_146218_h - PAD * 2); }

    @Override
    public void func_146192_a(int mouseX, int mouseY, int button) {
        boolean hit = mouseX >= field_146209_f && mouseX < field_146209_f + field_146218_h
                && mouseY >= field_146210_g && mouseY < field_146210_g + field_146219_i;
        /* Compensa o recuo de desenho ao posicionar o cursor pelo clique. */
        super.func_146192_a(hit && !func_146181_i() ? Math.max(field_146209_f, mouseX - PAD) : mouseX, mouseY, button);
    }

    @Override
    public boolean func_146201_a(char character, int key) {
        /* Atalhos Ctrl+A/C/V/X tratados antes do processamento padrao. */
        if (func_146206_l() && GuiScreen.func_146271_m()) {
            if (key == Keyboard.KEY_A) { // A: selecionar tudo.
                func_146202_e();
                // Resets the cursor to 0 while the selection end stays at the end, selecting the
                // whole text.
                func_146199_i(0);
                return true;
            }
            if (key == Keyboard.KEY_C) { // C: copiar para a area de transferencia.
                GuiScreen.func_146275_d(func_146207_c());
                return true;
            }
            if (key == Keyboard.KEY_V) { // V: colar da area de transferencia.
                func_146191_b(GuiScreen.func_146277_j());
                return true;
            }
            if (key == Keyboard.KEY_X) { // X: recortar para a area de transferencia e remover do campo.
                GuiScreen.func_146275_d(func_146207_c());
                // Writing an empty string replaces the current selection, removing the copied
                // text.
                func_146191_b("");
                return true;
            }
        }
        return super.func_146201_a(character, key);
    }
}
