package com.ixvitor.nationfaction.service;
import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.FactionMember;
import com.ixvitor.nationfaction.model.FactionRole;
import com.ixvitor.nationfaction.model.GuildChatMessage;
import com.ixvitor.nationfaction.model.GuildWar;
import com.ixvitor.nationfaction.model.ImageModerationEntry;
import com.ixvitor.nationfaction.model.WarParticipant;
import com.ixvitor.nationfaction.store.FactionData;
import com.ixvitor.nationfaction.store.FactionStore;
import com.ixvitor.nationfaction.util.TextUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.entity.player.EntityPlayerMP;

public final class FactionService
{
    private static FactionStore store;
    private static FactionData data = new FactionData();
    private static boolean dirty;
    private static final Map<String, WarParticipant> pendingWarReturns = new HashMap<String,
            WarParticipant>();
    private static long nextSaveAt;

    /**
     * Returns a war stake to a guild. MONEY is capped at 1e18 and also counts as pending interest
     * balance, which never exceeds the treasury. For TP, the amount is truncated to a whole
     * number.
     */
    static void creditWarStake(Faction g, String currency, double amount)
    {
        if (g == null || !validMoney(amount)) return;
        if ("MONEY".equals(currency))
        {
            g.treasury = Math.min(1_000_000_000_000_000D, g.treasury + amount);
            g.interestPendingBalance = Math.min(g.treasury,
                    Math.min(1_000_000_000_000_000D, g.interestPendingBalance + amount));
        }
        else
        {
            long tp = (long) amount;
            g.treasuryTp = safeAdd(g.treasuryTp, tp);
            g.totalTp = safeAdd(g.totalTp, tp);
        }
    }

    /**
     * The paid flags are cleared after crediting, so a second refund of the same war credits
     * nothing.
     */
    private static void refundWar(GuildWar w)
    {
        Faction a = byId(w.challengerGuildId);
        Faction b = byId(w.targetGuildId);
        if (w.challengerPaid)
        {
            creditWarStake(a, w.currency, w.stake);
            w.challengerPaid = false;
        }
        if (w.targetPaid)
        {
            creditWarStake(b, w.currency, w.stake);
            w.targetPaid = false;
        }
    }

    /**
     * A war is ready only when both teams are exactly full and every participant is approved,
     * ready and online.
     */
    private static boolean allWarReady(GuildWar w)
    {
        if (teamCount(w, 1) != w.teamSize || teamCount(w, 2) != w.teamSize) return false;
        for (WarParticipant p : w.participants)
            if (!p.approved || !p.ready || onlineUuid(p.uuid) == null) return false;
        return true;
    }

    private static int teamCount(GuildWar w, int team)
    {
        int n = 0;
        for (WarParticipant p : w.participants)
            if (p.team == team) n++;
        return n;
    }

    private static int aliveCount(GuildWar w, int team)
    {
        int n = 0;
        for (WarParticipant p : w.participants)
            if (p.team == team && p.alive) n++;
        return n;
    }

    private static WarParticipant participant(GuildWar w, String uuid)
    {
        if (w == null) return null;
        for (WarParticipant p : w.participants)
            if (p.uuid.equals(uuid)) return p;
        return null;
    }

    /**
     * Only living participants of wars in ACTIVE or ARENA_COUNTDOWN status count. The first match
     * found is returned.
     */
    private static WarParticipant activeParticipant(String uuid)
    {
        for (GuildWar w : data.wars)
        {
            if (!"ACTIVE".equals(w.status) && !"ARENA_COUNTDOWN".equals(w.status)) continue;
            WarParticipant p = participant(w, uuid);
            if (p != null && p.alive) return p;
        }
        return null;
    }

    private static GuildWar warForParticipant(WarParticipant p)
    {
        for (GuildWar w : data.wars)
            if (w.participants.contains(p)) return w;
        return null;
    }

    /**
     * Returns the first war involving the guild, whatever its status.
     */
    static GuildWar activeWar(String guildId)
    {
        for (GuildWar w : data.wars)
            if (w.challengerGuildId.equals(guildId) || w.targetGuildId.equals(guildId))
                return w;
        return null;
    }

    private static GuildWar warById(String id)
    {
        for (GuildWar w : data.wars)
            if (w.id.equals(id)) return w;
        return null;
    }

    /**
     * Matches by normalized name or tag. The first guild in list order wins if several match.
     */
    private static Faction findGuild(String value)
    {
        String k = TextUtil.key(value);
        for (Faction g : data.factions)
            if (TextUtil.key(g.name).equals(k) || TextUtil.key(g.tag).equals(k)) return g;
        return null;
    }

