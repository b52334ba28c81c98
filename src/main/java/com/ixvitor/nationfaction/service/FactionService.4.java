package com.ixvitor.nationfaction.service;

import com.google.gson.Gson;
import com.ixvitor.nationfaction.NationFaction;
import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.integration.DbcBridge;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.FactionMember;
import com.ixvitor.nationfaction.model.FactionRole;
import com.ixvitor.nationfaction.model.GuildBackup;
import com.ixvitor.nationfaction.model.GuildChatMessage;
import com.ixvitor.nationfaction.model.GuildWar;
import com.ixvitor.nationfaction.model.ImageModerationEntry;
import com.ixvitor.nationfaction.store.FactionData;
import com.ixvitor.nationfaction.util.TextUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.entity.player.EntityPlayerMP;

public final class FactionService {
    private static final Gson GSON = new Gson();
    private static FactionData data = new FactionData();
    private static boolean dirty;
    private static final Map<String, String> adminChatSelection = new HashMap<String, String>();
    private static final Set<String> pendingSnapshotPlayers = new HashSet<String>();

    static void queueFactionSnapshot(Faction faction) { broadcastFactionSnapshots(faction); }

    static GuildWar startQueuedWar(Faction challenger, Faction target, int teamSize, String kind, double stake, int bestOf) {
        GuildWar war = new GuildWar(); war.challengerGuildId = challenger.id; war.targetGuildId = target.id;
        // Both sides are marked paid because queued wars do not collect stakes here.
        war.currency = kind; war.stake = stake; war.teamSize = teamSize; war.challengerPaid = true; war.targetPaid = true;
        // Example: with a 120 second preparation setting the war expires 120000 ms after it is
        // queued.
        war.status = "PREPARING"; war.expiresAt = System.currentTimeMillis() + FactionConfig.warPreparationSeconds * 1000L;
        data.wars.add(war); GuildProgress.setBestOf(war, bestOf);
        audit("SYSTEM", "WAR_QUEUE_MATCH", challenger.id, warLabel(war));
        dirty = true; save();
        GuildProgress.toastFaction(challenger, "FILA: ADVERSARIO ENCONTRADO", target.name + "  " + teamSize + "v" + teamSize + (bestOf == 3 ? "  melhor de 3" : ""), -8136806);
        GuildProgress.toastFaction(target, "FILA: ADVERSARIO ENCONTRADO", challenger.name + "  " + teamSize + "v" + teamSize + (bestOf == 3 ? "  melhor de 3" : ""), -8136806);
        notifyWar(war, "&a&lFILA DE GUERRA: &f" + challenger.name + " &cvs &f" + target.name + " &7(" + teamSize + "v" + teamSize + ", " + stakeLabel(war) + ")&a. Escolham a equipe e marquem PRONTO em /guild > GUERRA.");
        broadcastSnapshots();
        return war;
    }

    public static synchronized void withdrawTp(EntityPlayerMP player, int amount) {
        Faction faction = byPlayer(player.func_110124_au());
        if (faction == null) {
            error(player, "Voce nao pertence a uma guilda.");
            return;
        }
        // Rejects zero and negative amounts as well as withdrawals larger than the treasury TP
        // balance.
        if (amount <= 0 || faction.treasuryTp < amount) {
            error(player, "Quantidade invalida ou TP insuficiente no cofre.");
            return;
        }
        String reason = GuildProgress.checkWithdraw(player, faction, 0.0, amount);
        if (reason != null) {
            error(player, reason);
            return;
        }
        // Checked before any balance changes so the treasury is untouched when TP cannot be
        // delivered.
        if (!DbcBridge.available()) {
            error(player, "O sistema de TP nao esta disponivel.");
            return;
        }
        faction.treasuryTp -= amount;
        // Total TP is clamped at zero while the treasury itself can only reach zero given the
        // check above.
        faction.totalTp = Math.max(0L, faction.totalTp - amount);
        DbcBridge.giveTp(player.func_70005_c_(), amount);
        // Withdrawing undoes the deposit progress it came from, so deposit-and-withdraw cycles do
        // not farm progress.
        GuildSystems.subtractProgress(faction, "DEPOSIT_TP", amount);
        audit(player.func_70005_c_(), "TREASURY_TP_WITHDRAW", faction.id, amount + " TP");
        GuildProgress.recordWithdraw(player, faction, 0.0, amount);
        dirty = true;
        save();
        success(player, "Voce retirou &f" + amount + " TP &ado cofre.");
        broadcastFactionSnapshots(faction);
    }

