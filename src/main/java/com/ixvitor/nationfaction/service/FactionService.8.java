package com.ixvitor.nationfaction.service;

import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.model.AuditEntry;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.FactionMember;
import com.ixvitor.nationfaction.model.ImageModerationEntry;
import com.ixvitor.nationfaction.model.WarParticipant;
import com.ixvitor.nationfaction.store.FactionData;
import com.ixvitor.nationfaction.util.TextUtil;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public final class FactionService {
    private static FactionData data = new FactionData();
    private static boolean dirty;
    private static int rankingTicks;
    private static int saveTicks;
    private static int rewardTicks;
    private static int bonusRefreshTicks;
    private static int interestTicks;
    private static final Map<String, Integer> appliedRanks = new HashMap<String, Integer>();
    private static final Set<String> allOnlineApplied = new HashSet<String>();
    private static final Map<String, ChatBurst> chatBursts = new HashMap<String, ChatBurst>();
    private static final Map<String, String> adminChatSelection = new HashMap<String, String>();
    private static final Map<String, WarParticipant> pendingWarReturns = new HashMap<String, WarParticipant>();
    private static final Set<String> pendingSnapshotPlayers = new HashSet<String>();
    private static boolean pendingSnapshotAll;
    private static long nextSaveAt;

    private static String imageKey(String value) {
        String url = value == null ? "" : value.trim();
        if (url.isEmpty()) {
            return "";
        }
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getRawPath();
            if (scheme == null || host == null) {
                return url;
            }
            int port = uri.getPort();
            return scheme.toLowerCase(Locale.ROOT) + "://" + host.toLowerCase(Locale.ROOT) + (port >= 0 ? ":" + port : "") + (path == null ? "" : path);
        }
        catch (Exception ignored) {
            return url;
        }
    }

    private static void trimImageModeration() {
        int limit = Math.min(500, Math.max(100, FactionConfig.auditMaxEntries));
        while (FactionService.data.imageModeration.size() > limit) {
            int remove = -1;
            for (int i = 0; i < FactionService.data.imageModeration.size(); ++i) {
                ImageModerationEntry entry = FactionService.data.imageModeration.get(i);
                if (entry == null || "ACTIVE".equals(entry.status) || "BLOCKED".equals(entry.status)) continue;
                remove = i;
                break;
            }
            if (remove < 0) {
                return;
            }
            FactionService.data.imageModeration.remove(remove);
        }
    }

    private static String formatDuration(long millis) {
        long minutes = Math.max(1L, (millis + 60000L - 1L) / 60000L);
        long hours = minutes / 60L;
        return hours > 0L ? hours + "h " + minutes % 60L + "min" : minutes + "min";
    }

    private static boolean allowGuildChat(EntityPlayerMP sender) {
        long now = System.currentTimeMillis();
        String key = sender.func_110124_au().toString();
        ChatBurst burst = chatBursts.get(key);
        if (burst == null) {
            burst = new ChatBurst();
            chatBursts.put(key, burst);
        }
        if (burst.cooldownUntil > now) {
            long seconds = Math.max(1L, (burst.cooldownUntil - now + 999L) / 1000L);
            TextUtil.message(sender, "&cAguarde &f" + seconds + "s &cpara enviar outra mensagem na guilda.");
            FactionService.sound(sender, "note.bass", 0.55f, 0.7f);
            return false;
        }
        if (burst.cooldownUntil != 0L) {
            burst.cooldownUntil = 0L;
            burst.sent.clear();
        }
        long windowMillis = (long)FactionConfig.chatBurstWindowSeconds * 1000L;
        while (!burst.sent.isEmpty() && now - burst.sent.peekFirst() > windowMillis) {
            burst.sent.removeFirst();
        }
        burst.sent.addLast(now);
        if (burst.sent.size() >= FactionConfig.chatBurstMessages) {
            burst.sent.clear();
            burst.cooldownUntil = now + (long)FactionConfig.chatBurstCooldownSeconds * 1000L;
        }
        return true;
    }

    private static void removeInvitesFor(String target, String factionId) {
        FactionService.data.invites.removeIf(invite -> invite.targetUuid.equals(target) && invite.factionId.equals(factionId));
    }

    private static void removeAllInvites(String target) {
        FactionService.data.invites.removeIf(invite -> invite.targetUuid.equals(target));
    }

    private static void removeApplications(String target) {
        for (Faction faction : FactionService.data.factions) {
            faction.applications.removeIf(application -> application.playerUuid.equals(target));
        }
    }

    static void broadcastFaction(Faction faction, String message) {
        for (FactionMember member : faction.members) {
            EntityPlayerMP online = FactionService.onlineUuid(member.uuid);
            if (online == null) continue;
            TextUtil.message(online, message);
        }
    }

    static void broadcastSnapshots() {
        pendingSnapshotAll = true;
        pendingSnapshotPlayers.clear();
    }

    private static void broadcastFactionSnapshots(Faction faction) {
        if (faction == null || pendingSnapshotAll) {
            return;
        }
        for (FactionMember member : faction.members) {
            pendingSnapshotPlayers.add(member.uuid);
        }
        for (Map.Entry entry : adminChatSelection.entrySet()) {
            if (!faction.id.equals(entry.getValue())) continue;
            pendingSnapshotPlayers.add((String)entry.getKey());
        }
    }

    private static void flushSnapshotBroadcasts() {
        if (!pendingSnapshotAll && pendingSnapshotPlayers.isEmpty()) {
            return;
        }
        List<EntityPlayerMP> online = FactionService.onlinePlayers();
        if (pendingSnapshotAll) {
            pendingSnapshotAll = false;
            pendingSnapshotPlayers.clear();
            for (EntityPlayerMP player : online) {
                FactionService.sendSnapshot(player);
            }
            return;
        }
        HashSet<String> receivers = new HashSet<String>(pendingSnapshotPlayers);
        pendingSnapshotPlayers.clear();
        for (EntityPlayerMP player : online) {
            if (!receivers.contains(player.func_110124_au().toString())) continue;
            FactionService.sendSnapshot(player);
        }
    }

    private static void resetRuntimeState() {
        saveTicks = 0;
        rankingTicks = 0;
        bonusRefreshTicks = 0;
        rewardTicks = 0;
        interestTicks = 0;
        nextSaveAt = 0L;
        appliedRanks.clear();
        allOnlineApplied.clear();
        chatBursts.clear();
        adminChatSelection.clear();
        pendingWarReturns.clear();
        pendingSnapshotPlayers.clear();
        pendingSnapshotAll = false;
        dirty = false;
    }

    static void error(EntityPlayerMP player, String message) {
        TextUtil.message(player, "&c" + message);
        FactionService.sound(player, "note.bass", 0.7f, 0.65f);
    }

    static void success(EntityPlayerMP player, String message) {
        TextUtil.message(player, "&a" + message);
        FactionService.sound(player, "random.orb", 0.65f, 1.35f);
    }

    static void sound(EntityPlayerMP player, String id, float volume, float pitch) {
        if (player != null && player.field_70170_p != null) {
            player.field_70170_p.func_72956_a(player, id, volume, pitch);
        }
    }

    private static EntityPlayerMP online(String name) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        return server == null ? null : (EntityPlayerMP)server.func_71203_ab().func_152612_a(name);
    }

    static EntityPlayerMP onlineUuid(String uuid) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null || uuid == null) {
            return null;
        }
        for (EntityPlayerMP player : (List<EntityPlayerMP>)(List)server.func_71203_ab().field_72404_b) {
            if (!player.func_110124_au().toString().equals(uuid)) continue;
            return player;
        }
        return null;
    }

    static List<EntityPlayerMP> onlinePlayers() {
        MinecraftServer server = MinecraftServer.func_71276_C();
        return server == null ? Collections.emptyList() : new ArrayList<EntityPlayerMP>(server.func_71203_ab().field_72404_b);
    }

    static String formatMoney(double value) {
        return String.format(Locale.US, "%,.0f", value);
    }

    private static double safeAmount(double value) {
        if (!Double.isFinite(value) || value <= 0.0) {
            return 0.0;
        }
        return Math.min(1.0E15, value);
    }

    private static boolean validMoney(double value) {
        return Double.isFinite(value) && value > 0.0 && value <= 1.0E15;
    }

    private static long safeAdd(long value, long delta) {
        long safeDelta = Math.max(0L, delta);
        if (safeDelta > 0L && value > Long.MAX_VALUE - safeDelta) {
            return Long.MAX_VALUE;
        }
        return Math.max(0L, value + safeDelta);
    }

    private static boolean blocked(String text) {
        String value = TextUtil.key(text);
        for (String word : FactionConfig.blockedWords) {
            if (TextUtil.key(word).isEmpty() || !value.contains(TextUtil.key(word))) continue;
            return true;
        }
        return false;
    }

    private static String validColor(String value) {
        String lowered = value == null ? "c" : value.toLowerCase(Locale.ROOT);
        return lowered.matches("[0-9a-f]") ? lowered : "c";
    }

    private static String cleanDescription(String value) {
        String clean = value == null ? "" : value.trim().replaceAll("[\\r\\n\\u0000-\\u001F\\u00a7&]", " ").replaceAll("\\s+", " ");
        if (clean.isEmpty()) {
            return "Uma guilda shinobi do servidor.";
        }
        return clean.length() > 120 ? clean.substring(0, 120) : clean;
    }

    private static String makeLegacyTag(String name) {
        String base = TextUtil.key(name).toUpperCase(Locale.ROOT);
        if (base.length() >= 3) {
            return base.substring(0, Math.min(5, base.length()));
        }
        return (base + "GUILD").substring(0, 3);
    }

    private static boolean freeFor(EntityPlayerMP player) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        return server != null && server.func_71264_H() && player.func_70003_b(2, "nationguild.free");
    }

    private static boolean isAdmin(EntityPlayerMP player) {
        return FactionService.hasAdmin(player, "view");
    }

    static boolean hasAdmin(EntityPlayerMP player, String permission) {
        return player != null && (player.func_70003_b(3, "nationguild.admin") || player.func_70003_b(3, "nationguild.admin." + permission));
    }

    static void audit(String actor, String action, String target, String details) {
        AuditEntry entry = new AuditEntry();
        entry.actor = actor == null ? "SYSTEM" : actor;
        entry.action = action;
        entry.target = target == null ? "" : target;
        entry.details = details == null ? "" : details;
        FactionService.data.audit.add(entry);
        while (FactionService.data.audit.size() > FactionConfig.auditMaxEntries) {
            FactionService.data.audit.remove(0);
        }
        dirty = true;
    }

    private static long requiredXp(int level) {
        return level >= FactionConfig.guildMaxLevel ? 0L : (long)FactionConfig.guildBaseXp * (long)Math.max(1, level);
    }

    private static void addGuildXp(Faction faction, long amount) {
        if (amount <= 0L || faction.level >= FactionConfig.guildMaxLevel) {
            return;
        }
        faction.experience += amount;
        long needed;
        while (faction.level < FactionConfig.guildMaxLevel && (needed = FactionService.requiredXp(faction.level)) > 0L && faction.experience >= needed) {
            faction.experience -= needed;
            ++faction.level;
            if (faction.capacity < FactionConfig.maxCapacity) {
                ++faction.capacity;
            }
            FactionService.audit("SYSTEM", "GUILD_LEVEL_UP", faction.id, "Nivel " + faction.level);
        }
    }

    private static final class ChatBurst {
        private final Deque<Long> sent;
        private long cooldownUntil;

        private ChatBurst() {
            sent = new ArrayDeque<Long>();
        }
    }

    public static final class Snapshot {
        public String viewerUuid = "";
        public String ownFactionId = "";
        public boolean admin;
        public boolean freeMode;
        public boolean imageHttpsOnly = true;
        public boolean imageAllowAnyPublicHost;
        public int maxNameLength;
        public int minTagLength;
        public int maxTagLength;
        public int maxImageWidth;
        public int maxImageHeight;
        public int maxImageBytes;
        public int imageChangeCooldownHours;
        public int nameplateDistance;
        public int chatMaxMessages;
        public int chatRetainedMessages;
        public int chatBurstCooldownSeconds;
        public int tpPerXp;
        public int guildMaxLevel;
        public int initialCapacity;
        public int maxCapacity;
        public int interestIntervalMinutes;
        public double creationMoney;
        public double nextMoney;
        public double moneyPerXp;
        public double baseInterestPercent;
        public double interestPerLevelPercent;
        public double withdrawalApprovalThreshold;
        public int creationTp;
        public int nextTp;
        public double[] upgradeMoney = new double[11];
        public int[] upgradeTp = new int[11];
        public String[] allowedImageHosts = new String[]{"i.imgur.com", "imgur.com"};
        public List<FactionView> factions = new ArrayList<FactionView>();
        public List<InviteView> invites = new ArrayList<InviteView>();
        public List<AuditView> audit = new ArrayList<AuditView>();
        public List<BackupView> backups = new ArrayList<BackupView>();
        public List<WarView> wars = new ArrayList<WarView>();
        public List<ImageModerationView> imageModeration = new ArrayList<ImageModerationView>();
        public long warCoins;
        public long warCoinsEarned;
        public long warCoinsSpent;
        public boolean shopEnabled;
        public String shopTitle = "";
        public List<ShopItemView> shopItems = new ArrayList<ShopItemView>();
        public List<String> warCoinTable = new ArrayList<String>();
        public boolean missionsEnabled;
        public boolean inQueue;
        public boolean seasonEnabled;
        public long dailyResetAt;
        public long weeklyResetAt;
        public long queueSince;
        public long seasonEndsAt;
        public double missionXpBonus;
        public double queueStake;
        public int queueSize;
        public int queueCount;
        public int season;
        public String queueCurrency = "";
        public List<MissionView> missionsDaily = new ArrayList<MissionView>();
        public List<MissionView> missionsWeekly = new ArrayList<MissionView>();
        public List<PerkView> perks = new ArrayList<PerkView>();
        public Map<String, Integer> seasonPoints = new HashMap<String, Integer>();
        public List<String> seasonPrizes = new ArrayList<String>();
        public List<HistoryView> warHistory = new ArrayList<HistoryView>();
        public List<PrizeView> seasonTop = new ArrayList<PrizeView>();
        public boolean seasonWeekly;
        public int queueBestOf = 1;
        public List<String> activeEvents = new ArrayList<String>();
        public List<String> eventSchedule = new ArrayList<String>();
        public List<String> titles = new ArrayList<String>();
        public List<String> adminProgress = new ArrayList<String>();
        public List<AchievementView> achievements = new ArrayList<AchievementView>();
        public double guildTpBonus;
        public double guildMoneyBonus;
        public double guildCoinBonus;
        public double vaultMoneyLeft = -1.0;
        public long vaultTpLeft = -1L;
        public int vaultMinDays;
        public int vaultMemberDays;
        public boolean vaultExempt;
        public List<DayView> stats = new ArrayList<DayView>();
        public List<ToastView> toasts = new ArrayList<ToastView>();
        public Map<String, String> warRounds = new HashMap<String, String>();
        public List<AdminMissionView> adminMissions = new ArrayList<AdminMissionView>();
        public List<AdminPrizeView> adminPrizes = new ArrayList<AdminPrizeView>();
        public List<EventView> events = new ArrayList<EventView>();
        public int pointsWin;
        public int pointsPlay;
        public int pointsDaily;
        public int pointsWeekly;
        public double pointsEventMult = 1.0;
        public Map<String, List<PrizeView>> rankingPrizes = new HashMap<String, List<PrizeView>>();
        public boolean onePrizePerWeek = true;
    }

    public static final class EventView {
        public String name = "";
        public String effect = "";
        public String schedule = "";
        public String how = "";
        public boolean active;
        public long changeAt;
    }

    public static final class AchievementView {
        public String id = "";
        public String name = "";
        public String title = "";
        public String bonus = "";
        public long goal;
        public long progress;
        public boolean unlocked;
    }

    public static final class DayView {
        public String day = "";
        public double deposit;
        public double withdraw;
        public long tpIn;
        public long tpOut;
        public int wins;
        public int losses;
        public int missions;
    }

    public static final class ToastView {
        public long id;
        public String title = "";
        public String text = "";
        public int color;
    }

    public static final class AdminMissionView {
        public String id = "";
        public String type = "";
        public String name = "";
        public long goal;
        public int xp;
        public int coins;
        public boolean weekly;
    }

    public static final class AdminPrizeView {
        public int position;
        public String ranking = "SEMANAL";
        public String suffix = "";
        public String description = "";
        public String commands = "";
        public int coins;
        public int tp;
        public double money;
    }

    public static final class PrizeView {
        public int position;
        public int points;
        public String guildId = "";
        public String guildName = "";
        public String reward = "";
        public String value = "";
        public boolean paidThisWeek;
        public List<String> lines = new ArrayList<String>();
    }

    public static final class MissionView {
        public String id = "";
        public String name = "";
        public String type = "";
        public long goal;
        public long progress;
        public int xp;
        public int coins;
        public boolean done;
    }

    public static final class PerkView {
        public String id = "";
        public String name = "";
        public String description = "";
        public String type = "";
        public int level;
        public int max;
        public double value;
        public double nextValue;
        public double nextPrice;
    }

    public static final class HistoryView {
        public long at;
        public String challenger = "";
        public String target = "";
        public String winner = "";
        public String stake = "";
        public int teamSize;
        public boolean queue;
    }

    public static final class ShopItemView {
        public String id = "";
        public String name = "";
        public String icon = "";
        public List<String> lore = new ArrayList<String>();
        public long price;
        public int limit;
        public int bought;
        public List<String> commands = new ArrayList<String>();
        public String message = "";
    }

    public static final class FactionView {
        public String id;
        public String name;
        public String tag;
        public String tagColor;
        public String description;
        public String imageUrl;
        public String imageChangedBy;
        public boolean open;
        public boolean acceptWarChallenges;
        public int capacity;
        public int rank;
        public int memberRank;
        public int tpRank;
        public int warRank;
        public int level;
        public int warWins;
        public int warLosses;
        public double balance;
        public double treasury;
        public double interestEligibleBalance;
        public double interestPendingBalance;
        public double interestRatePercent;
        public double projectedInterest;
        public double totalInterestEarned;
        public double warMoneyWon;
        public long totalTp;
        public long treasuryTp;
        public long experience;
        public long nextLevelXp;
        public long nextInterestAt;
        public long warTpWon;
        public long imageChangedAt;
        public List<MemberView> members = new ArrayList<MemberView>();
        public List<ApplicationView> applications = new ArrayList<ApplicationView>();
        public List<ChatView> chat = new ArrayList<ChatView>();
        public List<WithdrawalView> withdrawals = new ArrayList<WithdrawalView>();
        public List<String> blockedWarGuilds = new ArrayList<String>();
    }

    public static final class MemberView {
        public String uuid;
        public String name;
        public String role;
        public String roleDisplay;
        public boolean online;
        public boolean chatMuted;
        public long joinedAt;
        public long lastSeenAt;
        public long contributedTp;
        public double contributedMoney;
        public int chatMessages;
    }

    public static final class InviteView {
        public String factionId;
        public String inviter;
    }

    public static final class ApplicationView {
        public String uuid;
        public String name;
    }

    public static final class ChatView {
        public String id;
        public String senderUuid;
        public String sender;
        public String message;
        public long createdAt;
    }

    public static final class WithdrawalView {
        public String id;
        public String requesterUuid;
        public String requesterName;
        public double amount;
        public long createdAt;
        public long expiresAt;
    }

    public static final class WarView {
        public String id;
        public String challengerGuildId;
        public String targetGuildId;
        public String currency;
        public String status;
        public double stake;
        public int teamSize;
        public long expiresAt;
        public long countdownEnd;
        public long combatStart;
        public List<WarParticipantView> participants = new ArrayList<WarParticipantView>();
    }

    public static final class WarParticipantView {
        public String uuid;
        public String name;
        public String guildId;
        public int team;
        public boolean ready;
        public boolean approved;
        public boolean alive;
    }

    public static final class AuditView {
        public String id;
        public String actor;
        public String action;
        public String target;
        public String details;
        public long createdAt;
    }

    public static final class ImageModerationView {
        public String id;
        public String guildId;
        public String guildName;
        public String url;
        public String submittedBy;
        public String status;
        public String moderatedBy;
        public long submittedAt;
        public long moderatedAt;
    }

    public static final class BackupView {
        public String id;
        public String guildName;
        public String deletedBy;
        public long deletedAt;
    }
}
