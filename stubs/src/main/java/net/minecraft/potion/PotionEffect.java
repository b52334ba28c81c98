// Stand-in for Minecraft's PotionEffect (host program, not part of the mod).
package net.minecraft.potion;

public class PotionEffect {
    public final int field_76462_a, duration, amplifier;
    public final boolean ambient;

    public PotionEffect(int id, int duration, int amplifier, boolean ambient) {
        this.field_76462_a = id;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
    }
}