    public static synchronized void adminMissionSave(EntityPlayerMP player, String data) { GuildAdminEdits.saveMission(player, data); }

    public static synchronized void adminMissionRemove(EntityPlayerMP player, String id) { GuildAdminEdits.removeMission(player, id); }

    public static synchronized void adminPrizeSave(EntityPlayerMP player, String absolute, String data) { GuildAdminEdits.savePrize(player, absolute, data); }

    public static synchronized void buyPerk(EntityPlayerMP player, String id) { GuildSystems.buyPerk(player, id); }

    public static synchronized void joinWarQueue(EntityPlayerMP player, String availability, String captain) { GuildSystems.joinQueue(player, availability, captain); }

    public static synchronized void leaveWarQueue(EntityPlayerMP player) { GuildSystems.leaveQueue(player); }

    public static synchronized void closeSeasonNow() { GuildSystems.closeSeason(data.factions); }

    public static synchronized void adminCloseSeason(EntityPlayerMP player) {
        if (!hasAdmin(player, "temporada")) { error(player, "Sem permissao."); return; }
        GuildSystems.closeSeason(data.factions);
        success(player, "Temporada encerrada e premios entregues.");
    }

    public static synchronized void refreshSnapshot(EntityPlayerMP player) {
        // Only marks the player; the snapshot is sent later, so repeated calls collapse into one
        // send.
        if (player != null) pendingSnapshotPlayers.add(player.func_110124_au().toString());
    }

    public static synchronized void refreshAllSnapshots() { broadcastSnapshots(); }

    public static synchronized void adminSetUpgrade(EntityPlayerMP player, String capacity, String money, String tp) {
        if (!hasAdmin(player, "config")) { error(player, "Sem permissao para alterar configuracoes."); return; }
        try {
            int level = Integer.parseInt(capacity); double moneyCost = Double.parseDouble(money); int tpCost = Integer.parseInt(tp);
            // Only capacity levels 6 to 10 have configurable costs; any out-of-range or non-finite
            // value is routed to the same error message as a parse failure.
            if (level < 6 || level > 10 || !Double.isFinite(moneyCost) || moneyCost < 0 || moneyCost > 1E15 || tpCost < 0) throw new NumberFormatException();
            // The get call supplies the new value as the default so a missing key is created, and
            // set then overwrites an existing one. The reload afterwards makes FactionConfig
            // fields reflect the saved file.
            FactionConfig.raw.get("upgrades", "capacity" + level + "Money", moneyCost).set(moneyCost);
            FactionConfig.raw.get("upgrades", "capacity" + level + "Tp", tpCost).set(tpCost);
            FactionConfig.raw.save(); FactionConfig.load(NationFaction.configDir);
            audit(player.func_70005_c_(), "CONFIG_UPGRADE", String.valueOf(level), "money=" + moneyCost + ", tp=" + tpCost);
            save(); TextUtil.message(player, "&aCusto da capacidade &f" + level + " &aatualizado."); sendSnapshot(player);
        } catch (NumberFormatException ignored) { error(player, "Use capacidade 6-10 e custos numericos positivos."); }
    }

