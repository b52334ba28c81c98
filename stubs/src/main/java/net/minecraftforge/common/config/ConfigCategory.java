// Stand-in for Forge's ConfigCategory (host program, not part of the mod): the properties of one
// category, in file order.
package net.minecraftforge.common.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigCategory {
    final Map<String, Property> properties = new LinkedHashMap<String, Property>();

    public Property get(String key) { return properties.get(key); }
}
