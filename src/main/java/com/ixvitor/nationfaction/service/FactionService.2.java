package com.ixvitor.nationfaction.service;
import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.integration.DbcBridge;
import com.ixvitor.nationfaction.integration.EconomyBridge;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.FactionMember;
import com.ixvitor.nationfaction.model.FactionRole;
import com.ixvitor.nationfaction.model.GuildChatMessage;
import com.ixvitor.nationfaction.model.GuildWar;
import com.ixvitor.nationfaction.model.TreasuryWithdrawalRequest;
import com.ixvitor.nationfaction.model.WarParticipant;
import com.ixvitor.nationfaction.network.NetworkHandler;
import com.ixvitor.nationfaction.network.ServerTaskQueue;
import com.ixvitor.nationfaction.store.FactionData;
import com.ixvitor.nationfaction.util.TextUtil;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.entity.player.EntityPlayerMP;

public final class FactionService {
    private static FactionData data = new FactionData();
    private static boolean dirty;
    private static final Map<String, Integer> appliedRanks = new HashMap<String, Integer>();
    private static final Map<String, ChatBurst> chatBursts = new HashMap<String, ChatBurst>();
    private static final Map<String, String> adminChatSelection = new HashMap<String, String>();

    public static synchronized void guildChat(EntityPlayerMP player, String text) {
        Faction faction = byPlayer(player.func_110124_au());
        if (faction == null) { error(player, "Voce nao pertence a uma guilda."); return; }
        if (faction.mutedChatPlayers.contains(player.func_110124_au().toString())) {
            error(player, "Voce esta silenciado no chat da guilda.");
            return;
        }
        String safe = text == null ? "" : text.trim().replaceAll("[\\r\\n\\u0000-\\u001F]", " ");
        if (safe.isEmpty() || safe.length() > 160) { error(player, "A mensagem deve possuir entre 1 e 160 caracteres."); return; }
        if (!allowGuildChat(player)) return;
        GuildChatMessage message = new GuildChatMessage();
        message.sender = player.func_70005_c_();
        message.senderUuid = player.func_110124_au().toString();
        message.message = safe;
        message.createdAt = System.currentTimeMillis();
        faction.chat.add(message);
        GuildSystems.addProgress(faction, "CHAT", 1L);
        FactionMember speaker = faction.member(message.senderUuid);
        if (speaker != null && speaker.chatMessages < Integer.MAX_VALUE) speaker.chatMessages++;
        trimChat(faction);
        for (FactionMember member : faction.members) {
            EntityPlayerMP recipient = onlineUuid(member.uuid);
            if (recipient != null) {
                TextUtil.message(recipient, "&8[&" + faction.tagColor + faction.tag + "&8] &f" + message.sender + "&8: &7" + message.message);
                sound(recipient, "random.click", 0.35F, 1.35F);
            }
        }
        dirty = true;
        save();
        broadcastFactionSnapshots(faction);
    }

    public static synchronized void clearGuildChat(EntityPlayerMP player) {
        Faction faction = requireRole(player, FactionRole.OWNER);
        if (faction == null) return;
        faction.chat.clear();
        dirty = true;
        save();
        broadcastFaction(faction, "&f" + player.func_70005_c_() + " &7limpou o chat da guilda.");
        broadcastSnapshots();
    }

    public static synchronized void onLogin(EntityPlayerMP player) {
        Faction faction = byPlayer(player.func_110124_au());
        if (faction != null) {
            FactionMember member = faction.member(player.func_110124_au().toString());
            member.lastSeenAt = System.currentTimeMillis();
            member.name = player.func_70005_c_();
            dirty = true;
        }
        returnWarPlayer(player);
        appliedRanks.remove(player.func_110124_au().toString());
        sendSnapshot(player);
        applyBonuses(player);
        GuildSystems.onLogin(player);
    }

