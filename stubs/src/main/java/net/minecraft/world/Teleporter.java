// Stand-in for Minecraft's Teleporter (host program, not part of the mod): places an entity that
// changes dimension; this one keeps the entity where it is.
package net.minecraft.world;

import net.minecraft.entity.Entity;

public class Teleporter {
    protected final WorldServer world;

    public Teleporter(WorldServer world) { this.world = world; }

    public void func_77185_a(Entity entity, double x, double y, double z, float yaw) {}
}
