// Stand-in for Minecraft's ItemStack (host program, not part of the mod).
package net.minecraft.item;

public class ItemStack {
    private final Item item;
    public int field_77994_a;
    private final int damage;

    public ItemStack(Item item, int count, int damage) {
        this.item = item;
        this.field_77994_a = count;
        this.damage = damage;
    }

    public Item func_77973_b() { return item; }

    public int func_77960_j() { return damage; }

    /**
     * Registry name here, not Minecraft's display name.
     */
    public String func_82833_r() { return String.valueOf(item); }
}