    public static synchronized void onLogout(EntityPlayerMP player) {
        String uuid = player.func_110124_au().toString();
        Faction faction = byPlayer(uuid);
        if (faction != null) {
            faction.member(uuid).lastSeenAt = System.currentTimeMillis();
            dirty = true;
        }
        eliminateWarParticipant(uuid, "desconectou");
        chatBursts.remove(uuid);
        adminChatSelection.remove(uuid);
        ServerTaskQueue.removePlayer(uuid);
        clearBonuses(player);
    }

    public static synchronized void depositTreasury(EntityPlayerMP player, double amount) {
        Faction faction = byPlayer(player.func_110124_au());
        if (faction == null) { error(player, "Voce nao pertence a uma guilda."); return; }
        if (!validMoney(amount) || faction.treasury > 1_000_000_000_000_000.0D - amount) { error(player, "Valor invalido ou acima do limite seguro do cofre."); return; }
        if (!EconomyBridge.has(player, amount) || !EconomyBridge.withdraw(player, amount)) {
            error(player, "Saldo insuficiente ou cobranca recusada pelo Vault.");
            return;
        }
        faction.treasury += amount;
        GuildSystems.addProgress(faction, "DEPOSIT_MONEY", (long) Math.floor(amount));
        GuildProgress.today(faction).deposit += amount;
        faction.interestPendingBalance = Math.min(1_000_000_000_000_000.0D, faction.interestPendingBalance + amount);
        if (faction.nextInterestAt <= 0L) faction.nextInterestAt = System.currentTimeMillis() + interestIntervalMillis();
        FactionMember member = faction.member(player.func_110124_au().toString());
        member.contributedMoney = Math.min(1_000_000_000_000_000.0D, member.contributedMoney + amount);
        addGuildXp(faction, FactionConfig.guildMoneyPerXp <= 0.0D ? 0L : (long) Math.floor(amount / FactionConfig.guildMoneyPerXp));
        audit(player.func_70005_c_(), "TREASURY_DEPOSIT", faction.id, "$" + formatMoney(amount));
        dirty = true;
        save();
        success(player, "Voce depositou &f$" + formatMoney(amount) + " &ano cofre. O valor rendera apos completar um ciclo.");
        broadcastFactionSnapshots(faction);
    }

    public static synchronized void withdrawTreasury(EntityPlayerMP player, double amount) {
        Faction faction = byPlayer(player.func_110124_au());
        if (faction == null) { error(player, "Voce nao pertence a uma guilda."); return; }
        if (!Double.isFinite(amount) || amount <= 0.0D || faction.treasury < amount) { error(player, "Valor invalido ou tesouro insuficiente."); return; }
        String allowed = GuildProgress.checkWithdraw(player, faction, amount, 0L);
        if (allowed != null) { error(player, allowed); return; }
        faction.member(player.func_110124_au().toString());
        payTreasuryWithdrawal(faction, player, amount);
    }

    public static synchronized void reviewTreasuryWithdrawal(EntityPlayerMP player, String id, boolean approve) {
        Faction faction = requireRole(player, FactionRole.OWNER);
        if (faction == null) return;
        TreasuryWithdrawalRequest found = null;
        for (TreasuryWithdrawalRequest candidate : faction.withdrawalRequests) if (candidate.id.equals(id)) { found = candidate; break; }
        if (found == null || found.expiresAt <= System.currentTimeMillis()) {
            if (found != null) faction.withdrawalRequests.remove(found);
            error(player, "Solicitacao inexistente ou expirada.");
            dirty = true;
            save();
            return;
        }
        if (!approve) {
            faction.withdrawalRequests.remove(found);
            audit(player.func_70005_c_(), "TREASURY_WITHDRAW_REJECT", faction.id, found.requesterName + " $" + formatMoney(found.amount));
            dirty = true;
            save();
            success(player, "Solicitacao recusada.");
            broadcastFactionSnapshots(faction);
            return;
        }
        if (faction.treasury < found.amount) {
            error(player, "O cofre nao possui mais saldo suficiente.");
            return;
        }
        if (!EconomyBridge.deposit(found.requesterName, found.amount)) {
            error(player, "O Vault recusou o pagamento ao solicitante.");
            return;
        }
        consumeTreasury(faction, found.amount);
        faction.withdrawalRequests.remove(found);
        audit(player.func_70005_c_(), "TREASURY_WITHDRAW_APPROVE", faction.id, found.requesterName + " $" + formatMoney(found.amount));
        dirty = true;
        save();
        success(player, "Saque aprovado para &f" + found.requesterName + "&a.");
        EntityPlayerMP requester = onlineUuid(found.requesterUuid);
        if (requester != null) success(requester, "Seu saque de &f$" + formatMoney(found.amount) + " &afoi aprovado.");
        broadcastFactionSnapshots(faction);
    }

