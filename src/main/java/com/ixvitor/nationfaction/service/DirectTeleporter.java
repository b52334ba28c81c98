/*
 * Teleporter that puts an entity at a fixed position and rotation given when it is built, ignoring
 * the coordinates and yaw passed to its overridden hooks.
 */
package com.ixvitor.nationfaction.service;

import net.minecraft.entity.Entity;
import net.minecraft.world.Teleporter;
import net.minecraft.world.WorldServer;

final class DirectTeleporter extends Teleporter {
    private final double targetX;
    private final double targetY;
    private final double targetZ;
    private final float targetYaw;
    private final float targetPitch;

    DirectTeleporter(WorldServer world, double x, double y, double z, float yaw, float pitch) {
        super(world);
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.targetYaw = yaw;
        this.targetPitch = pitch;
    }

    public void func_77185_a(Entity entity, double x, double y, double z, float rotationYaw) {
        // The x, y, z and rotationYaw arguments are not used; only the stored target is applied.
        entity.func_70012_b(targetX, targetY, targetZ, targetYaw, targetPitch);
    }

    public boolean func_77184_b(Entity entity, double x, double y, double z, float rotationYaw) {
        // Places the entity the same way and always returns true.
        func_77185_a(entity, x, y, z, rotationYaw);
        return true;
    }

    public boolean func_85188_a(Entity entity) {
        // Returns true without doing any work.
        return true;
    }
}
