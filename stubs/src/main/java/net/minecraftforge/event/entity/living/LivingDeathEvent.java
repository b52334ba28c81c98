// Stand-in for Forge's LivingDeathEvent (host program, not part of the mod).
package net.minecraftforge.event.entity.living;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.entity.Entity;
import net.minecraft.util.DamageSource;

public class LivingDeathEvent extends Event {
    /**
     * Forge types this as EntityLivingBase; this stub takes any Entity.
     */
    public final Entity entityLiving;
    public final DamageSource source;

    public LivingDeathEvent(Entity entity, DamageSource source) {
        this.entityLiving = entity;
        this.source = source;
    }

    @Override public boolean isCancelable() { return true; }
}
