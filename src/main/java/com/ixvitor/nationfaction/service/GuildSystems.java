/*
 * Runs guild missions, the season and its rankings and prizes, the war matchmaking queue, perk
 * purchases and reward delivery, all on the shared persisted data in GuildExtras. The server tick
 * calls tick(), and every 20th call does the per-second work in a fixed order: roll the mission
 * periods, refund or pair queue entries, check for the end of the season, measure state-type
 * missions, advance GuildProgress, prune deleted guilds now and then, and save. Mission progress
 * flows from addProgress, subtractProgress and evaluateState into complete, which calls deliver;
 * deliver hands rewards to online members and parks them in per-player pending lists that onLogin
 * drains. Each mutation calls GuildExtras.markDirty, and the saveIfDirty at the end of the same
 * tick picks it up. fill copies this state into a player's snapshot for the menus.
 */
package com.ixvitor.nationfaction.service;

import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.integration.DbcBridge;
import com.ixvitor.nationfaction.integration.EconomyBridge;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.FactionMember;
import com.ixvitor.nationfaction.model.FactionRole;
import com.ixvitor.nationfaction.model.GuildBackup;
import com.ixvitor.nationfaction.model.GuildWar;
import com.ixvitor.nationfaction.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Missoes, temporada e rankings, fila de guerra, melhorias e entregas pendentes. Roda uma vez por
 * segundo a partir do tick do servidor.
 */
public final class GuildSystems {
    /**
     * Counts tick calls between per-second runs; it never exceeds 20 because it is reset when the
     * 20th call falls through.
     */
    private static int ticks;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms: an unmatched queue entry older than this is refunded and
     * removed by processQueue.
     */
    private static final long QUEUE_TIMEOUT_MS = 30L * 60L * 1000L;
    /**
     * Seconds since the last cleanupDeleted; it reaches 600 once every ten minutes of ticking.
     */
    private static int cleanupSeconds;

    /**
     * Package-visible and non-final, so other classes in the service package can read or replace
     * it. The keys match GuiFaction.rankingKey and the admin prize editor.
     */
    static String[] EXTRA_RANKINGS = {"PATRIMONIO", "VITORIAS", "TP", "MEMBROS"};

    private GuildSystems() {
    }

    /** Called every server tick; the work runs once a second (20 ticks). */
    static void tick() {
        // Pre-increment: calls 1 to 19 return early, and the 20th passes and resets the counter.
        if (++ticks < 20) return;
        ticks = 0;
        List<Faction> factions = FactionService.dataRef().factions;
        // Periods roll before evaluateState so that on a new day the freshly drawn missions are
        // measured in the same second, after clearProgress has dropped the old ones.
        rollPeriods();
        processQueue();
        checkSeason(factions);
        for (Faction f : factions) evaluateState(f);
        GuildProgress.tickSecond(factions);
        // Every ten minutes the data of guilds that no longer exist is dropped.
        if (++cleanupSeconds >= 600) {
            cleanupSeconds = 0;
            cleanupDeleted(factions);
        }
        // Placed after every step so that any markDirty raised during this second is seen by the
        // save check.
        GuildExtras.saveIfDirty();
    }

    /**
     * Drops the progress kept for deleted guilds: those in neither the given list of existing
     * guilds nor a backup.
     */
    static void cleanupDeleted(List<Faction> existing) {
        // Backed-up guild ids are kept as well, so their progress survives while they are missing
        // from the live list.
        Set<String> keep = new HashSet<String>();
        for (Faction f : existing) keep.add(f.id);
        for (GuildBackup backup : FactionService.dataRef().backups) keep.add(backup.guildId);
        GuildExtras.Data d = GuildExtras.data();
        // The ten per-guild maps have different value types, so they are gathered as wildcard maps
        // to prune them all in one loop by key.
        List<Map<String, ?>> byGuild = new ArrayList<Map<String, ?>>();
        Collections.<Map<String, ?>>addAll(byGuild, d.perks, d.progress, d.completed, d.seasonPoints, d.paidWeek,
                d.achievements, d.missionsDone, d.top3Weeks, d.top1Weeks, d.ledger);
        boolean changed = false;
        // retainAll on a keySet view removes the matching entries from the map itself and returns
        // true if anything went; the |= records whether any map shrank.
        for (Map<String, ?> map : byGuild) changed |= map.keySet().retainAll(keep);
        // An explicit iterator is used because removing from the list inside a for-each would
        // throw ConcurrentModificationException.
        for (Iterator<GuildExtras.QueueEntry> it = d.queue.iterator(); it.hasNext(); ) {
            if (!keep.contains(it.next().guildId)) {
                it.remove();
                changed = true;
            }
        }
        // Nothing is marked dirty when no guild was gone, so a quiet cleanup causes no save.
        if (changed) GuildExtras.markDirty();
    }

    /* ============================ PERIODOS ============================ */

    /** "yyyy-MM-dd" in local time. */
    static String dayKey(long ts) {
        // Formats in the JVM's default time zone; Locale.ROOT only fixes the digits, so keys sort
        // and compare as plain strings.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(ts));
    }

    /** The day key of the Monday that starts the week. */
    static String weekKey(long ts) {
        // Every timestamp from Monday 00:00 up to the next Monday maps to the same key, which is
        // the key rollPeriods and paidWeek compare.
        return dayKey(periodStart(true, ts));
    }

    /**
     * Local midnight of the day after ts; adding one calendar day instead of 86,400,000 ms keeps
     * it on midnight when a daylight-saving day is 23 or 25 hours long.
     */
    static long nextDayAt(long ts) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(periodStart(false, ts));
        c.add(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }

