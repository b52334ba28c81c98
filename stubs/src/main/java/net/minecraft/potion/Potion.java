// Stand-in for Minecraft's Potion (host program, not part of the mod): only blindness is used.
package net.minecraft.potion;

public class Potion {
    public static final Potion field_76440_q = new Potion(15);
    public final int field_76415_H;

    protected Potion(int id) { field_76415_H = id; }
}