    static void notifyWar(GuildWar w, String message)
    {
        Faction a = byId(w.challengerGuildId);
        Faction b = byId(w.targetGuildId);
        if (a != null) broadcastFaction(a, message);
        if (b != null) broadcastFaction(b, message);
    }

    static String stakeLabel(GuildWar w)
    {
        return "MONEY".equals(w.currency)
                ? "$" + formatMoney(w.stake)
                : (long) w.stake + " TP";
    }

    private static String warLabel(GuildWar w)
    {
        return w.teamSize + "v" + w.teamSize + " por " + stakeLabel(w);
    }

    private static double distanceSq(double ax, double ay, double az,
                                     double bx, double by, double bz)
    {
        double dx = ax - bx, dy = ay - by, dz = az - bz;
        return dx * dx + dy * dy + dz * dz;
    }

    private static String formatCoord(double value)
    {
        return String.format(Locale.US, "%.1f", Double.valueOf(value));
    }

    /**
     * Sends the player an error and returns null when they have no guild or their role ranks below
     * the required one.
     */
    static Faction requireRole(EntityPlayerMP p, FactionRole role)
    {
        Faction g = byPlayer(p.func_110124_au());
        if (g == null)
        {
            error(p, "Voce nao pertence a uma guilda.");
            return null;
        }
        FactionMember m = g.member(p.func_110124_au().toString());
        if (m.role == null || !m.role.atLeast(role))
        {
            error(p, "Seu cargo nao permite essa acao.");
            return null;
        }
        return g;
    }

    /**
     * Marks the data changed and schedules a save instead of writing immediately.
     */
    static void changed()
    {
        dirty = true;
        save();
        broadcastSnapshots();
    }

    /**
     * Only the first change in a burst sets the deadline. Later changes inside that one-second
     * window share the same write.
     */
    private static void save()
    {
        if (dirty && store != null && nextSaveAt == 0L)
            nextSaveAt = System.currentTimeMillis() + 1000L;
    }

    private static void flushDueSave()
    {
        if (dirty && nextSaveAt != 0L && System.currentTimeMillis() >= nextSaveAt)
            saveNow();
    }

    /**
     * If the store fails to save, the data stays dirty and a retry is scheduled one second later.
     * Otherwise the timer is cleared.
     */
    private static void saveNow()
    {
        if (dirty && store != null && store.save(data)) dirty = false;
        nextSaveAt = dirty ? System.currentTimeMillis() + 1000L : 0L;
    }

