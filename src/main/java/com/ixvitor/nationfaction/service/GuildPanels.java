/*
 * Fills the extra fields of a FactionService.Snapshot for one player from the GuildExtras rules
 * and data and the GuildProgress helpers; this code itself writes nothing back to stored state.
 * fill adds the active events, season point values, the schedule of every event, the player's
 * toasts and the scores of best-of-three wars. When the player belongs to a guild, it also adds
 * bonuses, achievements, vault limits and a seven-day ledger. Players who pass hasAdmin(player,
 * "loja") get the admin lists built by fillAdmin.
 */
package com.ixvitor.nationfaction.service;

import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.FactionMember;
import com.ixvitor.nationfaction.model.FactionRole;
import com.ixvitor.nationfaction.model.GuildWar;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Monta a parte nova do snapshot: eventos, avisos, conquistas, cofre e o
 * painel de administração.
 */
final class GuildPanels {

    private GuildPanels() {
    }

    static void fill(FactionService.Snapshot s, EntityPlayerMP player,
                     Faction my) {
        // This UUID string keys the toasts, bonuses, vault withdrawals and the member lookup
        // below.
        String uuid = player.func_110124_au().toString();

        // Os eventos valendo agora.
        for (GuildExtras.EventDef evento : GuildProgress.activeEvents()) {
            s.activeEvents.add(GuildProgress.eventLabel(evento));
        }

        // Pontos da temporada e o multiplicador de evento.
        GuildExtras.SeasonConfig temp = GuildExtras.season();
        s.pointsWin = temp.pontos_vitoria;
        s.pointsPlay = temp.pontos_participacao;
        s.pointsDaily = temp.pontos_missao_diaria;
        s.pointsWeekly = temp.pontos_missao_semanal;
        s.pointsEventMult = GuildProgress.eventMultiplier("RANKING_POINTS");

        // Todos os eventos, cada um com os dias e horas em que acontece e
        // quando muda de estado.
        for (GuildExtras.EventDef evento : GuildExtras.events().eventos) {
            // When events are switched off, the loop still runs but adds nothing; null entries are
            // skipped as well.
            if (evento == null || !GuildExtras.events().ativado) {
                continue;
            }
            FactionService.EventView visao = new FactionService.EventView();
            visao.name = evento.nome;
            visao.effect = GuildProgress.eventEffect(evento);
            visao.how = evento.como_participar == null
                    ? "" : evento.como_participar;
            StringBuilder dias = new StringBuilder();
            if (evento.dias != null) {
                for (String dia : evento.dias) {
                    dias.append(dias.length() == 0 ? "" : ", ").append(dia);
                }
            }
            visao.schedule = dias + (evento.hora_inicio > 0 || evento.hora_fim < 24
                    ? "  das " + evento.hora_inicio + "h as " + evento.hora_fim + "h"
                    : "  (o dia todo)");
            visao.active = GuildProgress.activeAt(evento, Calendar.getInstance());
            visao.changeAt = GuildProgress.nextChange(evento);
            s.events.add(visao);
        }

        // Os avisos do jogador.
        for (GuildProgress.Toast toast : GuildProgress.toastsFor(uuid)) {
            FactionService.ToastView t = new FactionService.ToastView();
            t.id = toast.id;
            t.title = toast.title;
            t.text = toast.text;
            t.color = toast.color;
            s.toasts.add(t);
        }

        // Placar das guerras em melhor de 3.
        for (GuildWar war : FactionService.dataRef().wars) {
            // Only best-of-three wars get a score line; every other format is skipped.
            if (GuildProgress.bestOf(war) != 3) {
                continue;
            }
            int[] score = GuildProgress.rounds(war);
            // The text reads as score[0] x score[1], for example "MELHOR DE 3  -  1 x 0".
            s.warRounds.put(war.id, "MELHOR DE 3  -  "
                    + score[0] + " x " + score[1]);
        }

        if (my != null) {
            // Bônus da guilda.
            s.guildTpBonus = GuildProgress.tpBonus(uuid);
            s.guildMoneyBonus = GuildProgress.moneyBonus(uuid);
            s.guildCoinBonus = GuildProgress.achievementBonus(my.id,
                    "moedas");

            List<String> done = GuildProgress.unlocked(my.id);
            for (GuildExtras.AchievementDef def
                    : GuildExtras.achievementsConfig().conquistas) {
                if (def == null) {
                    continue;
                }
                FactionService.AchievementView view
                        = new FactionService.AchievementView();
                view.id = def.id;
                view.name = def.nome;
                view.title = def.titulo;
                view.goal = def.meta;
                // Capped at the goal, so progress never shows above meta.
                view.progress = Math.min(def.meta,
                        GuildProgress.achievementValue(my, def.tipo));
                view.unlocked = done.contains(def.id);
                view.bonus = GuildProgress.bonusText(def);
                s.achievements.add(view);
                // Titles come only from unlocked achievements whose titulo is non-empty.
                if (view.unlocked && def.titulo != null
                        && !def.titulo.isEmpty()) {
                    s.titles.add(def.titulo);
                }
            }

            // O cofre, com os limites de hoje e os dias de casa.
            GuildExtras.VaultConfig vault = GuildExtras.vault();
            FactionMember me = my.member(uuid);
            // Exempt only when the config flag is on and the player is the guild's OWNER.
            s.vaultExempt = me != null && vault.lider_sem_limite
                    && me.role == FactionRole.OWNER;
            s.vaultMinDays = vault.dias_minimos_para_sacar;
            // Whole days since joining, truncated: 2.9 days counts as 2.
            s.vaultMemberDays = me == null ? 0
                    : (int) ((System.currentTimeMillis() - me.joinedAt)
                    / 86_400_000L);

            GuildExtras.Withdrawn today = GuildProgress.withdrawn(uuid);
            boolean unlimited = s.vaultExempt
                    || vault.limite_diario_dinheiro <= 0;
            // -1 marks no limit. Otherwise the rest never goes below 0: a limit of 50,000,000 with
            // 12,000,000 withdrawn today leaves 38,000,000.
            s.vaultMoneyLeft = unlimited ? -1D
                    : Math.max(0D, vault.limite_diario_dinheiro
                    - today.money);
            s.vaultTpLeft = s.vaultExempt || vault.limite_diario_tp <= 0
                    ? -1L
                    : Math.max(0L, vault.limite_diario_tp - today.tp);

            Map<String, GuildExtras.DayStats> guildLedger
                    = GuildExtras.data().ledger.get(my.id);
            Calendar shown = Calendar.getInstance();
            // Starting six days back makes the seven passes cover six days ago through today,
            // oldest first.
            shown.add(Calendar.DATE, -6);
            for (int i = 0; i < 7; i++) {
                String day = GuildSystems.dayKey(
                        shown.getTimeInMillis());
                GuildExtras.DayStats d = guildLedger == null ? null
                        : guildLedger.get(day);
                FactionService.DayView view
                        = new FactionService.DayView();
                // For a day key laid out as year-month-day with dashes, this yields a day/month
                // label.
                view.day = day.substring(8) + "/" + day.substring(5, 7);
                // Days with no ledger entry keep the view's default zeros.
                if (d != null) {
                    view.deposit = d.deposit;
                    view.withdraw = d.withdraw;
                    view.tpIn = d.tpIn;
                    view.tpOut = d.tpOut;
                    view.wins = d.wins;
                    view.losses = d.losses;
                    view.missions = d.missions;
                }
                s.stats.add(view);
                shown.add(Calendar.DATE, 1);
            }
        }

        // The admin lists are added only for players who pass the "loja" admin check.
        if (FactionService.hasAdmin(player, "loja")) {
            fillAdmin(s);
        }
    }

