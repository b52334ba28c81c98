package com.ixvitor.nationfaction.service;

import com.google.gson.Gson;
import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.integration.DbcBridge;
import com.ixvitor.nationfaction.integration.EconomyBridge;
import com.ixvitor.nationfaction.integration.LuckPermsBridge;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.FactionInvite;
import com.ixvitor.nationfaction.model.FactionMember;
import com.ixvitor.nationfaction.model.FactionRole;
import com.ixvitor.nationfaction.model.JoinApplication;
import com.ixvitor.nationfaction.model.WarParticipant;
import com.ixvitor.nationfaction.network.ServerTaskQueue;
import com.ixvitor.nationfaction.store.FactionData;
import com.ixvitor.nationfaction.store.FactionStore;
import com.ixvitor.nationfaction.util.ImageUrlValidator;
import com.ixvitor.nationfaction.util.TextUtil;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.entity.player.EntityPlayerMP;

public final class FactionService {

    // Recent chat send times of one player, used for flood control.
    private static final class ChatBurst {
        private final Deque<Long> sent = new ArrayDeque<>();
        private long cooldownUntil;
    }

    private static final Gson GSON = new Gson();
    private static final double MAX_MONEY = 1_000_000_000_000_000D;
    private static final long SAVE_DEBOUNCE_MILLIS = 1_000L;

    private static FactionStore store;
    private static FactionData data = new FactionData();
    private static boolean dirty;
    private static int rankingTicks;
    private static int saveTicks;
    private static int rewardTicks;
    private static int bonusRefreshTicks;
    private static int interestTicks;
    private static final Map<String, Integer> appliedRanks = new HashMap<>();
    private static final Set<String> allOnlineApplied = new HashSet<>();
    private static final Map<String, ChatBurst> chatBursts = new HashMap<>();
    private static final Map<String, String> adminChatSelection = new HashMap<>();
    private static final Map<String, WarParticipant> pendingWarReturns = new HashMap<>();
    private static final Set<String> pendingSnapshotPlayers = new HashSet<>();
    private static boolean pendingSnapshotAll;
    private static long nextSaveAt;
    private static Object warCoinCommandServer;

    private FactionService() {
    }

    /**
     * Order matters: runtime state is reset before loading, loaded data is sanitized before
     * treasury defaults and interest touch it, and a full save runs last so the corrected state is
     * written at once.
     */
    public static synchronized void start(File root) {
        LuckPermsBridge.reset();
        resetRuntimeState();
        store = new FactionStore(root);
        data = store.load();
        sanitize();
        nerfTreasuryDefaults();
        WarCoins.load(root);
        GuildShop.load(root);
        GuildExtras.load(root);
        registerWarCoinCommand();
        processTreasuryInterest();
        recalculateRanking(true);
        saveNow();
    }

    /**
     * Interrupted wars are recovered and bonuses cleared while players are still reachable, and
     * everything is saved before the store reference is dropped, because saving needs the store.
     */
    public static synchronized void stop() {
        LuckPermsBridge.reset();
        recoverInterruptedWars();
        for (EntityPlayerMP player : onlinePlayers()) clearBonuses(player);
        saveNow();
        // Guild extras are marked dirty first so that saveIfDirty always writes them on shutdown.
        WarCoins.saveNow();
        GuildExtras.markDirty();
        GuildExtras.saveIfDirty();
        store = null;
        ServerTaskQueue.clear();
        resetRuntimeState();
    }

