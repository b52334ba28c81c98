/*
 * Shows toasts from the client faction cache as panels that slide in at the top right of the HUD,
 * stack downward, and slide out after five seconds. On each overlay render it looks in the cached
 * snapshot for toasts with an id above the highest seen. It queues those with a staggered start
 * and a sound, then draws the queue and expires old entries. The queue and lastId belong to this
 * instance and persist between frames.
 */
package com.ixvitor.nationfaction.client.gui;

import com.ixvitor.nationfaction.client.ClientFactionCache;
import com.ixvitor.nationfaction.service.FactionService;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

/** Slides synchronized toasts in from the screen's right edge for five seconds, then retracts them. */
@SideOnly(Side.CLIENT)
public final class ToastOverlay {
    private static final long SHOW_MS = 5000L, SLIDE_MS = 250L;
    /**
     * A queued toast and the time it starts showing, which may lie in the future.
     */
    private static final class Shown { FactionService.ToastView toast; long start; }
    private final List<Shown> showing = new ArrayList<Shown>();
    /**
     * Highest toast id already queued; a toast that stays in the snapshot is not queued again.
     */
    private long lastId;

    @SubscribeEvent
    public void render(RenderGameOverlayEvent.Post event) {
        if (event.type != RenderGameOverlayEvent.ElementType.ALL) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null || mc.field_71466_p == null) return;
        long now = System.currentTimeMillis();
        List incoming = ClientFactionCache.snapshot.toasts;
        if (incoming != null) for (FactionService.ToastView toast : (List<FactionService.ToastView>) incoming) {
            if (toast == null || toast.id <= lastId) continue;
            lastId = Math.max(lastId, toast.id);
            // Starts are staggered by 400 ms per queued toast; with two already queued, a new one
            // starts 800 ms from now.
            Shown shown = new Shown(); shown.toast = toast; shown.start = now + showing.size() * 400L;
            showing.add(shown);
            if (mc.field_71441_e != null) mc.field_71441_e.func_72980_b(mc.field_71439_g.field_70165_t, mc.field_71439_g.field_70163_u, mc.field_71439_g.field_70161_v, "random.orb", 0.4F, 1.5F, false);
        }
        if (showing.isEmpty()) return;

        ScaledResolution resolution = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        FontRenderer font = mc.field_71466_p;
        int width = 176, y = 4;
        // Translated 300 along Z so the panels draw in front of other HUD drawing.
        GL11.glPushMatrix(); GL11.glTranslatef(0F, 0F, 300F);
        for (Iterator<Shown> iterator = showing.iterator(); iterator.hasNext();) {
            Shown shown = iterator.next(); long age = now - shown.start;
            // Toasts that have not started take no space and do not push later ones down.
            if (age < 0L) continue;
            if (age > SHOW_MS) { iterator.remove(); continue; }
            // The slide fraction rises from 0 to 1 over the first 250 ms and falls back over the
            // last 250 ms. Example: age 125 gives 0.5, so 88 of the panel's 176 pixels are on
            // screen.
            float alpha = age < SLIDE_MS ? age / (float)SLIDE_MS : age > SHOW_MS - SLIDE_MS ? (SHOW_MS - age) / (float)SLIDE_MS : 1F;
            // '&' codes become section signs so the font renderer applies them as formatting.
            List<String> lines = font.func_78271_c(shown.toast.text.replace('&','§'), width - 14);
            int visible = Math.min(3, lines.size());
            // At most three lines show; two lines give 18 + 20 + 2 = 40 pixels.
            int height = 18 + visible * 10 + 2;
            int x = resolution.func_78326_a() - 4 - Math.round(width * alpha);
            // A colour of 0 falls back to the accent colour.
            int border = shown.toast.color == 0 ? CrowStyle.ACCENT : shown.toast.color;
            Gui.func_73734_a(x, y, x + width, y + height, 0xE8140800);
            CrowStyle.border(x, y, width, height, border);
            Gui.func_73734_a(x, y, x + 3, y + height, border);
            font.func_78261_a(CrowStyle.abbreviate(font, shown.toast.title, width - 12), x + 8, y + 5, border);
            int line = y + 17;
            for (int index = 0; index < visible; index++) { font.func_78276_b(String.valueOf(lines.get(index)), x + 8, line, CrowStyle.TEXT); line += 10; }
            // The progress bar shrinks linearly with age; at 2500 ms it spans half of the
            // 170-pixel inner width.
            Gui.func_73734_a(x + 3, y + height - 2, x + 3 + (int)((width - 6) * Math.max(0F, 1F - age/(float)SHOW_MS)), y + height - 1, border);
            // The next panel goes 4 pixels below this one.
            y += height + 4;
        }
        GL11.glPopMatrix(); GL11.glColor4f(1F, 1F, 1F, 1F);
    }
}