    public static synchronized void adminSetSettings(EntityPlayerMP player, String encoded) {
        if (!hasAdmin(player, "config")) { error(player, "Sem permissao para alterar configuracoes."); return; }
        try {
            // Nine values separated by the unit separator character
            String[] value = (encoded == null ? "" : encoded).split("\\u001F", -1);
            // The -1 limit keeps trailing empty fields, so a payload ending in blank values still
            // yields nine parts and then fails parsing rather than failing the length check with a
            // shorter array.
            if (value.length != 9) throw new NumberFormatException();
            double creationMoney = Double.parseDouble(value[0]); int creationTp = Integer.parseInt(value[1]);
            int storedMessages = Integer.parseInt(value[2]); int cleanupRetain = Integer.parseInt(value[3]);
            int burstSeconds = Integer.parseInt(value[4]); int imageWidth = Integer.parseInt(value[5]);
            int imageHeight = Integer.parseInt(value[6]); int nameplateDistance = Integer.parseInt(value[7]);
            int imageChangeHours = Integer.parseInt(value[8]);
            // Every field is range-checked before anything is written, so a bad value leaves the
            // whole config unchanged. The retained count may not exceed the stored count, for
            // example 200 stored allows at most 200 retained.
            if (!Double.isFinite(creationMoney) || creationMoney < 0 || creationMoney > 1E15
                    || creationTp < 0 || storedMessages < 20 || storedMessages > 500 || cleanupRetain < 10
                    || cleanupRetain > storedMessages || burstSeconds < 1 || burstSeconds > 60
                    || imageWidth < 32 || imageWidth > 2048 || imageHeight < 32 || imageHeight > 2048
                    || nameplateDistance < 8 || nameplateDistance > 96
                    || imageChangeHours < 1 || imageChangeHours > 720) throw new NumberFormatException();
            FactionConfig.raw.get("creation", "moneyCost", creationMoney).set(creationMoney);
            FactionConfig.raw.get("creation", "tpCost", creationTp).set(creationTp);
            FactionConfig.raw.get("chat", "maxMessages", storedMessages).set(storedMessages);
            FactionConfig.raw.get("chat", "retainedMessagesAfterCleanup", cleanupRetain).set(cleanupRetain);
            FactionConfig.raw.get("chat", "burstCooldownSeconds", burstSeconds).set(burstSeconds);
            FactionConfig.raw.get("images", "maxWidth", imageWidth).set(imageWidth);
            FactionConfig.raw.get("images", "maxHeight", imageHeight).set(imageHeight);
            FactionConfig.raw.get("client", "nameplateDistance", nameplateDistance).set(nameplateDistance);
            FactionConfig.raw.get("images", "imageChangeCooldownHours", imageChangeHours).set(imageChangeHours);
            FactionConfig.raw.save(); FactionConfig.load(NationFaction.configDir);
            // Lowering the stored message limit takes effect on existing chats right away instead
            // of waiting for the next message.
            for (Faction faction : data.factions) trimChat(faction);
            audit(player.func_70005_c_(), "CONFIG_GENERAL", "nationguild", "Configuracoes gerais atualizadas");
            save(); success(player, "Configuracoes gerais atualizadas."); broadcastSnapshots();
        } catch (NumberFormatException ignored) { error(player, "Revise os valores e limites das configuracoes."); }
    }

    public static synchronized void adminDeleteGuild(EntityPlayerMP player, String guildId) {
        if (!hasAdmin(player, "delete")) { error(player, "Sem permissao para excluir guildas."); return; }
        Faction faction = byId(guildId);
        if (faction == null) { error(player, "Guilda nao encontrada."); return; }
        // Wars are cancelled before the guild leaves the list so the cancellation can still
        // resolve both sides by id.
        cancelWarsForGuild(faction.id, "Guilda removida pela administracao.");
        GuildBackup backup = new GuildBackup();
        // The backup is serialized before members are stripped of benefits and images are
        // deactivated, so a restore brings back the guild as it was.
        backup.guildId = faction.id; backup.guildName = faction.name; backup.guildJson = GSON.toJson(faction);
        backup.deletedBy = player.func_70005_c_();
        data.backups.add(backup);
        while (data.backups.size() > FactionConfig.backupMaxEntries) data.backups.remove(0);
        // Iterates over a copy because revoking benefits may change the member list.
        for (FactionMember member : new ArrayList<FactionMember>(faction.members)) {
            EntityPlayerMP online = onlineUuid(member.uuid);
            revokePlayerBenefits(member.name, online);
            if (online != null) TextUtil.message(online, "&cA guilda &f" + faction.name + " &cfoi removida pela administracao.");
        }
        deactivateGuildImages(faction, player.func_70005_c_());
        data.factions.remove(faction);
        // Pending invites to the deleted guild are dropped so nobody can join a guild that no
        // longer exists.
        data.invites.removeIf(invite -> invite != null && faction.id.equals(invite.factionId));
        audit(player.func_70005_c_(), "GUILD_DELETE", faction.id, faction.name);
        success(player, "Guilda &f" + faction.name + " &aremovida e armazenada no backup.");
        changed();
    }

