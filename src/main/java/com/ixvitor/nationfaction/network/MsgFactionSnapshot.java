/*
 * Transfers JSON text as a four-byte length followed by its UTF-8 bytes. The size is capped at
 * 1048576 bytes both when writing and when reading, and Noop accepts the message and sends no
 * reply.
 */
package com.ixvitor.nationfaction.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class MsgFactionSnapshot implements IMessage {
    public String json = "{}";

    public MsgFactionSnapshot() {}

    public MsgFactionSnapshot(String json) {
        this.json = json;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        int size = buf.readInt();
        // Rejects a negative length, one over the cap, or one larger than the bytes left. A
        // declared size of 2000 with only 500 readable bytes therefore fails before any array is
        // allocated.
        if (size < 0 || size > 1048576 || size > buf.readableBytes()) {
            throw new IllegalArgumentException("Snapshot invalido");
        }
        byte[] bytes = new byte[size];
        buf.readBytes(bytes);
        this.json = new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        byte[] bytes = this.json.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 1048576) {
            throw new IllegalArgumentException("Snapshot muito grande");
        }
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
    }

    public static final class Noop implements IMessageHandler<MsgFactionSnapshot, IMessage> {
        @Override
        public IMessage onMessage(MsgFactionSnapshot msg, MessageContext ctx) {
            return null;
        }
    }
}