    public static synchronized void depositTp(EntityPlayerMP player, int amount) {
        Faction faction = byPlayer(player.func_110124_au());
        if (faction == null) { error(player, "Voce nao pertence a uma guilda."); return; }
        if (amount <= 0 || faction.treasuryTp > Long.MAX_VALUE - amount || faction.totalTp > Long.MAX_VALUE - amount) { error(player, "Quantidade invalida ou acima do limite seguro do cofre."); return; }
        if (!DbcBridge.available()) { error(player, "O sistema de TP nao esta disponivel."); return; }
        if (!DbcBridge.takeTp(player, amount)) { error(player, "Voce nao possui TP suficiente."); return; }
        faction.totalTp = safeAdd(faction.totalTp, amount);
        faction.treasuryTp = safeAdd(faction.treasuryTp, amount);
        GuildSystems.addProgress(faction, "DEPOSIT_TP", amount);
        GuildProgress.today(faction).tpIn += amount;
        FactionMember member = faction.member(player.func_110124_au().toString());
        member.contributedTp = safeAdd(member.contributedTp, amount);
        addGuildXp(faction, FactionConfig.guildTpPerXp <= 0 ? 0L : amount / FactionConfig.guildTpPerXp);
        audit(player.func_70005_c_(), "TREASURY_TP_DEPOSIT", faction.id, amount + " TP");
        dirty = true;
        save();
        success(player, "Voce contribuiu com &f" + amount + " TP &apara a guilda.");
        broadcastFactionSnapshots(faction);
    }

    public static synchronized void openWarMenu(EntityPlayerMP player, String targetId) {
        Faction faction = byPlayer(player.func_110124_au());
        if (faction == null) { error(player, "Voce nao pertence a uma guilda."); return; }
        Faction target = targetId == null || targetId.trim().isEmpty() ? null : findGuild(targetId);
        if (targetId != null && !targetId.trim().isEmpty() && (target == null || target == faction)) {
            error(player, "Guilda adversaria nao encontrada.");
            return;
        }
        NetworkHandler.openWar(player, target == null ? "" : target.id);
    }