    public static synchronized void adminModerateImage(EntityPlayerMP player, String imageId, String mode) {
        if (!hasAdmin(player, "image")) { error(player, "Sem permissao para moderar imagens."); return; }
        ImageModerationEntry entry = imageEntry(imageId);
        if (entry == null) { error(player, "Registro de imagem nao encontrado."); return; }
        String action = mode == null ? "" : mode.toUpperCase(Locale.ROOT);
        String actor = player.func_70005_c_(); String key = imageKey(entry.url); long now = System.currentTimeMillis();
        if ("UNBLOCK".equals(action)) {
            boolean changedBlock = false;
            // Unblocking covers every record sharing the same image key, not only the selected
            // entry, because blocking is applied per URL.
            for (ImageModerationEntry candidate : data.imageModeration) if ("BLOCKED".equals(candidate.status) && imageKey(candidate.url).equals(key)) { candidate.status = "UNBLOCKED"; candidate.moderatedBy = actor; candidate.moderatedAt = now; changedBlock = true; }
            if (!changedBlock) { error(player, "Essa URL nao esta bloqueada."); return; }
            audit(actor, "IMAGE_UNBLOCK", entry.guildId, entry.url);
            dirty = true; save(); success(player, "URL desbloqueada para uso futuro."); broadcastSnapshots(); return;
        }
        // Block and remove act only on an active record; unblock above is allowed for any status.
        if (!"ACTIVE".equals(entry.status)) { error(player, "Esse registro nao esta ativo."); return; }
        if ("BLOCK".equals(action)) {
            // Records already removed keep their status; only active or previously unblocked ones
            // become blocked.
            for (ImageModerationEntry candidate : data.imageModeration) if (imageKey(candidate.url).equals(key) && ("ACTIVE".equals(candidate.status) || "UNBLOCKED".equals(candidate.status))) { candidate.status = "BLOCKED"; candidate.moderatedBy = actor; candidate.moderatedAt = now; }
            // Clears the image from every guild whose URL matches, including guilds without an
            // active record.
            for (Faction faction : data.factions) if (imageKey(faction.imageUrl).equals(key)) { faction.imageUrl = ""; faction.imageSubmissionId = ""; }
            audit(actor, "IMAGE_BLOCK", entry.guildId, entry.url); success(player, "URL bloqueada e removida de todas as guildas.");
        } else if ("REMOVE".equals(action)) {
            entry.status = "REMOVED"; entry.moderatedBy = actor; entry.moderatedAt = now;
            // The guild's image is cleared only when it still points at this submission, so
            // removing an older record leaves a newer image in place.
            Faction faction = byId(entry.guildId); if (faction != null && entry.id.equals(faction.imageSubmissionId)) { faction.imageUrl = ""; faction.imageSubmissionId = ""; }
            audit(actor, "IMAGE_REMOVE", entry.guildId, entry.url); success(player, "Imagem removida da guilda.");
        } else { error(player, "Acao de moderacao invalida."); return; }
        dirty = true; save(); broadcastSnapshots();
    }

    public static synchronized void adminClearGuildChat(EntityPlayerMP player, String guildId) {
        if (!hasAdmin(player, "chat.clear")) { error(player, "Sem permissao para limpar chats."); return; }
        Faction faction = byId(guildId);
        if (faction == null) { error(player, "Guilda nao encontrada."); return; }
        faction.chat.clear(); audit(player.func_70005_c_(), "CHAT_CLEAR", faction.id, faction.name);
        dirty = true; save(); success(player, "Chat de &f" + faction.name + " &alimpo.");
        broadcastFactionSnapshots(faction);
    }

    public static synchronized void adminSelectChat(EntityPlayerMP player, String guildId) {
        if (!hasAdmin(player, "chat.view")) { error(player, "Sem permissao para visualizar chats."); return; }
        if (byId(guildId) == null) { error(player, "Guilda nao encontrada."); return; }
        adminChatSelection.put(player.func_110124_au().toString(), guildId);
        sendSnapshot(player);
    }

