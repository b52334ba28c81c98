// Stand-in for Minecraft's ScaledResolution (host program, not part of the mod): the display size
// divided by the GUI scale.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    private final int width, height;

    public ScaledResolution(Minecraft mc, int displayWidth, int displayHeight) {
        int limit = mc.field_71474_y.field_74335_Z == 0 ? 1000 : mc.field_71474_y.field_74335_Z;
        int scale = 1;
        while (scale < limit && displayWidth / (scale + 1) >= 320 && displayHeight / (scale + 1) >= 240) scale++;
        // Minecraft rounds the scaled size up; this stub rounds down.
        width = displayWidth / scale;
        height = displayHeight / scale;
    }

    public int func_78326_a() { return width; }

    public int func_78328_b() { return height; }
}
