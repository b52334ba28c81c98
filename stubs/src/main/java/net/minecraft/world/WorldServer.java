// Stand-in for Minecraft's WorldServer (host program, not part of the mod): the world of one
// dimension.
package net.minecraft.world;

public class WorldServer extends World {
    public final int dimension;

    public WorldServer(int dimension) { this.dimension = dimension; }
}
