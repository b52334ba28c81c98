/*
 * Handlers for server-to-client messages registered with FML's simple network wrapper. Each one
 * captures its message and queues a Runnable onto the client main thread, where screens may be
 * opened and the cache read by rendering is updated. All of them return null, so no reply is sent.
 * Together they open the faction, admin or war screens, refresh ClientFactionCache, start the war
 * overlay, and close the war or faction screen.
 */
package com.ixvitor.nationfaction.client;

import com.ixvitor.nationfaction.client.gui.GuiFaction;
import com.ixvitor.nationfaction.client.gui.GuiGuildAdmin;
import com.ixvitor.nationfaction.client.gui.GuiGuildWar;
import com.ixvitor.nationfaction.network.MsgCloseGuildWar;
import com.ixvitor.nationfaction.network.MsgFactionSnapshot;
import com.ixvitor.nationfaction.network.MsgOpenFaction;
import com.ixvitor.nationfaction.network.MsgOpenGuildWar;
import com.ixvitor.nationfaction.network.MsgWarOverlay;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import net.minecraft.client.Minecraft;

public final class ClientPacketHandlers {
    private ClientPacketHandlers() {
    }

    /**
     * The admin flag picks the admin screen; otherwise the regular faction screen opens.
     */
    public static final class Open implements IMessageHandler<MsgOpenFaction, IMessage> {
        @Override
        public IMessage onMessage(final MsgOpenFaction msg, MessageContext ctx) {
            Minecraft.func_71410_x().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    Minecraft.func_71410_x().func_147108_a(msg.admin
                            ? new GuiGuildAdmin() : new GuiFaction(false));
                }
            });
            return null;
        }
    }

    /**
     * Because the update runs on the client thread, it cannot interleave with plate rendering and
     * ticks in ClientEvents.
     */
    public static final class Snapshot implements IMessageHandler<MsgFactionSnapshot, IMessage> {
        @Override
        public IMessage onMessage(final MsgFactionSnapshot msg, MessageContext ctx) {
            Minecraft.func_71410_x().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    ClientFactionCache.update(msg.json);
                }
            });
            return null;
        }
    }

    public static final class OpenWar implements IMessageHandler<MsgOpenGuildWar, IMessage> {
        @Override
        public IMessage onMessage(final MsgOpenGuildWar msg, MessageContext ctx) {
            Minecraft.func_71410_x().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    // Opens the war screen for the guild id the server sent.
                    Minecraft.func_71410_x().func_147108_a(new GuiGuildWar(msg.targetGuildId));
                }
            });
            return null;
        }
    }

    public static final class WarOverlay implements IMessageHandler<MsgWarOverlay, IMessage> {
        @Override
        public IMessage onMessage(final MsgWarOverlay msg, MessageContext ctx) {
            Minecraft.func_71410_x().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    // Null text and non-positive durations are handled in showWarOverlay.
                    ClientEvents.showWarOverlay(msg.title, msg.subtitle, msg.ticks);
                }
            });
            return null;
        }
    }

    public static final class CloseWar implements IMessageHandler<MsgCloseGuildWar, IMessage> {
        @Override
        public IMessage onMessage(final MsgCloseGuildWar msg, MessageContext ctx) {
            Minecraft.func_71410_x().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    Minecraft mc = Minecraft.func_71410_x();
                    // Closes only the war or faction screen, so any other screen the player has
                    // open stays untouched.
                    if (mc.field_71462_r instanceof GuiGuildWar
                            || mc.field_71462_r instanceof GuiFaction) {
                        mc.func_147108_a(null);
                    }
                }
            });
            return null;
        }
    }
}
