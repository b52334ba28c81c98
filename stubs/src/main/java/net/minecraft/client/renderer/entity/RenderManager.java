// Stand-in for Minecraft's RenderManager (host program, not part of the mod): the camera.
package net.minecraft.client.renderer.entity;

public class RenderManager {
    public static double field_78725_b, field_78726_c, field_78723_d;
    public static final RenderManager field_78727_a = new RenderManager();
    public float field_78735_i, field_78732_j;
}
