// Stand-in for Minecraft's EntityPlayerMP (host program, not part of the mod): a player on the
// server, with an op level, its connection, every chat line and every packet sent to it.
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.util.IChatComponent;

public class EntityPlayerMP extends EntityPlayer {
    public final NetHandlerPlayServer field_71135_a;
    public int opLevel;
    public final List<String> chat = new ArrayList<String>();
    public final List<Object> packets = new ArrayList<Object>();

    public EntityPlayerMP(String name) {
        super(name);
        field_71135_a = new NetHandlerPlayServer(this);
    }

    @Override public void func_145747_a(IChatComponent message) { chat.add(message.func_150260_c()); }

    /**
     * Only opLevel decides here; Minecraft exempts a few commands.
     */
    @Override public boolean func_70003_b(int level, String command) { return opLevel >= level; }
}
