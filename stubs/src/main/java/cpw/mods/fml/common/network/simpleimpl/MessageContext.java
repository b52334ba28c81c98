// Stand-in for Forge Mod Loader's MessageContext (host code, not part of the mod).
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.relauncher.Side;
import net.minecraft.network.NetHandlerPlayServer;

public class MessageContext {
    public final Side side;
    private final NetHandlerPlayServer serverHandler;

    public MessageContext(Side side, NetHandlerPlayServer serverHandler) {
        this.side = side;
        this.serverHandler = serverHandler;
    }

    /** The connection of the player who sent a server-bound message. */
    public NetHandlerPlayServer getServerHandler() { return serverHandler; }
}
