package com.ixvitor.nationfaction.service;

import com.google.gson.Gson;
import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.integration.DbcBridge;
import com.ixvitor.nationfaction.integration.EconomyBridge;
import com.ixvitor.nationfaction.integration.LuckPermsBridge;
import com.ixvitor.nationfaction.model.AuditEntry;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.FactionInvite;
import com.ixvitor.nationfaction.model.FactionMember;
import com.ixvitor.nationfaction.model.GuildBackup;
import com.ixvitor.nationfaction.model.GuildChatMessage;
import com.ixvitor.nationfaction.model.GuildWar;
import com.ixvitor.nationfaction.model.ImageModerationEntry;
import com.ixvitor.nationfaction.model.JoinApplication;
import com.ixvitor.nationfaction.model.TreasuryWithdrawalRequest;
import com.ixvitor.nationfaction.model.WarParticipant;
import com.ixvitor.nationfaction.store.FactionData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.entity.player.EntityPlayerMP;

public final class FactionService {
    private static final Gson GSON = new Gson();
    private static FactionData data = new FactionData();
    private static boolean dirty;
    private static final Map<String, Integer> appliedRanks = new HashMap<>();
    private static final Set<String> allOnlineApplied = new HashSet<>();
    private static final Map<String, String> adminChatSelection = new HashMap<>();


    public static final class MemberView {
        public String uuid, name, role, roleDisplay;
        public boolean online, chatMuted;
        public long joinedAt, lastSeenAt, contributedTp;
        public double contributedMoney;
        public int chatMessages;
    }


    public static final class InviteView { public String factionId, inviter; }
    public static final class ApplicationView { public String uuid, name; }
    public static final class ChatView { public String id, senderUuid, sender, message; public long createdAt; }
    public static final class WithdrawalView { public String id, requesterUuid, requesterName; public double amount; public long createdAt, expiresAt; }
    public static final class WarView {
        public String id, challengerGuildId, targetGuildId, currency, status;
        public double stake;
        public int teamSize;
        public long expiresAt, countdownEnd, combatStart;
        public List<WarParticipantView> participants = new ArrayList<>();
    }
    public static final class WarParticipantView { public String uuid, name, guildId; public int team; public boolean ready, approved, alive; }
    public static final class AuditView { public String id, actor, action, target, details; public long createdAt; }
    public static final class ImageModerationView {
        public String id, guildId, guildName, url, submittedBy, status, moderatedBy;
        public long submittedAt, moderatedAt;
    }
    public static final class BackupView { public String id, guildName, deletedBy; public long deletedAt; }

