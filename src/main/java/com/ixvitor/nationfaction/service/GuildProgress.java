/*
 * Holds a guild's progression rules as static helpers and in-memory state, all driven by
 * tickSecond. Each call to tickSecond advances best-of-3 round restarts. Every fifth call it also
 * announces guild events that start or stop and unlocks achievements whose targets are reached.
 * Event windows are matched against the local clock by weekday and hour, and they feed multipliers
 * and flat bonuses; together with unlocked achievements these make up the TP and money bonuses.
 * The vault helpers check and record per-player daily withdrawal limits and a per-guild daily
 * ledger in the persisted GuildExtras data. Round state for a war is split between persisted
 * series length and score and two static maps of restart times and deadlines, and forget clears
 * all four.
 */
package com.ixvitor.nationfaction.service;

import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.FactionMember;
import com.ixvitor.nationfaction.model.FactionRole;
import com.ixvitor.nationfaction.model.GuildWar;
import com.ixvitor.nationfaction.util.TextUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Progressao da guilda — eventos, conquistas, cofre, toasts e serie de rodadas.
 */
public final class GuildProgress {
    private GuildProgress() {}

    /* ============================ EVENTOS ============================ */

    private static final String[] DAYS = {"DOM", "SEG", "TER", "QUA", "QUI", "SEX", "SAB"};
    /**
     * Ids of the events found active on the previous tickEvents pass. Because it starts empty, the
     * first pass after startup announces every event that is already running.
     */
    private static final Set<String> lastActive = new HashSet<String>();

    /**
     * Returns an empty list when the events system is switched off. A day entry matches when it
     * starts with the three-letter code, so "SEGUNDA" and "seg" both match Monday. The end hour is
     * exclusive: with hora_inicio 18 and hora_fim 20, hours 18 and 19 match.
     */
    static List<GuildExtras.EventDef> activeEvents() {
        List<GuildExtras.EventDef> out = new ArrayList<GuildExtras.EventDef>();
        if (!GuildExtras.events().ativado) return out;
        Calendar c = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes DAYS from
        // "DOM".
        String day = DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
        int hour = c.get(Calendar.HOUR_OF_DAY);
        for (GuildExtras.EventDef e : GuildExtras.events().eventos) {
            if (e == null || e.dias == null) continue;
            boolean dayOk = false;
            for (String d : e.dias) if (d != null && d.trim().toUpperCase(Locale.ROOT).startsWith(day)) {
                dayOk = true;
            }
            if (dayOk && hour >= e.hora_inicio && hour < e.hora_fim) out.add(e);
        }
        return out;
    }

    /**
     * Multiplies the values of all active events of this type and skips non-positive ones, so two
     * 2x events give 4x and an empty list gives 1.
     */
    static double eventMultiplier(String tipo) {
        double m = 1;
        for (GuildExtras.EventDef e : activeEvents()) {
            if (tipo.equalsIgnoreCase(e.tipo) && e.valor > 0) m *= e.valor;
        }
        return m;
    }

    /**
     * Adds the values of all active events of this type with no sign check, so a negative value
     * lowers the bonus. An empty list gives 0.
     */
    static double eventBonus(String tipo) {
        double v = 0;
        for (GuildExtras.EventDef e : activeEvents()) {
            if (tipo.equalsIgnoreCase(e.tipo)) v += e.valor;
        }
        return v;
    }

    /**
     * Este evento esta ativo naquele momento? Nao dispara avisos nem mexe no estado.
     */
    static boolean activeAt(GuildExtras.EventDef event, Calendar when) {
        if (event == null || event.dias == null) return false;
        String wanted = DAYS[when.get(Calendar.DAY_OF_WEEK) - 1];
        int hour = when.get(Calendar.HOUR_OF_DAY);
        boolean dayMatch = false;
        for (String d : event.dias) if (d != null && d.trim().toUpperCase(Locale.ROOT).startsWith(wanted)) {
            dayMatch = true;
        }
        return dayMatch && hour >= event.hora_inicio && hour < event.hora_fim;
    }

