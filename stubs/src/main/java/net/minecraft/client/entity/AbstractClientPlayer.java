// Stand-in for Minecraft's AbstractClientPlayer (host program, not part of the mod).
package net.minecraft.client.entity;

import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ThreadDownloadImageData;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

public class AbstractClientPlayer extends EntityPlayer {
    public AbstractClientPlayer(String name) { super(name); }

    public ResourceLocation func_110306_p() { return func_110311_f(func_70005_c_()); }

    /**
     * Minecraft strips colour codes from the name first; this stub keeps them.
     */
    public static ResourceLocation func_110311_f(String name) { return new ResourceLocation("skins/" + name); }

    /** Starts the download of the name's skin under the location, once, in the client's texture manager. */
    public static ThreadDownloadImageData func_110304_a(ResourceLocation location, String name) {
        Map<ResourceLocation, Object> loaded = Minecraft.func_71410_x().func_110434_K().loaded;
        if (!loaded.containsKey(location)) loaded.put(location, new ThreadDownloadImageData());
        return (ThreadDownloadImageData) loaded.get(location);
    }
}
