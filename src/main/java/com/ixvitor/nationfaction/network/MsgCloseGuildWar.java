/*
 * An empty message whose type alone is the signal to the client: fromBytes and toBytes write
 * nothing, and Noop accepts it and sends no reply.
 */
package com.ixvitor.nationfaction.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public final class MsgCloseGuildWar implements IMessage {
    @Override public void fromBytes(ByteBuf buf) {}
    @Override public void toBytes(ByteBuf buf) {}

    public static final class Noop implements IMessageHandler<MsgCloseGuildWar, IMessage> {
        @Override public IMessage onMessage(MsgCloseGuildWar message, MessageContext ctx) { return null; }
    }
}