    public static synchronized void createWarChallenge(EntityPlayerMP player, String targetId, String payload) {
        Faction faction = requireRole(player, FactionRole.OWNER);
        if (faction == null) return;
        Faction target = byId(targetId);
        if (target == null || target == faction) { error(player, "Guilda adversaria invalida."); return; }
        if (!target.acceptWarChallenges) { error(player, "Essa guilda desativou novas propostas de guerra."); return; }
        if (!FactionConfig.warArenaConfigured) { error(player, "A arena de guerras ainda nao foi configurada."); return; }
        if (faction.blockedWarGuilds.contains(target.id) || target.blockedWarGuilds.contains(faction.id)) {
            error(player, "Uma das guildas bloqueou desafios entre voces.");
            return;
        }
        if (activeWar(faction.id) != null || activeWar(target.id) != null) {
            error(player, "Uma das guildas ja possui desafio ou luta em andamento.");
            return;
        }
        try {
            String[] split = (payload == null ? "" : payload).split("\\u001F", -1);
            int teamSize = Integer.parseInt(split[0]);
            String currency = split[1].toUpperCase(Locale.ROOT);
            double stake = Double.parseDouble(split[2]);
            if (teamSize < 1 || teamSize > 4 || !"MONEY".equals(currency) && !"TP".equals(currency)
                    || !validMoney(stake) || "TP".equals(currency) && (stake != Math.floor(stake) || stake > Integer.MAX_VALUE))
                throw new IllegalArgumentException();
            if (!reserveWarStake(faction, currency, stake)) {
                error(player, "O cofre da sua guilda nao possui essa aposta.");
                return;
            }
            GuildWar war = new GuildWar();
            war.challengerGuildId = faction.id;
            war.targetGuildId = target.id;
            war.currency = currency;
            war.stake = stake;
            war.teamSize = teamSize;
            war.challengerPaid = true;
            war.expiresAt = System.currentTimeMillis() + FactionConfig.warChallengeSeconds * 1000L;
            data.wars.add(war);
            if (split.length > 3 && "3".equals(split[3].trim())) GuildProgress.setBestOf(war, 3);
            GuildProgress.toastFaction(target, "DESAFIO DE GUERRA", faction.name + " desafiou sua guilda (" + teamSize + "v" + teamSize + (GuildProgress.bestOf(war) == 3 ? ", melhor de 3" : "") + ")", 0xFFFF6B5A);
            audit(player.func_70005_c_(), "WAR_CHALLENGE", target.id, warLabel(war));
            dirty = true;
            save();
            broadcastFaction(faction, "&eDesafio enviado para &f" + target.name + "&e. A aposta ficou em custodia.");
            broadcastFaction(target, "&c" + faction.name + " &edesafiou sua guilda para uma luta &f" + teamSize + "v" + teamSize + " &evalendo &f" + stakeLabel(war) + "&e. Abra &f/guild desafiar&e.");
            broadcastSnapshots();
            NetworkHandler.openWar(player, target.id);
        } catch (Exception ignored) {
            error(player, "Escolha equipe de 1-4, moeda MONEY/TP e uma aposta positiva.");
        }
    }

    public static synchronized void acceptWarChallenge(EntityPlayerMP player, String warId) {
        Faction faction = requireRole(player, FactionRole.OWNER);
        GuildWar war = warById(warId);
        if (faction == null || war == null || !war.targetGuildId.equals(faction.id) || !"PENDING".equals(war.status)) {
            error(player, "Desafio indisponivel.");
            return;
        }
        if (!reserveWarStake(faction, war.currency, war.stake)) {
            error(player, "O cofre da guilda nao possui o valor da aposta.");
            return;
        }
        war.targetPaid = true;
        war.status = "PREPARING";
        war.expiresAt = System.currentTimeMillis() + FactionConfig.warPreparationSeconds * 1000L;
        audit(player.func_70005_c_(), "WAR_ACCEPT", war.challengerGuildId, warLabel(war));
        dirty = true;
        save();
        notifyWar(war, "&aO desafio foi aceito. Escolham os participantes e marquem PRONTO.");
        broadcastSnapshots();
    }

    public static synchronized void declineWarChallenge(EntityPlayerMP player, String warId, boolean blockGuild) {
        Faction faction = requireRole(player, FactionRole.OWNER);
        GuildWar war = warById(warId);
        if (faction == null || war == null || !war.targetGuildId.equals(faction.id) || !"PENDING".equals(war.status)) {
            error(player, "Desafio indisponivel."); return;
        }
        Faction challenger = byId(war.challengerGuildId);
        if (blockGuild && challenger != null) faction.blockedWarGuilds.add(challenger.id);
        refundWar(war);
        data.wars.remove(war);
        audit(player.func_70005_c_(), blockGuild ? "WAR_BLOCK" : "WAR_DECLINE", war.challengerGuildId, warLabel(war));
        dirty = true;
        save();
        if (challenger != null) broadcastFaction(challenger, "&cO desafio contra &f" + faction.name + " &cfoi recusado" + (blockGuild ? " e sua guilda foi bloqueada." : "."));
        success(player, blockGuild ? "Desafio recusado e guilda bloqueada." : "Desafio recusado.");
        broadcastSnapshots();
    }