    /**
     * Runs every server tick; counters compare with >= so a config interval lowered at runtime
     * still fires on the next tick.
     */
    public static synchronized void tick() {
        if (++rankingTicks >= FactionConfig.rankingIntervalTicks) {
            rankingTicks = 0;
            recalculateRanking(false);
        }
        if (++saveTicks >= FactionConfig.autosaveIntervalTicks) {
            saveTicks = 0;
            saveNow();
        }
        // Bonuses are refreshed about once a minute; every online player is cleared before any is
        // reapplied, so no player keeps stale bonuses while others are being recomputed.
        if (++bonusRefreshTicks >= 1_200) {
            bonusRefreshTicks = 0;
            List<EntityPlayerMP> online = onlinePlayers();
            for (EntityPlayerMP player : online) clearBonuses(player);
            for (EntityPlayerMP player : online) applyBonuses(player);
        }
        if (++interestTicks >= 1_200) {
            interestTicks = 0;
            processTreasuryInterest();
        }
        // Ticks are counted at 1,200 per minute (20 per second), and the interval is floored at
        // one minute so a zero or negative config value cannot make it fire every tick.
        int rewardInterval = Math.max(1_200, FactionConfig.rewardIntervalMinutes * 1_200);
        // The reward counter only wraps back to zero here; nothing is granted when it fires.
        if (++rewardTicks >= rewardInterval) {
            rewardTicks = 0;
        }
        tickGuildWars();
        WarCoins.tick();
        GuildSystems.tick();
        flushDueSave();
        flushSnapshotBroadcasts();
    }

    public static Faction byPlayer(UUID uuid) {
        return byPlayer(uuid.toString());
    }

    /**
     * Linear scan over all guilds; a player belongs to at most one guild, so the first match is
     * returned, or null when the player has none.
     */
    public static Faction byPlayer(String uuid) {
        for (Faction faction : data.factions) if (faction.member(uuid) != null) return faction;
        return null;
    }

    /**
     * Returns null for an unknown id; callers must check before use.
     */
    public static Faction byId(String id) {
        for (Faction faction : data.factions) if (faction.id.equals(id)) return faction;
        return null;
    }

    /**
     * Validation runs in full before any charge, so a rejected name, tag or URL never costs money
     * or TP.
     */
    public static synchronized void create(EntityPlayerMP player, String rawName, String rawTag) {
        if (byPlayer(player.func_110124_au()) != null) { error(player, "Voce ja pertence a uma guilda."); return; }
        String spec = rawTag == null ? "" : rawTag;
        // Tag, tag color, image URL and description arrive joined by the unit separator character.
        String[] parts = spec.split("\\u001F", -1);
        String rawCreateTag = parts.length > 0 ? parts[0] : "";
        String rawTagColor = parts.length > 1 ? parts[1] : "c";
        String rawImageUrl = parts.length > 2 ? parts[2] : "";
        String rawDescription = parts.length > 3 ? parts[3] : "";

        String name = TextUtil.cleanName(rawName);
        if (name.length() < 3 || name.length() > FactionConfig.maxNameLength) {
            error(player, "O nome deve possuir entre 3 e " + FactionConfig.maxNameLength + " caracteres.");
            return;
        }
        // The name must still have 3 significant characters after key normalization, so names made
        // only of symbols or spaces are rejected.
        if (TextUtil.key(name).length() < 3) {
            error(player, "O nome precisa conter letras ou numeros.");
            return;
        }
        // Spaces are removed and the tag upper-cased with Locale.ROOT, so the result does not
        // depend on the server locale; the duplicate check below also ignores case.
        String tag = TextUtil.cleanName(rawCreateTag).replace(" ", "").toUpperCase(Locale.ROOT);
        if (tag.length() < FactionConfig.minTagLength || tag.length() > FactionConfig.maxTagLength || !tag.matches("[A-Z0-9]+")) {
            error(player, "A tag deve ter " + FactionConfig.minTagLength + "-" + FactionConfig.maxTagLength + " letras ou numeros.");
            return;
        }
        if (blocked(name) || blocked(tag)) { error(player, "Nome ou tag nao permitidos."); return; }
        for (Faction faction : data.factions) {
            if (TextUtil.key(faction.name).equals(TextUtil.key(name)) || (faction.tag != null && faction.tag.equalsIgnoreCase(tag))) {
                error(player, "Ja existe uma guilda com esse nome ou tag."); return;
            }
        }
        String imageUrl;
        try {
            // A blank URL falls back to the configured default image, which must also pass
            // validation and the block list.
            imageUrl = ImageUrlValidator.validate(rawImageUrl == null || rawImageUrl.trim().isEmpty() ? FactionConfig.defaultImageUrl : rawImageUrl);
            if (isImageBlocked(imageUrl)) {
                throw new IllegalArgumentException("Essa URL foi bloqueada pela administracao.");
            }
        } catch (IllegalArgumentException ex) {
            error(player, ex.getMessage());
            return;
        }

        boolean free = freeFor(player);
        if (!free && !EconomyBridge.has(player, FactionConfig.creationMoney)) {
            error(player, "Voce precisa de &f$" + formatMoney(FactionConfig.creationMoney) + "&c para criar a guilda.");
            return;
        }
        if (!free && DbcBridge.getTp(player) < FactionConfig.creationTp) {
            error(player, "Voce precisa de &f" + FactionConfig.creationTp + " TP&c para criar a guilda.");
            return;
        }
        // Money is withdrawn before TP; if taking TP then fails, the money is deposited back so
        // the player is never charged only in part.
        if (!free && !EconomyBridge.withdraw(player, FactionConfig.creationMoney)) { error(player, "O Vault recusou a cobranca."); return; }
        if (!free && !DbcBridge.takeTp(player, FactionConfig.creationTp)) {
            EconomyBridge.deposit(player, FactionConfig.creationMoney);
            error(player, "O TP mudou durante a criacao; o dinheiro foi devolvido.");
            return;
        }

        Faction faction = new Faction();
        faction.name = name;
        faction.tag = tag;
        faction.tagColor = validColor(rawTagColor);
        faction.description = cleanDescription(rawDescription);
        faction.imageUrl = imageUrl;
        faction.capacity = FactionConfig.initialCapacity;
        // The first interest payout is scheduled one full interval after creation.
        faction.nextInterestAt = System.currentTimeMillis() + interestIntervalMillis();
        faction.members.add(new FactionMember(player.func_110124_au().toString(), player.func_70005_c_(), FactionRole.OWNER));
        data.factions.add(faction);
        if (!imageUrl.isEmpty()) recordImageSubmission(faction, player.func_70005_c_(), imageUrl);
        changed();
        success(player, "Voce criou a guilda &f" + name + "&a.");
    }