    /**
     * Quando este evento abre OU fecha a proxima vez, sempre em hora cheia. Avanca de hora em
     * hora ate a situacao do horario atual mudar. 0 se nao troca nos proximos 8 dias.
     */
    static long nextChange(GuildExtras.EventDef event) {
        // The active state is taken at the exact current time, before the minutes are zeroed. The
        // first candidate is therefore the next whole hour. Example: at 14:37 for an event ending
        // at 16, 15:00 is still active, so the method returns 16:00.
        Calendar cal = Calendar.getInstance();
        boolean current = activeAt(event, cal);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Covers 192 hourly steps (8 days), which is enough to pass a weekly schedule once. An
        // event that is always on or always off returns 0.
        for (int h = 0; h < 24 * 8; h++) {
            cal.add(Calendar.HOUR_OF_DAY, 1);
            if (activeAt(event, cal) != current) {
                return cal.getTimeInMillis();
            }
        }
        return 0;
    }

    /** Forma curta do efeito: o texto entre parenteses do rotulo. */
    static String eventEffect(GuildExtras.EventDef event) {
        // Example: the label "Festa (2x pontos do ranking)" gives "2x pontos do ranking". Labels
        // without a trailing parenthesis are returned whole, and that is what happens for unknown
        // types.
        String label = eventLabel(event);
        int pos = label.lastIndexOf(" (");
        return pos >= 0 && label.endsWith(")") ? label.substring(pos + 2, label.length() - 1) : label;
    }

    static String eventLabel(GuildExtras.EventDef e) {
        String t = e.tipo == null ? "" : e.tipo.toUpperCase(Locale.ROOT);
        // A pattern of "0.##" keeps at most two decimals and drops trailing zeros, so 1.50 prints
        // as 1.5 and 2.0 prints as 2.
        String val = new DecimalFormat("0.##").format(e.valor);
        if (t.equals("RANKING_POINTS")) return e.nome + " (" + val + "x pontos do ranking)";
        if (t.equals("WAR_COINS")) return e.nome + " (" + val + "x moedas de guerra)";
        if (t.equals("MISSION_XP")) return e.nome + " (" + val + "x XP das missoes)";
        if (t.equals("TP_BONUS")) return e.nome + " (+" + val + "x TP)";
        if (t.equals("MONEY_BONUS")) return e.nome + " (+" + val + "x dinheiro)";
        return e.nome;
    }

    /**
     * Works on the difference between the previous and current sets of active ids: a new id gets a
     * chat message and a global toast, and a vanished id gets a generic end message and a snapshot
     * refresh. The set is replaced at the end so the next pass compares against this one.
     */
    private static void tickEvents() {
        Set<String> now = new HashSet<String>();
        for (GuildExtras.EventDef e : activeEvents()) {
            now.add(e.id);
            if (!lastActive.contains(e.id)) {
                for (EntityPlayerMP p : FactionService.onlinePlayers()) {
                    TextUtil.message(p, "&6&l[EVENTO] &e" + eventLabel(e) + " &acomecou!");
                }
                toastAll("EVENTO COMECOU", eventLabel(e), 0xFFFFC23A);
            }
        }
        for (String id : lastActive) {
            if (!now.contains(id)) {
                for (EntityPlayerMP p : FactionService.onlinePlayers()) {
                    TextUtil.message(p, "&6[EVENTO] &7Um evento da guilda terminou.");
                }
                FactionService.broadcastSnapshots();
            }
        }
        lastActive.clear();
        lastActive.addAll(now);
    }

    /* ============================ CONQUISTAS ============================ */

    static List<String> unlocked(String factionId) {
        // Creates and stores an empty list on first access. Callers such as tickAchievements add
        // to the returned list directly, so the change lands in the persisted map.
        List<String> have = GuildExtras.data().achievements.get(factionId);
        if (have == null) {
            have = new ArrayList<String>();
            GuildExtras.data().achievements.put(factionId, have);
        }
        return have;
    }

    /**
     * Any kind other than "tp" or "dinheiro" sums bonus_moedas. Unlocked ids with no current
     * definition are skipped, so an achievement removed from the config stops giving its bonus.
     */
    static double achievementBonus(String factionId, String kind) {
        if (factionId == null || !GuildExtras.achievementsConfig().ativado) return 0;
        double sum = 0;
        for (String id : unlocked(factionId)) {
            GuildExtras.AchievementDef a = GuildExtras.achievement(id);
            if (a == null) continue;
            sum += "tp".equals(kind) ? a.bonus_tp : "dinheiro".equals(kind) ? a.bonus_dinheiro : a.bonus_moedas;
        }
        return sum;
    }

