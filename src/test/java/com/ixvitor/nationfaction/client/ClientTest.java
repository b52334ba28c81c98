package com.ixvitor.nationfaction.client;

import com.ixvitor.nationfaction.HostTest;
import cpw.mods.fml.relauncher.Side;
import host.ExampleHost;
import java.lang.reflect.Field;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;

/** The mod started on a client, with the server in the same process; the server check is behind it. */
public abstract class ClientTest extends HostTest {
    @Override protected Side side() { return Side.CLIENT; }

    protected static Minecraft mc() { return Minecraft.func_71410_x(); }

    /**
     * Reads private fields by reflection; a missing field fails the test.
     */
    private static Object read(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException error) {
            throw new AssertionError(error);
        }
    }

    /** Clicks the middle of the screen's button with that id. */
    protected static void click(GuiScreen screen, int id) {
        // The screen's button list, read from GuiScreen by reflection.
        for (Object value : (List<?>) read(screen, GuiScreen.class, "field_146292_n")) {
            GuiButton button = (GuiButton) value;
            if (button.field_146127_k != id) continue;
            // Clicks the centre: left + width / 2, top + height / 2.
            ExampleHost.click(screen, button.field_146128_h + button.field_146120_f / 2, button.field_146129_i + button.field_146121_g / 2);
            return;
        }
        throw new AssertionError("No button " + id);
    }

    /** Clicks into the screen's text field of that name and types the text. */
    protected static void fill(GuiScreen screen, String name, String text) {
        // getDeclaredField looks only in the screen's own class, so the field must be declared
        // there.
        GuiTextField field = (GuiTextField) read(screen, screen.getClass(), name);
        // 6 pixels in from the left edge, at half the field's height.
        ExampleHost.click(screen, field.field_146209_f + 6, field.field_146210_g + field.field_146219_i / 2);
        ExampleHost.type(screen, text);
    }

    /** Draws the screen and returns every string it drew. */
    protected static String draw(GuiScreen screen) {
        // Cleared first so only the strings from this one draw are returned.
        mc().field_71466_p.drawn.clear();
        screen.func_73863_a(0, 0, 0F);
        return String.join("\n", mc().field_71466_p.drawn);
    }
}