    public static synchronized void invite(EntityPlayerMP player, String targetName) {
        // An invite needs at least officer rank, a target who is online and in no guild, and a
        // free member slot when the invite is sent.
        Faction faction = requireRole(player, FactionRole.OFFICER); if (faction == null) return;
        EntityPlayerMP target = online(targetName); if (target == null) { error(player, "Esse jogador nao esta online."); return; }
        if (target.func_110124_au().equals(player.func_110124_au())) { error(player, "Voce nao pode convidar a si mesmo."); return; }
        if (byPlayer(target.func_110124_au()) != null) { error(player, "Esse jogador ja pertence a uma guilda."); return; }
        if (faction.members.size() >= faction.capacity) { error(player, "A guilda atingiu o limite de membros."); return; }
        // Any earlier invite from this guild to the same player is removed, so at most one remains
        // per guild and player.
        removeInvitesFor(target.func_110124_au().toString(), faction.id);
        FactionInvite invite = new FactionInvite();
        invite.factionId = faction.id;
        invite.targetUuid = target.func_110124_au().toString();
        invite.targetName = target.func_70005_c_();
        invite.inviterName = player.func_70005_c_();
        invite.expiresAt = System.currentTimeMillis() + FactionConfig.inviteSeconds * 1_000L;
        data.invites.add(invite);
        changed();
        success(player, "Convite enviado para &f" + target.func_70005_c_() + "&a.");
        TextUtil.message(target, "&f" + player.func_70005_c_() + " &econvidou voce para &f" + faction.name + "&e. Abra &f/guild&e.");
        sound(target, "random.orb", 0.8F, 1.2F);
    }

