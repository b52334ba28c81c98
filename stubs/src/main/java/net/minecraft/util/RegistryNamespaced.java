// Stand-in for Minecraft's RegistryNamespaced (host program, not part of the mod).
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;

public class RegistryNamespaced {
    private final Map<String, Object> byName = new HashMap<String, Object>();
    private final Map<Object, String> names = new HashMap<Object, String>();

    public void register(String name, Object value) {
        byName.put(name, value);
        names.put(value, name);
    }

    /**
     * Exact match only; Minecraft adds a missing minecraft: prefix.
     */
    public Object func_82594_a(String name) { return byName.get(name); }

    public String func_148750_c(Object value) { return names.get(value); }
}
