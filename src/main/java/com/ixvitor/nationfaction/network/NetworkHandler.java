/*
 * Sets up the shared nationfaction channel and sends messages from the server to one player. init
 * must run before open, openWar, warOverlay or closeWarMenu, because CHANNEL is assigned only
 * there and stays null until then. open and openWar first call FactionService.sendSnapshot for the
 * player and only then send their own message.
 */
package com.ixvitor.nationfaction.network;

import com.ixvitor.nationfaction.client.ClientPacketHandlers;
import com.ixvitor.nationfaction.service.FactionService;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import net.minecraft.entity.player.EntityPlayerMP;

public final class NetworkHandler {
    public static SimpleNetworkWrapper CHANNEL;

    private NetworkHandler() {}

    public static void init() {
        CHANNEL = NetworkRegistry.INSTANCE.newSimpleChannel("nationfaction");
        // Both branches register the same seven message classes under the same discriminators, 0
        // to 6, so the ids agree across sides. The client branch uses ClientPacketHandlers for
        // client-bound messages, while the other branch uses each message's Noop and so never
        // refers to ClientPacketHandlers.
        if (FMLCommonHandler.instance().getSide().isClient()) {
            CHANNEL.registerMessage(ClientPacketHandlers.Open.class, MsgOpenFaction.class, 0, Side.CLIENT);
            CHANNEL.registerMessage(ClientPacketHandlers.Snapshot.class, MsgFactionSnapshot.class, 1, Side.CLIENT);
            // Discriminator 2 is the only server-bound message, and it gets the real
            // MsgFactionAction.Handler in both branches.
            CHANNEL.registerMessage(MsgFactionAction.Handler.class, MsgFactionAction.class, 2, Side.SERVER);
            CHANNEL.registerMessage(ClientPacketHandlers.OpenWar.class, MsgOpenGuildWar.class, 3, Side.CLIENT);
            CHANNEL.registerMessage(ClientPacketHandlers.WarOverlay.class, MsgWarOverlay.class, 4, Side.CLIENT);
            CHANNEL.registerMessage(MsgPrepareDimension.Handler.class, MsgPrepareDimension.class, 5, Side.CLIENT);
            CHANNEL.registerMessage(ClientPacketHandlers.CloseWar.class, MsgCloseGuildWar.class, 6, Side.CLIENT);
        } else {
            CHANNEL.registerMessage(MsgOpenFaction.Noop.class, MsgOpenFaction.class, 0, Side.CLIENT);
            CHANNEL.registerMessage(MsgFactionSnapshot.Noop.class, MsgFactionSnapshot.class, 1, Side.CLIENT);
            CHANNEL.registerMessage(MsgFactionAction.Handler.class, MsgFactionAction.class, 2, Side.SERVER);
            CHANNEL.registerMessage(MsgOpenGuildWar.Noop.class, MsgOpenGuildWar.class, 3, Side.CLIENT);
            CHANNEL.registerMessage(MsgWarOverlay.Noop.class, MsgWarOverlay.class, 4, Side.CLIENT);
            CHANNEL.registerMessage(MsgPrepareDimension.Noop.class, MsgPrepareDimension.class, 5, Side.CLIENT);
            CHANNEL.registerMessage(MsgCloseGuildWar.Noop.class, MsgCloseGuildWar.class, 6, Side.CLIENT);
        }
    }

    public static void open(EntityPlayerMP player, boolean admin) {
        FactionService.sendSnapshot(player);
        CHANNEL.sendTo(new MsgOpenFaction(admin), player);
    }

    public static void openWar(EntityPlayerMP player, String targetGuildId) {
        FactionService.sendSnapshot(player);
        CHANNEL.sendTo(new MsgOpenGuildWar(targetGuildId), player);
    }

    public static void warOverlay(EntityPlayerMP player, String title, String subtitle, int ticks) {
        CHANNEL.sendTo(new MsgWarOverlay(title, subtitle, ticks), player);
    }

    /**
     * Sends the empty MsgCloseGuildWar; the message type alone carries the meaning.
     */
    public static void closeWarMenu(EntityPlayerMP player) { CHANNEL.sendTo(new MsgCloseGuildWar(), player); }
}