    public static synchronized void acceptInvite(EntityPlayerMP player, String factionId) {
        if (byPlayer(player.func_110124_au()) != null) { error(player, "Voce ja pertence a uma guilda."); return; }
        FactionInvite chosen = null;
        for (FactionInvite invite : data.invites) {
            // Only an unexpired invite for this player and guild is accepted; if several match,
            // the last one in the list is used.
            if (invite.targetUuid.equals(player.func_110124_au().toString()) && invite.factionId.equals(factionId) && invite.expiresAt > System.currentTimeMillis()) chosen = invite;
        }
        if (chosen == null) { error(player, "Esse convite expirou ou nao existe."); return; }
        Faction faction = byId(chosen.factionId);
        // Capacity is checked again at acceptance, because the guild may have filled up after the
        // invite was sent.
        if (faction == null || faction.members.size() >= faction.capacity) { error(player, "A guilda nao existe ou esta cheia."); return; }
        faction.members.add(new FactionMember(player.func_110124_au().toString(), player.func_70005_c_(), FactionRole.MEMBER));
        // Joining drops every pending invite and application of the player, for all guilds.
        removeAllInvites(player.func_110124_au().toString());
        removeApplications(player.func_110124_au().toString());
        changed();
        broadcastFaction(faction, "&f" + player.func_70005_c_() + " &aentrou na guilda.");
    }

    public static synchronized void declineInvite(EntityPlayerMP player, String factionId) {
        // Declining always marks data changed, even when no matching invite existed.
        removeInvitesFor(player.func_110124_au().toString(), factionId);
        changed();
        TextUtil.message(player, "&7Convite recusado.");
    }

    public static synchronized void apply(EntityPlayerMP player, String factionId) {
        if (byPlayer(player.func_110124_au()) != null) { error(player, "Voce ja pertence a uma guilda."); return; }
        Faction faction = byId(factionId);
        if (faction == null || !faction.open || faction.members.size() >= faction.capacity) { error(player, "A guilda esta fechada, cheia ou nao existe."); return; }
        // A player may have only one unexpired application per guild; expired ones do not block a
        // new one.
        for (JoinApplication application : faction.applications) if (application.playerUuid.equals(player.func_110124_au().toString()) && application.expiresAt > System.currentTimeMillis()) { error(player, "Voce ja enviou uma solicitacao."); return; }
        JoinApplication application = new JoinApplication();
        application.playerUuid = player.func_110124_au().toString();
        application.playerName = player.func_70005_c_();
        application.expiresAt = System.currentTimeMillis() + FactionConfig.applicationSeconds * 1_000L;
        faction.applications.add(application);
        changed();
        TextUtil.message(player, "&aSolicitacao enviada para &f" + faction.name + "&a.");
        broadcastFaction(faction, "&f" + player.func_70005_c_() + " &esolicitou entrada.");
    }

    public static synchronized void reviewApplication(EntityPlayerMP player, String playerUuid, boolean accept) {
        Faction faction = requireRole(player, FactionRole.OFFICER); if (faction == null) return;
        JoinApplication chosen = null;
        for (JoinApplication application : faction.applications) if (application.playerUuid.equals(playerUuid) && application.expiresAt > System.currentTimeMillis()) chosen = application;
        if (chosen == null) { error(player, "Solicitacao expirada ou inexistente."); return; }
        // The application is removed before the accept checks, so a failed accept still uses it
        // up.
        faction.applications.remove(chosen);
        if (accept) {
            if (faction.members.size() >= faction.capacity || byPlayer(chosen.playerUuid) != null) { error(player, "Nao foi possivel aceitar esse jogador."); return; }
            faction.members.add(new FactionMember(chosen.playerUuid, chosen.playerName, FactionRole.MEMBER));
            removeAllInvites(chosen.playerUuid);
            removeApplications(chosen.playerUuid);
            broadcastFaction(faction, "&f" + chosen.playerName + " &afoi aceito na guilda.");
        } else TextUtil.message(player, "&7Solicitacao recusada.");
        changed();
    }