    private static String buildSnapshot(EntityPlayerMP mp) {
        Snapshot snapshot = new Snapshot();
        Set<String> online = new HashSet<>();
        // The UUIDs of online players are collected once so that each member's online flag can be
        // checked quickly in the loops below.
        for (EntityPlayerMP player : onlinePlayers()) online.add(player.func_110124_au().toString());
        snapshot.viewerUuid = mp.func_110124_au().toString();
        snapshot.admin = canViewAdmin(mp);
        snapshot.maxNameLength = FactionConfig.maxNameLength;
        snapshot.minTagLength = FactionConfig.minTagLength;
        snapshot.maxTagLength = FactionConfig.maxTagLength;
        snapshot.creationMoney = FactionConfig.creationMoney;
        snapshot.creationTp = FactionConfig.creationTp;
        snapshot.freeMode = freeFor(mp);
        snapshot.maxImageWidth = FactionConfig.maxImageWidth;
        snapshot.maxImageHeight = FactionConfig.maxImageHeight;
        snapshot.maxImageBytes = FactionConfig.maxImageBytes;
        snapshot.imageChangeCooldownHours = FactionConfig.imageChangeCooldownHours;
        snapshot.imageHttpsOnly = FactionConfig.imageHttpsOnly;
        snapshot.imageAllowAnyPublicHost = FactionConfig.imageAllowAnyPublicHost;
        snapshot.allowedImageHosts = FactionConfig.allowedImageHosts;
        snapshot.chatMaxMessages = FactionConfig.chatMaxMessages;
        snapshot.chatRetainedMessages = FactionConfig.chatRetainedMessages;
        snapshot.chatBurstCooldownSeconds = FactionConfig.chatBurstCooldownSeconds;
        snapshot.nameplateDistance = FactionConfig.nameplateDistance;
        snapshot.moneyPerXp = FactionConfig.guildMoneyPerXp;
        snapshot.tpPerXp = FactionConfig.guildTpPerXp;
        snapshot.guildMaxLevel = FactionConfig.guildMaxLevel;
        snapshot.initialCapacity = FactionConfig.initialCapacity;
        snapshot.maxCapacity = FactionConfig.maxCapacity;
        snapshot.interestIntervalMinutes = FactionConfig.treasuryInterestIntervalMinutes;
        snapshot.baseInterestPercent = FactionConfig.treasuryBaseInterestPercent;
        snapshot.interestPerLevelPercent = FactionConfig.treasuryInterestPerLevelPercent;
        snapshot.withdrawalApprovalThreshold = FactionConfig.withdrawalApprovalThreshold;
        // The upgrade arrays are copied so that the snapshot serializes the values as they are at
        // this moment, not a shared reference to the config.
        snapshot.upgradeMoney = Arrays.copyOf(FactionConfig.upgradeMoney, FactionConfig.upgradeMoney.length);
        snapshot.upgradeTp = Arrays.copyOf(FactionConfig.upgradeTp, FactionConfig.upgradeTp.length);

        Faction own = byPlayer(mp.func_110124_au());
        snapshot.ownFactionId = own == null ? "" : own.id;

        for (Faction faction : data.factions) {
            FactionView view = new FactionView();
            view.id = faction.id;
            view.name = faction.name;
            view.tag = faction.tag;
            view.tagColor = faction.tagColor;
            view.description = faction.description;
            view.open = faction.open;
            view.acceptWarChallenges = faction.acceptWarChallenges;
            view.imageUrl = faction.imageUrl;
            view.imageChangedAt = faction.imageChangedAt;
            view.imageChangedBy = faction.imageChangedBy;
            view.capacity = faction.capacity;
            view.balance = faction.totalBalance;
            view.totalTp = faction.totalTp;
            view.treasury = faction.treasury;
            view.treasuryTp = faction.treasuryTp;
            view.interestPendingBalance = faction.interestPendingBalance;
            view.level = faction.level;
            view.experience = faction.experience;
            view.nextLevelXp = requiredXp(faction.level);
            // The displayed rate is the level rate plus the guild's INTEREST perk, both in
            // percent.
            view.interestRatePercent = interestRate(faction.level) + GuildExtras.perkValue(faction.id, "INTEREST");
            view.projectedInterest = projectedInterest(faction);
            view.nextInterestAt = faction.nextInterestAt;
            view.totalInterestEarned = faction.totalInterestEarned;
            view.warWins = faction.warWins;
            view.warLosses = faction.warLosses;
            view.warMoneyWon = faction.warMoneyWon;
            view.warTpWon = faction.warTpWon;
            view.rank = faction.rank;
            view.memberRank = faction.memberRank;
            view.tpRank = faction.tpRank;
            view.warRank = faction.warRank;

            for (FactionMember member : faction.members) {
                MemberView memberView = new MemberView();
                memberView.uuid = member.uuid;
                memberView.name = member.name;
                memberView.role = member.role.name();
                memberView.roleDisplay = member.role.display;
                memberView.joinedAt = member.joinedAt;
                memberView.lastSeenAt = member.lastSeenAt;
                memberView.contributedMoney = member.contributedMoney;
                memberView.contributedTp = member.contributedTp;
                memberView.chatMessages = member.chatMessages;
                memberView.chatMuted = faction.mutedChatPlayers.contains(member.uuid);
                memberView.online = online.contains(member.uuid);
                view.members.add(memberView);
            }
            // Applications, withdrawal requests and war blocks are only included for the viewer's
            // own guild. Every other guild shows only public data and its members.
            if (own == faction) {
                view.blockedWarGuilds.addAll(faction.blockedWarGuilds);
                for (JoinApplication application : faction.applications) {
                    ApplicationView applicationView = new ApplicationView();
                    applicationView.uuid = application.playerUuid;
                    applicationView.name = application.playerName;
                    view.applications.add(applicationView);
                }
                for (TreasuryWithdrawalRequest request : faction.withdrawalRequests) {
                    WithdrawalView requestView = new WithdrawalView();
                    requestView.id = request.id;
                    requestView.requesterUuid = request.requesterUuid;
                    requestView.requesterName = request.requesterName;
                    requestView.amount = request.amount;
                    requestView.createdAt = request.createdAt;
                    requestView.expiresAt = request.expiresAt;
                    view.withdrawals.add(requestView);
                }
            }
            // Guild chat is sent to members and to admins who selected this guild's chat.
            boolean selectedAdminChat = snapshot.admin
                    && faction.id.equals(adminChatSelection.get(snapshot.viewerUuid));
            if (own == faction || selectedAdminChat) {
                for (GuildChatMessage chatMessage : faction.chat) {
                    ChatView chatView = new ChatView();
                    chatView.id = chatMessage.id;
                    chatView.senderUuid = chatMessage.senderUuid;
                    chatView.sender = chatMessage.sender;
                    chatView.message = chatMessage.message;
                    chatView.createdAt = chatMessage.createdAt;
                    view.chat.add(chatView);
                }
            }
            snapshot.factions.add(view);
        }
        for (FactionInvite invite : data.invites) {
            // Only invites for this viewer that have not yet expired are sent. Expired invites are
            // skipped here but are not removed.
            if (invite.targetUuid.equals(snapshot.viewerUuid) && invite.expiresAt > System.currentTimeMillis()) {
                InviteView inviteView = new InviteView();
                inviteView.factionId = invite.factionId;
                inviteView.inviter = invite.inviterName;
                snapshot.invites.add(inviteView);
            }
        }
        // Wars are only listed for a viewer who belongs to a guild, and only wars where that guild
        // is the challenger or the target.
        if (own != null) {
            for (GuildWar war : data.wars) {
                if (war.challengerGuildId.equals(own.id) || war.targetGuildId.equals(own.id)) {
                    WarView warView = new WarView();
                    warView.id = war.id;
                    warView.challengerGuildId = war.challengerGuildId;
                    warView.targetGuildId = war.targetGuildId;
                    warView.currency = war.currency;
                    warView.stake = war.stake;
                    warView.teamSize = war.teamSize;
                    warView.status = war.status;
                    warView.expiresAt = war.expiresAt;
                    warView.countdownEnd = war.countdownEnd;
                    warView.combatStart = war.combatStart;
                    for (WarParticipant participant : war.participants) {
                        WarParticipantView participantView = new WarParticipantView();
                        participantView.uuid = participant.uuid;
                        participantView.name = participant.name;
                        participantView.guildId = participant.guildId;
                        participantView.team = participant.team;
                        participantView.ready = participant.ready;
                        participantView.approved = participant.approved;
                        participantView.alive = participant.alive;
                        warView.participants.add(participantView);
                    }
                    snapshot.wars.add(warView);
                }
            }
        }
        // Upgrade costs are indexed by the capacity being bought, so upgradeMoney and upgradeTp
        // must hold at least maxCapacity + 1 entries; index 0 is never read from here. A guild at
        // capacity 4 with a maxCapacity of 6 is shown the costs at index 5.
        if (own != null && own.capacity < FactionConfig.maxCapacity) {
            int nextCapacity = own.capacity + 1;
            snapshot.nextMoney = FactionConfig.upgradeMoney[nextCapacity];
            snapshot.nextTp = FactionConfig.upgradeTp[nextCapacity];
        }
        // Each admin section is filled only when the viewer holds the matching admin permission,
        // so its list stays empty for everyone else.
        if (hasAdmin(mp, "audit")) for (AuditEntry entry : data.audit) {
            AuditView auditView = new AuditView();
            auditView.id = entry.id;
            auditView.createdAt = entry.createdAt;
            auditView.actor = entry.actor;
            auditView.action = entry.action;
            auditView.target = entry.target;
            auditView.details = entry.details;
            snapshot.audit.add(auditView);
        }
        if (hasAdmin(mp, "restore")) for (GuildBackup backup : data.backups) {
            BackupView backupView = new BackupView();
            backupView.id = backup.id;
            backupView.guildName = backup.guildName;
            backupView.deletedBy = backup.deletedBy;
            backupView.deletedAt = backup.deletedAt;
            snapshot.backups.add(backupView);
        }
        if (hasAdmin(mp, "image")) for (ImageModerationEntry entry : data.imageModeration) {
            ImageModerationView imageView = new ImageModerationView();
            imageView.id = entry.id;
            imageView.guildId = entry.guildId;
            imageView.guildName = entry.guildName;
            imageView.url = entry.url;
            imageView.submittedBy = entry.submittedBy;
            imageView.submittedAt = entry.submittedAt;
            imageView.status = entry.status;
            imageView.moderatedBy = entry.moderatedBy;
            imageView.moderatedAt = entry.moderatedAt;
            snapshot.imageModeration.add(imageView);
        }
        fillShop(snapshot, mp);
        GuildSystems.fill(snapshot, mp);
        return GSON.toJson(snapshot);
    }

