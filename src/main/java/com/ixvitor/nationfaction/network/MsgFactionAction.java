/*
 * Carries a player-triggered guild command from client to server as three strings: an action name
 * and two arguments. On receipt, Handler drops messages with null or oversized fields. It then
 * queues the work on ServerTaskQueue, keyed by the string form of p.func_110124_au(), instead of
 * running it in the network callback. The queued dispatch checks that the sender is still the
 * object the server lists under that name, then maps the action name to one FactionService call,
 * parsing numeric arguments where needed. A bad number sends the player its own message; any other
 * throwable sends a generic message and is logged at most once every ten seconds.
 */
package com.ixvitor.nationfaction.network;

import com.ixvitor.nationfaction.model.FactionRole;
import com.ixvitor.nationfaction.service.FactionService;
import com.ixvitor.nationfaction.util.TextUtil;

import cpw.mods.fml.common.FMLLog;
import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.Level;

public final class MsgFactionAction implements IMessage {
    /**
     * Caps on String.length() for action, first and second, checked by valid before any work is
     * queued. A 600-character first, for example, exceeds 512, and the whole message is dropped.
     */
    private static final int MAX_ACTION = 32;
    private static final int MAX_FIRST = 512;
    private static final int MAX_SECOND = 1024;

    public String action = "";
    public String first = "";
    public String second = "";

    public MsgFactionAction() {}

    /**
     * Null arguments become empty strings, so a message built here never carries a null field into
     * toBytes.
     */
    public MsgFactionAction(String action, String first, String second) {
        this.action = safe(action);
        this.first = safe(first);
        this.second = safe(second);
    }

    /**
     * Field order must match toBytes exactly: action, first, second.
     */
    @Override public void fromBytes(ByteBuf buf) {
        action = ByteBufUtils.readUTF8String(buf);
        first = ByteBufUtils.readUTF8String(buf);
        second = ByteBufUtils.readUTF8String(buf);
    }

    @Override public void toBytes(ByteBuf buf) {
        // Each field goes through safe again because the public fields can be set to null after
        // construction.
        ByteBufUtils.writeUTF8String(buf, safe(action));
        ByteBufUtils.writeUTF8String(buf, safe(first));
        ByteBufUtils.writeUTF8String(buf, safe(second));
    }

    private static String safe(String s) {
        return s == null ? "" : s;
    }

    /**
     * True only when all three fields are non-null and within their caps; the limits count UTF-16
     * units, not encoded bytes.
     */
    private static boolean valid(MsgFactionAction m) {
        return m.action != null && m.first != null && m.second != null
            && m.action.length() <= MAX_ACTION && m.first.length() <= MAX_FIRST && m.second.length() <= MAX_SECOND;
    }

    /**
     * Checked exception thrown by parseDouble and parseInt. Its message is the text shown to the
     * player, and dispatch catches it separately from other failures.
     */
    private static final class InvalidNumber extends Exception {
        private InvalidNumber(String message) { super(message); }
    }

    public static final class Handler implements IMessageHandler<MsgFactionAction, IMessage> {
        /**
         * Shared by every dispatch call: the time in milliseconds before which further errors are
         * not logged. It starts at zero, so the first error is always logged.
         */
        private static long nextErrorLog;

        @Override public IMessage onMessage(MsgFactionAction m, MessageContext ctx) {
            EntityPlayerMP p = ctx.getServerHandler().field_147369_b;
            // An invalid message is ignored, with no reply and no feedback to the player.
            if (p == null || !valid(m)) return null;
            // The fields are copied into final locals so the queued Runnable captures fixed values
            // instead of reading the message object later.
            final String action = m.action, first = m.first, second = m.second;
            ServerTaskQueue.enqueue(p.func_110124_au().toString(), new Runnable() {
                @Override public void run() { dispatch(p, action, first, second); }
            });
            return null;
        }

