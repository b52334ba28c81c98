package com.ixvitor.nationfaction.service;
import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.integration.EconomyBridge;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.FactionMember;
import com.ixvitor.nationfaction.model.GuildWar;
import com.ixvitor.nationfaction.model.WarParticipant;
import com.ixvitor.nationfaction.network.NetworkHandler;
import com.ixvitor.nationfaction.store.FactionData;

import cpw.mods.fml.common.FMLLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.world.WorldServer;

import org.apache.logging.log4j.Level;

public final class FactionService {
    private static FactionData data = new FactionData();
    private static boolean dirty;
    private static final Map<String, WarParticipant> pendingWarReturns = new HashMap<String, WarParticipant>();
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
        GuildProgress.recordWithdraw(mp, f, amount, 0L);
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
                checkArenaBounds(war); checkWarWinner(war);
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
            if ("MONEY".equals(war.currency)) winner.warMoneyWon = Math.min(1E15, winner.warMoneyWon + money);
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
        return true;
    }
}