    public static synchronized void adminDeleteMessage(EntityPlayerMP player, String guildId, String messageId) {
        if (!hasAdmin(player, "chat.moderate")) { error(player, "Sem permissao para moderar chats."); return; }
        Faction faction = byId(guildId); if (faction == null) return;
        GuildChatMessage found = null;
        for (GuildChatMessage message : faction.chat) if (message.id.equals(messageId)) { found = message; break; }
        if (found == null) { error(player, "Mensagem nao encontrada."); return; }
        faction.chat.remove(found);
        audit(player.func_70005_c_(), "CHAT_MESSAGE_DELETE", guildId, found.sender + ": " + found.message);
        dirty = true; save(); sendSnapshot(player);
    }

    public static synchronized void adminToggleChatMute(EntityPlayerMP player, String guildId, String uuid) {
        if (!hasAdmin(player, "chat.moderate")) { error(player, "Sem permissao para moderar chats."); return; }
        Faction faction = byId(guildId); FactionMember member = faction == null ? null : faction.member(uuid);
        if (member == null) { error(player, "Membro nao encontrado."); return; }
        boolean muted;
        // Set removal reports whether the player was muted, so one call both tests and unmutes.
        if (faction.mutedChatPlayers.remove(uuid)) muted = false;
        else { faction.mutedChatPlayers.add(uuid); muted = true; }
        audit(player.func_70005_c_(), muted ? "CHAT_MUTE" : "CHAT_UNMUTE", guildId, member.name);
        dirty = true; save(); success(player, member.name + (muted ? " foi silenciado." : " foi dessilenciado.")); sendSnapshot(player);
    }

    public static synchronized void adminRestoreBackup(EntityPlayerMP player, String backupId) {
        if (!hasAdmin(player, "restore")) { error(player, "Sem permissao para restaurar backups."); return; }
        GuildBackup backup = null;
        for (GuildBackup candidate : data.backups) if (candidate.id.equals(backupId)) { backup = candidate; break; }
        if (backup == null) { error(player, "Backup nao encontrado."); return; }
        try {
            Faction restored = GSON.fromJson(backup.guildJson, Faction.class);
            if (restored == null) throw new IllegalStateException();
            // A guild with the same id already present blocks the restore so two copies never
            // coexist.
            if (byId(restored.id) != null) { error(player, "Essa guilda ja existe."); return; }
            // Members who joined another guild since deletion are left out, keeping each player in
            // at most one guild.
            restored.members.removeIf(member -> byPlayer(member.uuid) != null);
            if (restored.members.isEmpty()) { error(player, "Todos os membros do backup ja pertencem a outras guildas."); return; }
            // If the owner was among those dropped, the first remaining member becomes owner.
            if (restored.owner() == null) restored.members.get(0).role = FactionRole.OWNER;
            // A zero or missing next-interest time is reset to one full interval from now rather
            // than paying interest at once.
            if (restored.nextInterestAt <= 0) restored.nextInterestAt = System.currentTimeMillis() + interestIntervalMillis();
            // Only when no interest balance is tracked at all is the whole treasury treated as
            // eligible.
            if (restored.interestEligibleBalance <= 0 && restored.interestPendingBalance <= 0 && restored.treasury > 0)
                restored.interestEligibleBalance = restored.treasury;
            // The old submission id is cleared because its moderation record may be gone; a fresh
            // one is recorded below if the URL is still allowed.
            restored.imageSubmissionId = "";
            // The guild is added before recording the image submission, which may look the guild
            // up.
            data.factions.add(restored);
            if (restored.imageUrl == null || restored.imageUrl.isEmpty() || isImageBlocked(restored.imageUrl)) restored.imageUrl = "";
            else recordImageSubmission(restored, player.func_70005_c_(), restored.imageUrl);
            // A backup is consumed on a successful restore; on any exception it stays in the list.
            data.backups.remove(backup);
            audit(player.func_70005_c_(), "GUILD_RESTORE", restored.id, restored.name);
            success(player, "Guilda &f" + restored.name + " &arestaurada."); changed();
        } catch (Exception e) { error(player, "Backup invalido e nao restauravel."); }
    }

    public static boolean canViewAdmin(EntityPlayerMP player) { return hasAdmin(player, "view"); }
}
