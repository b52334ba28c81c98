package com.ixvitor.nationfaction.service;
import com.ixvitor.nationfaction.NationFaction;
import com.ixvitor.nationfaction.command.CommandWarCoins;
import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.integration.EconomyBridge;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.FactionRole;
import com.ixvitor.nationfaction.model.GuildWar;
import com.ixvitor.nationfaction.model.WarParticipant;
import com.ixvitor.nationfaction.network.MsgFactionSnapshot;
import com.ixvitor.nationfaction.network.NetworkHandler;
import com.ixvitor.nationfaction.store.FactionData;
import com.ixvitor.nationfaction.util.TextUtil;

import cpw.mods.fml.common.FMLLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.command.ICommandManager;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;

import org.apache.logging.log4j.Level;

public final class FactionService {
    private static FactionData data = new FactionData();
    private static boolean dirty;
    private static final Map<String, WarParticipant> pendingWarReturns = new HashMap<String, WarParticipant>();
    private static final Set<String> pendingSnapshotPlayers = new HashSet<String>();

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
        // Team must be 1 or 2 and slot 1 to 4; these give keys from team1Slot1 to team2Slot4.
        if (!canViewAdmin(player) || team < 1 || team > 2 || slot < 1 || slot > 4) {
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
        if (!canViewAdmin(player) || radius < 8 || radius > 512) {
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

    private static Object warCoinCommandServer;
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
    private static final java.util.Map<String, Long> lastRewardedPair = new java.util.HashMap<String, Long>();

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
        public java.util.List<String> lore = new java.util.ArrayList<String>();
        public long price;
        public int limit;
        public int bought;
        public java.util.List<String> commands = new java.util.ArrayList<String>();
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
            view.lore = new java.util.ArrayList<String>(item.descricao);
            view.price = shopPriceFor(player, item);
            view.limit = item.limite;
            view.bought = WarCoins.bought(uuid, item.id);
            // Delivery commands and the message are only sent to players with shop admin rights;
            // everyone else gets empty values.
            if (hasAdmin(player, "loja")) {
                view.commands = new java.util.ArrayList<String>(item.comandos);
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
    private static java.util.List<String> lines(String text) {
        java.util.List<String> out = new java.util.ArrayList<String>();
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
        // Zero or negative amounts are ignored, so nothing is ever withdrawn this way.
        if (amount > 0.0) {
            EconomyBridge.deposit(playerUuid, amount);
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
}
