/*
 * Carries one boolean, admin, as a single byte written by toBytes and read back by fromBytes; Noop
 * accepts the message and returns no reply.
 */
package com.ixvitor.nationfaction.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public final class MsgOpenFaction implements IMessage {
    /**
     * Defaults to false in the no-argument constructor, which creates the instance that fromBytes
     * then fills.
     */
    public boolean admin;

    public MsgOpenFaction() {}

    public MsgOpenFaction(boolean admin) {
        this.admin = admin;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.admin = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(this.admin);
    }

    public static final class Noop implements IMessageHandler<MsgOpenFaction, IMessage> {
        @Override
        public IMessage onMessage(MsgOpenFaction msg, MessageContext ctx) {
            return null;
        }
    }
}
