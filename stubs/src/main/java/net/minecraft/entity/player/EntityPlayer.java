// Stand-in for Minecraft's EntityPlayer (host program, not part of the mod): name, UUID, health,
// potion effects and an inventory.
package net.minecraft.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;

public class EntityPlayer extends Entity implements ICommandSender {
    private final String name;
    private float health = 20.0F;
    public final Map<Integer, PotionEffect> potions = new HashMap<Integer, PotionEffect>();
    public final List<ItemStack> inventory = new ArrayList<ItemStack>();
    public int experienceTotal;

    public EntityPlayer(String name) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public String func_70005_c_() { return name; }

    public IChatComponent func_145748_c_() { return new ChatComponentText(name); }

    public float func_110143_aJ() { return health; }

    /**
     * A fixed 20 here; Minecraft reads the max-health attribute, which can change.
     */
    public float func_110138_aP() { return 20.0F; }

    public void func_70606_j(float value) { health = Math.max(0.0F, Math.min(func_110138_aP(), value)); }

    @Override public boolean func_70089_S() { return health > 0.0F; }

    /**
     * Replaces an effect of the same id, where Minecraft combines the two effects.
     */
    public void func_70690_d(PotionEffect effect) { potions.put(effect.field_76462_a, effect); }

    public void func_82170_o(int potionId) { potions.remove(potionId); }

    @Override public void func_145747_a(IChatComponent message) {}

    @Override public boolean func_70003_b(int level, String command) { return false; }
}
