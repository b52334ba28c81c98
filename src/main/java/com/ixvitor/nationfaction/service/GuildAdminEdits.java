/*
 * Admin-only handlers that turn separator-delimited form data into mission and ranking-prize
 * definitions and save them to missoes.json or temporada.json. Each one checks permission, stops
 * with an error message at the first invalid field, updates the loaded config, writes it, and only
 * after a write without error records an audit entry, confirms to the player and broadcasts
 * snapshots.
 */
package com.ixvitor.nationfaction.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayerMP;

/** Edicao de missoes e premios da guilda por administradores. */
final class GuildAdminEdits {
    private GuildAdminEdits() {}

    /**
     * saveMission compares the upper-cased tipo against these names exactly, and the header
     * written to missoes.json lists the same names, so the two have to change together.
     */
    private static final String[] TYPES = {
        "WAR_WIN", "WAR_PLAY", "DEPOSIT_MONEY", "DEPOSIT_TP", "CHAT",
        "SHOP_BUY", "MEMBERS", "ONLINE", "LEVEL", "RECRUIT"};

    /**
     * Permission comes from the "loja" admin node; on refusal the player gets an error and the
     * caller stops.
     */
    private static boolean admin(EntityPlayerMP player) {
        if (FactionService.hasAdmin(player, "loja")) return true;
        FactionService.error(player, "Sem permissao.");
        return false;
    }

    static void saveMission(EntityPlayerMP player, String data) {
        if (!admin(player)) return;
        // Fields are split on U+001F, and the -1 limit keeps trailing empty fields, so a form that
        // ends with an empty coins field still gives seven parts: id, type, name, goal, XP, coins
        // and the weekly flag.
        String[] p = data.split("\u001F", -1);
        if (p.length < 7) {
            FactionService.error(player, "Dados da missao incompletos.");
            return;
        }
        GuildExtras.MissionDef m = new GuildExtras.MissionDef();
        m.id = p[0].trim().toLowerCase(Locale.ROOT);
        m.tipo = p[1].trim().toUpperCase(Locale.ROOT);
        m.nome = p[2].trim();
        // The check runs after lowercasing, so " Daily_1 " passes as daily_1, while an empty id or
        // one over 32 characters is rejected.
        if (!m.id.matches("[a-z0-9_\\-]{1,32}")) {
            FactionService.error(player, "Id invalido (letras, numeros, _ ou -).");
            return;
        }
        boolean tipoOk = false;
        for (String tipo : TYPES) if (tipo.equals(m.tipo)) tipoOk = true;
        if (!tipoOk) {
            FactionService.error(player, "Tipo de missao invalido.");
            return;
        }
        if (m.nome.isEmpty()) {
            FactionService.error(player, "De um nome para a missao.");
            return;
        }
        try {
            // Goal and XP are required and an empty coins field means 0; values out of long or int
            // range raise NumberFormatException and get the same message.
            m.meta = Long.parseLong(p[3].trim());
            m.xp = Integer.parseInt(p[4].trim());
            m.moedas = p[5].trim().isEmpty() ? 0 : Integer.parseInt(p[5].trim());
        } catch (NumberFormatException e) {
            FactionService.error(player, "Meta, XP e moedas precisam ser numeros inteiros.");
            return;
        }
        if (m.meta < 1 || m.xp < 0 || m.moedas < 0) {
            FactionService.error(player, "Meta minima 1; XP e moedas nao podem ser negativos.");
            return;
        }
        // Any text other than a case-insensitive "true" makes the mission daily.
        boolean semanal = Boolean.parseBoolean(p[6].trim());
        GuildExtras.MissionsConfig cfg = GuildExtras.missions();
        // The id is removed from both lists first, so an edit can move a mission between daily and
        // weekly without leaving a duplicate.
        removeFrom(cfg.diarias, m.id);
        removeFrom(cfg.semanais, m.id);
        (semanal ? cfg.semanais : cfg.diarias).add(m);
        String err = GuildExtras.writeConfig("missoes.json", cfg, "// NationGuild - missoes. "
            + "Editado pelo /guildamin. Tipos: WAR_WIN WAR_PLAY DEPOSIT_MONEY DEPOSIT_TP CHAT "
            + "SHOP_BUY MEMBERS ONLINE LEVEL RECRUIT\n");
        if (err != null) {
            FactionService.error(player, err);
            return;
        }
        FactionService.audit(player.func_70005_c_(), "MISSION_EDIT", "", m.id);
        FactionService.success(player, "Missao salva: &f" + m.nome + " &a("
            + (semanal ? "semanal" : "diaria") + "). Vale no proximo sorteio.");
        FactionService.broadcastSnapshots();
    }

    static void removeMission(EntityPlayerMP player, String id) {
        if (!admin(player)) return;
        GuildExtras.MissionsConfig cfg = GuildExtras.missions();
        // The non-short-circuit | makes sure both lists are purged even when the daily list
        // already had a match.
        boolean achou = removeFrom(cfg.diarias, id) | removeFrom(cfg.semanais, id);
        if (!achou) {
            FactionService.error(player, "Missao nao encontrada.");
            return;
        }
        String err = GuildExtras.writeConfig("missoes.json", cfg, "// NationGuild - missoes. Editado pelo /guildamin.\n");
        if (err != null) {
            FactionService.error(player, err);
            return;
        }
        FactionService.audit(player.func_70005_c_(), "MISSION_REMOVE", "", id);
        FactionService.success(player, "Missao removida: &f" + id);
        FactionService.broadcastSnapshots();
    }

