// Stand-in for Minecraft's ServerConfigurationManager (host program, not part of the mod): the
// online players, logins and moves between dimensions.
package net.minecraft.server.management;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Teleporter;
import net.minecraft.world.WorldServer;

public class ServerConfigurationManager {
    private final MinecraftServer server;
    public final List field_72404_b = new ArrayList();

    public ServerConfigurationManager(MinecraftServer server) { this.server = server; }

    /** The online player of that name, ignoring case, or null. */
    public EntityPlayerMP func_152612_a(String name) {
        for (Object value : field_72404_b) {
            EntityPlayerMP player = (EntityPlayerMP) value;
            if (player.func_70005_c_().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** Forge's readable name: moves the player into the dimension's world, placed by the teleporter. */
    public void transferPlayerToDimension(EntityPlayerMP player, int dimension, Teleporter teleporter) {
        WorldServer target = server.func_71218_a(dimension);
        if (target == null) throw new IllegalArgumentException("Unknown dimension " + dimension);
        if (player.field_70170_p != null) player.field_70170_p.field_73010_i.remove(player);
        player.field_71093_bK = dimension;
        player.field_70170_p = target;
        target.field_73010_i.add(player);
        teleporter.func_77185_a(player, player.field_70165_t, player.field_70163_u, player.field_70161_v, player.field_70177_z);
    }

    /** Host side: the player joins the world of its dimension and PlayerLoggedInEvent is posted. */
    public void logIn(EntityPlayerMP player) {
        WorldServer world = server.func_71218_a(player.field_71093_bK);
        player.field_70170_p = world;
        if (world != null) world.field_73010_i.add(player);
        field_72404_b.add(player);
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Host side: PlayerLoggedOutEvent is posted, then the player leaves. */
    public void logOut(EntityPlayerMP player) {
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedOutEvent(player));
        field_72404_b.remove(player);
        if (player.field_70170_p != null) player.field_70170_p.field_73010_i.remove(player);
    }
}
