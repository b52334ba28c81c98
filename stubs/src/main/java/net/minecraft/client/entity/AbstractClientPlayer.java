// Stand-in for Minecraft's AbstractClientPlayer (host program, not part of the mod).
package net.minecraft.client.entity;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

public class AbstractClientPlayer extends EntityPlayer {
    public AbstractClientPlayer(String name) { super(name); }

    public ResourceLocation func_110306_p() { return func_110311_f(func_70005_c_()); }

    public static ResourceLocation func_110311_f(String name) { return new ResourceLocation("skins/" + name); }
}