    private static boolean removeFrom(List<GuildExtras.MissionDef> lista, String id) {
        boolean achou = false;
        for (Iterator<GuildExtras.MissionDef> iter = lista.iterator(); iter.hasNext(); ) {
            GuildExtras.MissionDef m = iter.next();
            // Matching ignores case and skips null entries, and every match is removed, not only
            // the first; removing through the iterator avoids ConcurrentModificationException.
            if (m != null && m.id.equalsIgnoreCase(id)) {
                iter.remove();
                achou = true;
            }
        }
        return achou;
    }

    static void savePrize(EntityPlayerMP player, String key, String data) {
        if (!admin(player)) return;
        // key: "POSICAO" (semanal) ou "RANKING:POSICAO" (outros rankings)
        String ranking = "SEMANAL";
        // Trace: "abc:2" gives ranking ABC and position 2, while "3" has no colon and stays
        // SEMANAL position 3; ":2" has its colon at index 0, so it stays whole and fails to parse.
        String posStr = key.trim();
        int sep = posStr.indexOf(':');
        if (sep > 0) {
            ranking = posStr.substring(0, sep).trim().toUpperCase(Locale.ROOT);
            posStr = posStr.substring(sep + 1).trim();
        }
        boolean validRanking = "SEMANAL".equals(ranking);
        // Apart from SEMANAL, only names in GuildSystems.EXTRA_RANKINGS are accepted, compared
        // after upper-casing.
        for (String extra : GuildSystems.EXTRA_RANKINGS) if (extra.equals(ranking)) validRanking = true;
        if (!validRanking) {
            FactionService.error(player, "Ranking invalido.");
            return;
        }
        int posicao;
        try {
            posicao = Integer.parseInt(posStr);
        } catch (NumberFormatException e) {
            // An unparsable position becomes 0, so the range check below reports it with the same
            // position error.
            posicao = 0;
        }
        if (posicao < 1 || posicao > 3) {
            FactionService.error(player, "Posicao invalida.");
            return;
        }
        // Six fields in order: suffix, coins, money, TP, description and commands; the suffix is
        // stored untrimmed.
        String[] p = data.split("\u001F", -1);
        if (p.length < 6) {
            FactionService.error(player, "Dados do premio incompletos.");
            return;
        }
        GuildExtras.SeasonPrize prize = new GuildExtras.SeasonPrize();
        prize.sufixo = p[0];
        try {
            prize.moedas = p[1].trim().isEmpty() ? 0 : Integer.parseInt(p[1].trim());
            // A comma decimal separator is accepted, so "1,5" is stored as 1.5.
            prize.dinheiro = p[2].trim().isEmpty() ? 0 : Double.parseDouble(p[2].trim().replace(",", "."));
            prize.tp = p[3].trim().isEmpty() ? 0 : Integer.parseInt(p[3].trim());
        } catch (NumberFormatException e) {
            FactionService.error(player, "Moedas, dinheiro e TP precisam ser numeros (TP ate 2147483647).");
            return;
        }
        if (prize.moedas < 0 || prize.dinheiro < 0 || prize.tp < 0) {
            FactionService.error(player, "Valores nao podem ser negativos.");
            return;
        }
        prize.descricao = p[4].trim();
        List<String> cmds = new ArrayList<String>();
        // Commands are split on the pipe character and blank pieces are dropped, so "a||b|" gives
        // two commands.
        for (String cmd : p[5].split("\\|")) {
            if (!cmd.trim().isEmpty()) cmds.add(cmd.trim());
        }
        prize.comandos = cmds;

        GuildExtras.SeasonConfig cfg = GuildExtras.season();
        // Weekly prizes go in premios keyed by the position as text; other rankings get a nested
        // map under outros_rankings, created when first needed.
        if ("SEMANAL".equals(ranking)) {
            cfg.premios.put(String.valueOf(posicao), prize);
        } else {
            if (cfg.outros_rankings == null) cfg.outros_rankings = new LinkedHashMap<String, Map<String, GuildExtras.SeasonPrize>>();
            Map<String, GuildExtras.SeasonPrize> porRanking = cfg.outros_rankings.get(ranking);
            if (porRanking == null) {
                porRanking = new LinkedHashMap<String, GuildExtras.SeasonPrize>();
                cfg.outros_rankings.put(ranking, porRanking);
            }
            porRanking.put(String.valueOf(posicao), prize);
        }
        // Weekly and extra-ranking prizes are both written to the same temporada.json file.
        String err = GuildExtras.writeConfig("temporada.json", cfg, "// NationGuild - premio semanal do ranking. Editado pelo /guildamin.\n");
        if (err != null) {
            FactionService.error(player, err);
            return;
        }
        FactionService.audit(player.func_70005_c_(), "PRIZE_EDIT", "", ranking + " posicao " + posicao);
        FactionService.success(player, "Premio do " + posicao + "o lugar (" + ranking + ") salvo.");
        FactionService.broadcastSnapshots();
    }
}
