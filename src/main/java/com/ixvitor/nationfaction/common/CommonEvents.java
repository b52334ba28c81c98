/*
 * Bridges FML and Forge events into FactionService. One handler instance is registered on both the
 * FML bus and the Forge event bus, and each subscriber forwards a player event to the matching
 * service call. Every handler catches Throwable and logs it, so a failure in guild logic does not
 * propagate into event dispatch. Server tick ends drain ServerTaskQueue before FactionService.tick
 * runs, and chat lines may be rebuilt with a guild prefix.
 */
package com.ixvitor.nationfaction.common;

import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.network.ServerTaskQueue;
import com.ixvitor.nationfaction.service.FactionService;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.FMLLog;
import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.apache.logging.log4j.Level;

public final class CommonEvents {
    /**
     * Earliest wall-clock time at which another tick error may be logged; it is shared across
     * ticks, so a repeating failure logs at most once every 10 seconds.
     */
    private static long nextTickErrorLog;

    private CommonEvents() {}

    public static void register() {
        CommonEvents handler = new CommonEvents();
        // Player and tick events arrive on the FML bus, while hurt, death and chat events arrive
        // on the Forge bus, so the same instance is registered on both.
        FMLCommonHandler.instance().bus().register(handler);
        MinecraftForge.EVENT_BUS.register(handler);
    }

    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            try { FactionService.onLogin((EntityPlayerMP) event.player); }
            catch (Throwable error) { FMLLog.log("NationFaction", Level.ERROR, error, "Falha protegida ao sincronizar login"); }
        }
    }
    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            try { FactionService.onLogout((EntityPlayerMP) event.player); }
            catch (Throwable error) { FMLLog.log("NationFaction", Level.ERROR, error, "Falha protegida ao processar logout"); }
        }
    }
    @SubscribeEvent
    public void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            try { FactionService.onWarRespawn((EntityPlayerMP) event.player); }
            catch (Throwable error) { FMLLog.log("NationGuild", Level.ERROR, error, "Falha protegida no retorno de guerra"); }
        }
    }
    @SubscribeEvent
    public void death(LivingDeathEvent event) {
        if (event.entityLiving instanceof EntityPlayerMP) {
            try { FactionService.onWarDeath((EntityPlayerMP) event.entityLiving); }
            catch (Throwable error) { FMLLog.log("NationGuild", Level.ERROR, error, "Falha protegida ao processar morte em guerra"); }
        }
    }
    /**
     * HIGHEST priority lets the war-damage rule cancel the hurt before lower-priority handlers see
     * it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void hurt(LivingHurtEvent event) {
        if (event.entityLiving instanceof EntityPlayerMP) {
            try {
                if (!FactionService.allowWarDamage((EntityPlayerMP) event.entityLiving, event.source)) event.setCanceled(true);
            } catch (Throwable error) {
                // When the check throws, the damage is cancelled, so a failing check blocks the
                // hit rather than letting it through.
                FMLLog.log("NationGuild", Level.ERROR, error, "Falha protegida na validacao de dano");
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public void tick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            try {
                // Queued tasks run before the periodic tick, so work queued earlier is applied
                // before maintenance logic runs on the same tick.
                ServerTaskQueue.drain();
                FactionService.tick();
            } catch (Throwable error) {
                long now = System.currentTimeMillis();
                // Example: an error at t=0 is logged and sets the next allowed time to 10000 ms;
                // errors at t=50 and t=9999 are dropped, and one at t=10000 is logged again.
                if (now >= nextTickErrorLog) {
                    nextTickErrorLog = now + 10000L;
                    FMLLog.log("NationGuild", Level.ERROR, error, "Falha protegida na manutencao; mensagens repetidas serao limitadas");
                }
            }
        }
    }

    /**
     * LOWEST priority runs this after other chat handlers, and because it replaces event.component
     * outright, their changes to it are overwritten whenever a prefix applies.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void chat(ServerChatEvent event) {
        if (!FactionConfig.chatPrefix || event.player == null) return;
        try {
            String prefix = FactionService.chatPrefix(event.player);
            // An empty prefix leaves the chat line untouched. Otherwise the prefix component, with
            // the result of func_145748_c_ attached through func_150257_a, becomes the sender part
            // of a chat.type.text translation with the original message.
            if (!prefix.isEmpty()) {
                ChatComponentText name = new ChatComponentText(prefix);
                name.func_150257_a(event.player.func_145748_c_());
                event.component = new ChatComponentTranslation("chat.type.text", name, event.message);
            }
        } catch (Throwable error) {
            FMLLog.log("NationGuild", Level.ERROR, error, "Falha protegida ao aplicar prefixo no chat");
        }
    }
}