    private static void recalculateRanking(boolean force) {
        // Expired entries are removed before ranking, so stale data does not count toward the
        // totals.
        cleanupExpired();
        Map<String, Integer> previousRanks = new HashMap<>();
        boolean changed = force;
        boolean hasMoneyData = false;
        for (Faction faction : data.factions) {
            previousRanks.put(faction.id, faction.rank);
            double oldValue = faction.totalBalance;
            double total = 0.0D;
            long totalTp = 0L;
            for (FactionMember member : faction.members) {
                // A NaN balance means the economy could not answer for this player, so it is left
                // out of the total. Negative balances are read but never lower the guild total.
                double balance = EconomyBridge.getBalance(member.name);
                if (!Double.isNaN(balance)) {
                    hasMoneyData = true;
                    if (balance > 0.0D) total += balance;
                }
                EntityPlayerMP onlineMember = onlineUuid(member.uuid);
                if (onlineMember != null) totalTp += (long) Math.max(0, DbcBridge.getTp(onlineMember));
            }
            faction.totalBalance = total;
            // Guild TP never goes down here, because only online members are counted. If a guild
            // had 900 TP and only members with 300 TP are online now, it keeps 900.
            faction.totalTp = Math.max(faction.totalTp, totalTp);
            // A balance drift of less than one unit alone does not count as a change and triggers
            // no broadcast, though the new total is still stored.
            if (Math.abs(oldValue - total) >= 1.0D) changed = true;
            // Every rank is cleared before sorting. When no balance could be read in this pass,
            // every guild ends with money rank 0 and does not count as ranked.
            faction.rank = 0;
            faction.memberRank = 0;
            faction.tpRank = 0;
        }

        List<Faction> moneyRanking = new ArrayList<>(data.factions);
        Collections.sort(moneyRanking, new Comparator<Faction>() {
            public int compare(Faction a, Faction b) {
                int result = Double.compare(b.totalBalance, a.totalBalance);
                return result != 0 ? result : Long.compare(a.createdAt, b.createdAt);
            }
        });
        // Money ranks are only assigned when at least one balance could be read.
        if (hasMoneyData) for (int index = 0; index < moneyRanking.size(); index++) {
            moneyRanking.get(index).rank = index + 1;
        }

        List<Faction> memberRanking = new ArrayList<>(data.factions);
        Collections.sort(memberRanking, new Comparator<Faction>() {
            public int compare(Faction a, Faction b) {
                int result = Integer.compare(b.members.size(), a.members.size());
                return result != 0 ? result : Long.compare(a.createdAt, b.createdAt);
            }
        });
        for (int index = 0; index < memberRanking.size(); index++) {
            memberRanking.get(index).memberRank = index + 1;
        }

        List<Faction> tpRanking = new ArrayList<>(data.factions);
        Collections.sort(tpRanking, new Comparator<Faction>() {
            public int compare(Faction a, Faction b) {
                int result = Long.compare(b.totalTp, a.totalTp);
                return result != 0 ? result : Long.compare(a.createdAt, b.createdAt);
            }
        });
        for (int index = 0; index < tpRanking.size(); index++) {
            tpRanking.get(index).tpRank = index + 1;
        }

        List<Faction> warRanking = new ArrayList<>(data.factions);
        Collections.sort(warRanking, new Comparator<Faction>() {
            public int compare(Faction a, Faction b) {
                int result = Integer.compare(b.warWins, a.warWins);
                if (result != 0) return result;
                result = Double.compare(b.warMoneyWon, a.warMoneyWon);
                return result != 0 ? result : Long.compare(a.createdAt, b.createdAt);
            }
        });
        for (int index = 0; index < warRanking.size(); index++) {
            warRanking.get(index).warRank = index + 1;
        }

        // The previous rank is compared only with the money rank. Changes to the member, TP and
        // war ranks alone never resync permissions. A guild missing from previousRanks is treated
        // as rank 0.
        for (Faction faction : data.factions) {
            int oldRank = previousRanks.get(faction.id) == null ? 0 : previousRanks.get(faction.id);
            if (oldRank != faction.rank) {
                changed = true;
                // Permissions are set by player name for every member, offline ones included, so a
                // member who is not online still gains or loses the top permission.
                for (FactionMember member : faction.members) syncRankPermissions(member.name, faction.rank);
            }
        }

        // Bonuses are reapplied to every online player on each pass, even when no rank changed.
        // This keeps the all-online bonus and the status perk in step as members come and go.
        for (EntityPlayerMP player : onlinePlayers()) applyBonuses(player);
        // Snapshots are rebuilt for everyone, and the data is marked for saving, only when
        // something changed or force was set.
        if (changed) {
            dirty = true;
            broadcastSnapshots();
        }
    }

