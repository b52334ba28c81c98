package com.ixvitor.nationfaction.client;

import com.ixvitor.nationfaction.client.gui.ToastOverlay;
import com.ixvitor.nationfaction.common.CommonProxy;
import com.ixvitor.nationfaction.security.ClientSecurityHandler;

import cpw.mods.fml.common.FMLCommonHandler;

import net.minecraftforge.common.MinecraftForge;

/**
 * Client proxy: registers the HUD, nameplate, toast and server-check handlers once the config and
 * the channel exist.
 */
public class ClientProxy extends CommonProxy {
    /**
     * The ToastOverlay draws on the Forge bus only, and the server check listens only for FML bus
     * events such as the client's connection.
     */
    @Override
    public void registerHandlers() {
        // One instance on both buses: it draws on the Forge bus and keeps its tick counters on the
        // FML bus.
        ClientEvents events = new ClientEvents();
        MinecraftForge.EVENT_BUS.register(events);
        FMLCommonHandler.instance().bus().register(events);
        MinecraftForge.EVENT_BUS.register(new ToastOverlay());
        // ClientStartTest posts a local connection on the FML bus and expects this handler to end
        // the session.
        FMLCommonHandler.instance().bus().register(new ClientSecurityHandler());
    }
}