    /**
     * Repairs data loaded from the store before use. Steps run in order: factions first, so later
     * war, image and blocked-guild checks see only the surviving guild ids. The schema number is
     * read before it is overwritten with 8, so the one-time upgrades below still fire for old
     * data.
     */
    private static void sanitize()
    {
        data.normalize();
        int oldSchema = data.schema;
        HashSet<String> members = new HashSet<String>();
        Set<String> guildIds = new HashSet<String>();
        for (

            Iterator<Faction> it = data.factions.iterator();
        it.hasNext();)
        {

            Faction g = it.next();
            // A faction is dropped when it has no id, a duplicate id or a blank name. The first
            // faction with a given id wins.
            if (g == null || g.id == null || g.id.isEmpty()
                    || !guildIds.add(g.id) || g.name == null || g.name.trim().isEmpty())
            {
                it.remove();
                continue;
            }
            if (g.members == null) g.members = new ArrayList<FactionMember>();
            if (g.applications == null) g.applications = new ArrayList<>();
            if (g.chat == null) g.chat = new ArrayList<GuildChatMessage>();
            if (g.mutedChatPlayers == null) g.mutedChatPlayers = new HashSet<String>();
            if (g.blockedWarGuilds == null) g.blockedWarGuilds = new HashSet<String>();
            if (g.withdrawalRequests == null)
                g.withdrawalRequests = new ArrayList<>();
            // The shared member set means a player uuid can belong to only one guild. A later
            // duplicate is removed, even if it appears in a different guild.
            g.members.removeIf(m -> m == null || m.uuid == null || m.uuid.isEmpty()
                    || m.name == null || m.name.isEmpty() || !members.add(m.uuid));
            // A guild with no valid members is removed. Its id is also taken out of the set, so
            // blocked-war lists and wars cannot point at it.
            if (g.members.isEmpty())
            {
                it.remove();
                guildIds.remove(g.id);
                continue;
            }
            if (oldSchema < 6) g.acceptWarChallenges = true;
            if (g.tag == null || g.tag.isEmpty()) g.tag = makeLegacyTag(g.name);
            if (g.tagColor == null || !g.tagColor.matches("[0-9a-f]")) g.tagColor = "c";
            if (g.description == null || g.description.trim().isEmpty())
                g.description = "Uma guilda shinobi do servidor.";
            if (g.imageUrl == null) g.imageUrl = "";
            if (g.imageChangedBy == null) g.imageChangedBy = "";
            if (g.imageSubmissionId == null) g.imageSubmissionId = "";
            g.imageChangedAt = Math.max(0L, g.imageChangedAt);
            g.level = Math.max(1, Math.min(FactionConfig.guildMaxLevel, g.level));
            // Capacity never drops below the initial capacity or the current member count, and is
            // then capped at the configured maximum. The cap wins if the member count exceeds it.
            g.capacity = Math.max(Math.max(FactionConfig.initialCapacity, g.members.size()),
                                  Math.min(FactionConfig.maxCapacity, g.capacity));
            g.capacity = Math.min(FactionConfig.maxCapacity, g.capacity);
            g.treasury = safeAmount(g.treasury);
            g.totalBalance = safeAmount(g.totalBalance);
            g.interestEligibleBalance = safeAmount(g.interestEligibleBalance);
            g.interestPendingBalance = safeAmount(g.interestPendingBalance);
            g.totalInterestEarned = safeAmount(g.totalInterestEarned);
            g.totalTp = Math.max(0L, g.totalTp);
            g.treasuryTp = Math.max(0L, g.treasuryTp);
            g.experience = Math.max(0L, g.experience);
            g.warWins = Math.max(0, g.warWins);
            g.warLosses = Math.max(0, g.warLosses);
            g.warMoneyWon = safeAmount(g.warMoneyWon);
            g.warTpWon = Math.max(0L, g.warTpWon);
            if (g.nextInterestAt <= 0L)
                g.nextInterestAt = System.currentTimeMillis() + interestIntervalMillis();
            // Older data may have a treasury but no interest split. In that case the whole
            // treasury is treated as eligible for interest.
            if (g.interestEligibleBalance <= 0D && g.interestPendingBalance <= 0D
                    && g.treasury > 0D)
            {
                g.interestEligibleBalance = g.treasury;
            }
            // The eligible and pending parts are scaled down together so their sum never exceeds
            // the treasury. Example: treasury 100, eligible 80, pending 40 gives factor 100/120,
            // so eligible becomes about 66.7 and pending about 33.3.
            double segmented = g.interestEligibleBalance + g.interestPendingBalance;
            if (segmented > g.treasury && segmented > 0D)
            {
                double factor = g.treasury / segmented;
                g.interestEligibleBalance *= factor;
                g.interestPendingBalance *= factor;
            }
            // Exactly one owner is kept. Any extra owners are demoted to co-owner, and if there is
            // none the first remaining member is promoted.
            boolean owner = false;
            for (FactionMember m : g.members)
            {
                if (m.role == null) m.role = FactionRole.MEMBER;
                if (m.role == FactionRole.OWNER)
                {
                    if (owner) m.role = FactionRole.CO_OWNER;
                    else owner = true;
                }
                if (m.joinedAt <= 0L) m.joinedAt = g.createdAt;
                if (m.lastSeenAt <= 0L) m.lastSeenAt = m.joinedAt;
                m.contributedMoney = safeAmount(m.contributedMoney);
                m.contributedTp = Math.max(0L, m.contributedTp);
                m.chatMessages = Math.max(0, m.chatMessages);
            }
            if (!owner) g.members.get(0).role = FactionRole.OWNER;
            for (GuildChatMessage message : g.chat)
            {
                if (message == null) continue;
                if (message.id == null || message.id.isEmpty())
                    message.id = UUID.randomUUID().toString();
                if (message.senderUuid == null) message.senderUuid = "";
            }
            trimChat(g);
        }
        for (Faction g : data.factions)
        {
            g.blockedWarGuilds.removeIf(id -> id == null || id.equals(g.id) || !guildIds.contains(id));
            g.mutedChatPlayers.removeIf(uuid -> uuid == null || g.member(uuid) == null);
        }
        Set<String> imageIds = new HashSet<String>();
        for (Iterator<ImageModerationEntry> it = data.imageModeration.iterator(); it.hasNext();)
        {
            ImageModerationEntry entry = it.next();
            if (entry == null || entry.id == null || entry.id.isEmpty()
                    || !imageIds.add(entry.id) || entry.url == null || entry.url.trim().isEmpty())
            {
                it.remove();
                continue;
            }
            if (entry.guildId == null) entry.guildId = "";
            if (entry.guildName == null) entry.guildName = "";
            if (entry.submittedBy == null) entry.submittedBy = "";
            if (entry.moderatedBy == null) entry.moderatedBy = "";
            if (!Arrays.asList("ACTIVE", "REPLACED", "REMOVED", "BLOCKED", "UNBLOCKED")
                    .contains(entry.status))
            {
                entry.status = "REMOVED";
            }
            entry.submittedAt = Math.max(0L, entry.submittedAt);
            entry.moderatedAt = Math.max(0L, entry.moderatedAt);
        }
        for (Faction g : data.factions)
        {
            if (g.imageUrl.isEmpty())
            {
                g.imageSubmissionId = "";
                continue;
            }
            ImageModerationEntry current = imageEntry(g.imageSubmissionId);
            // Runs before migration, so a URL that was blocked earlier is cleared instead of being
            // re-registered as active.
            if (isImageBlocked(g.imageUrl))
            {
                g.imageUrl = "";
                g.imageSubmissionId = "";
                continue;
            }
            // A guild image with no matching active moderation entry gets a new entry. This keeps
            // every displayed image tracked for moderation.
            if (current == null || !"ACTIVE".equals(current.status)
                    || !imageKey(current.url).equals(imageKey(g.imageUrl)))
            {
                ImageModerationEntry migrated = new ImageModerationEntry();
                migrated.guildId = g.id;
                migrated.guildName = g.name;
                migrated.url = g.imageUrl;
                migrated.submittedBy = g.imageChangedBy.isEmpty() ? "MIGRACAO" : g.imageChangedBy;
                migrated.submittedAt = g.imageChangedAt > 0L ? g.imageChangedAt : g.createdAt;
                data.imageModeration.add(migrated);
                g.imageSubmissionId = migrated.id;
            }
        }
        trimImageModeration();
        data.audit.removeIf(entry -> entry == null);
        data.backups.removeIf(entry -> entry == null);
        while (data.audit.size() > FactionConfig.auditMaxEntries)
            data.audit.remove(0);
        while (data.backups.size() > FactionConfig.backupMaxEntries)
            data.backups.remove(0);
        for (Iterator<GuildWar> it = data.wars.iterator(); it.hasNext();)
        {
            GuildWar w = it.next();
            // A war whose guilds are missing, identical or unset is discarded. Any stake already
            // paid is refunded first, so currency is not lost.
            if (w == null || w.id == null || w.challengerGuildId == null
                    || w.targetGuildId == null
                    || w.challengerGuildId.equals(w.targetGuildId)
                    || byId(w.challengerGuildId) == null
                    || byId(w.targetGuildId) == null)
            {
                if (w != null) refundWar(w);
                it.remove();
                continue;
            }
            if (w.participants == null) w.participants = new ArrayList<WarParticipant>();
            if (!"MONEY".equals(w.currency) && !"TP".equals(w.currency)) w.currency = "MONEY";
            w.stake = safeAmount(w.stake);
            w.teamSize = Math.max(1, Math.min(4, w.teamSize));
            if (w.status == null) w.status = "PENDING";
            // TP stakes must be whole numbers no larger than Integer.MAX_VALUE, because they are
            // later cast to long when credited.
            if (w.stake <= 0D || "TP".equals(w.currency)
                    && (w.stake != Math.floor(w.stake) || w.stake > Integer.MAX_VALUE))
            {
                refundWar(w);
                it.remove();
                continue;
            }
            Set<String> participantIds = new HashSet<String>();
            // Each participant must be unique and must sit on team 1 for the challenger or team 2
            // for the target, matching its own guild.
            w.participants.removeIf(p -> p == null || p.uuid == null || p.name == null
                    || !participantIds.add(p.uuid)
                    || (p.team != 1 && p.team != 2)
                    || (p.team == 1 && !w.challengerGuildId.equals(p.guildId))
                    || (p.team == 2 && !w.targetGuildId.equals(p.guildId)));
            if (oldSchema < 8)
                for (WarParticipant participant : w.participants) participant.approved = true;
            // Pending wars keep their record but lose their roster. Any war that has progressed
            // beyond pending is refunded and dropped, because a battle cannot resume after
            // loading.
            if ("PENDING".equals(w.status))
                w.participants.clear();
            else
            {
                refundWar(w);
                for (WarParticipant p : w.participants)
                {
                    // A nonzero return Y is treated as proof that a return location exists. Such
                    // players are queued so they can be sent back later.
                    if (!p.hasReturnLocation && p.returnY != 0D) p.hasReturnLocation = true;
                    if (p.hasReturnLocation) pendingWarReturns.put(p.uuid, p);
                }
                it.remove();
            }
        }
        data.schema = 8;
        cleanupExpired();
        dirty = true;
    }