    public static synchronized void cancelWarChallenge(EntityPlayerMP player, String warId) {
        Faction faction = requireRole(player, FactionRole.OWNER);
        GuildWar war = warById(warId);
        if (faction == null || war == null || !war.challengerGuildId.equals(faction.id) || !"PENDING".equals(war.status)) {
            error(player, "Esse desafio nao pode ser cancelado."); return;
        }
        refundWar(war);
        data.wars.remove(war);
        audit(player.func_70005_c_(), "WAR_CANCEL", war.targetGuildId, warLabel(war));
        dirty = true;
        save();
        broadcastSnapshots();
    }

    public static synchronized void toggleWarBlock(EntityPlayerMP player, String targetId) {
        Faction faction = requireRole(player, FactionRole.OWNER);
        Faction target = byId(targetId);
        if (faction == null || target == null || target == faction) return;
        boolean blocked;
        if (faction.blockedWarGuilds.remove(target.id)) blocked = false;
        else { faction.blockedWarGuilds.add(target.id); blocked = true; }
        success(player, target.name + (blocked ? " foi bloqueada para desafios." : " foi desbloqueada."));
        dirty = true;
        save();
        broadcastFactionSnapshots(faction);
    }

    /** Liga ou desliga o recebimento de novos desafios de guerra pela guilda. */
    public static synchronized void setWarChallengesEnabled(EntityPlayerMP player, boolean enabled) {
        Faction faction = requireRole(player, FactionRole.OWNER);
        if (faction == null) return;
        if (faction.acceptWarChallenges == enabled) {
            sendSnapshot(player);
            return;
        }
        faction.acceptWarChallenges = enabled;
        audit(player.func_70005_c_(), enabled ? "WAR_PROPOSALS_ENABLE" : "WAR_PROPOSALS_DISABLE", faction.id, "");
        dirty = true;
        save();
        success(player, enabled
                ? "Sua guilda voltou a receber propostas de guerra."
                : "Novas propostas de guerra foram desativadas.");
        broadcastSnapshots();
    }

    public static synchronized void joinWarTeam(EntityPlayerMP player, String warId) {
        Faction faction = byPlayer(player.func_110124_au());
        GuildWar war = warById(warId);
        if (faction == null || war == null || (!"PREPARING".equals(war.status) && !"COUNTDOWN".equals(war.status))
                || !(faction.id.equals(war.challengerGuildId) || faction.id.equals(war.targetGuildId))) {
            error(player, "Preparacao indisponivel.");
            return;
        }
        String uuid = player.func_110124_au().toString();
        WarParticipant existing = participant(war, uuid);
        if (existing != null) {
            war.participants.remove(existing);
            war.status = "PREPARING";
            war.countdownEnd = 0L;
            success(player, existing.approved ? "Voce saiu da equipe da guerra." : "Sua solicitacao foi cancelada.");
        } else {
            int team = faction.id.equals(war.challengerGuildId) ? 1 : 2;
            if (teamCount(war, team) >= war.teamSize) { error(player, "Nao ha vaga livre ou ela ja possui uma solicitacao pendente."); return; }
            FactionMember member = faction.member(uuid);
            boolean owner = member != null && member.role == FactionRole.OWNER;
            WarParticipant participant = new WarParticipant();
            participant.uuid = uuid;
            participant.name = player.func_70005_c_();
            participant.guildId = faction.id;
            participant.team = team;
            participant.approved = owner;
            war.participants.add(participant);
            if (owner) success(player, "Voce entrou na equipe da guerra.");
            else {
                success(player, "Solicitacao enviada ao lider da guilda.");
                FactionMember leader = faction.owner();
                EntityPlayerMP online = leader == null ? null : onlineUuid(leader.uuid);
                if (online != null) {
                    TextUtil.message(online, "&e" + participant.name + " solicitou uma vaga na guerra &f" + war.teamSize + "v" + war.teamSize + "&e. Abra &f/guild guerras&e para aceitar ou recusar.");
                    sound(online, "random.orb", 0.8F, 1.1F);
                }
            }
        }
        dirty = true;
        save();
        broadcastSnapshots();
    }

}
