/*
 * Checks that when the client reports a connection to a local server, the session is ended: the
 * world and the player are cleared, and a guild creation sent afterwards is not carried out. The
 * creation payload and funds match HostTest.createGuild, so the ended session is the only reason
 * the guild is missing.
 */
package com.ixvitor.nationfaction.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ixvitor.nationfaction.network.MsgFactionAction;
import com.ixvitor.nationfaction.network.NetworkHandler;
import com.ixvitor.nationfaction.service.FactionService;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import host.ExampleHost;
import net.minecraft.entity.player.EntityPlayerMP;
import org.junit.Test;

public class ClientStartTest extends ClientTest {
    @Test
    public void aLocalConnectionEndsTheSession() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        ExampleHost.connectClient("Steve");
        assertNotNull(mc().field_71441_e);
        // Posted on the FML bus, where ClientSecurityHandler is registered; the true argument
        // marks the connection as local.
        FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientConnectedToServerEvent(true));
        assertNull(mc().field_71441_e);
        assertNull(mc().field_71439_g);
        ExampleHost.economy.setBalance("Steve", 10_000_000D);
        console("jrmctp 25000 Steve");
        NetworkHandler.CHANNEL.sendToServer(new MsgFactionAction("create", "Lobos", "LOB\u001Fc\u001F\u001F"));
        ExampleHost.tick(1);
        // Steve has the money and points but still no guild, so the action was not handled.
        assertNull(FactionService.byPlayer(steve.func_110124_au()));
    }
}
