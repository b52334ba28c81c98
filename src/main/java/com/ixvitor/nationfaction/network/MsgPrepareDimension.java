/*
 * Sends a dimension id as a four-byte int. On the client, Handler registers that id with
 * DimensionManager if it is not yet known, and Noop ignores the message.
 */
package com.ixvitor.nationfaction.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraftforge.common.DimensionManager;

public final class MsgPrepareDimension implements IMessage {
    public int dimension;

    public MsgPrepareDimension() {}

    public MsgPrepareDimension(int dimension) {
        this.dimension = dimension;
    }

    @Override public void fromBytes(ByteBuf buf) { dimension = buf.readInt(); }
    @Override public void toBytes(ByteBuf buf) { buf.writeInt(dimension); }

    public static final class Handler implements IMessageHandler<MsgPrepareDimension, IMessage> {
        @Override
        public IMessage onMessage(MsgPrepareDimension message, MessageContext ctx) {
            // Acts only on the client side and only for a missing id, so a repeated message for an
            // already registered id does nothing. On the server side the handler just returns
            // null.
            if (ctx.side.isClient() && !DimensionManager.isDimensionRegistered(message.dimension)) {
                try {
                    DimensionManager.registerDimension(message.dimension, 0);
                } catch (IllegalArgumentException ignored) {
                    // The id may already be registered; nothing more to do.
                }
            }
            return null;
        }
    }

    public static final class Noop implements IMessageHandler<MsgPrepareDimension, IMessage> {
        @Override public IMessage onMessage(MsgPrepareDimension message, MessageContext ctx) { return null; }
    }
}
