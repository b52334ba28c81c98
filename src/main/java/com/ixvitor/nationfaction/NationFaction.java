/*
 * Entry point of the mod, driven by FML lifecycle events. preInit creates the mod's config
 * subdirectory, loads the config, sets up networking and has the side-specific proxy and the
 * common events register their handlers. When the server starts, it registers the three commands.
 * Once the server has fully started, it sets up the economy bridge and then starts the faction
 * service from the same directory. Stopping the server stops the service. configDir is a static
 * field set in preInit and read again in serverStarted, so preInit must have run before the
 * service can start.
 */
package com.ixvitor.nationfaction;

import com.ixvitor.nationfaction.command.CommandFaction;
import com.ixvitor.nationfaction.command.CommandFactionAdmin;
import com.ixvitor.nationfaction.command.CommandGuildChat;
import com.ixvitor.nationfaction.common.CommonEvents;
import com.ixvitor.nationfaction.common.CommonProxy;
import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.integration.EconomyBridge;
import com.ixvitor.nationfaction.network.NetworkHandler;
import com.ixvitor.nationfaction.service.FactionService;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartedEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;

import java.io.File;

/**
 * acceptableRemoteVersions "*" makes the FML handshake accept any remote version. The dependency
 * string makes jinryuujrmcore 1.3.51 or newer required, and it must load before this mod.
 */
@Mod(modid = Refs.MODID, name = Refs.NAME, version = Refs.VERSION,
     acceptableRemoteVersions = "*",
     dependencies = "required-after:jinryuujrmcore@[1.3.51,)")
public final class NationFaction {
    @Mod.Instance(Refs.MODID)
    public static NationFaction instance;

    /**
     * FML injects ClientProxy on the client and CommonProxy on a dedicated server, so
     * registerHandlers behaves per side.
     */
    @SidedProxy(
        clientSide = "com.ixvitor.nationfaction.client.ClientProxy",
        serverSide = "com.ixvitor.nationfaction.common.CommonProxy"
    )
    public static CommonProxy proxy;

    public static File configDir;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        configDir = new File(event.getModConfigurationDirectory(), Refs.MODID);
        // If the directory is missing and cannot be created, loading aborts here, before the
        // config is read.
        if (!configDir.exists() && !configDir.mkdirs()) {
            throw new IllegalStateException("Nao foi possivel criar " + configDir);
        }

        FactionConfig.load(configDir);
        NetworkHandler.init();

        proxy.registerHandlers();
        CommonEvents.register();
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        event.registerServerCommand(new CommandFaction());
        event.registerServerCommand(new CommandFactionAdmin());
        event.registerServerCommand(new CommandGuildChat());
    }

    @Mod.EventHandler
    public void serverStarted(FMLServerStartedEvent event) {
        // Economy setup runs before FactionService.start, so the service starts after the bridge
        // has been set up.
        EconomyBridge.setupEconomy();

        FactionService.start(configDir);
    }

    @Mod.EventHandler
    public void serverStopping(FMLServerStoppingEvent event) {
        FactionService.stop();
    }
}
