/*
 * Client-only connection listener that calls SecurityKill.trigger for local connections, and
 * otherwise when DomainGuard rejects field_78845_b of the ServerData from func_147104_D, passing
 * null when there is no ServerData.
 */
package com.ixvitor.nationfaction.security;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

@SideOnly(Side.CLIENT)
public final class ClientSecurityHandler {
    @SubscribeEvent
    public void connected(FMLNetworkEvent.ClientConnectedToServerEvent event) {
        if (event.isLocal) {
            SecurityKill.trigger("local");
            return;
        }
        ServerData data = Minecraft.func_71410_x().func_147104_D();
        if (!DomainGuard.isAuthorized(data == null ? null : data.field_78845_b)) SecurityKill.trigger("proxy");
    }
}
