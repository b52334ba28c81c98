// Stand-in for Minecraft's Entity (host program, not part of the mod): position, motion,
// rotation, dimension and world.
package net.minecraft.entity;

import java.util.UUID;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

public class Entity {
    public World field_70170_p;
    public int field_71093_bK;
    public double field_70165_t, field_70163_u, field_70161_v;
    public double field_70142_S, field_70137_T, field_70136_U;
    public double field_70159_w, field_70181_x, field_70179_y;
    public float field_70177_z, field_70125_A;
    public float field_70143_R;
    public float field_70131_O = 1.8F;
    public AxisAlignedBB field_70121_D = new AxisAlignedBB(0, 0, 0, 0, 0, 0);
    public int fireTicks;
    protected UUID uniqueId = UUID.randomUUID();

    public UUID func_110124_au() { return uniqueId; }

    /** Places the entity and turns it; the previous tick's position is the same. */
    public void func_70012_b(double x, double y, double z, float yaw, float pitch) {
        field_70142_S = x;
        field_70137_T = y;
        field_70136_U = z;
        field_70177_z = yaw;
        field_70125_A = pitch;
        func_70634_a(x, y, z);
    }

    public void func_70634_a(double x, double y, double z) {
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
        field_70121_D = new AxisAlignedBB(x - 0.3D, y, z - 0.3D, x + 0.3D, y + field_70131_O, z + 0.3D);
    }

    /**
     * Always true here, unlike Minecraft, where an entity marked dead no longer counts as alive.
     */
    public boolean func_70089_S() { return true; }

    /** Puts out fire. */
    public void func_70066_B() { fireTicks = 0; }

    public float func_70032_d(Entity other) {
        double dx = field_70165_t - other.field_70165_t, dy = field_70163_u - other.field_70163_u, dz = field_70161_v - other.field_70161_v;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
