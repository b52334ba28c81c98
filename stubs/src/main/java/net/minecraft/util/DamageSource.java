// Stand-in for Minecraft's DamageSource (host program, not part of the mod).
package net.minecraft.util;

import net.minecraft.entity.Entity;

public class DamageSource {
    public final String type;
    private final Entity attacker;

    public DamageSource(String type, Entity attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    /** The entity that caused the damage, or null. */
    public Entity func_76346_g() { return attacker; }
}
