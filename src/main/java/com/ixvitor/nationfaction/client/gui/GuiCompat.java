package com.ixvitor.nationfaction.client.gui;

import net.minecraft.client.gui.Gui;

/**
 * Acesso estatico ao desenho de retangulos do Gui.
 */
public final class GuiCompat extends Gui {
    private GuiCompat() {}

    /**
     * Takes right and bottom edges rather than width and height.
     */
    public static void rect(int x, int y, int right, int bottom, int color) {
        func_73734_a(x, y, right, bottom, color);
    }
}
