/*
 * Client-side drawing and upkeep: a timed war title overlay, guild plates floating above nearby
 * players, and periodic care of the remote image cache. showWarOverlay stores the text and a
 * wall-clock deadline in static fields, which overlay reads on every frame until the deadline
 * passes. render walks the loaded players and draws a plate for each one in range whose name
 * ClientFactionCache maps to a faction. The plate shows a logo (or a tag letter), the faction name
 * and a wealth label. clientTick clears the image cache on leaving a world and prunes it about
 * once a minute.
 */
package com.ixvitor.nationfaction.client;

import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.service.FactionService;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;

import org.lwjgl.opengl.GL11;

public final class ClientEvents {
    /**
     * Extra blocks above the visual height from DbcVisualHeight.
     */
    private static final double NAMEPLATE_OFFSET_ABOVE_HEAD = 0.35D;

    private static String warTitle = "";
    private static String warSubtitle = "";
    /**
     * Deadline in epoch milliseconds; it starts at 0, so nothing is drawn until showWarOverlay is
     * called.
     */
    private static long warOverlayUntil;
    /**
     * Instance fields, so counting depends on the one registered handler instance receiving every
     * tick.
     */
    private int cacheTicks;
    private boolean hadWorld;

    public static void showWarOverlay(String title, String subtitle, int ticks) {
        warTitle = title == null ? "" : title;
        warSubtitle = subtitle == null ? "" : subtitle;
        // Converts ticks at 50 ms each, with a floor of one tick; for example, 60 ticks shows the
        // overlay for 3000 ms.
        warOverlayUntil = System.currentTimeMillis() + (long) Math.max(1, ticks) * 50L;
    }

    @SubscribeEvent
    public void overlay(RenderGameOverlayEvent.Post event) {
        // Drawing only after the ALL element keeps the overlay to one draw per frame and on top of
        // the HUD.
        if (event.type != RenderGameOverlayEvent.ElementType.ALL
                || System.currentTimeMillis() > warOverlayUntil) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        int centerX = event.resolution.func_78326_a() / 2;
        int textY = event.resolution.func_78328_b() / 2 - 28;

        GL11.glPushMatrix();
        // Under the 3x scale, screen coordinates are divided by 3. The title's unscaled width is
        // halved, and the text centers at centerX once scaled back up.
        GL11.glScalef(3.0F, 3.0F, 1.0F);
        mc.field_71466_p.func_78261_a(warTitle,
                centerX / 3 - mc.field_71466_p.func_78256_a(warTitle) / 2,
                textY / 3, 0xFFFF4D58);
        GL11.glPopMatrix();

        // The subtitle is drawn unscaled, 34 px below the title's anchor y.
        mc.field_71466_p.func_78261_a(warSubtitle,
                centerX - mc.field_71466_p.func_78256_a(warSubtitle) / 2,
                textY + 34, 0xFFFFFFFF);
    }

    @SubscribeEvent
    public void clientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        boolean hasWorld = mc.field_71441_e != null;
        // A world-to-no-world transition (leaving a server or world) drops every cached image.
        if (hadWorld && !hasWorld) {
            RemoteImageCache.clear();
        }
        hadWorld = hasWorld;

