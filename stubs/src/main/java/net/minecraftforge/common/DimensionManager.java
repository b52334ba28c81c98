// Stand-in for Forge's DimensionManager (host program, not part of the mod): the dimension ids
// this side knows, with their provider type.
package net.minecraftforge.common;

import java.util.HashMap;
import java.util.Map;

public class DimensionManager {
    private static final Map<Integer, Integer> DIMENSIONS = new HashMap<Integer, Integer>();

    static {
        DIMENSIONS.put(-1, -1);
        DIMENSIONS.put(0, 0);
        DIMENSIONS.put(1, 1);
    }

    public static synchronized boolean isDimensionRegistered(int id) { return DIMENSIONS.containsKey(id); }

    public static synchronized void registerDimension(int id, int providerType) {
        if (DIMENSIONS.containsKey(id)) throw new IllegalArgumentException("Dimension " + id + " is already registered");
        DIMENSIONS.put(id, providerType);
    }
}
