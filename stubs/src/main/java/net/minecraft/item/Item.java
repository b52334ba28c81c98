// Stand-in for Minecraft's Item (host program, not part of the mod): a few vanilla items by id
// and by name.
package net.minecraft.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.RegistryNamespaced;

/**
 * Registers just six items and names them in toString; Minecraft registers all vanilla items and
 * keeps Object's toString.
 */
public class Item {
    public static final RegistryNamespaced field_150901_e = new RegistryNamespaced();
    private static final Map<Integer, Item> BY_ID = new HashMap<Integer, Item>();
    private final int id;

    static {
        register(1, "minecraft:stone");
        register(35, "minecraft:wool");
        register(264, "minecraft:diamond");
        register(322, "minecraft:golden_apple");
        register(384, "minecraft:experience_bottle");
        register(388, "minecraft:emerald");
    }

    private Item(int id) { this.id = id; }

    private static void register(int id, String name) {
        Item item = new Item(id);
        BY_ID.put(id, item);
        field_150901_e.register(name, item);
    }

    public static Item func_150899_d(int id) { return BY_ID.get(id); }

    public static int func_150891_b(Item item) { return item == null ? 0 : item.id; }

    @Override public String toString() { return field_150901_e.func_148750_c(this); }
}
