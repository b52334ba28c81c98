// Stand-in for Minecraft's WorldClient (host program, not part of the mod): the world the client
// is connected to. Quitting disconnects: the client is left with no world and no player.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.World;

public class WorldClient extends World {
    public void func_72882_A() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71441_e == this) {
            mc.field_71441_e = null;
            mc.field_71439_g = null;
        }
    }

    public void func_72980_b(double x, double y, double z, String sound, float volume, float pitch, boolean delayed) {}
}
