package com.ixvitor.nationfaction.service;

import com.google.gson.Gson;
import com.ixvitor.nationfaction.NationFaction;
import com.ixvitor.nationfaction.command.CommandWarCoins;
import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.integration.DbcBridge;
import com.ixvitor.nationfaction.integration.EconomyBridge;
import com.ixvitor.nationfaction.integration.LuckPermsBridge;
import com.ixvitor.nationfaction.model.AuditEntry;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.FactionInvite;
import com.ixvitor.nationfaction.model.FactionMember;
import com.ixvitor.nationfaction.model.FactionRole;
import com.ixvitor.nationfaction.model.GuildBackup;
import com.ixvitor.nationfaction.model.GuildChatMessage;
import com.ixvitor.nationfaction.model.GuildWar;
import com.ixvitor.nationfaction.model.ImageModerationEntry;
import com.ixvitor.nationfaction.model.JoinApplication;
import com.ixvitor.nationfaction.model.TreasuryWithdrawalRequest;
import com.ixvitor.nationfaction.model.WarParticipant;
import com.ixvitor.nationfaction.network.MsgFactionSnapshot;
import com.ixvitor.nationfaction.network.MsgPrepareDimension;
import com.ixvitor.nationfaction.network.NetworkHandler;
import com.ixvitor.nationfaction.network.ServerTaskQueue;
import com.ixvitor.nationfaction.store.FactionData;
import com.ixvitor.nationfaction.store.FactionStore;
import com.ixvitor.nationfaction.util.ImageUrlValidator;
import com.ixvitor.nationfaction.util.TextUtil;
import cpw.mods.fml.common.FMLLog;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.command.ICommandManager;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;
import org.apache.logging.log4j.Level;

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
        // When the counter fires, the members of the top-3 guilds get their rewards.
        if (++rewardTicks >= rewardInterval) {
            rewardTicks = 0;
            payTopRewards();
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
        if (!validMoney(amount) || faction.treasury > MAX_MONEY - amount) { error(player, "Valor invalido ou acima do limite seguro do cofre."); return; }
        if (!EconomyBridge.has(player, amount) || !EconomyBridge.withdraw(player, amount)) {
            error(player, "Saldo insuficiente ou cobranca recusada pelo Vault.");
            return;
        }
        faction.treasury += amount;
        GuildSystems.addProgress(faction, "DEPOSIT_MONEY", (long) Math.floor(amount));
        GuildProgress.today(faction).deposit += amount;
        faction.interestPendingBalance = Math.min(MAX_MONEY, faction.interestPendingBalance + amount);
        if (faction.nextInterestAt <= 0L) faction.nextInterestAt = System.currentTimeMillis() + interestIntervalMillis();
        FactionMember member = faction.member(player.func_110124_au().toString());
        member.contributedMoney = Math.min(MAX_MONEY, member.contributedMoney + amount);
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
        FactionMember member = faction.member(player.func_110124_au().toString());
        // A co-owner's withdrawal above the threshold waits for the owner's approval.
        if (member.role == FactionRole.CO_OWNER && amount > FactionConfig.withdrawalApprovalThreshold) {
            TreasuryWithdrawalRequest request = new TreasuryWithdrawalRequest();
            request.requesterUuid = member.uuid;
            request.requesterName = member.name;
            request.amount = amount;
            request.expiresAt = request.createdAt + FactionConfig.withdrawalRequestHours * 3_600_000L;
            faction.withdrawalRequests.add(request);
            dirty = true;
            save();
            success(player, "Saque de &f$" + formatMoney(amount) + " &aenviado para aprovacao do lider.");
            broadcastFactionSnapshots(faction);
            return;
        }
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
        GuildSystems.subtractProgress(faction, "DEPOSIT_MONEY", (long) Math.ceil(found.amount));
        GuildProgress.recordWithdraw(found.requesterUuid, faction, found.amount, 0L);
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

    public static synchronized void reviewWarJoinRequest(EntityPlayerMP player, String warId, String targetUuid, boolean approve) {
        Faction faction = requireRole(player, FactionRole.OWNER);
        GuildWar war = warById(warId);
        WarParticipant participant = war == null ? null : participant(war, targetUuid);
        if (faction == null
                || war == null
                || participant == null
                || participant.approved
                || !faction.id.equals(participant.guildId)
                || !"PREPARING".equals(war.status) && !"COUNTDOWN".equals(war.status)) {
            error(player, "Solicitacao de participacao indisponivel.");
            return;
        }
        // Any approval or rejection cancels a running countdown, since the roster has changed and
        // readiness must be confirmed again.
        war.status = "PREPARING";
        war.countdownEnd = 0L;
        if (approve) {
            participant.approved = true;
            // A newly approved member always starts not ready, so approval alone can never
            // complete the all-ready check.
            participant.ready = false;
            audit(player.func_70005_c_(), "WAR_MEMBER_APPROVE", faction.id, participant.name);
            success(player, "Participacao de &f" + participant.name + " &aaprovada.");
            EntityPlayerMP target = onlineUuid(participant.uuid);
            if (target != null) {
                success(target, "O lider aprovou sua participacao na guerra.");
            }
        } else {
            war.participants.remove(participant);
            audit(player.func_70005_c_(), "WAR_MEMBER_REJECT", faction.id, participant.name);
            success(player, "Solicitacao de &f" + participant.name + " &arecusada.");
            EntityPlayerMP target = onlineUuid(participant.uuid);
            if (target != null) {
                error(target, "O lider recusou sua participacao na guerra.");
            }
        }
        dirty = true;
        save();
        broadcastSnapshots();
    }

    public static synchronized void toggleWarReady(EntityPlayerMP player, String warId) {
        GuildWar war = warById(warId);
        WarParticipant participant = war == null ? null : participant(war, player.func_110124_au().toString());
        if (participant == null || !participant.approved || !"PREPARING".equals(war.status) && !"COUNTDOWN".equals(war.status)) {
            // The message depends on why the check failed: missing or already approved means not
            // in this preparation, otherwise approval is still pending.
            error(player, participant == null || participant.approved ? "Voce nao esta nessa preparacao." : "Aguarde o lider aceitar sua solicitacao.");
            return;
        }
        participant.ready = !participant.ready;
        // Withdrawing ready during COUNTDOWN drops back to PREPARING; the all-ready check only
        // runs when the player did not just un-ready during a countdown.
        if (!participant.ready && "COUNTDOWN".equals(war.status)) {
            war.status = "PREPARING";
            war.countdownEnd = 0L;
            notifyWar(war, "&cA contagem foi cancelada porque um participante retirou o pronto.");
        } else if (allWarReady(war)) {
            war.status = "COUNTDOWN";
            // The countdown end is wall-clock time three seconds ahead, matching the three seconds
            // announced to the participants.
            war.countdownEnd = System.currentTimeMillis() + 3000L;
            notifyWar(war, "&eTodos estao prontos. A luta iniciara em 3 segundos.");
        }
        dirty = true;
        save();
        broadcastSnapshots();
    }

    public static synchronized void setWarArenaCenter(EntityPlayerMP player) {
        if (!canViewAdmin(player)) {
            error(player, "Sem permissao administrativa.");
            return;
        }
        // Each value is read with the player's current value as default and then set explicitly,
        // so the entry is written even if it did not exist yet.
        FactionConfig.raw.get("guild_war_arena", "dimension", player.field_71093_bK).set(player.field_71093_bK);
        FactionConfig.raw.get("guild_war_arena", "centerX", player.field_70165_t).set(player.field_70165_t);
        FactionConfig.raw.get("guild_war_arena", "centerY", player.field_70163_u).set(player.field_70163_u);
        FactionConfig.raw.get("guild_war_arena", "centerZ", player.field_70161_v).set(player.field_70161_v);
        FactionConfig.raw.get("guild_war_arena", "configured", true).set(true);
        FactionConfig.raw.save();
        // Reloading after the save makes the cached FactionConfig fields pick up the new arena
        // values right away.
        FactionConfig.load(NationFaction.configDir);
        success(player, "Centro da arena definido nesta posicao.");
    }

    public static synchronized void setWarArenaSpawn(EntityPlayerMP player, int team, int slot) {
        if (!canViewAdmin(player)) { error(player, "Sem permissao administrativa."); return; }
        // Team must be 1 or 2 and slot 1 to 4; these give keys from team1Slot1 to team2Slot4.
        if (team < 1 || team > 2 || slot < 1 || slot > 4) {
            error(player, "Use equipe 1-2 e slot 1-4.");
            return;
        }
        String key = "team" + team + "Slot" + slot;
        FactionConfig.raw.get("guild_war_arena", key + "X", player.field_70165_t).set(player.field_70165_t);
        FactionConfig.raw.get("guild_war_arena", key + "Y", player.field_70163_u).set(player.field_70163_u);
        FactionConfig.raw.get("guild_war_arena", key + "Z", player.field_70161_v).set(player.field_70161_v);
        FactionConfig.raw.save();
        FactionConfig.load(NationFaction.configDir);
        success(player, "Spawn da equipe &f" + team + "&a, slot &f" + slot + " &adefinido.");
    }

    public static synchronized void setWarArenaRadius(EntityPlayerMP player, int radius) {
        if (!canViewAdmin(player)) { error(player, "Sem permissao administrativa."); return; }
        if (radius < 8 || radius > 512) {
            error(player, "O raio deve ficar entre 8 e 512.");
            return;
        }
        FactionConfig.raw.get("guild_war_arena", "radius", radius).set(radius);
        FactionConfig.raw.save();
        FactionConfig.load(NationFaction.configDir);
        success(player, "Raio da arena definido para &f" + radius + "&a.");
    }

    public static synchronized void warArenaInfo(EntityPlayerMP player) {
        TextUtil.message(player, "&8[&c&lNationGuild&8] &7Arena: &fDIM " + FactionConfig.warArenaDimension
                + " &7centro &f" + formatCoord(FactionConfig.warCenterX) + ", " + formatCoord(FactionConfig.warCenterY) + ", " + formatCoord(FactionConfig.warCenterZ)
                + " &7raio &f" + FactionConfig.warArenaRadius + " &7configurada: &f" + FactionConfig.warArenaConfigured);
    }

    public static synchronized void sendSnapshot(EntityPlayerMP player) {
        if (player == null || player.field_71135_a == null) {
            return;
        }
        cleanupExpired();
        try {
            String json = buildSnapshot(player);
            // Snapshots larger than 1 000 000 UTF-8 bytes are dropped with a log entry instead of
            // being sent, so that player gets no update this time.
            if (json.getBytes(StandardCharsets.UTF_8).length > 1000000) {
                FMLLog.log("NationGuild", Level.ERROR, "Snapshot excedeu o limite seguro para %s", player.func_70005_c_());
                return;
            }
            NetworkHandler.CHANNEL.sendTo(new MsgFactionSnapshot(json), player);
        }
        catch (Throwable throwable) {
                FMLLog.log("NationGuild", Level.ERROR, throwable, "Falha protegida ao sincronizar %s", player.func_70005_c_());
        }
    }

    public static String chatPrefix(EntityPlayerMP player) {
        Faction faction = byPlayer(player.func_110124_au());
        if (faction == null) {
            return "";
        }
        // Only ranks 1 to 3 get a medal, looked up by rank directly in topPrefixes, so that array
        // needs at least four entries.
        String medal = faction.rank >= 1 && faction.rank <= 3 ? FactionConfig.topPrefixes[faction.rank] + " " : "";
        return TextUtil.color(medal + "&8[&" + faction.tagColor + faction.tag + "&8] &r");
    }

    public static synchronized void reloadConfig(File configDir) {
        FactionConfig.load(configDir);
        GuildShop.load(configDir);
        GuildExtras.loadConfigs();
        recalculateRanking(true);
        broadcastSnapshots();
    }

    private static void nerfTreasuryDefaults() {
        Configuration c = FactionConfig.raw;
        if (c == null) {
            return;
        }
        // The marker makes this a one-time migration; after it is set the treasury values are
        // never adjusted again, even if changed back.
        Property marker = c.get("treasury_interest", "nerf2026Applied", false, "Marcado pelo NationGuild depois de aplicar o nerf do rendimento. Nao mude.");
        if (marker.getBoolean(false)) {
            return;
        }
        nerfValue(c, "basePercent", 0.5, 0.4);
        nerfValue(c, "percentPerLevel", 0.1, 0.08);
        nerfValue(c, "maxPerCycle", 50000000.0, 40000000.0);
        marker.set(true);
        c.save();
        FactionConfig.load(NationFaction.configDir);
    }

    private static void nerfValue(Configuration c, String key, double oldDefault, double newDefault) {
        Property property = c.getCategory("treasury_interest").get(key);
        if (property == null) {
            return;
        }
        double current;
        try {
            current = Double.parseDouble(property.getString().trim());
        }
        catch (Exception ex) {
            return;
        }
        // Only values still equal to the old default are lowered; values an operator changed are
        // left as they are. The tolerance absorbs parse rounding.
        if (Math.abs(current - oldDefault) < 1.0E-9) {
            property.set(newDefault);
            FMLLog.log(Level.INFO, "[NationGuild] Tesouraria: %s %s -> %s", key, String.valueOf(oldDefault), String.valueOf(newDefault));
        }
    }
    private static void registerWarCoinCommand() {
        MinecraftServer server = MinecraftServer.func_71276_C();
        // Registration happens once per server instance; a new server object, as after a restart
        // in the same JVM, registers the command again.
        if (server == null || warCoinCommandServer == server) {
            return;
        }
        try {
            ICommandManager commands = server.func_71187_D();
            if (commands instanceof ServerCommandManager) {
                ((ServerCommandManager)commands).func_71560_a(new CommandWarCoins());
                warCoinCommandServer = server;
            }
        }
        catch (Throwable throwable) {
            FMLLog.log(Level.ERROR, throwable, "[NationGuild] Nao consegui registrar /moedasguerra", new Object[0]);
        }
    }
    private static final Map<String, Long> lastRewardedPair = new HashMap<String, Long>();

    private static void rewardWarCoins(GuildWar war, int team) {
        int size = Math.max(1, war.teamSize);
        long amount = GuildShop.rewardFor(size);
        // A tier that pays nothing ends the reward early, without touching the pair cooldown.
        if (amount <= 0L) {
            return;
        }
        String gid1 = war.challengerGuildId == null ? "" : war.challengerGuildId;
        String gid2 = war.targetGuildId == null ? "" : war.targetGuildId;
        // The pair key is ordered so that challenger/target swapped gives the same key; guilds "b"
        // and "a" both map to "a|b", so the cooldown applies whichever side challenged.
        String key = gid1.compareTo(gid2) < 0 ? gid1 + "|" + gid2 : gid2 + "|" + gid1;
        long now = System.currentTimeMillis();
        long cooldown = Math.max(0, GuildShop.config().intervalo_mesmas_guildas_minutos) * 60000L;
        Long last = lastRewardedPair.get(key);
        if (cooldown > 0L && last != null && now - last < cooldown) {
            // Remaining cooldown is rounded up to whole minutes and never shown as less than 1;
            // with 90 000 ms left, (90 000 + 59 999) / 60 000 = 2 minutes.
            long wait = Math.max(1L, (cooldown - (now - last) + 59999L) / 60000L);
            notifyWar(war, "&7Sem moedas de guerra: essas guildas ja se enfrentaram ha pouco (libera em " + wait + " min).");
            return;
        }
        // The pair is stamped before any payout, so the cooldown starts even if no participant of
        // the winning team qualifies for coins.
        lastRewardedPair.put(key, now);
        for (WarParticipant participant : war.participants) {
            if (participant == null || participant.team != team || !participant.approved || participant.uuid == null || participant.uuid.isEmpty()) {
                continue;
            }
            double event = GuildProgress.eventMultiplier("WAR_COINS");
            double bonus = 1.0 + (GuildExtras.perkValue(participant.guildId, "COINS") + GuildProgress.achievementBonus(participant.guildId, "moedas")) / 100.0;
            // Each payout is floored after both multipliers; with amount 10, event 1.5 and a 5%
            // bonus, 10 * 1.5 * 1.05 = 15.75 pays 15.
            long paid = (long) Math.floor(amount * event * bonus);
            WarCoins.add(participant.uuid, participant.name, paid);
            EntityPlayerMP player = onlineUuid(participant.uuid);
            if (player != null) {
                TextUtil.message(player, "&6+" + paid + (paid == 1L ? " moeda" : " moedas")
                        + " de guerra &7(vitoria " + size + "v" + size + ") &8- total: &f" + WarCoins.coins(participant.uuid));
                sound(player, "random.levelup", 0.6f, 1.4f);
                // Only online winners are queued for a fresh snapshot; offline winners receive
                // their coins but no push.
                pendingSnapshotPlayers.add(participant.uuid);
            }
        }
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

    private static void fillShop(Snapshot snapshot, EntityPlayerMP player) {
        String uuid = player.func_110124_au().toString();
        WarCoins.Entry entry = WarCoins.get(uuid);
        snapshot.warCoins = entry.coins;
        snapshot.warCoinsEarned = entry.earned;
        snapshot.warCoinsSpent = entry.spent;
        GuildShop.Config cfg = GuildShop.config();
        snapshot.shopEnabled = cfg.ativada;
        snapshot.shopTitle = cfg.titulo;
        for (int i = 1; i <= 4; i++) {
            snapshot.warCoinTable.add(i + "v" + i + ": " + GuildShop.rewardFor(i));
        }
        for (GuildShop.Item item : cfg.itens) {
            ShopItemView view = new ShopItemView();
            view.id = item.id;
            view.name = item.nome;
            view.icon = item.icone;
            view.lore = new ArrayList<String>(item.descricao);
            view.price = shopPriceFor(player, item);
            view.limit = item.limite;
            view.bought = WarCoins.bought(uuid, item.id);
            // Delivery commands and the message are only sent to players with shop admin rights;
            // everyone else gets empty values.
            if (hasAdmin(player, "loja")) {
                view.commands = new ArrayList<String>(item.comandos);
                view.message = item.mensagem;
            }
            snapshot.shopItems.add(view);
        }
    }

    public static synchronized void buyShopItem(EntityPlayerMP player, String itemId) {
        GuildShop.Item item = GuildShop.item(itemId);
        // A missing item is passed with price 0 and GuildShop.buy decides how to reject it.
        if (GuildShop.buy(player, itemId, item == null ? 0L : shopPriceFor(player, item))) {
            sound(player, "random.orb", 0.65f, 1.35f);
            if (item != null) {
                // The logged price is computed again after the purchase, so it can differ from the
                // charged price if the discount perk changed in between.
                audit(player.func_70005_c_(), "SHOP_BUY", "", item.id + " (" + shopPriceFor(player, item) + " moedas)");
                dirty = true;
                save();
                GuildSystems.addProgress(byPlayer(player.func_110124_au()), "SHOP_BUY", 1L);
            }
        } else {
            sound(player, "note.bass", 0.7f, 0.65f);
        }
        // The buyer always gets a fresh snapshot, whether the purchase worked or failed.
        sendSnapshot(player);
    }

    private static boolean shopAdmin(EntityPlayerMP player) {
        if (hasAdmin(player, "loja")) {
            return true;
        }
        error(player, "Sem permissao para editar a loja.");
        return false;
    }

    public static synchronized void adminShopSave(EntityPlayerMP player, String data, String moreData) {
        if (!shopAdmin(player)) {
            return;
        }
        // Fields are separated by the ASCII unit separator character.
        String[] parts = data.split("\u001f", -1);
        String[] more = moreData.split("\u001f", -1);
        if (parts.length < 5) {
            error(player, "Dados do item incompletos.");
            return;
        }
        GuildShop.Item item = new GuildShop.Item();
        item.id = parts[0].trim();
        item.nome = parts[1].trim();
        item.icone = parts[2].trim();
        try {
            item.preco = Long.parseLong(parts[3].trim());
            item.limite = parts[4].trim().isEmpty() ? 0 : Integer.parseInt(parts[4].trim());
        }
        catch (NumberFormatException ex) {
            error(player, "Preco e limite precisam ser numeros inteiros.");
            return;
        }
        if (item.preco < 0L || item.limite < 0) {
            error(player, "Preco e limite nao podem ser negativos.");
            return;
        }
        item.descricao = lines(more.length > 0 ? more[0] : "");
        item.comandos = lines(more.length > 1 ? more[1] : "");
        item.mensagem = more.length > 2 ? more[2].trim() : "";
        // An item with no delivery commands is refused, so every saved item hands something out.
        if (item.comandos.isEmpty()) {
            error(player, "Coloque pelo menos um comando de entrega.");
            return;
        }
        boolean exists = GuildShop.item(item.id) != null;
        String err = GuildShop.upsert(NationFaction.configDir, item);
        if (err != null) {
            error(player, err);
            return;
        }
        audit(player.func_70005_c_(), exists ? "SHOP_EDIT" : "SHOP_ADD", "", item.id + " (" + item.preco + " moedas)");
        success(player, (exists ? "Item atualizado: " : "Item adicionado: ") + "&f" + item.id);
        broadcastSnapshots();
    }

    public static synchronized void adminShopRemove(EntityPlayerMP player, String itemId) {
        if (!shopAdmin(player)) {
            return;
        }
        String err = GuildShop.remove(NationFaction.configDir, itemId);
        if (err != null) {
            error(player, err);
            return;
        }
        audit(player.func_70005_c_(), "SHOP_REMOVE", "", itemId);
        success(player, "Item removido da loja: &f" + itemId);
        broadcastSnapshots();
    }

    public static synchronized void adminShopToggle(EntityPlayerMP player, boolean open) {
        if (!shopAdmin(player)) {
            return;
        }
        String err = GuildShop.setEnabled(NationFaction.configDir, open);
        if (err != null) {
            error(player, err);
            return;
        }
        audit(player.func_70005_c_(), open ? "SHOP_OPEN" : "SHOP_CLOSE", "", "");
        success(player, open ? "Loja aberta." : "Loja fechada.");
        broadcastSnapshots();
    }

    // Splits on the ASCII record separator character, dropping blank entries.
    private static List<String> lines(String text) {
        List<String> out = new ArrayList<String>();
        for (String line : text.split("\u001e")) {
            if (!line.trim().isEmpty()) {
                out.add(line.trim());
            }
        }
        return out;
    }

    static long shopPriceFor(EntityPlayerMP player, GuildShop.Item item) {
        Faction faction = byPlayer(player.func_110124_au());
        // The discount is clamped to 0-90%, so a price never drops below a tenth.
        double discount = faction == null ? 0.0 : Math.max(0.0, Math.min(90.0, GuildExtras.perkValue(faction.id, "SHOP_DISCOUNT")));
        // Rounding up keeps fractional prices in the shop's favour; price 15 at 10% off gives
        // 13.5, charged as 14.
        return (long) Math.ceil(item.preco * (1.0 - discount / 100.0));
    }

    static void payMoney(String playerUuid, double amount) {
        // Zero or negative amounts are ignored, so nothing is ever withdrawn this way. Vault
        // accounts are named by player, so the member's name is looked up from the uuid.
        Faction faction = byPlayer(playerUuid);
        if (amount > 0.0 && faction != null) {
            EconomyBridge.deposit(faction.member(playerUuid).name, amount);
        }
    }

    static FactionData dataRef() { return data; }
    static GuildWar warByIdRef(String id) { return warById(id); }

    static boolean restartRound(GuildWar war) {
        if (!FactionConfig.warArenaConfigured) {
            abortRound(war, "Arena indisponivel.");
            return true;
        }
        // All approved participants must be online, alive and above zero health before anyone is
        // moved; returning false leaves the round waiting without touching any player.
        for (WarParticipant participant : war.participants) {
            if (!participant.approved) continue;
            EntityPlayerMP player = onlineUuid(participant.uuid);
            if (player == null || !player.func_70089_S() || player.func_110143_aJ() <= 0.0f) {
                return false;
            }
        }
        int[] used = new int[]{0, 0};
        for (WarParticipant participant : war.participants) {
            if (!participant.approved) continue;
            int team = participant.team - 1;
            // Spawn slots are capped at index 3, so a fifth approved member of one team shares the
            // fourth slot rather than running past the spawn arrays.
            int slot = Math.min(3, used[team]++);
            EntityPlayerMP player = onlineUuid(participant.uuid);
            pendingWarReturns.remove(participant.uuid);
            participant.alive = true;
            player.func_70606_j(player.func_110138_aP());
            player.func_70066_B();
            // Team 1 faces yaw -90 and team 2 faces yaw 90, so the two teams spawn looking toward
            // each other along the X axis.
            if (!teleport(player, FactionConfig.warArenaDimension, FactionConfig.warSpawnX[team][slot], FactionConfig.warSpawnY[team][slot], FactionConfig.warSpawnZ[team][slot], participant.team == 1 ? -90.0f : 90.0f, 0.0f)) {
                // Aborting here can leave earlier participants already teleported and healed; the
                // method still returns true because the round is finished either way.
                abortRound(war, "A dimensao da arena nao esta carregada.");
                return true;
            }
            player.func_70690_d(new PotionEffect(Potion.field_76440_q.field_76415_H, 60, 0, true));
            // Velocity and fall distance are cleared so momentum or a pending fall carried from
            // before the teleport does not hurt the player on arrival.
            player.field_70179_y = 0.0;
            player.field_70181_x = 0.0;
            player.field_70159_w = 0.0;
            player.field_70143_R = 0.0f;
        }
        war.status = "ARENA_COUNTDOWN";
        // Combat begins five seconds after the teleport; announcedSecond starts at 6 so the first
        // countdown tick of 5 is still announced.
        war.combatStart = System.currentTimeMillis() + 5000L;
        war.announcedSecond = 6;
        dirty = true;
        save();
        broadcastSnapshots();
        // The score is read from GuildProgress twice, once for each team.
        FactionService.notifyWar(war, "&a&lPROXIMA RODADA! &fPlacar " + GuildProgress.rounds(war)[0] + " x " + GuildProgress.rounds(war)[1] + "&a.");
        return true;
    }

    static void abortRound(GuildWar war, String reason) {
        // Status is set to ACTIVE before abortWar runs, and progress is forgotten first so the
        // aborted round leaves no score behind.
        war.status = "ACTIVE";
        GuildProgress.forget(war);
        abortWar(war, reason);
    }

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
        GuildProgress.toastFaction(challenger, "FILA: ADVERSARIO ENCONTRADO", target.name + "  " + teamSize + "v" + teamSize + (bestOf == 3 ? "  melhor de 3" : ""), 0xFF83D79A);
        GuildProgress.toastFaction(target, "FILA: ADVERSARIO ENCONTRADO", challenger.name + "  " + teamSize + "v" + teamSize + (bestOf == 3 ? "  melhor de 3" : ""), 0xFF83D79A);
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
        GuildProgress.recordWithdraw(player.func_110124_au().toString(), faction, 0.0, amount);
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
            if (level < 6 || level > 10 || !Double.isFinite(moneyCost) || moneyCost < 0 || moneyCost > MAX_MONEY || tpCost < 0) throw new NumberFormatException();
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
            if (!Double.isFinite(creationMoney) || creationMoney < 0 || creationMoney > MAX_MONEY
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
        // Upgrade costs are indexed by the capacity being bought, so upgradeTp must hold at least
        // maxCapacity + 1 entries; index 0 is never read from here. A guild at capacity 4 with a
        // maxCapacity of 6 is shown the costs at index 5. The money is what upgrade() charges.
        if (own != null && own.capacity < FactionConfig.maxCapacity) {
            int nextCapacity = own.capacity + 1;
            snapshot.nextMoney = GuildSystems.capacityPrice(nextCapacity);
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
                if (onlineMember != null) totalTp += Math.max(0, DbcBridge.getTp(onlineMember));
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
    /**
     * Pays treasury interest for every guild whose timer has come due. The data is always saved at
     * the end, even if nothing changed.
     */
    private static void processTreasuryInterest() {
        if (!FactionConfig.treasuryInterestEnabled) return;
        long now = System.currentTimeMillis();
        long interval = interestIntervalMillis();
        for (Faction f : data.factions) {
            // A zero or negative timestamp means no schedule yet. The first cycle is set one
            // interval ahead and pays nothing this tick.
            if (f.nextInterestAt <= 0L) {
                f.nextInterestAt = now + interval;
                dirty = true;
                continue;
            }
            if (now < f.nextInterestAt) continue;
            // A guild with nobody online pays nothing, and the missed cycles are not carried
            // forward. The timer simply restarts from now.
            if (!hasOnlineMember(f)) {
                f.nextInterestAt = now + interval;
                dirty = true;
                continue;
            }
            // Counts every interval boundary passed since nextInterestAt, including the one just
            // reached. With a 60-minute interval and now 150 minutes past nextInterestAt, due is 1
            // + floorDiv(150, 60) = 3.
            long due = 1L + Math.floorDiv(now - f.nextInterestAt, interval);
            // Caps catch-up at treasuryMaxOfflineCycles, so a long idle stretch cannot compound
            // without limit. The cast to int is safe because the result is never larger than that
            // config value.
            int cycles = (int) Math.min(due, FactionConfig.treasuryMaxOfflineCycles);
            double totalInterest = 0D;
            for (int i = 0; i < cycles; i++) {
                // Only money that has waited a full cycle earns interest, and it is capped at the
                // actual treasury in case the tracked balances drift above it.
                double eligible = Math.min(f.treasury, Math.max(0D, f.interestEligibleBalance));
                if (eligible >= FactionConfig.treasuryMinimumBalance) {
                    double cap = FactionConfig.treasuryMaxInterestPerCycle;
                    double rate = interestRate(f.level) + GuildExtras.perkValue(f.id, "INTEREST");
                    double interest = Math.min(cap, eligible * rate / 100D);
                    if (Double.isFinite(interest) && interest > 0D) {
                        f.treasury += interest;
                        // Interest is added straight to the eligible balance, so it compounds in
                        // later catch-up cycles of this same pass.
                        f.interestEligibleBalance += interest;
                        f.totalInterestEarned += interest;
                        totalInterest += interest;
                    }
                }
                // The pending balance becomes eligible only after this cycle's interest.
                f.interestEligibleBalance += Math.max(0D, f.interestPendingBalance);
                f.interestPendingBalance = 0D;
            }
            // When the cap cut the catch-up short, the schedule restarts from now and the skipped
            // cycles are dropped. Otherwise it advances by whole intervals so the phase is kept.
            // In the example above, nextInterestAt moves forward by 3 × 60 minutes.
            f.nextInterestAt = due > FactionConfig.treasuryMaxOfflineCycles ? now + interval : f.nextInterestAt + due * interval;
            if (totalInterest > 0D) {
                // Interest also gives guild XP at one XP per guildMoneyPerXp of money, rounded
                // down. A zero or negative rate gives no XP and avoids dividing by zero.
                long interestXp = FactionConfig.guildMoneyPerXp <= 0D ? 0L : (long) Math.floor(totalInterest / FactionConfig.guildMoneyPerXp);
                addGuildXp(f, interestXp);
                audit("SYSTEM", "TREASURY_INTEREST", f.id, "$" + formatMoney(totalInterest));
                broadcastFaction(f, "&aO cofre da guilda rendeu &f$" + formatMoney(totalInterest) + "&a.");
            }
            dirty = true;
            broadcastFactionSnapshots(f);
        }
        save();
    }
    private static void payTreasuryWithdrawal(Faction f, EntityPlayerMP mp, double amount) {
        // The player is paid first. The treasury is only debited if Vault accepts the deposit, so
        // a refused payment leaves the guild balance unchanged.
        if (!EconomyBridge.deposit(mp, amount)) { error(mp, "O Vault recusou o pagamento."); return; }
        consumeTreasury(f, amount);
        GuildSystems.subtractProgress(f, "DEPOSIT_MONEY", (long) Math.ceil(amount));
        audit(mp.func_70005_c_(), "TREASURY_WITHDRAW", f.id, "$" + formatMoney(amount));
        GuildProgress.recordWithdraw(mp.func_110124_au().toString(), f, amount, 0L);
        dirty = true; save(); success(mp, "Voce retirou &f$" + formatMoney(amount) + " &ado cofre."); broadcastFactionSnapshots(f);
    }
    /**
     * Money is taken from the pending (not yet eligible) balance first, and only then from the
     * eligible balance, so a withdrawal hurts interest as little as possible. The treasury itself
     * is floored at zero.
     */
    static void consumeTreasury(Faction f, double amount) {
        double remaining = amount;
        double pending = Math.min(remaining, Math.max(0D, f.interestPendingBalance));
        f.interestPendingBalance -= pending; remaining -= pending;
        double eligible = Math.min(remaining, Math.max(0D, f.interestEligibleBalance));
        f.interestEligibleBalance -= eligible;
        f.treasury = Math.max(0D, f.treasury - amount);
        // An almost empty treasury is treated as empty, which wipes floating-point leftovers and
        // restarts the interest timer from now.
        if (f.treasury <= 0.000001D) {
            f.treasury = 0D; f.interestEligibleBalance = 0D; f.interestPendingBalance = 0D;
            f.nextInterestAt = System.currentTimeMillis() + interestIntervalMillis();
        } else {
            // Clamps both tracked balances to the new treasury, so each stays within 0 and
            // treasury.
            f.interestEligibleBalance = Math.min(f.treasury, Math.max(0D, f.interestEligibleBalance));
            f.interestPendingBalance = Math.min(f.treasury, Math.max(0D, f.interestPendingBalance));
        }
    }
    /**
     * A configured interval below one minute is raised to one minute, which keeps the catch-up
     * division safe from a zero interval.
     */
    private static long interestIntervalMillis() { return Math.max(1L, FactionConfig.treasuryInterestIntervalMinutes) * 60_000L; }
    /**
     * Level 1 earns only the base rate, and each level above it adds the per-level percent. A
     * level of 0 or less is treated as level 1.
     */
    private static double interestRate(int level) {
        return FactionConfig.treasuryBaseInterestPercent
            + Math.max(0, level - 1) * FactionConfig.treasuryInterestPerLevelPercent;
    }
    /**
     * Mirrors one cycle of processTreasuryInterest without changing any state. Both places must be
     * kept in step.
     */
    private static double projectedInterest(Faction faction) {
        double eligible = Math.min(faction.treasury, Math.max(0D, faction.interestEligibleBalance));
        if (eligible < FactionConfig.treasuryMinimumBalance) return 0D;
        double rate = interestRate(faction.level) + GuildExtras.perkValue(faction.id, "INTEREST");
        return Math.min(FactionConfig.treasuryMaxInterestPerCycle, eligible * rate / 100D);
    }
    private static boolean hasOnlineMember(Faction faction) {
        if (faction == null || faction.members == null) return false;
        for (FactionMember member : faction.members) if (member != null && onlineUuid(member.uuid) != null) return true;
        return false;
    }
    private static void tickGuildWars() {
        long now = System.currentTimeMillis();
        // Iterates over a copy, because abortWar, finishWar and refundWar remove wars from
        // data.wars during the loop.
        for (GuildWar war : new ArrayList<GuildWar>(data.wars)) {
            if ("PENDING".equals(war.status) && now >= war.expiresAt) {
                refundWar(war); data.wars.remove(war); dirty = true;
                notifyWar(war, "&cO desafio expirou e a aposta foi devolvida.");
                continue;
            }
            if (("PREPARING".equals(war.status) || "COUNTDOWN".equals(war.status)) && now >= war.expiresAt) {
                abortWar(war, "Tempo de preparacao esgotado.");
                continue;
            }
            if ("COUNTDOWN".equals(war.status)) {
                if (!allWarReady(war)) {
                    war.status = "PREPARING"; war.countdownEnd = 0L; dirty = true;
                    notifyWar(war, "&cA contagem foi cancelada.");
                    continue;
                }
                if (now >= war.countdownEnd) startArena(war);
                continue;
            }
            if ("ARENA_COUNTDOWN".equals(war.status)) {
                freezeWarPlayers(war);
                // Rounds the remaining milliseconds up to whole seconds. For example, 2001 ms
                // shows as 3, so the overlay reaches 1 before combat starts instead of showing 0.
                int left = (int) Math.max(0L, (war.combatStart - now + 999L) / 1000L);
                // announcedSecond starts at 4 in startArena, so the first tick announces 3. Each
                // second is then shown only once, even though this runs every tick.
                if (left != war.announcedSecond && left > 0) {
                    war.announcedSecond = left;
                    for (WarParticipant p : war.participants) {
                        EntityPlayerMP player = onlineUuid(p.uuid);
                        if (player != null) NetworkHandler.warOverlay(player, String.valueOf(left), "PREPARE-SE", 25);
                    }
                }
                if (now >= war.combatStart) {
                    war.status = "ACTIVE";
                    for (WarParticipant p : war.participants) {
                        EntityPlayerMP player = onlineUuid(p.uuid);
                        if (player != null) {
                            // Removes the blindness applied when the player entered the arena.
                            player.func_82170_o(Potion.field_76440_q.field_76415_H);
                            NetworkHandler.warOverlay(player, "LUTE!", "A GUERRA COMECOU", 35);
                        }
                    }
                    dirty = true; save(); broadcastSnapshots();
                }
                continue;
            }
            if ("ACTIVE".equals(war.status)) {
                // Each elimination checks the winner itself, so fighters who were already out
                // are checked first.
                checkWarWinner(war); checkArenaBounds(war);
            }
        }
        if (dirty) save();
    }
    public static synchronized void onWarDeath(EntityPlayerMP player) {
        eliminateWarParticipant(player.func_110124_au().toString(), "foi derrotado");
    }
    public static synchronized void onWarRespawn(EntityPlayerMP player) {
        returnWarPlayer(player);
    }
    public static synchronized boolean allowWarDamage(EntityPlayerMP victim, DamageSource source) {
        String victimUuid = victim.func_110124_au().toString();
        WarParticipant victimParticipant = activeParticipant(victimUuid);
        Entity attacker = source == null ? null : source.func_76346_g();
        WarParticipant attackerParticipant = attacker instanceof EntityPlayerMP
            ? activeParticipant(((EntityPlayerMP) attacker).func_110124_au().toString()) : null;
        // Damage between two players who are not in a war is left alone.
        if (victimParticipant == null && attackerParticipant == null) return true;
        // Fighters cannot be hurt during the arena countdown, from any source.
        if (victimParticipant != null && warForParticipant(victimParticipant) != null
            && "ARENA_COUNTDOWN".equals(warForParticipant(victimParticipant).status)) return false;
        // Damage with no entity behind it, such as falling or lava, still applies to an active
        // fighter.
        if (victimParticipant != null && attacker == null) return true;
        if (victimParticipant == null || attackerParticipant == null) return false;
        GuildWar war = warForParticipant(victimParticipant);
        GuildWar attackerWar = warForParticipant(attackerParticipant);
        // Within a war, damage is allowed only between opposite teams of the same war, and only
        // once it is ACTIVE.
        return war != null && war == attackerWar && "ACTIVE".equals(war.status)
            && victimParticipant.team != attackerParticipant.team;
    }
    private static void startArena(GuildWar war) {
        if (!FactionConfig.warArenaConfigured || !allWarReady(war)) { abortWar(war, "Arena indisponivel ou equipe incompleta."); return; }
        // All return locations are recorded before anyone is moved, so an abort partway through
        // can still send everyone back.
        for (WarParticipant p : war.participants) {
            EntityPlayerMP player = onlineUuid(p.uuid);
            if (player == null) { abortWar(war, "Um participante ficou offline."); return; }
            p.returnDimension = player.field_71093_bK; p.returnX = player.field_70165_t; p.returnY = player.field_70163_u; p.returnZ = player.field_70161_v;
            p.returnYaw = player.field_70177_z; p.returnPitch = player.field_70125_A; p.hasReturnLocation = true; p.alive = true;
        }
        int[] slots = {0, 0};
        for (WarParticipant p : war.participants) {
            // Team numbers 1 and 2 map to indexes 0 and 1. Each player takes the next spawn slot
            // of their team, in participant order. freezeWarPlayers must walk the list in the same
            // order so it gets the same slots.
            int team = p.team - 1, slot = slots[team]++;
            EntityPlayerMP player = onlineUuid(p.uuid);
            if (!teleport(player, FactionConfig.warArenaDimension, FactionConfig.warSpawnX[team][slot],
                FactionConfig.warSpawnY[team][slot], FactionConfig.warSpawnZ[team][slot], p.team == 1 ? -90F : 90F, 0F)) {
                abortWar(war, "A dimensao da arena nao esta carregada.");
                return;
            }
            NetworkHandler.closeWarMenu(player);
            // Blindness for 100 ticks covers the three-second countdown. Zeroing motion and fall
            // distance stops players from arriving with leftover velocity or fall damage.
            player.func_70690_d(new PotionEffect(Potion.field_76440_q.field_76415_H, 100, 0, true));
            player.field_70179_y = 0D; player.field_70181_x = 0D; player.field_70159_w = 0D; player.field_70143_R = 0F;
        }
        war.status = "ARENA_COUNTDOWN"; war.combatStart = System.currentTimeMillis() + 3000L; war.announcedSecond = 4; dirty = true; save(); broadcastSnapshots();
    }
    private static void freezeWarPlayers(GuildWar war) {
        int[] slots = {0, 0};
        for (WarParticipant p : war.participants) {
            int team = p.team - 1, slot = slots[team]++; EntityPlayerMP player = onlineUuid(p.uuid);
            // A player who goes offline during the countdown is marked dead, so the war resolves
            // when combat starts.
            if (player == null) { p.alive = false; continue; }
            double x = FactionConfig.warSpawnX[team][slot], y = FactionConfig.warSpawnY[team][slot], z = FactionConfig.warSpawnZ[team][slot];
            // Players are only moved back when they have left the exact spawn point, with a
            // tolerance of 0.1 blocks, rather than being teleported every tick.
            if (player.field_71093_bK != FactionConfig.warArenaDimension || distanceSq(player.field_70165_t, player.field_70163_u, player.field_70161_v, x, y, z) > .01D)
                teleport(player, FactionConfig.warArenaDimension, x, y, z, p.team == 1 ? -90F : 90F, 0F);
            player.field_70179_y = 0D; player.field_70181_x = 0D; player.field_70159_w = 0D; player.field_70143_R = 0F;
        }
    }
    private static void checkArenaBounds(GuildWar war) {
        double radiusSq = (double) FactionConfig.warArenaRadius * FactionConfig.warArenaRadius;
        for (WarParticipant p : war.participants) {
            if (!p.alive) continue;
            EntityPlayerMP player = onlineUuid(p.uuid);
            if (player == null || player.field_71093_bK != FactionConfig.warArenaDimension
                || distanceSq(player.field_70165_t, player.field_70163_u, player.field_70161_v, FactionConfig.warCenterX, FactionConfig.warCenterY, FactionConfig.warCenterZ) > radiusSq)
                eliminateWarParticipant(p.uuid, "saiu da arena");
        }
    }
    private static void checkWarWinner(GuildWar war) {
        int left = aliveCount(war, 1), right = aliveCount(war, 2);
        if (left > 0 && right > 0) return;
        // If both teams are wiped out at the same moment, team 0 is a draw and the stakes are
        // refunded.
        if (left == 0 && right == 0) finishWar(war, 0);
        else finishWar(war, left > 0 ? 1 : 2);
    }
    private static void finishWar(GuildWar war, int team) {
        Faction challenger = byId(war.challengerGuildId), target = byId(war.targetGuildId);
        if (challenger == null || target == null) { refundWar(war); returnParticipants(war); data.wars.remove(war); dirty = true; save(); broadcastSnapshots(); return; }
        // If roundEnd returns true, the war is kept running for another round, so no payout or
        // cleanup happens.
        if (GuildProgress.roundEnd(war, team)) return;
        Faction winner = team == 1 ? challenger : team == 2 ? target : null;
        Faction loser = team == 1 ? target : team == 2 ? challenger : null;
        if (winner == null) { refundWar(war); notifyWar(war, "&eA guerra terminou empatada. As apostas foram devolvidas."); }
        else {
            // The pot only includes stakes that were actually paid. A side that never paid adds
            // nothing.
            double money = (war.challengerPaid ? war.stake : 0) + (war.targetPaid ? war.stake : 0);
            creditWarStake(winner, war.currency, money);
            if (winner.warWins < Integer.MAX_VALUE) winner.warWins++;
            if (loser.warLosses < Integer.MAX_VALUE) loser.warLosses++;
            if ("MONEY".equals(war.currency)) winner.warMoneyWon = Math.min(MAX_MONEY, winner.warMoneyWon + money);
            else winner.warTpWon = safeAdd(winner.warTpWon, (long)money);
            audit("SYSTEM", "WAR_WIN", winner.id, warLabel(war));
            rewardWarCoins(war, team);
            notifyWar(war, "&6" + winner.name + " venceu a guerra e recebeu &f" + ("MONEY".equals(war.currency) ? "$" + formatMoney(money) : ((long)money) + " TP") + "&6 no cofre!");
        }
        GuildSystems.onWarFinished(war, challenger, target, winner);
        returnParticipants(war); data.wars.remove(war); dirty = true; save(); broadcastSnapshots();
    }
    private static void eliminateWarParticipant(String uuid, String reason) {
        for (GuildWar war : new ArrayList<GuildWar>(data.wars)) {
            if (!"ACTIVE".equals(war.status) && !"ARENA_COUNTDOWN".equals(war.status)) continue;
            WarParticipant p = participant(war, uuid);
            // A participant is only eliminated once, and the first matching war ends the search.
            if (p == null || !p.alive) continue;
            p.alive = false; p.ready = false;
            EntityPlayerMP player = onlineUuid(uuid);
            // A dead player cannot be teleported yet. The return is queued and carried out in
            // onWarRespawn.
            if (player != null && player.func_70089_S()) teleportReturn(player, p);
            else pendingWarReturns.put(uuid, p);
            notifyWar(war, "&c" + p.name + " " + reason + ".");
            dirty = true;
            if ("ACTIVE".equals(war.status)) checkWarWinner(war);
            return;
        }
    }
    private static void returnWarPlayer(EntityPlayerMP player) {
        WarParticipant participant = pendingWarReturns.remove(player.func_110124_au().toString());
        if (participant != null) teleportReturn(player, participant);
    }
    private static void teleportReturn(EntityPlayerMP player, WarParticipant participant) {
        player.func_82170_o(Potion.field_76440_q.field_76415_H);
        if (participant.hasReturnLocation) teleport(player, participant.returnDimension, participant.returnX, participant.returnY,
            participant.returnZ, participant.returnYaw, participant.returnPitch);
    }
    private static boolean teleport(EntityPlayerMP player, int dimension, double x, double y, double z, float yaw, float pitch) {
        if (player == null || player.field_71135_a == null || !Double.isFinite(x)
            || !Double.isFinite(y) || !Double.isFinite(z)) return false;
        MinecraftServer server = MinecraftServer.func_71276_C();
        WorldServer world = server == null ? null : server.func_71218_a(dimension);
        if (world == null || server.func_71203_ab() == null) return false;
        try {
            // Changing dimension first loads the player into the target world. The position is
            // then set again, in case the teleporter placed them elsewhere.
            if (player.field_71093_bK != dimension) {
                // The client registers a dimension id it does not know before it is moved there.
                NetworkHandler.CHANNEL.sendTo(new MsgPrepareDimension(dimension), player);
                server.func_71203_ab().transferPlayerToDimension(player, dimension,
                    new DirectTeleporter(world, x, y, z, yaw, pitch));
            }
            player.func_70012_b(x, y, z, yaw, pitch);
            // Sync the target position to the client.
            player.func_70634_a(x, y, z);
            player.field_70143_R = 0F;
            // Success means the player actually ended up in the target world and dimension.
            return player.field_70170_p == world && player.field_71093_bK == dimension;
        } catch (Throwable error) {
            FMLLog.log("NationGuild", Level.ERROR, error,
                "Falha protegida ao teleportar jogador para DIM %s", dimension); return false;
        }
    }
    private static void abortWar(GuildWar war, String reason) {
        refundWar(war);
        for (WarParticipant p : war.participants) {
            EntityPlayerMP player = onlineUuid(p.uuid);
            if (player != null && p.hasReturnLocation) teleportReturn(player, p);
            else if (p.hasReturnLocation) pendingWarReturns.put(p.uuid, p);
        }
        data.wars.remove(war); dirty = true;
        notifyWar(war, "&cGuerra cancelada: " + reason + " As apostas foram devolvidas.");
        broadcastSnapshots();
    }
    private static void cancelWarsForGuild(String guildId, String reason) {
        for (GuildWar war : new ArrayList<GuildWar>(data.wars))
            if (guildId.equals(war.challengerGuildId) || guildId.equals(war.targetGuildId)) abortWar(war, reason);
    }
    private static void returnParticipants(GuildWar war) {
        if (war.participants == null) return;
        for (WarParticipant participant : war.participants) {
            if (participant == null || participant.uuid == null) continue;
            EntityPlayerMP player = onlineUuid(participant.uuid);
            if (player == null || !player.func_70089_S()) {
                pendingWarReturns.put(participant.uuid, participant);
                continue;
            }
            teleportReturn(player, participant);
        }
    }
    /**
     * Any war that was past PENDING when the server stopped is refunded and removed. Its players
     * are sent back now, or when they next respawn.
     */
    private static void recoverInterruptedWars() {
        for (GuildWar war : new ArrayList<GuildWar>(data.wars)) {
            if ("PENDING".equals(war.status)) continue; // Pending challenges are kept.
            refundWar(war);
            for (WarParticipant participant : war.participants) {
                EntityPlayerMP player = onlineUuid(participant.uuid);
                if (player != null && participant.hasReturnLocation) teleportReturn(player, participant);
                else if (participant.hasReturnLocation) pendingWarReturns.put(participant.uuid, participant);
            }
            data.wars.remove(war); dirty = true;
        }
    }
    static boolean reserveWarStake(Faction faction, String currency, double amount) {
        if ("MONEY".equals(currency)) {
            // MONEY stakes are taken through consumeTreasury, so the interest balances stay
            // consistent with the treasury.
            if (faction.treasury < amount) return false;
            consumeTreasury(faction, amount);
            return true;
        }
        // TP stakes are whole numbers, so any fractional part of the amount is dropped.
        long tp = (long) amount;
        if (faction.treasuryTp < tp) return false;
        faction.treasuryTp -= tp;
        faction.totalTp = Math.max(0L, faction.totalTp - tp);
        return true;
    }

    /**
     * Returns a war stake to a guild. MONEY is capped at 1e15 and also counts as pending interest
     * balance, which never exceeds the treasury. For TP, the amount is truncated to a whole
     * number.
     */
    static void creditWarStake(Faction g, String currency, double amount)
    {
        if (g == null || !validMoney(amount)) return;
        if ("MONEY".equals(currency))
        {
            g.treasury = Math.min(MAX_MONEY, g.treasury + amount);
            g.interestPendingBalance = Math.min(g.treasury,
                    Math.min(MAX_MONEY, g.interestPendingBalance + amount));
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
            // A faction is dropped when it has no id, a blank name or a duplicate id. The first
            // named faction with a given id wins.
            if (g == null || g.id == null || g.id.isEmpty()
                    || g.name == null || g.name.trim().isEmpty() || !guildIds.add(g.id))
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
        for (Map.Entry<String, String> entry : adminChatSelection.entrySet()) {
            if (!faction.id.equals(entry.getValue())) continue;
            pendingSnapshotPlayers.add(entry.getKey());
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
        return server == null ? null : server.func_71203_ab().func_152612_a(name);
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
}