    static void applyBonuses(EntityPlayerMP player) {
        Faction faction = byPlayer(player.func_110124_au());
        // Only money ranks 1 to 3 give a top bonus. Rank 0 or anything above 3 maps to 0, which
        // clears every top permission and bonus.
        int rank = faction != null && faction.rank <= 3 ? faction.rank : 0;
        syncRankPermissions(player.func_70005_c_(), rank);
        Integer oldRank = appliedRanks.get(player.func_110124_au().toString());
        // The stat bonus is rebuilt only when the rank applied to this player differs from the
        // rank last recorded, so repeated calls do not stack it. All three top slots are removed
        // first, so a player moving from rank 2 to rank 1 never holds both.
        if (oldRank == null || oldRank.intValue() != rank) {
            for (int index = 1; index <= 3; index++) DbcBridge.removeBonus(player, "nationfaction_top" + index);
            // topStatusPercent is indexed by rank 1 to 3, so it needs at least four entries.
            if (rank > 0) DbcBridge.setPercentBonus(player, "nationfaction_top" + rank,
                    FactionConfig.topStatusPercent[rank], false);
            appliedRanks.put(player.func_110124_au().toString(), rank);
        }

        // The all-online bonus needs a guild with at least one member, and every member must be
        // online. One offline member turns it off for the whole guild.
        boolean allOnline = faction != null && FactionConfig.allOnlineBonusEnabled && !faction.members.isEmpty();
        if (allOnline) {
            for (FactionMember member : faction.members) {
                if (onlineUuid(member.uuid) == null) {
                    allOnline = false;
                    break;
                }
            }
        }
        String key = player.func_110124_au().toString();
        // The set's add and remove results act as an edge trigger, so the bonus is only sent to
        // DbcBridge when the state flips.
        if (allOnline && allOnlineApplied.add(key)) {
            DbcBridge.setPercentBonus(player, "nationfaction_allonline",
                    FactionConfig.allOnlineStrPercent, true);
        } else if (!allOnline && allOnlineApplied.remove(key)) {
            DbcBridge.removeBonus(player, "nationfaction_allonline");
        }
        // Unlike the other bonuses, the status perk is set or removed on every call, whatever
        // state it was in before.
        double statusPerk = faction == null ? 0.0D : GuildExtras.perkValue(faction.id, "STATUS");
        if (statusPerk > 0) {
            DbcBridge.setPercentBonus(player, "nationfaction_perk_status", statusPerk, false);
        } else {
            DbcBridge.removeBonus(player, "nationfaction_perk_status");
        }
    }

