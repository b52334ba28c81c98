// Stand-in for Forge's LivingHurtEvent (host program, not part of the mod).
package net.minecraftforge.event.entity.living;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.entity.Entity;
import net.minecraft.util.DamageSource;

/**
 * Takes any Entity here, where Forge requires an EntityLivingBase.
 */
public class LivingHurtEvent extends Event {
    public final Entity entityLiving;
    public final DamageSource source;
    public float ammount;

    public LivingHurtEvent(Entity entity, DamageSource source, float amount) {
        this.entityLiving = entity;
        this.source = source;
        this.ammount = amount;
    }

    @Override public boolean isCancelable() { return true; }
}