    /** Painel de administração: missões, prêmios e progresso das guildas. */
    private static void fillAdmin(FactionService.Snapshot s) {
        GuildExtras.MissionsConfig mc = GuildExtras.missions();
        // Pass 0 walks the daily list and pass 1 the weekly one; view.weekly records which pass a
        // row came from.
        for (int weekly = 0; weekly < 2; weekly++) {
            for (GuildExtras.MissionDef def : weekly == 0 ? mc.diarias
                    : mc.semanais) {
                if (def == null) {
                    continue;
                }
                FactionService.AdminMissionView view
                        = new FactionService.AdminMissionView();
                view.id = def.id;
                view.type = def.tipo;
                view.name = def.nome;
                view.goal = def.meta;
                view.xp = def.xp;
                view.coins = def.moedas;
                view.weekly = weekly == 1;
                s.adminMissions.add(view);
            }
        }

        // As três primeiras posições de cada ranking.
        for (String ranking : new String[]{"SEMANAL", "PATRIMONIO",
                "VITORIAS", "TP", "MEMBROS"}) {
            // Each of the five rankings always gets three rows. A position with no configured
            // prize still adds a view, with its fields left at their defaults.
            for (int position = 1; position <= 3; position++) {
                // SEMANAL reads premios; the other rankings read their map from outros_rankings by
                // name, which may be missing.
                Map<String, GuildExtras.SeasonPrize> mapa = "SEMANAL".equals(ranking)
                        ? GuildExtras.season().premios
                        : GuildExtras.season().outros_rankings == null
                        ? null : GuildExtras.season().outros_rankings.get(ranking);
                GuildExtras.SeasonPrize prize = mapa == null ? null
                        : mapa.get(String.valueOf(position));
                FactionService.AdminPrizeView view
                        = new FactionService.AdminPrizeView();
                view.position = position;
                view.ranking = ranking;
                if (prize != null) {
                    view.suffix = prize.sufixo == null ? "" : prize.sufixo;
                    view.coins = prize.moedas;
                    view.money = prize.dinheiro;
                    view.tp = prize.tp;
                    view.description = prize.descricao == null
                            ? "" : prize.descricao;
                    StringBuilder joined = new StringBuilder();
                    if (prize.comandos != null) {
                        for (String command : prize.comandos) {
                            // Comandos unidos num campo só, separados por "|".
                            joined.append(joined.length() == 0 ? "" : "|")
                                    .append(command);
                        }
                    }
                    view.commands = joined.toString();
                }
                s.adminPrizes.add(view);
            }
        }

        // The same total, active daily plus active weekly missions, is the denominator for every
        // guild.
        int total = GuildExtras.data().activeDaily.size()
                + GuildExtras.data().activeWeekly.size();
        GuildExtras.Data data = GuildExtras.data();
        for (Faction faction : FactionService.dataRef().factions) {
            List<String> done = data.completed.get(faction.id);
            Integer points = data.seasonPoints.get(faction.id);
            s.adminProgress.add(faction.name + "\u001f"
                    + (done == null ? 0 : done.size()) + "/" + total
                    + "\u001f" + (points == null ? 0 : points));
        }
    }
}