    /**
     * Clearing the tracking maps makes the next applyBonuses call treat the player as new, so
     * their rank bonus is applied again from scratch.
     */
    private static void clearBonuses(EntityPlayerMP player) {
        for (int index = 1; index <= 3; index++) DbcBridge.removeBonus(player, "nationfaction_top" + index);
        DbcBridge.removeBonus(player, "nationfaction_allonline");
        DbcBridge.removeBonus(player, "nationfaction_perk_status");
        appliedRanks.remove(player.func_110124_au().toString());
        allOnlineApplied.remove(player.func_110124_au().toString());
    }

    /**
     * topPermissions is indexed from 1 to 3. Rank 0 turns all three off, and rank n turns on only
     * entry n.
     */
    private static void syncRankPermissions(String name, int rank) {
        for (int index = 1; index <= 3; index++) {
            LuckPermsBridge.setPermission(name,
                    FactionConfig.topPermissions[index], rank == index);
        }
    }

    /**
     * Permissions are revoked by name even when the player is offline. In-game bonuses can only be
     * cleared while the player entity is present.
     */
    private static void revokePlayerBenefits(String name, EntityPlayerMP player) {
        if (player != null) clearBonuses(player);
        syncRankPermissions(name, 0);
    }

    private static void payTopRewards() {
        for (Faction faction : data.factions) {
            // Only guilds with a money rank from 1 to 3 are paid, so when no balance could be read
            // in the last ranking, nobody is paid.
            if (faction.rank < 1 || faction.rank > 3) continue;
            for (FactionMember member : faction.members) {
                // Money is deposited to every member, offline or not. TP is given only to members
                // who are online right now, so offline members miss the TP part of the reward.
                if (FactionConfig.topMoneyReward[faction.rank] > 0.0D) {
                    EconomyBridge.deposit(member.name, FactionConfig.topMoneyReward[faction.rank]);
                }
                if (FactionConfig.topTpReward[faction.rank] > 0
                        && onlineUuid(member.uuid) != null) {
                    DbcBridge.giveTp(member.name, FactionConfig.topTpReward[faction.rank]);
                }
            }
        }
    }

}
