// Stand-in for Minecraft's GuiScreen (host program, not part of the mod): routes a left click to
// the buttons under it and typed keys to keyTyped; Escape closes the screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GuiScreen extends Gui {
    private static String clipboard = "";
    public Minecraft field_146297_k;
    public int field_146294_l, field_146295_m;
    protected List field_146292_n = new ArrayList();
    protected FontRenderer field_146289_q;

    /** Sets the client, size and font, clears the buttons and builds the screen. */
    public void func_146280_a(Minecraft mc, int width, int height) {
        field_146297_k = mc;
        field_146289_q = mc.field_71466_p;
        field_146294_l = width;
        field_146295_m = height;
        field_146292_n.clear();
        func_73866_w_();
    }

    public void func_73866_w_() {}

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (int i = 0; i < field_146292_n.size(); i++) ((GuiButton) field_146292_n.get(i)).func_146112_a(field_146297_k, mouseX, mouseY);
    }

    protected void func_73869_a(char character, int key) {
        if (key == Keyboard.KEY_ESCAPE) field_146297_k.func_147108_a(null);
    }

    protected void func_73864_a(int mouseX, int mouseY, int button) {
        if (button != 0) return;
        for (int i = 0; i < field_146292_n.size(); i++) {
            GuiButton candidate = (GuiButton) field_146292_n.get(i);
            if (candidate.func_146116_c(field_146297_k, mouseX, mouseY)) func_146284_a(candidate);
        }
    }

    protected void func_146286_b(int mouseX, int mouseY, int state) {}

    protected void func_146273_a(int mouseX, int mouseY, int button, long held) {}

    protected void func_146284_a(GuiButton button) {}

    /** The current mouse event, turned from display pixels into screen units. */
    public void func_146274_d() {
        int x = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
        int y = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
        // Minecraft also reports drags to func_146273_a; this stub never calls it.
        if (Mouse.getEventButtonState()) func_73864_a(x, y, Mouse.getEventButton());
        else if (Mouse.getEventButton() != -1) func_146286_b(x, y, Mouse.getEventButton());
    }

    /** The current keyboard event. */
    public void func_146282_l() {
        if (Keyboard.getEventKeyState()) func_73869_a(Keyboard.getEventCharacter(), Keyboard.getEventKey());
    }

    public void func_146281_b() {}

    public boolean func_73868_f() { return true; }

    public static boolean func_146271_m() { return Keyboard.isKeyDown(29) || Keyboard.isKeyDown(157); }

    public static boolean func_146272_n() { return Keyboard.isKeyDown(42) || Keyboard.isKeyDown(54); }

    /**
     * Minecraft reads the system clipboard; this stub keeps the text in a static field, initially
     * empty.
     */
    public static String func_146277_j() { return clipboard; }

    public static void func_146275_d(String text) { clipboard = text == null ? "" : text; }
}