    public static synchronized void leave(EntityPlayerMP player) {
        Faction faction = byPlayer(player.func_110124_au());
        if (faction == null) { error(player, "Voce nao pertence a uma guilda."); return; }
        // Members cannot leave, be kicked, or disband while their guild has an active war.
        if (activeWar(faction.id) != null) { error(player, "Cancele ou conclua a guerra da guilda antes de sair."); return; }
        FactionMember member = faction.member(player.func_110124_au().toString());
        // The owner cannot leave; ownership must be moved with setRole or the guild disbanded, so
        // a guild always keeps an owner.
        if (member.role == FactionRole.OWNER) { error(player, "O lider deve transferir a lideranca ou dissolver a guilda."); return; }
        faction.members.remove(member);
        revokePlayerBenefits(player.func_70005_c_(), player);
        changed();
        TextUtil.message(player, "&cVoce saiu de &f" + faction.name + "&c.");
        sound(player, "random.break", 0.8F, 0.8F);
    }

    public static synchronized void kick(EntityPlayerMP player, String playerUuid) {
        Faction faction = requireRole(player, FactionRole.OFFICER); if (faction == null) return;
        if (activeWar(faction.id) != null) { error(player, "Nao e possivel expulsar membros durante um desafio ou guerra."); return; }
        FactionMember kicker = faction.member(player.func_110124_au().toString());
        FactionMember target = faction.member(playerUuid);
        // A member can only be kicked by someone of strictly higher role level, and the owner can
        // never be kicked.
        if (target == null || target.role == FactionRole.OWNER || target.role.level >= kicker.role.level) { error(player, "Voce nao pode remover esse membro."); return; }
        faction.members.remove(target);
        EntityPlayerMP onlineTarget = onlineUuid(target.uuid);
        revokePlayerBenefits(target.name, onlineTarget);
        if (onlineTarget != null) TextUtil.message(onlineTarget, "&cVoce foi removido de &f" + faction.name + "&c.");
        changed();
    }

    public static synchronized void setRole(EntityPlayerMP player, String playerUuid, FactionRole role) {
        Faction faction = requireRole(player, FactionRole.OWNER); if (faction == null) return;
        FactionMember target = faction.member(playerUuid); if (target == null) { error(player, "Membro nao encontrado."); return; }
        // Making someone owner demotes the current owner to co-owner in the same step, so there is
        // always exactly one owner; other role changes never touch the owner.
        if (role == FactionRole.OWNER) {
            faction.member(player.func_110124_au().toString()).role = FactionRole.CO_OWNER;
            target.role = FactionRole.OWNER;
        } else if (target.role != FactionRole.OWNER) target.role = role;
        success(player, "Cargo de &f" + target.name + " &aatualizado para &f" + target.role.display + "&a.");
        changed();
    }

    public static synchronized void upgrade(EntityPlayerMP player) {
        Faction faction = requireRole(player, FactionRole.CO_OWNER); if (faction == null) return;
        if (faction.capacity >= FactionConfig.maxCapacity) { error(player, "Sua guilda ja esta no nivel maximo."); return; }
        int targetCapacity = faction.capacity + 1;
        double cost = GuildSystems.capacityPrice(targetCapacity);
        // Players for whom freeFor is true upgrade without payment and without an audit entry.
        if (freeFor(player)) {
            faction.capacity = targetCapacity;
            changed();
            success(player, "Capacidade aumentada gratuitamente para &f" + targetCapacity + " membros&a.");
            return;
        }
        // A null source means payment failed; the pay step reports the reason to the player, so
        // this method only returns.
        String source = GuildSystems.pay(player, faction, cost);
        if (source == null) return;
        audit(player.func_70005_c_(), "CAPACITY_UPGRADE", faction.id, targetCapacity + " membros $" + formatMoney(cost));
        faction.capacity = targetCapacity;
        changed();
        broadcastFaction(faction, "&aCapacidade aumentada para &f" + targetCapacity + " membros&a (&f$" + formatMoney(cost) + "&a, " + source + ").");
    }