    /**
     * Drops invites, applications and withdrawal requests that are expired or incomplete. It also
     * drops applications from players who already joined a guild, and withdrawal requests from
     * players who are no longer members.
     */
    private static void cleanupExpired()
    {
        long now = System.currentTimeMillis();
        int before = data.invites.size();
        data.invites.removeIf(invite -> invite == null || invite.targetUuid == null
                || invite.factionId == null || invite.expiresAt <= now
                || byId(invite.factionId) == null);
        boolean changedAny = data.invites.size() != before;
        for (Faction guild : data.factions)
        {
            int applications = guild.applications.size();
            int withdrawals = guild.withdrawalRequests.size();
            guild.applications.removeIf(app -> app == null || app.playerUuid == null
                    || app.playerName == null || app.expiresAt <= now
                    || byPlayer(app.playerUuid) != null);
            guild.withdrawalRequests.removeIf(request -> request == null || request.id == null
                    || request.requesterUuid == null || request.requesterName == null
                    || !validMoney(request.amount) || request.expiresAt <= now
                    || guild.member(request.requesterUuid) == null);
            changedAny |= applications != guild.applications.size()
                    || withdrawals != guild.withdrawalRequests.size();
        }
        if (changedAny) dirty = true;
    }

    /**
     * When the limit is exceeded, the oldest messages are removed down to the retained count. That
     * count is never larger than the maximum.
     */
    private static void trimChat(Faction g)
    {
        if (g == null) return;
        g.chat.removeIf(message -> message == null || message.sender == null
                || message.message == null);
        if (g.chat.size() > FactionConfig.chatMaxMessages)
        {
            int retain = Math.min(FactionConfig.chatRetainedMessages,
                                  FactionConfig.chatMaxMessages);
            while (g.chat.size() > retain) g.chat.remove(0);
        }
    }

