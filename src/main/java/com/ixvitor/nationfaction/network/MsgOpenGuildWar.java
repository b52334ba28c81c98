/*
 * Carries one string, targetGuildId, encoded through ByteBufUtils as a UTF-8 string; Noop accepts
 * the message and returns no reply.
 */
package com.ixvitor.nationfaction.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public final class MsgOpenGuildWar implements IMessage {
    public String targetGuildId = "";

    public MsgOpenGuildWar() {}

    /**
     * A null argument is stored as the empty string, so this constructor always leaves toBytes a
     * non-null value.
     */
    public MsgOpenGuildWar(String targetGuildId) {
        this.targetGuildId = targetGuildId == null ? "" : targetGuildId;
    }

    @Override public void fromBytes(ByteBuf buf) { targetGuildId = ByteBufUtils.readUTF8String(buf); }
    @Override public void toBytes(ByteBuf buf) { ByteBufUtils.writeUTF8String(buf, targetGuildId); }

    public static final class Noop implements IMessageHandler<MsgOpenGuildWar, IMessage> {
        @Override public IMessage onMessage(MsgOpenGuildWar message, MessageContext ctx) { return null; }
    }
}