    public static synchronized void setImage(EntityPlayerMP player, String rawUrl) {
        Faction faction = requireRole(player, FactionRole.OWNER); if (faction == null) return;
        try {
            String url = ImageUrlValidator.validate(rawUrl);
            // Setting the same URL again changes nothing and does not start the cooldown; the
            // player only gets a fresh snapshot.
            if (url.equals(faction.imageUrl)) {
                sendSnapshot(player);
                return;
            }
            long now = System.currentTimeMillis();
            // Cooldown in hours is converted to milliseconds; for example 24 hours gives
            // 86,400,000 ms after the last change.
            long nextChange = faction.imageChangedAt + FactionConfig.imageChangeCooldownHours * 3_600_000L;
            // Admins with the image permission skip the cooldown, and a guild that has never
            // changed its image (imageChangedAt 0) is not limited.
            if (!hasAdmin(player, "image") && faction.imageChangedAt > 0 && now < nextChange) {
                error(player, "A imagem so podera ser alterada novamente em " + formatDuration(nextChange - now) + ".");
                return;
            }
            if (isImageBlocked(url)) {
                error(player, "Essa URL foi bloqueada pela administracao.");
                return;
            }
            // The current image entry is marked replaced before the new URL is stored, so the
            // history refers to the old image.
            replaceActiveImageEntry(faction, "REPLACED", player.func_70005_c_());
            faction.imageUrl = url;
            faction.imageChangedAt = now;
            faction.imageChangedBy = player.func_70005_c_();
            faction.imageSubmissionId = "";
            // An empty URL clears the image and is only audited, with no submission recorded.
            if (!url.isEmpty()) recordImageSubmission(faction, player.func_70005_c_(), url);
            else audit(player.func_70005_c_(), "IMAGE_CLEAR", faction.id, "");
            changed();
            success(player, url.isEmpty() ? "Imagem removida. O cooldown foi iniciado." : "Imagem atualizada. O cooldown foi iniciado.");
        } catch (IllegalArgumentException ex) { error(player, ex.getMessage()); }
    }

    public static synchronized void setDescription(EntityPlayerMP player, String description) {
        Faction faction = requireRole(player, FactionRole.CO_OWNER); if (faction == null) return;
        faction.description = cleanDescription(description);
        success(player, "Descricao da guilda atualizada.");
        changed();
    }

    public static synchronized void setOpen(EntityPlayerMP player, boolean open) {
        Faction faction = requireRole(player, FactionRole.CO_OWNER); if (faction == null) return;
        faction.open = open;
        success(player, "A guilda agora esta &f" + (open ? "aberta" : "fechada") + "&a.");
        changed();
    }

    public static synchronized void disband(EntityPlayerMP player, String confirmation) {
        Faction faction = requireRole(player, FactionRole.OWNER); if (faction == null) return;
        if (activeWar(faction.id) != null) { error(player, "Cancele ou conclua a guerra antes de dissolver a guilda."); return; }
        // Disbanding needs the guild name typed exactly, ignoring case, as confirmation.
        if (confirmation == null || !confirmation.equalsIgnoreCase(faction.name)) { error(player, "Digite o nome exato da guilda para confirmar."); return; }
        // Benefits are revoked for every member, online or not, before the guild is removed, while
        // its member list is still there.
        for (FactionMember member : faction.members) {
            EntityPlayerMP online = onlineUuid(member.uuid);
            revokePlayerBenefits(member.name, online);
            if (online != null) TextUtil.message(online, "&cA guilda &f" + faction.name + " &cfoi dissolvida.");
        }
        deactivateGuildImages(faction, player.func_70005_c_());
        data.factions.remove(faction);
        // Pending invites to the disbanded guild are dropped; null entries are skipped.
        data.invites.removeIf(invite -> invite != null && faction.id.equals(invite.factionId));
        changed();
    }

}