        private static void dispatch(EntityPlayerMP p, String action, String first, String second) {
            try {
                MinecraftServer srv = MinecraftServer.func_71276_C();
                // Stops silently unless the server exists and looking up p.func_70005_c_() through
                // func_152612_a returns this exact object, compared by reference.
                if (srv == null || srv.func_71203_ab().func_152612_a(p.func_70005_c_()) != p) return;
                // At most one branch runs per action name, compared case-sensitively; an unknown
                // name matches none, and the task ends with no effect or message. Booleans come
                // from Boolean.parseBoolean, so only "true" in any letter case gives true, and
                // anything else, including empty, gives false. For admin_upgrade, second is split
                // on '|' keeping empty parts, and it is used only when exactly two parts result:
                // "3|x" and "3|" pass, while "3" and "a|b|c" are skipped. A failed number parse
                // aborts the branch before FactionService is called.
                if ("create".equals(action)) FactionService.create(p, first, second);
                else if ("invite".equals(action)) FactionService.invite(p, first);
                else if ("accept_invite".equals(action)) FactionService.acceptInvite(p, first);
                else if ("decline_invite".equals(action)) FactionService.declineInvite(p, first);
                else if ("apply".equals(action)) FactionService.apply(p, first);
                else if ("accept_app".equals(action)) FactionService.reviewApplication(p, first, true);
                else if ("decline_app".equals(action)) FactionService.reviewApplication(p, first, false);
                else if ("leave".equals(action)) FactionService.leave(p);
                else if ("kick".equals(action)) FactionService.kick(p, first);
                else if ("officer".equals(action)) FactionService.setRole(p, first, FactionRole.OFFICER);
                else if ("co_owner".equals(action)) FactionService.setRole(p, first, FactionRole.CO_OWNER);
                else if ("member".equals(action)) FactionService.setRole(p, first, FactionRole.MEMBER);
                else if ("owner".equals(action)) FactionService.setRole(p, first, FactionRole.OWNER);
                else if ("upgrade".equals(action)) FactionService.upgrade(p);
                else if ("image".equals(action)) FactionService.setImage(p, first);
                else if ("description".equals(action)) FactionService.setDescription(p, first);
                else if ("open".equals(action)) FactionService.setOpen(p, Boolean.parseBoolean(first));
                else if ("chat".equals(action)) FactionService.guildChat(p, first);
                else if ("clear_chat".equals(action)) FactionService.clearGuildChat(p);
                else if ("treasury_deposit".equals(action)) FactionService.depositTreasury(p, parseDouble(first, "Informe um valor numerico valido."));
                else if ("treasury_withdraw".equals(action)) FactionService.withdrawTreasury(p, parseDouble(first, "Informe um valor numerico valido."));
                else if ("treasury_tp".equals(action)) FactionService.depositTp(p, parseInt(first, "Informe uma quantidade inteira de TP."));
                else if ("treasury_approve".equals(action)) FactionService.reviewTreasuryWithdrawal(p, first, true);
                else if ("treasury_reject".equals(action)) FactionService.reviewTreasuryWithdrawal(p, first, false);
                else if ("war_create".equals(action)) FactionService.createWarChallenge(p, first, second);
                else if ("war_accept".equals(action)) FactionService.acceptWarChallenge(p, first);
                else if ("war_decline".equals(action)) FactionService.declineWarChallenge(p, first, false);
                else if ("war_block".equals(action)) FactionService.declineWarChallenge(p, first, true);
                else if ("war_cancel".equals(action)) FactionService.cancelWarChallenge(p, first);
                else if ("war_toggle_block".equals(action)) FactionService.toggleWarBlock(p, first);
                else if ("war_challenges".equals(action)) FactionService.setWarChallengesEnabled(p, Boolean.parseBoolean(first));
                else if ("war_join".equals(action)) FactionService.joinWarTeam(p, first);
                else if ("war_join_accept".equals(action)) FactionService.reviewWarJoinRequest(p, first, second, true);
                else if ("war_join_reject".equals(action)) FactionService.reviewWarJoinRequest(p, first, second, false);
                else if ("war_ready".equals(action)) FactionService.toggleWarReady(p, first);
                else if ("disband".equals(action)) FactionService.disband(p, first);
                else if ("admin_upgrade".equals(action)) { String[] parts = second.split("\\|", -1); if (parts.length == 2) FactionService.adminSetUpgrade(p, first, parts[0], parts[1]); }
                else if ("admin_settings".equals(action)) FactionService.adminSetSettings(p, first);
                else if ("admin_delete_guild".equals(action)) FactionService.adminDeleteGuild(p, first);
                else if ("admin_clear_chat".equals(action)) FactionService.adminClearGuildChat(p, first);
                else if ("admin_select_chat".equals(action)) FactionService.adminSelectChat(p, first);
                else if ("admin_delete_message".equals(action)) FactionService.adminDeleteMessage(p, first, second);
                else if ("admin_toggle_mute".equals(action)) FactionService.adminToggleChatMute(p, first, second);
                else if ("admin_restore_backup".equals(action)) FactionService.adminRestoreBackup(p, first);
                else if ("admin_image_remove".equals(action)) FactionService.adminModerateImage(p, first, "REMOVE");
                else if ("admin_image_block".equals(action)) FactionService.adminModerateImage(p, first, "BLOCK");
                else if ("admin_image_unblock".equals(action)) FactionService.adminModerateImage(p, first, "UNBLOCK");
                else if ("shop_buy".equals(action)) FactionService.buyShopItem(p, first);
                else if ("admin_shop_save".equals(action)) FactionService.adminShopSave(p, first, second);
                else if ("admin_shop_remove".equals(action)) FactionService.adminShopRemove(p, first);
                else if ("admin_shop_toggle".equals(action)) FactionService.adminShopToggle(p, Boolean.parseBoolean(first));
                else if ("treasury_withdraw_tp".equals(action)) FactionService.withdrawTp(p, parseInt(first, "Informe uma quantidade inteira de TP."));
                else if ("admin_mission_save".equals(action)) FactionService.adminMissionSave(p, first);
                else if ("admin_mission_remove".equals(action)) FactionService.adminMissionRemove(p, first);
                else if ("admin_prize_save".equals(action)) FactionService.adminPrizeSave(p, first, second);
                else if ("perk_buy".equals(action)) FactionService.buyPerk(p, first);
                else if ("queue_join".equals(action)) FactionService.joinWarQueue(p, first, second);
                else if ("queue_leave".equals(action)) FactionService.leaveWarQueue(p);
                else if ("admin_season_close".equals(action)) FactionService.adminCloseSeason(p);
            } catch (InvalidNumber ex) {
                // Number errors show only the InvalidNumber text, prefixed with &c, and are not
                // logged.
                TextUtil.message(p, "&c" + ex.getMessage());
            } catch (Throwable ex) {
                // Throttled logging: an error at time 0 logs and sets nextErrorLog to 10000, an
                // error at 4000 is not logged, and one at 10000 is. The player gets the generic
                // message every time.
                long now = System.currentTimeMillis();
                if (now >= nextErrorLog) {
                    nextErrorLog = now + 10000L;
                    FMLLog.log("NationGuild", Level.ERROR, ex, "Acao de guilda recusada com seguranca: %s", action);
                }
                TextUtil.message(p, "&cNao foi possivel concluir essa acao.");
            }
        }

        /**
         * Wraps Double.parseDouble and also rejects non-finite results, so "NaN", "Infinity" and
         * an overflowing "1e400" raise InvalidNumber just like unparsable or empty text.
         */
        private static double parseDouble(String value, String message) throws InvalidNumber {
            try {
                double parsed = Double.parseDouble(value);
                if (!Double.isFinite(parsed)) throw new NumberFormatException();
                return parsed;
            } catch (NumberFormatException ex) {
                throw new InvalidNumber(message);
            }
        }

        /**
         * Accepts only whole numbers in int range, so "12.5" and "2147483648" both become
         * InvalidNumber; a leading + or - sign is allowed.
         */
        private static int parseInt(String value, String message) throws InvalidNumber {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                throw new InvalidNumber(message);
            }
        }
    }

    public static final class Noop implements IMessageHandler<MsgFactionAction, IMessage> {
        @Override public IMessage onMessage(MsgFactionAction message, MessageContext ctx) { return null; }
    }
}
