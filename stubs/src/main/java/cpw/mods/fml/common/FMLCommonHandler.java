// Stand-in for Forge Mod Loader's FMLCommonHandler (host code, not part of the mod).
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.relauncher.Side;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final EventBus bus = new EventBus();
    /**
     * FML sets the side once, at launch.
     */
    private Side side = Side.SERVER;

    public static FMLCommonHandler instance() { return INSTANCE; }

    /** The FML bus: logins, ticks and network connection events. */
    public EventBus bus() { return bus; }

    public Side getSide() { return side; }

    /** Host side: a client process or a dedicated server. */
    public void setSide(Side side) { this.side = side; }
}