    /**
     * Unknown types yield 0. With a positive meta, such an achievement is never unlocked.
     */
    static long achievementValue(Faction f, String tipo) {
        String t = tipo == null ? "" : tipo.toUpperCase(Locale.ROOT);
        if (t.equals("WAR_WINS")) return f.warWins;
        if (t.equals("MEMBERS")) return f.members.size();
        if (t.equals("LEVEL")) return f.level;
        if (t.equals("MISSIONS")) {
            Integer v = GuildExtras.data().missionsDone.get(f.id);
            return v == null ? 0 : v;
        }
        if (t.equals("TOP3_WEEKS")) {
            Integer v = GuildExtras.data().top3Weeks.get(f.id);
            return v == null ? 0 : v;
        }
        if (t.equals("TOP1_WEEKS")) {
            Integer v = GuildExtras.data().top1Weeks.get(f.id);
            return v == null ? 0 : v;
        }
        if (t.equals("DEPOSIT_TOTAL")) {
            double tot = 0;
            for (FactionMember m : f.members) tot += m.contributedMoney;
            // The deposit total is the sum of the current members' contributedMoney, truncated to
            // a whole number, so 99.9 counts as 99.
            return (long) tot;
        }
        return 0;
    }

    /**
     * Each achievement is unlocked at most once per guild, because ids already in the list are
     * skipped. Unlocking adds the id, marks the data dirty, and then notifies the guild by chat,
     * toast, audit entry and a sound for members who are online.
     */
    private static void tickAchievements(List<Faction> factions) {
        if (!GuildExtras.achievementsConfig().ativado) return;
        for (Faction f : factions) {
            List<String> have = unlocked(f.id);
            for (GuildExtras.AchievementDef a : GuildExtras.achievementsConfig().conquistas) {
                if (a == null || a.id.isEmpty() || have.contains(a.id)) continue;
                if (achievementValue(f, a.tipo) >= a.meta) {
                    have.add(a.id);
                    GuildExtras.markDirty();
                    String bonus = bonusText(a);
                    FactionService.broadcastFaction(f, "&d&l[CONQUISTA] &f" + a.nome + " &7- titulo " + a.titulo
                            + (bonus.isEmpty() ? "" : " &7- " + bonus));
                    toastFaction(f, "CONQUISTA DESBLOQUEADA", a.nome + (bonus.isEmpty() ? "" : "  " + bonus),
                            0xFFD27BFF);
                    FactionService.audit("SYSTEM", "ACHIEVEMENT", f.id, a.id);
                    for (FactionMember m : f.members) {
                        EntityPlayerMP p = FactionService.onlineUuid(m.uuid);
                        if (p != null) {
                            FactionService.sound(p, "random.levelup", 0.8f, 0.9f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: bonus_tp 0.5 and bonus_moedas 10 give "+0.5x TP, +10% moedas". With no positive
     * bonus the result is empty, and callers then omit the dash and the bonus text.
     */
    static String bonusText(GuildExtras.AchievementDef a) {
        List<String> parts = new ArrayList<String>();
        DecimalFormat fmt = new DecimalFormat("0.##");
        if (a.bonus_tp > 0) parts.add("+" + fmt.format(a.bonus_tp) + "x TP");
        if (a.bonus_dinheiro > 0) parts.add("+" + fmt.format(a.bonus_dinheiro) + "x dinheiro");
        if (a.bonus_moedas > 0) parts.add("+" + fmt.format(a.bonus_moedas) + "% moedas");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) out.append(i == 0 ? "" : ", ").append(parts.get(i));
        return out.toString();
    }

    /**
     * Bonus total de TP de um player: conquistas da guilda + eventos ativos.
     */
    public static double tpBonus(String uuid) {
        // Players without a guild get 0 and event bonuses are not counted for them. For others the
        // sum is the achievement TP bonuses plus any active TP_BONUS event values.
        Faction f = FactionService.byPlayer(uuid);
        if (f == null) return 0;
        return achievementBonus(f.id, "tp") + eventBonus("TP_BONUS");
    }

    /**
     * Bonus total de dinheiro de um player: conquistas da guilda + eventos ativos.
     */
    public static double moneyBonus(String uuid) {
        // Same structure as tpBonus, using the "dinheiro" achievement bonus and MONEY_BONUS
        // events.
        Faction f = FactionService.byPlayer(uuid);
        if (f == null) return 0;
        return achievementBonus(f.id, "dinheiro") + eventBonus("MONEY_BONUS");
    }

    /* ============================ COFRE ============================ */

    /**
     * Verifica se o jogador pode sacar `money`/`tp` agora. Retorna o motivo ou null se liberado.
     * Nao grava nada so confere (o consumo dos limites acontece depois do saque efetivo).
     */
    static String checkWithdraw(EntityPlayerMP p, Faction f, double money, long tp) {
        // Checks run in a fixed order: membership, owner exemption, minimum days, money limit,
        // then TP limit. The first failure is the only message returned.
        GuildExtras.VaultConfig v = GuildExtras.vault();
        FactionMember member = f.member(p.func_110124_au().toString());
        if (member == null) {
            return "Voce nao pertence a esta guilda.";
        }
        if (v.lider_sem_limite && member.role == FactionRole.OWNER) {
            return null;
        }
        // Whole days are counted by integer division, so a member who joined 36 hours ago counts
        // as 1 day.
        long daysInGuild = (System.currentTimeMillis() - member.joinedAt) / 86400000L;
        if (v.dias_minimos_para_sacar > 0 && daysInGuild < v.dias_minimos_para_sacar) {
            return "Voce precisa estar ha " + v.dias_minimos_para_sacar + " dia(s) na guilda para sacar"
                    + " (faltam " + (v.dias_minimos_para_sacar - daysInGuild) + ").";
        }
        // The record is reset when the stored day key differs from today's, so a previous day's
        // totals never count against today.
        GuildExtras.Withdrawn w = withdrawn(member.uuid);
        // The 0.0001 margin absorbs floating-point error in the running sum. Example: limit 1000,
        // already withdrawn 800, request 250 gives 1050, which is refused with 200 remaining. A
        // limit of 0 or less means no money limit.
        if (money > 0 && v.limite_diario_dinheiro > 0
                && w.money + money > v.limite_diario_dinheiro + 0.0001) {
            return "Limite diario de saque: $" + FactionService.formatMoney(v.limite_diario_dinheiro)
                    + " (hoje voce ainda pode $" + FactionService.formatMoney(Math.max(0d, v.limite_diario_dinheiro - w.money)) + ").";
        }
        // TP amounts are whole numbers, so no margin is applied. A limit of 0 or less means no TP
        // limit.
        if (tp > 0 && v.limite_diario_tp > 0 && w.tp + tp > v.limite_diario_tp) {
            return "Limite diario de saque de TP: " + v.limite_diario_tp
                    + " (hoje voce ainda pode " + Math.max(0L, v.limite_diario_tp - w.tp) + ").";
        }
        return null;
    }

    /**
     * Returns the live stored record for today, replacing an older day's record, so callers can
     * add to its fields in place.
     */
    static GuildExtras.Withdrawn withdrawn(String uuid) {
        String day = GuildSystems.dayKey(System.currentTimeMillis());
        GuildExtras.Withdrawn w = GuildExtras.data().withdrawn.get(uuid);
        if (w == null || !day.equals(w.day)) {
            w = new GuildExtras.Withdrawn();
            w.day = day;
            GuildExtras.data().withdrawn.put(uuid, w);
        }
        return w;
    }

    /**
     * Meant to run after checkWithdraw succeeds and the withdrawal has happened. It adds the
     * amounts to the player's daily totals and to the guild's ledger for today.
     */
    static void recordWithdraw(String uuid, Faction f, double money, long tp) {
        GuildExtras.Withdrawn w = withdrawn(uuid);
        w.money += money;
        w.tp += tp;
        GuildExtras.DayStats day = today(f);
        day.withdraw += money;
        day.tpOut += tp;
        if (GuildExtras.vault().remover_xp_ao_sacar) {
            long xp = 0;
            // Example: withdrawing 2500 at 1000 money per XP removes 2 XP. TP uses integer
            // division the same way. Guild experience is floored at 0.
            if (money > 0 && FactionConfig.guildMoneyPerXp > 0) {
                xp += (long) Math.floor(money / FactionConfig.guildMoneyPerXp);
            }
            if (tp > 0 && FactionConfig.guildTpPerXp > 0) {
                xp += tp / FactionConfig.guildTpPerXp;
            }
            if (xp > 0) f.experience = Math.max(0, f.experience - xp);
        }
        GuildExtras.markDirty();
    }

    /**
     * Returns today's stats for the guild, creating both the guild map and the day entry when
     * missing. It marks the data dirty on every call, including plain reads.
     */
    static GuildExtras.DayStats today(Faction f) {
        String day = GuildSystems.dayKey(System.currentTimeMillis());
        Map<String, GuildExtras.DayStats> days = GuildExtras.data().ledger.get(f.id);
        if (days == null) {
            days = new HashMap<String, GuildExtras.DayStats>();
            GuildExtras.data().ledger.put(f.id, days);
        }
        GuildExtras.DayStats stats = days.get(day);
        if (stats == null) {
            stats = new GuildExtras.DayStats();
            days.put(day, stats);
            // Mantem so os ultimos 14 dias.
            if (days.size() > 14) {
                List<String> keys = new ArrayList<String>(days.keySet());
                Collections.sort(keys);
                for (int i = 0; i < keys.size() - 14; i++) days.remove(keys.get(i));
            }
        }
        GuildExtras.markDirty();
        return stats;
    }

    /* ============================ TOASTS ============================ */

    public static final class Toast {
        /**
         * id is unique and increasing, at is the creation time used for the 20-second window, and
         * color is an ARGB int such as 0xFFFFC23A.
         */
        public long id;
        public long at;
        public String title = "";
        public String text = "";
        public int color;
    }

    /**
     * Ids start from the startup time in millis and are pre-incremented, so ids keep increasing
     * across restarts as long as fewer toasts are made than milliseconds pass between runs.
     */
    private static long nextToast = System.currentTimeMillis();
    private static final Map<String, List<Toast>> toasts = new HashMap<String, List<Toast>>();
    private static final List<Toast> global = new ArrayList<Toast>();

    /**
     * Keeps the five newest toasts per player and drops the oldest first. The list is created on a
     * player's first toast.
     */
    static void toast(String uuid, String title, String text, int color) {
        List<Toast> list = toasts.get(uuid);
        if (list == null) {
            list = new ArrayList<Toast>();
            toasts.put(uuid, list);
        }
        list.add(make(title, text, color));
        while (list.size() > 5) list.remove(0);
    }

    /**
     * Queues the guild's snapshot once after adding the toast to every member, so the members
     * receive it.
     */
    static void toastFaction(Faction f, String title, String text, int color) {
        if (f == null) return;
        for (FactionMember m : f.members) toast(m.uuid, title, text, color);
        FactionService.queueFactionSnapshot(f);
    }

    /**
     * Global toasts also keep only the five newest. They are not removed by toastsFor, so a global
     * toast lasts until it is pushed out or its 20 seconds pass.
     */
    static void toastAll(String title, String text, int color) {
        global.add(make(title, text, color));
        while (global.size() > 5) global.remove(0);
        FactionService.broadcastSnapshots();
    }

    private static Toast make(String title, String text, int color) {
        Toast t = new Toast();
        t.id = ++nextToast;
        t.at = System.currentTimeMillis();
        t.title = title;
        t.text = text == null ? "" : text;
        t.color = color;
        return t;
    }

    /**
     * Toasts novos (ultimos 20s) pra entregar no snapshot.
     */
    static List<Toast> toastsFor(String uuid) {
        // The window is 20 seconds back from now: global toasts inside it are included, and
        // expired personal toasts are removed while the list is read.
        long recent = System.currentTimeMillis() - 20000L;
        List<Toast> out = new ArrayList<Toast>();
        for (Toast t : global) {
            if (t.at >= recent) out.add(t);
        }
        List<Toast> mine = toasts.get(uuid);
        if (mine != null) {
            Iterator<Toast> it = mine.iterator();
            while (it.hasNext()) {
                Toast t = it.next();
                if (t.at < recent) {
                    it.remove();
                } else {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /* ============================ SERIE DE RODADAS ============================ */

    /**
     * Ativa a serie melhor de 3 para a guerra (ganha quem vencer 2); outros valores deixam em 1.
     */
    static void setBestOf(GuildWar w, int bestOf) {
        // Only 3 is recorded, and the score is reset to {0, 0}. Any other value leaves the war
        // with no entry, and bestOf then reports 1.
        if (bestOf == 3) {
            GuildExtras.data().bestOf.put(w.id, 3);
            GuildExtras.data().rounds.put(w.id, new int[2]);
            GuildExtras.markDirty();
        }
    }

    static int bestOf(GuildWar w) {
        Integer v = GuildExtras.data().bestOf.get(w.id);
        return v == null ? 1 : v;
    }

    /**
     * {placar desafiante, placar alvo}
     */
    static int[] rounds(GuildWar w) {
        // A missing score gives a fresh {0, 0} array that is not stored. roundEnd stores it itself
        // after updating it.
        int[] r = GuildExtras.data().rounds.get(w.id);
        return r == null ? new int[2] : r;
    }

    /**
     * War id mapped to the time the next round should start. Entries are removed by tickRounds
     * once due, or by forget.
     */
    private static final Map<String, Long> roundRestartAt = new HashMap<String, Long>();
    // Ate quando a proxima rodada ainda pode ser retomada
    private static final Map<String, Long> roundDeadline = new HashMap<String, Long>();

    /**
     * Registra o vencedor de um round no best-of-3 e puxa a proxima rodada. side 1=desafiante,
     * 2=alvo (0/outro = ninguem marca o placar). Devolve true se a serie ainda continua.
     */
    static boolean roundEnd(GuildWar w, int side) {
        // Wars that are not best-of-3 report that the series is over.
        if (bestOf(w) != 3) return false;
        int[] r = rounds(w);
        if (side == 1 || side == 2) r[side - 1]++;
        GuildExtras.data().rounds.put(w.id, r);
        GuildExtras.markDirty();
        // Example: at 1x0, another challenger win makes 2x0 and returns false without a break. A
        // draw (side 0) leaves the score unchanged and continues the series.
        if (r[0] >= 2 || r[1] >= 2) return false;
        Faction ch = FactionService.byId(w.challengerGuildId);
        Faction tg = FactionService.byId(w.targetGuildId);
        String who = side == 1 && ch != null ? ch.name : side == 2 && tg != null ? tg.name : null;
        FactionService.notifyWar(w, who == null
                ? "&eRodada empatada! Placar &f" + r[0] + " x " + r[1] + "&e. Proxima rodada em 8 segundos."
                : "&6" + who + " &evenceu a rodada! Placar &f" + r[0] + " x " + r[1]
                + "&e. Proxima rodada em 8 segundos.");
        // ROUND_BREAK is the status tickRounds checks before restarting. The deadline is 38
        // seconds away: the 8-second break plus 30 seconds of retries.
        w.status = "ROUND_BREAK";
        roundRestartAt.put(w.id, System.currentTimeMillis() + 8000L);
        roundDeadline.put(w.id, System.currentTimeMillis() + 38000L);
        FactionService.broadcastSnapshots();
        return true;
    }

    /**
     * Removes each due entry before trying restartRound. A war whose status has left ROUND_BREAK
     * is simply dropped.
     */
    private static void tickRounds() {
        if (roundRestartAt.isEmpty()) return;
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, Long>> it = roundRestartAt.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> entry = it.next();
            if (now < entry.getValue()) continue;
            GuildWar w = FactionService.warByIdRef(entry.getKey());
            it.remove();
            if (w == null || !"ROUND_BREAK".equals(w.status)) continue;
            // A successful restart ends handling for that war. Its deadline entry is left in place
            // until forget removes it.
            if (FactionService.restartRound(w)) continue;
            Long deadline = roundDeadline.get(w.id);
            if (deadline != null && now < deadline) {
                // Ainda dentro do prazo: tenta de novo em 3s
                roundRestartAt.put(w.id, now + 3000L);
            } else {
                roundDeadline.remove(w.id);
                FactionService.abortRound(w, "Um participante nao voltou para a rodada.");
            }
            // After a retry is scheduled or a round is aborted, the loop stops. The put above
            // changed the map being iterated, so continuing would make the iterator fail. Any
            // other due war waits for the next call.
            break;
        }
    }

    /**
     * Clears both the persisted series data and the in-memory timers for the war, so no restart
     * can fire for it afterwards.
     */
    static void forget(GuildWar w) {
        GuildExtras.data().bestOf.remove(w.id);
        GuildExtras.data().rounds.remove(w.id);
        roundRestartAt.remove(w.id);
        roundDeadline.remove(w.id);
        GuildExtras.markDirty();
    }

    /* ============================ TICK ============================ */

    private static int slow = 0;

    /**
     * Round restarts are checked on every call. The slow counter runs events and achievements only
     * on every fifth call, and because it resets to 0, the first of those is the fifth call.
     */
    static void tickSecond(List<Faction> factions) {
        tickRounds();
        if (++slow < 5) return;
        slow = 0;
        tickEvents();
        tickAchievements(factions);
    }
}
