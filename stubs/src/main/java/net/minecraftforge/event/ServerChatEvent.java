// Stand-in for Forge's ServerChatEvent (host program, not part of the mod): a chat line a player
// typed, with the component the server will broadcast.
package net.minecraftforge.event;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentTranslation;

public class ServerChatEvent extends Event {
    public final String message;
    public final EntityPlayerMP player;
    public ChatComponentTranslation component;

    public ServerChatEvent(EntityPlayerMP player, String message) {
        this.player = player;
        this.message = message;
        // Builds the component itself, while Forge's constructor takes it as an argument.
        this.component = new ChatComponentTranslation("chat.type.text", player.func_145748_c_(), message);
    }

    @Override public boolean isCancelable() { return true; }
}
