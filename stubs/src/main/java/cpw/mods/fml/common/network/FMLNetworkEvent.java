// Stand-in for Forge Mod Loader's network events (host code, not part of the mod).
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.eventhandler.Event;

public class FMLNetworkEvent extends Event {
    public static class ClientConnectedToServerEvent extends FMLNetworkEvent {
        /** True for a connection to the integrated (local) server. */
        public final boolean isLocal;

        public ClientConnectedToServerEvent(boolean isLocal) { this.isLocal = isLocal; }
    }
}