    /**
     * The new submission becomes the guild's current image entry, and the change is recorded in
     * the audit log.
     */
    private static void recordImageSubmission(Faction g, String actorUuid,
                                              String url)
    {
        ImageModerationEntry entry = new ImageModerationEntry();
        entry.guildId = g.id;
        entry.guildName = g.name;
        entry.url = url;
        entry.submittedBy = actorUuid == null ? "" : actorUuid;
        entry.submittedAt = System.currentTimeMillis();
        data.imageModeration.add(entry);
        g.imageSubmissionId = entry.id;
        g.imageChangedBy = entry.submittedBy;
        g.imageChangedAt = entry.submittedAt;
        trimImageModeration();
        audit(entry.submittedBy, "IMAGE_SUBMIT", g.id, url);
    }

    /**
     * Only an entry still marked ACTIVE is changed, so an entry that was already moderated keeps
     * its status.
     */
    private static void replaceActiveImageEntry(Faction g, String status,
                                                String moderator)
    {
        ImageModerationEntry entry = imageEntry(g.imageSubmissionId);
        if (entry != null && "ACTIVE".equals(entry.status))
        {
            entry.status = status;
            entry.moderatedBy = moderator == null ? "" : moderator;
            entry.moderatedAt = System.currentTimeMillis();
        }
    }

    private static void deactivateGuildImages(Faction g, String moderator)
    {
        if (g == null) return;
        long now = System.currentTimeMillis();
        for (ImageModerationEntry entry : data.imageModeration)
        {
            if (entry == null || !g.id.equals(entry.guildId) || !"ACTIVE".equals(entry.status))
                continue;
            entry.status = "REMOVED";
            entry.moderatedBy = moderator == null ? "" : moderator;
            entry.moderatedAt = now;
        }
    }

    private static ImageModerationEntry imageEntry(String id)
    {
        if (id == null || id.isEmpty()) return null;
        for (ImageModerationEntry entry : data.imageModeration)
            if (entry != null && id.equals(entry.id)) return entry;
        return null;
    }

    /**
     * An empty key is never treated as blocked.
     */
    private static boolean isImageBlocked(String url)
    {
        String key = imageKey(url);
        if (key.isEmpty()) return false;
        for (ImageModerationEntry entry : data.imageModeration)
            if (entry != null && "BLOCKED".equals(entry.status) && imageKey(entry.url).equals(key))
                return true;
        return false;
    }

}
