// Stand-in for Minecraft's World (host program, not part of the mod): its players; sounds are
// not played.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

public class World {
    public final List field_73010_i = new ArrayList();

    public void func_72956_a(Entity entity, String sound, float volume, float pitch) {}

    /** The player of that name in this world, or null. */
    public EntityPlayer func_72924_a(String name) {
        for (Object value : field_73010_i) {
            if (((EntityPlayer) value).func_70005_c_().equals(name)) return (EntityPlayer) value;
        }
        return null;
    }
}
