// Stand-in for Minecraft's TextureManager (host program, not part of the mod): keeps the uploaded
// textures and started skin downloads by location; binding draws nothing.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.ResourceLocation;

public class TextureManager {
    public final Map<ResourceLocation, Object> loaded = new HashMap<ResourceLocation, Object>();
    private int next;

    public void func_110577_a(ResourceLocation location) {}

    /** Uploads a texture under a new location made from the name. */
    public synchronized ResourceLocation func_110578_a(String name, DynamicTexture texture) {
        // Minecraft counts per name; this stub shares one counter across names.
        ResourceLocation location = new ResourceLocation("dynamic/" + name + "_" + (++next));
        loaded.put(location, texture);
        return location;
    }

    public synchronized void func_147645_c(ResourceLocation location) { loaded.remove(location); }
}
