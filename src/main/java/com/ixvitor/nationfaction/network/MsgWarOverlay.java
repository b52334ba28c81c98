/*
 * Carries a title, a subtitle and a tick count to the client; Noop ignores the message and sends
 * no reply.
 */
package com.ixvitor.nationfaction.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public final class MsgWarOverlay implements IMessage {
    public String title = "";
    public String subtitle = "";
    /**
     * Written as a four-byte int after the two strings; this class places no bound on it.
     */
    public int ticks;

    public MsgWarOverlay() {}

    public MsgWarOverlay(String title, String subtitle, int ticks) {
        this.title = title;
        this.subtitle = subtitle;
        this.ticks = ticks;
    }

    /**
     * Reads title, then subtitle, then the int ticks. This must match the order toBytes writes
     * them in, because the buffer has no field markers.
     */
    @Override public void fromBytes(ByteBuf buf) {
        title = ByteBufUtils.readUTF8String(buf);
        subtitle = ByteBufUtils.readUTF8String(buf);
        ticks = buf.readInt();
    }

    @Override public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, title);
        ByteBufUtils.writeUTF8String(buf, subtitle);
        buf.writeInt(ticks);
    }

    public static final class Noop implements IMessageHandler<MsgWarOverlay, IMessage> {
        @Override public IMessage onMessage(MsgWarOverlay message, MessageContext ctx) { return null; }
    }
}