    /**
     * Local Monday 00:00 of the week after the one holding ts, which is when the weekly missions
     * and a weekly season turn over.
     */
    static long nextWeekAt(long ts) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(periodStart(true, ts));
        c.add(Calendar.DATE, 7);
        return c.getTimeInMillis();
    }

    /** Midnight of the day, or of the Monday of the week, holding now. */
    private static long periodStart(boolean weekly, long now) {
        // Calendar.getInstance uses the server's default time zone, so every period boundary is
        // local midnight. Calendar numbers Sunday 1 through Saturday 7, so Saturday steps back (7
        // + 5) % 7 = 5 days, whatever the locale's first day of the week is.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Monday is 0 days back, Sunday 6.
        if (weekly) c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return c.getTimeInMillis();
    }

    /** A new day or week clears the old missions and draws new ones, the same for every guild. */
    private static void rollPeriods() {
        long now = System.currentTimeMillis();
        GuildExtras.Data d = GuildExtras.data();
        GuildExtras.MissionsConfig mc = GuildExtras.missions();
        String day = dayKey(now);
        // The stored period key is compared to today's, so a change is also noticed after a
        // restart; when dailyPeriod is still null the comparison fails and the first draw happens.
        if (!day.equals(d.dailyPeriod)) {
            // The old ids must be cleared before activeDaily is replaced, because clearProgress
            // needs them to find what to remove.
            clearProgress(d.activeDaily);
            // The day string is the seed, so every guild and any restart on the same day get the
            // same draw.
            d.activeDaily = pick(mc.diarias, mc.diarias_por_dia, day);
            d.dailyPeriod = day;
            GuildExtras.markDirty();
        }
        String week = weekKey(now);
        if (!week.equals(d.weeklyPeriod)) {
            clearProgress(d.activeWeekly);
            // The "S" prefix gives the weekly draw a seed that differs from the daily draw of the
            // Monday with the same key.
            d.activeWeekly = pick(mc.semanais, mc.semanais_por_semana, "S" + week);
            d.weeklyPeriod = week;
            GuildExtras.markDirty();
        }
    }

    /**
     * Only the given ids are touched, so progress and completions of the other period's missions
     * stay.
     */
    private static void clearProgress(List<String> keys) {
        for (Map<String, Long> progress : GuildExtras.data().progress.values()) progress.keySet().removeAll(keys);
        for (List<String> done : GuildExtras.data().completed.values()) done.removeAll(keys);
    }

    /** Draws n mission ids from the pool; the seed (the period) makes the draw repeatable. */
    private static List<String> pick(List<GuildExtras.MissionDef> pool, int n, String seed) {
        List<String> ids = new ArrayList<String>();
        // Null definitions, empty ids and repeated ids are skipped, so n counts distinct missions.
        for (GuildExtras.MissionDef m : pool) if (m != null && !m.id.isEmpty() && !ids.contains(m.id)) ids.add(m.id);
        // String.hashCode is fixed by the language, so the same pool in the same order with the
        // same seed always shuffles the same way.
        Collections.shuffle(ids, new Random(seed.hashCode()));
        // Clamps n to the pool: n = 5 with 3 ids gives all 3, and a negative n gives none. The
        // copy detaches the result from the subList view of ids.
        return new ArrayList<String>(ids.subList(0, Math.max(0, Math.min(n, ids.size()))));
    }

    /** Whether the mission is one of this period's. */
    private static boolean active(String missionId) {
        return GuildExtras.data().activeDaily.contains(missionId) || GuildExtras.data().activeWeekly.contains(missionId);
    }

    /**
     * Creates and stores an empty map on first use, so callers can write into it; even a read
     * through this method adds the guild to progress.
     */
    private static Map<String, Long> progressOf(String factionId) {
        Map<String, Long> progress = GuildExtras.data().progress.get(factionId);
        if (progress == null) {
            progress = new HashMap<String, Long>();
            GuildExtras.data().progress.put(factionId, progress);
        }
        return progress;
    }

    private static List<String> completedOf(String factionId) {
        List<String> done = GuildExtras.data().completed.get(factionId);
        if (done == null) {
            done = new ArrayList<String>();
            GuildExtras.data().completed.put(factionId, done);
        }
        return done;
    }

    /* ============================ MISSOES ============================ */

    /** Adds to every active, unfinished mission of that type and completes it at its goal. */
    static void addProgress(Faction f, String type, long amount) {
        // Zero or negative amounts are ignored, and nothing counts while missions are switched
        // off.
        if (f == null || amount <= 0 || !GuildExtras.missions().ativado) return;
        Map<String, Long> progress = progressOf(f.id);
        List<String> done = completedOf(f.id);
        for (String id : activeIds()) {
            GuildExtras.MissionDef m = GuildExtras.mission(id);
            // Types match case-insensitively; a completed mission is skipped, so its progress
            // stays where it reached the goal.
            if (m == null || !type.equalsIgnoreCase(m.tipo) || done.contains(id)) continue;
            Long current = progress.get(id);
            // Saturating add: with current = Long.MAX_VALUE - 5 and amount 10, only 5 is added, so
            // the sum stops at Long.MAX_VALUE instead of wrapping negative.
            long value = current == null ? amount : current + Math.min(amount, Long.MAX_VALUE - current);
            progress.put(id, value);
            // complete adds the id to done, which makes later calls skip it; the loop runs over
            // the copy from activeIds, so completing does not disturb it.
            if (value >= m.meta) complete(f, m);
        }
        GuildExtras.markDirty();
    }

    /** Withdrawals take progress back from unfinished missions, never below zero. */
    static void subtractProgress(Faction f, String type, long amount) {
        // Unlike addProgress, this does not check whether missions are enabled.
        if (f == null || amount <= 0) return;
        Map<String, Long> progress = progressOf(f.id);
        List<String> done = completedOf(f.id);
        for (String id : activeIds()) {
            GuildExtras.MissionDef m = GuildExtras.mission(id);
            Long current = progress.get(id);
            // A mission with no recorded progress stays absent, and a completed one is never
            // reduced.
            if (m == null || current == null || !type.equalsIgnoreCase(m.tipo) || done.contains(id)) continue;
            // For example, 30 of progress minus a 50 withdrawal stores 0.
            progress.put(id, Math.max(0L, current - amount));
        }
        GuildExtras.markDirty();
    }

    /** The state types are measured, not counted: members, members online, level, new members. */
    private static void evaluateState(Faction f) {
        // Runs each second for every guild, so these values follow the guild's current state
        // instead of adding up.
        if (!GuildExtras.missions().ativado) return;
        List<String> done = completedOf(f.id);
        for (String id : activeIds()) {
            GuildExtras.MissionDef m = GuildExtras.mission(id);
            if (m == null || done.contains(id)) continue;
            String type = m.tipo.toUpperCase(Locale.ROOT);
            long value;
            // MEMBERS and LEVEL are read straight off the guild; ONLINE counts members with an
            // online player, RECRUIT counts members whose joinedAt is at or after the start of the
            // mission's day or week, and any other type is left to addProgress.
            if (type.equals("MEMBERS")) value = f.members.size();
            else if (type.equals("LEVEL")) value = f.level;
            else if (type.equals("ONLINE") || type.equals("RECRUIT")) {
                // RECRUIT counts the members who joined in this mission's day or week.
                long since = type.equals("RECRUIT") ? periodStart(GuildExtras.isWeekly(id), System.currentTimeMillis()) : 0L;
                value = 0;
                for (FactionMember member : f.members) {
                    if (type.equals("ONLINE") ? FactionService.onlineUuid(member.uuid) != null : member.joinedAt >= since) value++;
                }
            } else continue;
            Long current = progressOf(f.id).get(id);
            // An unchanged value is skipped so that a steady guild does not mark the data dirty
            // every second; unboxing makes this a numeric comparison.
            if (current != null && current == value) continue;
            // Unlike the counted types, a measured value can go down, for example when members
            // leave or go offline.
            progressOf(f.id).put(id, value);
            GuildExtras.markDirty();
            // Once completed, the mission joins done and is no longer measured this period.
            if (value >= m.meta) complete(f, m);
        }
    }

    /**
     * Returns a new list, daily ids first, so callers loop over a fixed copy of both active pools.
     */
    private static List<String> activeIds() {
        List<String> ids = new ArrayList<String>(GuildExtras.data().activeDaily);
        ids.addAll(GuildExtras.data().activeWeekly);
        return ids;
    }

    /**
     * Every member gets the mission XP (through the reward commands, at login for those offline)
     * and its war coins; the guild gets season points.
     */
    private static void complete(Faction f, GuildExtras.MissionDef m) {
        List<String> done = completedOf(f.id);
        // The guard stops a second completion when both evaluateState and addProgress reach the
        // goal in the same second.
        if (done.contains(m.id)) return;
        done.add(m.id);
        GuildExtras.Data d = GuildExtras.data();
        // missionsDone is a lifetime count per guild; clearProgress never touches it, so it keeps
        // growing across periods.
        Integer count = d.missionsDone.get(f.id);
        d.missionsDone.put(f.id, count == null ? 1 : count + 1);
        GuildProgress.today(f).missions++;
        boolean weekly = GuildExtras.isWeekly(m.id);
        GuildExtras.SeasonConfig season = GuildExtras.season();
        // Weekly missions give pontos_missao_semanal and daily ones pontos_missao_diaria, through
        // addSeasonPoints and its event multiplier.
        addSeasonPoints(f, weekly ? season.pontos_missao_semanal : season.pontos_missao_diaria);
        // xp = round(m.xp * (1 + bonus / 100)); for example 100 XP with a 20% bonus gives 120.
        long xp = Math.round(m.xp * (1.0 + missionXpBonus(f) / 100.0));
        // War coins go to every member at once, online or not; only the XP waits for login through
        // deliver.
        for (FactionMember member : f.members) WarCoins.add(member.uuid, member.name, m.moedas);
        deliver(f.id, "XP:" + xp, "&a&l[MISSAO] &fConcluida: &e" + m.nome + " &7(+" + xp + " XP"
                + (m.moedas > 0 ? ", +" + m.moedas + " moedas de guerra" : "") + ")");
        FactionService.audit("SYSTEM", "MISSION_DONE", f.id, m.id);
        GuildProgress.toastFaction(f, "MISSAO CONCLUIDA", m.nome + "  +" + xp + " XP", 0xFF83D79A);
        GuildExtras.markDirty();
    }

    /** The MISSION_XP perk percent, raised by a MISSION_XP event multiplier. */
    private static double missionXpBonus(Faction f) {
        double perk = f == null ? 0.0 : GuildExtras.perkValue(f.id, "MISSION_XP");
        // The perk and the event multiply rather than add: a 10% perk with an event multiplier of
        // 2 gives (1.1 * 2 - 1) * 100 = 120%. With no guild the perk counts as 0, so a 1.5
        // multiplier gives 50%.
        return ((1.0 + perk / 100.0) * GuildProgress.eventMultiplier("MISSION_XP") - 1.0) * 100.0;
    }

    /**
     * Hands every member the tag's reward with the message; members offline get it at their next
     * login. A tag "XP:n" runs the mission reward commands with n as %xp%; a tag "TP:n", followed
     * by commands each after a \u001E, gives n TP and runs those commands.
     */
    static void deliver(String factionId, String tag, String message) {
        Faction f = FactionService.byId(factionId);
        // An unknown guild id delivers nothing and marks nothing dirty.
        if (f == null) return;
        // The tag and message are joined by U+001F, and hand splits at the first one, so a tag
        // must not contain that character.
        String entry = tag + '\u001F' + message;
        for (FactionMember member : f.members) {
            EntityPlayerMP online = FactionService.onlineUuid(member.uuid);
            if (online != null) {
                hand(online, entry);
                continue;
            }
            // The pending list is keyed by the member's uuid field; onLogin looks it up by the
            // player's UUID string, and the list is created on first use.
            List<String> pending = GuildExtras.data().pending.get(member.uuid);
            if (pending == null) {
                pending = new ArrayList<String>();
                GuildExtras.data().pending.put(member.uuid, pending);
            }
            pending.add(entry);
        }
        GuildExtras.markDirty();
    }

    private static void hand(EntityPlayerMP player, String entry) {
        // Entries built by deliver always contain the separator, so split is never -1 here.
        int split = entry.indexOf('\u001F');
        String tag = entry.substring(0, split);
        if (tag.startsWith("XP:")) {
            for (String command : GuildExtras.missions().comandos_recompensa) {
                // tag.substring(3) is the number after "XP:", and it replaces %xp% in each
                // configured reward command.
                runFor(command.replace("%xp%", tag.substring(3)), player.func_70005_c_(), player.func_110124_au().toString());
            }
        } else if (tag.startsWith("TP:")) {
            // parts[0] is "TP:n" and each later part is a command; "TP:50", U+001E, "say %player%"
            // gives 50 TP and runs one command.
            String[] parts = tag.split("\u001E");
            DbcBridge.giveTp(player.func_70005_c_(), Integer.parseInt(parts[0].substring(3)));
            for (int i = 1; i < parts.length; i++) runFor(parts[i], player.func_70005_c_(), player.func_110124_au().toString());
        }
        // The message goes out for any tag, so a tag with neither prefix only sends the text.
        TextUtil.message(player, entry.substring(split + 1));
    }

    private static void runFor(String command, String name, String uuid) {
        // The placeholders are replaced after trimming, so the blank check below sees the final
        // line.
        String line = command.trim().replace("%player%", name).replace("%uuid%", uuid);
        // One leading slash is dropped before the line reaches the console: "/give %player% 1"
        // becomes "give" followed by the name and 1.
        if (!line.isEmpty()) GuildShop.console(line.startsWith("/") ? line.substring(1) : line);
    }

    /* ============================ TEMPORADA E RANKINGS ============================ */

    static void addSeasonPoints(Faction f, int amount) {
        if (f == null || amount <= 0 || !GuildExtras.season().ativado) return;
        // The event multiplier is applied and then rounded: 5 points at 1.5 becomes
        // Math.round(7.5) = 8.
        int points = (int) Math.round(amount * GuildProgress.eventMultiplier("RANKING_POINTS"));
        Integer current = GuildExtras.data().seasonPoints.get(f.id);
        // A guild with no entry starts from 0.
        GuildExtras.data().seasonPoints.put(f.id, (current == null ? 0 : current) + points);
        GuildExtras.markDirty();
    }

    private static void checkSeason(List<Faction> all) {
        if (!GuildExtras.season().ativado) return;
        GuildExtras.Data d = GuildExtras.data();
        // A non-positive end means no deadline has been set yet, so the first tick with the season
        // on only schedules one instead of closing.
        if (d.seasonEndsAt <= 0L) {
            d.seasonEndsAt = seasonEnd(System.currentTimeMillis());
            GuildExtras.markDirty();
        } else if (System.currentTimeMillis() >= d.seasonEndsAt) {
            // closeSeason sets a new deadline, so each deadline closes the season only once.
            closeSeason(all);
        }
    }

    /** A weekly season ends next Monday 00:00; otherwise after duracao_dias days. */
    private static long seasonEnd(long now) {
        GuildExtras.SeasonConfig season = GuildExtras.season();
        // 86,400,000 ms is one day, and duracao_dias is raised to at least 1: 7 days gives now +
        // 604,800,000 ms. A weekly season ends on local Monday midnight, whatever time it began.
        return season.semanal ? nextWeekAt(now) : now + Math.max(1, season.duracao_dias) * 86_400_000L;
    }

    static String rankingName(String key) {
        if ("PATRIMONIO".equals(key)) return "Patrimonio";
        if ("VITORIAS".equals(key)) return "Vitorias";
        if ("TP".equals(key)) return "TP acumulado";
        if ("MEMBROS".equals(key)) return "Membros";
        // Any other key, including the season's own ranking, is labelled "Semanal".
        return "Semanal";
    }

    static double rankingValue(Faction f, String key) {
        if ("PATRIMONIO".equals(key)) return f.totalBalance;
        if ("VITORIAS".equals(key)) return f.warWins;
        if ("TP".equals(key)) return f.totalTp;
        if ("MEMBROS".equals(key)) return f.members.size();
        // An unknown key scores 0, so extraRanking returns an empty list for it.
        return 0;
    }

    /** Guilds with something in that ranking, best first. */
    static List<Faction> extraRanking(List<Faction> all, String key) {
        List<Faction> out = new ArrayList<Faction>();
        // Only strictly positive values rank, so a guild with no wins is left out of VITORIAS.
        for (Faction f : all) if (rankingValue(f, key) > 0) out.add(f);
        Collections.sort(out, new RankingComparator(key));
        return out;
    }

    /**
     * Pays the prize to every member and tells them; its TP and commands reach members offline at
     * their next login. The suffix goes through LuckPerms.
     */
    private static void payPrize(Faction f, GuildExtras.SeasonPrize prize, int rank) {
        GuildExtras.SeasonConfig season = GuildExtras.season();
        // Builds the "TP:n" tag with each command after a U+001E, the format hand takes apart.
        StringBuilder tag = new StringBuilder("TP:").append(prize.tp);
        if (prize.comandos != null) for (String command : prize.comandos) tag.append('\u001E').append(command);
        for (FactionMember member : f.members) {
            // Coins and money are paid to every member right away by uuid; only the TP and
            // commands wait for login.
            WarCoins.add(member.uuid, member.name, prize.moedas);
            FactionService.payMoney(member.uuid, prize.dinheiro);
            if (prize.sufixo != null && !prize.sufixo.trim().isEmpty()) {
                // Sets the LuckPerms suffix through the console at priority prioridade_sufixo,
                // with the suffix in double quotes.
                GuildShop.console("lp user " + member.name + " meta setsuffix " + season.prioridade_sufixo + " \"" + prize.sufixo + "\"");
                // Recording the name lets the next closeSeason remove this suffix again.
                GuildExtras.data().suffixHolders.add(member.name);
            }
        }
        // Marks the guild as paid this week; payRanking checks it when one prize per week is
        // configured, and prizeView shows it.
        GuildExtras.data().paidWeek.put(f.id, weekKey(System.currentTimeMillis()));
        FactionService.audit("SYSTEM", "SEASON_PRIZE", f.id, rank + "o lugar: " + prizeText(prize));
        deliver(f.id, tag.toString(), "&6&l[RANKING] &fSua guilda ficou em &e" + rank + "o lugar&f. Premio: " + prizeText(prize));
    }

    /**
     * Pays the weekly top 3 and the top 3 of each other ranking (one prize per guild per week when
     * configured), records the podium, zeroes the points and starts the next season.
     */
    static void closeSeason(List<Faction> guildas) {
        GuildExtras.Data d = GuildExtras.data();
        GuildExtras.SeasonConfig season = GuildExtras.season();
        // The previous winners lose their suffix before new prizes are paid, so only the latest
        // winners hold one.
        for (String holder : d.suffixHolders) GuildShop.console("lp user " + holder + " meta removesuffix " + season.prioridade_sufixo);
        d.suffixHolders.clear();
        // The ranking is read before seasonPoints is cleared further down; it would be empty
        // otherwise.
        List<Faction> top = seasonRanking(guildas);
        d.lastTop = new ArrayList<String>();
        // Up to three guilds reach the podium; lastTop is replaced rather than added to.
        for (int i = 0; i < top.size() && i < 3; i++) {
            Faction f = top.get(i);
            d.lastTop.add(f.id);
            Integer podium = d.top3Weeks.get(f.id);
            d.top3Weeks.put(f.id, podium == null ? 1 : podium + 1);
            if (i == 0) {
                Integer first = d.top1Weeks.get(f.id);
                d.top1Weeks.put(f.id, first == null ? 1 : first + 1);
            }
        }
        // Season prizes are paid first, so with one prize per week a season winner is skipped in
        // the extra rankings and its place there passes to the next guild.
        payRanking(top, season.premios);
        for (String key : EXTRA_RANKINGS) {
            // A ranking with no prize table gets null, and payRanking then pays nothing.
            payRanking(extraRanking(guildas, key), season.outros_rankings == null ? null : season.outros_rankings.get(key));
        }
        d.seasonPoints.clear();
        d.season++;
        d.seasonEndsAt = seasonEnd(System.currentTimeMillis());
        GuildExtras.markDirty();
        // d.season was already incremented, so d.season - 1 is the number of the season just
        // closed.
        FactionService.audit("SYSTEM", "SEASON_CLOSE", "", "Temporada " + (d.season - 1));
        for (EntityPlayerMP player : FactionService.onlinePlayers()) {
            TextUtil.message(player, "&6&l[RANKING] &eO ranking da semana fechou! Os pontos foram zerados.");
        }
        FactionService.changed();
        FactionService.broadcastSnapshots();
    }

    private static void payRanking(List<Faction> order, Map<String, GuildExtras.SeasonPrize> prizes) {
        // No prize table means nothing is paid and no rank is used up.
        if (prizes == null || prizes.isEmpty()) return;
        String week = weekKey(System.currentTimeMillis());
        int rank = 0;
        for (Faction f : order) {
            if (rank >= 3) break;
            // A guild already paid this week gives its place to the next one.
            if (GuildExtras.season().uma_premiacao_por_semana && week.equals(GuildExtras.data().paidWeek.get(f.id))) continue;
            // Ranks are keyed "1", "2" and "3". With order A, B, C, D and B already paid, A is
            // first, C second and D third; a missing prize for a rank still uses that rank.
            GuildExtras.SeasonPrize prize = prizes.get(String.valueOf(++rank));
            if (prize != null) payPrize(f, prize, rank);
        }
    }

    /** Guilds with season points, by points, then war wins, then id (the order the menu shows). */
    static List<Faction> seasonRanking(List<Faction> rivals) {
        Map<String, Integer> points = GuildExtras.data().seasonPoints;
        List<Faction> out = new ArrayList<Faction>();
        for (Faction f : rivals) {
            Integer value = points.get(f.id);
            // Only guilds with positive points rank, so a new season starts with an empty table.
            if (value != null && value > 0) out.add(f);
        }
        Collections.sort(out, new SeasonComparator(points));
        return out;
    }

    /** History, WAR_PLAY and WAR_WIN progress, season points and the day's wins and losses. */
    static void onWarFinished(GuildWar war, Faction attacker, Faction defender, Faction winner) {
        GuildExtras.Data d = GuildExtras.data();
        GuildExtras.HistoryEntry h = new GuildExtras.HistoryEntry();
        h.at = System.currentTimeMillis();
        h.challenger = attacker.name;
        h.target = defender.name;
        // A draw stores an empty winner name.
        h.winner = winner == null ? "" : winner.name;
        h.teamSize = war.teamSize;
        h.stake = FactionService.stakeLabel(war);
        // Takes the war's id out of queueWars, which processQueue fills when it pairs guilds, and
        // keeps the result in h.queue.
        h.queue = d.queueWars.remove(war.id);
        // History is newest first and is cut back to its 20 most recent entries.
        d.history.add(0, h);
        while (d.history.size() > 20) d.history.remove(d.history.size() - 1);
        GuildExtras.SeasonConfig season = GuildExtras.season();
        // Both sides get WAR_PLAY and participation points; a draw stops there, with no win or
        // loss counted.
        for (Faction f : new Faction[]{attacker, defender}) {
            addProgress(f, "WAR_PLAY", 1L);
            addSeasonPoints(f, season.pontos_participacao);
            if (winner == null) continue;
            if (f == winner) {
                addProgress(f, "WAR_WIN", 1L);
                addSeasonPoints(f, season.pontos_vitoria);
                GuildProgress.today(f).wins++;
            } else {
                GuildProgress.today(f).losses++;
            }
        }
        GuildExtras.markDirty();
    }

    /* ============================ FILA ============================ */

    /**
     * Puts the guild in the queue with size, currency, stake and format; the stake leaves the
     * treasury now and comes back on leaving or after 30 minutes without a match.
     */
    static void joinQueue(EntityPlayerMP player, String formatId, String band) {
        // A null result means the player may not act for a guild, and nothing else happens.
        Faction f = FactionService.requireRole(player, FactionRole.CO_OWNER);
        if (f == null) return;
        if (!FactionConfig.warArenaConfigured) { FactionService.error(player, "A arena de guerras ainda nao foi configurada."); return; }
        if (queueEntry(f.id) != null) { FactionService.error(player, "Sua guilda ja esta na fila."); return; }
        if (FactionService.activeWar(f.id) != null) { FactionService.error(player, "Sua guilda ja possui desafio ou luta em andamento."); return; }
        GuildExtras.QueueEntry entry = new GuildExtras.QueueEntry();
        try {
            // The band holds currency, stake and an optional best-of, separated by U+001F; the -1
            // limit keeps empty trailing parts. For example "MONEY", 5000, "3" queues a best of 3
            // for 5000 money.
            String[] split = (band == null ? "" : band).split("\\u001F", -1);
            // formatId carries the team size; a missing stake part or a bad number throws, and the
            // catch below reports it the same way as a failed check.
            entry.teamSize = Integer.parseInt(formatId.trim());
            entry.currency = split[0].trim().toUpperCase(Locale.ROOT);
            entry.stake = Double.parseDouble(split[1].trim());
            entry.bestOf = split.length > 2 && "3".equals(split[2].trim()) ? 3 : 1;
            // Accepted: team size 1 to 4, currency MONEY or TP, and a finite stake above 0 and at
            // most 1e15; a TP stake must also be a whole number no larger than Integer.MAX_VALUE.
            if (entry.teamSize < 1 || entry.teamSize > 4 || !"MONEY".equals(entry.currency) && !"TP".equals(entry.currency)
                    || !Double.isFinite(entry.stake) || entry.stake <= 0.0 || entry.stake > 1.0E15
                    || "TP".equals(entry.currency) && (entry.stake != Math.floor(entry.stake) || entry.stake > Integer.MAX_VALUE)) {
                throw new IllegalArgumentException();
            }
        } catch (RuntimeException invalid) {
            FactionService.error(player, "Tamanho, moeda ou aposta invalidos.");
            return;
        }
        // The stake is reserved before the entry is added, so a failed reservation leaves the
        // queue unchanged.
        if (!FactionService.reserveWarStake(f, entry.currency, entry.stake)) {
            FactionService.error(player, "O cofre da sua guilda nao possui essa aposta.");
            return;
        }
        entry.guildId = f.id;
        entry.joinedAt = System.currentTimeMillis();
        entry.joinedBy = player.func_70005_c_();
        GuildExtras.data().queue.add(entry);
        GuildExtras.markDirty();
        FactionService.changed();
        FactionService.broadcastFaction(f, "&a" + player.func_70005_c_() + " colocou a guilda na fila de guerra &f("
                + entry.teamSize + "v" + entry.teamSize + ")&a. A aposta ficou em custodia.");
        FactionService.broadcastSnapshots();
    }

    static void leaveQueue(EntityPlayerMP player) {
        Faction f = FactionService.requireRole(player, FactionRole.CO_OWNER);
        if (f == null) return;
        GuildExtras.QueueEntry entry = queueEntry(f.id);
        if (entry == null) { FactionService.error(player, "Sua guilda nao esta na fila."); return; }
        GuildExtras.data().queue.remove(entry);
        // The refund uses the currency and stake stored in the entry, the same values that were
        // reserved.
        FactionService.creditWarStake(f, entry.currency, entry.stake);
        GuildExtras.markDirty();
        FactionService.changed();
        FactionService.broadcastFaction(f, "&eA guilda saiu da fila de guerra; a aposta voltou ao cofre.");
        FactionService.broadcastSnapshots();
    }

    private static GuildExtras.QueueEntry queueEntry(String guildId) {
        // joinQueue refuses a second entry for a guild, so the first match is its only one.
        for (GuildExtras.QueueEntry entry : GuildExtras.data().queue) if (entry.guildId.equals(guildId)) return entry;
        return null;
    }

    /** Refunds entries that waited too long and pairs guilds with the same size, currency, stake and format. */
    private static void processQueue() {
        List<GuildExtras.QueueEntry> queue = GuildExtras.data().queue;
        if (queue.isEmpty()) return;
        long now = System.currentTimeMillis();
        // Iterates a copy so that entries can be removed from the live queue inside the loop.
        for (GuildExtras.QueueEntry entry : new ArrayList<GuildExtras.QueueEntry>(queue)) {
            Faction f = FactionService.byId(entry.guildId);
            // An entry stays while its guild exists and it has waited less than QUEUE_TIMEOUT_MS.
            if (f != null && now - entry.joinedAt < QUEUE_TIMEOUT_MS) continue;
            queue.remove(entry);
            GuildExtras.markDirty();
            // An entry whose guild no longer exists is dropped with no one to refund.
            if (f == null) continue;
            FactionService.creditWarStake(f, entry.currency, entry.stake);
            FactionService.changed();
            FactionService.broadcastFaction(f, "&eSem adversario em 30 min: a guilda saiu da fila e a aposta voltou ao cofre.");
            FactionService.broadcastSnapshots();
        }
        // Pairs in queue order, with the earlier entry as challenger; the timed-out entries were
        // already removed above.
        for (int i = 0; i < queue.size(); i++) {
            GuildExtras.QueueEntry a = queue.get(i);
            for (int j = i + 1; j < queue.size(); j++) {
                GuildExtras.QueueEntry b = queue.get(j);
                // Size, format, currency and stake must all match exactly, so stakes of 100 and
                // 100.5 never pair.
                if (a.teamSize != b.teamSize || a.bestOf != b.bestOf || !a.currency.equals(b.currency)
                        || Double.compare(a.stake, b.stake) != 0) continue;
                Faction challenger = FactionService.byId(a.guildId), target = FactionService.byId(b.guildId);
                // A guild already in a war is skipped but stays queued for a later second.
                if (FactionService.activeWar(a.guildId) != null || FactionService.activeWar(b.guildId) != null) continue;
                queue.remove(b);
                queue.remove(a);
                GuildWar war = FactionService.startQueuedWar(challenger, target, a.teamSize, a.currency, a.stake, a.bestOf);
                GuildExtras.data().queueWars.add(war.id);
                GuildExtras.markDirty();
                // Removing two entries shifts the indices, so i = -1 restarts the scan at 0 after
                // the loop's i++.
                i = -1;
                break;
            }
        }
    }

    /* ============================ MELHORIAS E PAGAMENTO ============================ */

    /** Buys the next level of a perk (level n uses entry n-1 of its levels). */
    static void buyPerk(EntityPlayerMP player, String key) {
        Faction f = FactionService.requireRole(player, FactionRole.CO_OWNER);
        if (f == null) return;
        GuildExtras.PerkDef perk = GuildExtras.perk(key);
        if (perk == null) { FactionService.error(player, "Melhoria nao encontrada."); return; }
        // The level is how many levels were bought, so niveis.get(level) is the next one; with 3
        // levels defined, level 3 is the maximum.
        int level = GuildExtras.perkLevel(f.id, perk.id);
        if (level >= perk.niveis.size()) { FactionService.error(player, "Essa melhoria ja esta no nivel maximo."); return; }
        double price = perk.niveis.get(level).preco;
        // A null source means pay has already told the player it failed, so nothing is bought.
        String source = pay(player, f, price);
        if (source == null) return;
        Map<String, Integer> levels = GuildExtras.data().perks.get(f.id);
        if (levels == null) {
            levels = new HashMap<String, Integer>();
            GuildExtras.data().perks.put(f.id, levels);
        }
        levels.put(perk.id, level + 1);
        GuildExtras.markDirty();
        FactionService.changed();
        FactionService.audit(player.func_70005_c_(), "PERK_BUY", f.id, perk.id + " nivel " + (level + 1) + " $" + FactionService.formatMoney(price));
        FactionService.broadcastFaction(f, "&a" + player.func_70005_c_() + " comprou &f" + perk.nome + " nivel " + (level + 1)
                + " &a(&f$" + FactionService.formatMoney(price) + "&a, " + source + ").");
        FactionService.broadcastSnapshots();
    }

    /**
     * Takes the amount from the treasury, or else from the player's money. Returns where it came
     * from, or null after telling the player why it failed.
     */
    static String pay(EntityPlayerMP player, Faction f, double amount) {
        // A price of zero or less takes nothing.
        if (amount <= 0.0) return "gratis";
        // The treasury pays only if it covers the whole price; a price is never split between the
        // treasury and the player.
        if (f.treasury >= amount) {
            FactionService.consumeTreasury(f, amount);
            return "pago pelo cofre";
        }
        // Both the balance check and the withdrawal must succeed; the returned text is shown in
        // the purchase broadcast.
        if (EconomyBridge.has(player, amount) && EconomyBridge.withdraw(player, amount)) return "pago pelo seu dinheiro";
        FactionService.error(player, "Nem o cofre nem voce tem &f$" + FactionService.formatMoney(amount) + "&c.");
        return null;
    }

    /** The price of that capacity: melhorias.json "capacidade", else the config's upgrade price. */
    static double capacityPrice(int level) {
        // The json map is keyed by the level as a string; when it has no entry the config array is
        // used, and a level outside that array costs 0.0.
        Double price = GuildExtras.perks().capacidade.get(String.valueOf(level));
        if (price != null) return price;
        return level >= 0 && level < FactionConfig.upgradeMoney.length ? FactionConfig.upgradeMoney[level] : 0.0;
    }

    /** Hands the player what was kept for them while offline. */
    static void onLogin(EntityPlayerMP player) {
        // The list is removed, not read, so each parked entry is handed over only once.
        List<String> pending = GuildExtras.data().pending.remove(player.func_110124_au().toString());
        if (pending == null) return;
        for (String entry : pending) hand(player, entry);
        GuildExtras.markDirty();
    }

    /* ============================ SNAPSHOT ============================ */

    static void fill(FactionService.Snapshot s, EntityPlayerMP player) {
        GuildExtras.Data d = GuildExtras.data();
        GuildExtras.SeasonConfig season = GuildExtras.season();
        long now = System.currentTimeMillis();
        String week = weekKey(now);
        List<Faction> factions = FactionService.dataRef().factions;
        // my is null for a player without a guild; the views below then show no progress, perk
        // levels of 0 and no queue entry.
        Faction my = FactionService.byPlayer(player.func_110124_au());

        s.missionsEnabled = GuildExtras.missions().ativado;
        s.dailyResetAt = nextDayAt(now);
        s.weeklyResetAt = nextWeekAt(now);
        for (String id : d.activeDaily) {
            FactionService.MissionView view = view(my, id);
            // Active ids whose definition is gone are left out of the menu.
            if (view != null) s.missionsDaily.add(view);
        }
        for (String id : d.activeWeekly) {
            FactionService.MissionView view = view(my, id);
            if (view != null) s.missionsWeekly.add(view);
        }
        s.missionXpBonus = missionXpBonus(my);

        for (GuildExtras.PerkDef perk : GuildExtras.perks().melhorias) {
            if (perk == null) continue;
            FactionService.PerkView view = new FactionService.PerkView();
            view.id = perk.id;
            view.name = perk.nome;
            view.description = perk.descricao;
            view.type = perk.tipo;
            // The level is clamped to the number of levels defined, so a shorter level list in the
            // config does not index past its end.
            view.level = my == null ? 0 : Math.min(GuildExtras.perkLevel(my.id, perk.id), perk.niveis.size());
            view.max = perk.niveis.size();
            view.value = view.level > 0 ? perk.niveis.get(view.level - 1).valor : 0.0;
            // At the maximum level nextValue repeats the current value and nextPrice is 0.
            view.nextValue = view.level < view.max ? perk.niveis.get(view.level).valor : view.value;
            view.nextPrice = view.level < view.max ? perk.niveis.get(view.level).preco : 0.0;
            s.perks.add(view);
        }

        s.seasonEnabled = season.ativado;
        s.season = d.season;
        s.seasonWeekly = season.semanal;
        s.seasonEndsAt = d.seasonEndsAt;
        s.seasonPoints = new HashMap<String, Integer>(d.seasonPoints);
        s.onePrizePerWeek = season.uma_premiacao_por_semana;
        List<Faction> top = seasonRanking(factions);
        // All three places are always added, with or without a prize or a guild; points are filled
        // only when a guild holds the place.
        for (int position = 1; position <= 3; position++) {
            GuildExtras.SeasonPrize prize = season.premios.get(String.valueOf(position));
            if (prize != null) s.seasonPrizes.add("&e" + position + "o lugar: &f" + prizeText(prize));
            FactionService.PrizeView view = prizeView(position, prize, top, week);
            if (view.guildId.length() > 0) view.points = d.seasonPoints.get(view.guildId);
            s.seasonTop.add(view);
        }
        for (String key : EXTRA_RANKINGS) {
            Map<String, GuildExtras.SeasonPrize> prizes = season.outros_rankings == null ? null : season.outros_rankings.get(key);
            List<Faction> order = extraRanking(factions, key);
            List<FactionService.PrizeView> views = new ArrayList<FactionService.PrizeView>();
            for (int position = 1; position <= 3; position++) {
                FactionService.PrizeView view = prizeView(position, prizes == null ? null : prizes.get(String.valueOf(position)), order, week);
                if (view.guildId.length() > 0) {
                    // order.get(position - 1) is the same guild prizeView put in this place.
                    double value = rankingValue(order.get(position - 1), key);
                    // For example PATRIMONIO 1500 shows "$1.5K", TP 2500000 shows "2.5M TP" and
                    // VITORIAS 12 shows "12".
                    view.value = "PATRIMONIO".equals(key) ? "$" + compact(value) : compact(value) + ("TP".equals(key) ? " TP" : "");
                }
                views.add(view);
            }
            s.rankingPrizes.put(key, views);
        }

        s.queueCount = d.queue.size();
        GuildExtras.QueueEntry queued = my == null ? null : queueEntry(my.id);
        s.inQueue = queued != null;
        if (queued != null) {
            s.queueSince = queued.joinedAt;
            s.queueStake = queued.stake;
            s.queueSize = queued.teamSize;
            s.queueCurrency = queued.currency;
            s.queueBestOf = queued.bestOf;
        }
        for (GuildExtras.HistoryEntry h : d.history) {
            FactionService.HistoryView view = new FactionService.HistoryView();
            view.at = h.at;
            view.challenger = h.challenger;
            view.target = h.target;
            view.winner = h.winner;
            view.stake = h.stake;
            view.teamSize = h.teamSize;
            view.queue = h.queue;
            s.warHistory.add(view);
        }
        GuildPanels.fill(s, player, my);
    }

    private static FactionService.PrizeView prizeView(int position, GuildExtras.SeasonPrize prize, List<Faction> order, String week) {
        FactionService.PrizeView view = new FactionService.PrizeView();
        view.position = position;
        if (prize != null) {
            view.reward = prizeText(prize);
            view.lines = prizeLines(prize);
        }
        // A place is filled only when the ranking has at least that many guilds.
        if (order.size() >= position) {
            Faction holder = order.get(position - 1);
            view.guildId = holder.id;
            view.guildName = holder.name;
            view.paidThisWeek = week.equals(GuildExtras.data().paidWeek.get(holder.id));
        }
        return view;
    }

    private static List<String> prizeLines(GuildExtras.SeasonPrize p) {
        List<String> lines = new ArrayList<String>();
        // Only the parts with a positive amount or non-blank text become lines.
        if (p.moedas > 0) lines.add("&6" + p.moedas + " moedas de guerra");
        if (p.dinheiro > 0) lines.add("&a$" + compact(p.dinheiro));
        if (p.tp > 0) lines.add("&b" + compact(p.tp) + " TP");
        if (p.sufixo != null && !p.sufixo.trim().isEmpty()) lines.add("&fSufixo " + p.sufixo);
        if (p.descricao != null && !p.descricao.isEmpty()) lines.add("&7" + p.descricao);
        return lines;
    }

    private static String prizeText(GuildExtras.SeasonPrize p) {
        StringBuilder out = new StringBuilder();
        // Lines are joined with "&f, ", and a prize with no lines reads "nenhum".
        for (String line : prizeLines(p)) out.append(out.length() == 0 ? "" : "&f, ").append(line);
        return out.length() == 0 ? "nenhum" : out.toString();
    }

    /** 1500 is "1.5K", 2500000 is "2.5M"; below 1000 a whole number. */
    private static String compact(double amount) {
        if (amount >= 1_000_000_000D) return String.format(Locale.US, "%.1fB", amount / 1_000_000_000D);
        if (amount >= 1_000_000D) return String.format(Locale.US, "%.1fM", amount / 1_000_000D);
        if (amount >= 1_000D) return String.format(Locale.US, "%.1fK", amount / 1_000D);
        // For example 1234 gives "1.2K" and 42 gives "42".
        return String.format(Locale.US, "%.0f", amount);
    }

    private static FactionService.MissionView view(Faction f, String id) {
        GuildExtras.MissionDef m = GuildExtras.mission(id);
        if (m == null) return null;
        FactionService.MissionView view = new FactionService.MissionView();
        view.id = m.id;
        view.name = m.nome;
        view.type = m.tipo;
        view.goal = m.meta;
        view.xp = m.xp;
        view.coins = m.moedas;
        // Reads the maps directly, unlike progressOf, so showing a guild's missions never creates
        // entries for it.
        Map<String, Long> progress = f == null ? null : GuildExtras.data().progress.get(f.id);
        Long value = progress == null ? null : progress.get(id);
        // Progress is capped at the goal for display, since it can pass the goal before completion
        // stops it.
        view.progress = value == null ? 0L : Math.min(m.meta, value);
        List<String> done = f == null ? null : GuildExtras.data().completed.get(f.id);
        // A mission counts as done only while it is still in the current active pools.
        view.done = done != null && done.contains(id) && active(id);
        return view;
    }
}