        // 20 * 60 = 1200 ticks, one minute at 20 ticks per second.
        if (++cacheTicks >= 20 * 60) {
            cacheTicks = 0;
            RemoteImageCache.prune();
        }
    }

    @SubscribeEvent
    public void render(RenderWorldLastEvent event) {
        if (!FactionConfig.renderNameplate) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        EntityClientPlayerMP self = mc.field_71439_g;
        if (self == null || mc.field_71441_e == null) {
            return;
        }

        for (Object value : mc.field_71441_e.field_73010_i) {
            if (!(value instanceof EntityPlayer)) {
                continue;
            }

            EntityPlayer player = (EntityPlayer) value;
            boolean isSelf = player == self;
            // The local player's own plate is skipped while the camera view setting is 0, the
            // first-person view.
            if (isSelf && mc.field_71474_y.field_74320_O == 0) {
                continue;
            }

            // The distance limit comes from the latest server snapshot, so it changes when a new
            // snapshot arrives.
            if (self.func_70032_d(player) > ClientFactionCache.snapshot.nameplateDistance) {
                continue;
            }

            FactionService.FactionView faction =
                    ClientFactionCache.factionForPlayer(player.func_70005_c_());
            if (faction != null) {
                renderGuildPlate(mc, player, faction, event.partialTicks);
            }
        }
    }

    private void renderGuildPlate(Minecraft mc, EntityPlayer player,
                                  FactionService.FactionView faction,
                                  float partialTicks) {
        FontRenderer font = mc.field_71466_p;
        String wealth = ClientFactionCache.wealthLabel(faction);
        ResourceLocation logo = RemoteImageCache.texture(faction.imageUrl);
        // Panel layout in plate pixels: 46 wide and centered on x = 0, a 40 px logo, and a top
        // edge 76 px above the anchor.
        int width = 46;
        int logoSize = 40;
        int x = -width / 2;
        int y = -76;

        // Interpolates between the last and current tick positions by partialTicks, then subtracts
        // the camera render origin so the translation is camera-relative.
        double renderX = player.field_70142_S
                + (player.field_70165_t - player.field_70142_S) * partialTicks
                - RenderManager.field_78725_b;
        double renderY = player.field_70137_T
                + (player.field_70163_u - player.field_70137_T) * partialTicks
                - RenderManager.field_78726_c;
        double renderZ = player.field_70136_U
                + (player.field_70161_v - player.field_70136_U) * partialTicks
                - RenderManager.field_78723_d;

        GL11.glPushMatrix();
        GL11.glPushAttrib(286976);
        // The finally block restores depth writes, color, attributes and matrix even if the height
        // lookup or drawing throws.
        try {
            double visualHeight = DbcVisualHeight.resolve(player);
            // Anchors the plate above the player's DBC-scaled visual height rather than the fixed
            // vanilla height.
            GL11.glTranslated(renderX, renderY + visualHeight + NAMEPLATE_OFFSET_ABOVE_HEAD,
                    renderZ);
            // Applies the inverse of the camera's yaw and pitch so the plate always faces the
            // viewer.
            GL11.glRotatef(-RenderManager.field_78727_a.field_78735_i, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(RenderManager.field_78727_a.field_78732_j, 1.0F, 0.0F, 0.0F);
            float scale = 0.016F;
            // Negative x and y flip the font's screen axes into world space, with y growing
            // downward; 0.016 is the block size of one plate pixel.
            GL11.glScalef(-scale, -scale, scale);
            GL11.glDisable(GL11.GL_LIGHTING);
            // With depth testing and depth writes off, the plate shows through terrain and does
            // not hide what is drawn after it.
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(false);
            GL11.glEnable(GL11.GL_BLEND);
            OpenGlHelper.func_148821_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);

            // Dark background 46 px tall, with a 1 px border inset around the 44 px logo box.
            drawRect(x, y, x + width, y + logoSize + 6, 0xB20A0809);
            drawBorder(x + 1, y + 1, logoSize + 4, logoSize + 4, 0xFFD93A45);

            if (logo != null) {
                GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                RemoteImageCache.draw(logo, x + 3, y + 3, logoSize, logoSize);
            } else {
                // Without a loaded logo, the first character of the tag stands in, or "?" when the
                // tag is null or empty.
                String fallback = faction.tag == null || faction.tag.isEmpty()
                        ? "?" : faction.tag.substring(0, 1);
                font.func_78276_b(fallback,
                        -font.func_78256_a(fallback) / 2, y + 18, 0xFFFF5B65);
            }

            // Name and wealth are drawn at y+51 and y+63, below the panel, which ends at y+46.
            font.func_78276_b(faction.name,
                    -font.func_78256_a(faction.name) / 2, y + 51, 0xFFF4E7E8);
            font.func_78276_b(wealth,
                    -font.func_78256_a(wealth) / 2, y + 63, 0xFFFFD34E);
        } finally {
            GL11.glDepthMask(true);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopAttrib();
            GL11.glPopMatrix();
        }
    }

    private static void drawRect(int left, int top, int right, int bottom, int color) {
        Gui.func_73734_a(left, top, right, bottom, color);
    }

    /**
     * Four 1 px strips: top, bottom, left, right.
     */
    private static void drawBorder(int x, int y, int width, int height, int color) {
        drawRect(x, y, x + width, y + 1, color);
        drawRect(x, y + height - 1, x + width, y + height, color);
        drawRect(x, y, x + 1, y + height, color);
        drawRect(x + width - 1, y, x + width, y + height, color);
    }
}
