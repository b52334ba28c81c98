// Stand-in for Minecraft's EntityClientPlayerMP (host program, not part of the mod): the player of
// this client. A chat line it sends reaches the server as the server's player of the same name: a
// command runs through the command manager, other text is posted as a ServerChatEvent and, unless
// cancelled, sent to every online player.
package net.minecraft.client.entity;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;

public class EntityClientPlayerMP extends AbstractClientPlayer {
    public EntityClientPlayerMP(String name) { super(name); }

    /** The item in hand: the first one of the inventory, or null. */
    public ItemStack func_70694_bm() { return inventory.isEmpty() ? null : inventory.get(0); }

    public void func_71165_d(String message) {
        // Minecraft sends a packet here; this stub calls the server directly.
        MinecraftServer server = MinecraftServer.func_71276_C();
        EntityPlayerMP sender = server == null ? null : server.func_71203_ab().func_152612_a(func_70005_c_());
        if (sender == null) return;
        if (message.startsWith("/")) {
            server.func_71187_D().func_71556_a(sender, message);
            return;
        }
        ServerChatEvent event = new ServerChatEvent(sender, message);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        for (Object player : server.func_71203_ab().field_72404_b) ((EntityPlayerMP) player).func_145747_a(event.component);
    }
}
