/*
 * Holds the guild progress record and six rule sets (missions, season, perks, vault, events and
 * achievements) as static state, each rule set read from its own JSON file in the game directory.
 * load stores the directory, reloads every rule file through read, then reads guilda_extras.json
 * and replaces any null top-level containers through fill. When a rule file is missing, read
 * writes the default bundled in the jar; when a file fails to parse, read uses the bundled text,
 * and failing that an empty object. Callers change the Data object from data() in place, call
 * markDirty, and later saveIfDirty writes it. load must run first, because read, saveIfDirty and
 * writeConfig resolve their files against the directory it stores.
 */
package com.ixvitor.nationfaction.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import cpw.mods.fml.common.FMLLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;

/**
 * Dados e configuração dos sistemas novos de guilda: missões, temporada,
 * melhorias, cofre, eventos e conquistas.
 *
 * <p>O progresso fica em {@code guilda_extras.json}; as regras de cada
 * sistema ficam num {@code *.json} próprio e mudam sem recompilar.</p>
 */
public final class GuildExtras {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting().disableHtmlEscaping().create();

    // ================================================================
    // Modelos dos arquivos de configuração
    // ================================================================

    /** Uma missão do catálogo. */
    public static final class MissionDef {
        /**
         * Gson builds these classes through their no-argument constructors, so each initializer is
         * the value a key missing from the JSON gets. An explicit null in the file still
         * overwrites it.
         */
        public String id = "";
        public String tipo = "";
        public String nome = "";
        public long meta = 1;
        public int xp = 10;
        public int moedas = 0;
    }

    public static final class MissionsConfig {
        public boolean ativado = true;
        public int diarias_por_dia = 3;
        public int semanais_por_semana = 3;
        /** Comandos rodados pelo console a cada missão concluída. */
        public List<String> comandos_recompensa = new ArrayList<String>();
        public List<MissionDef> diarias = new ArrayList<MissionDef>();
        public List<MissionDef> semanais = new ArrayList<MissionDef>();
    }

    /** Prêmio por posição. */
    public static final class SeasonPrize {
        public String sufixo = "";
        public int moedas;
        public double dinheiro;
        public int tp;
        public String descricao = "";
        /** Comandos rodados pelo console, um por entrada. */
        public List<String> comandos = new ArrayList<String>();
    }

    public static final class SeasonConfig {
        public boolean ativado = true;
        public boolean semanal = true;
        public int duracao_dias = 30;
        public int pontos_vitoria = 3;
        public int pontos_participacao = 1;
        public int pontos_missao_diaria = 1;
        public int pontos_missao_semanal = 5;
        public int prioridade_sufixo = 200;
        /** Prêmios da temporada SEMANAL, por posição. */
        public Map<String, SeasonPrize> premios = new LinkedHashMap<String, SeasonPrize>();
        /** Prêmios dos outros rankings, por nome do ranking e posição. */
        public Map<String, Map<String, SeasonPrize>> outros_rankings
                = new LinkedHashMap<String, Map<String, SeasonPrize>>();
        public boolean uma_premiacao_por_semana = true;
    }

    public static final class PerkLevel {
        public double preco;
        public double valor;
    }

    public static final class PerkDef {
        public String id = "";
        public String tipo = "";
        public String nome = "";
        public String descricao = "";
        /**
         * Ordered by level: index 0 holds level 1. perkValue reads niveis.get(level - 1), so a
         * guild at level 3 uses the third entry.
         */
        public List<PerkLevel> niveis = new ArrayList<PerkLevel>();
    }

    public static final class PerksConfig {
        public Map<String, Double> capacidade = new LinkedHashMap<String, Double>();
        public List<PerkDef> melhorias = new ArrayList<PerkDef>();
    }

    public static final class VaultConfig {
        public int dias_minimos_para_sacar = 3;
        /**
         * GuildPanels treats a value of zero or below as no daily limit and reports it as -1.
         * limite_diario_tp below is treated the same way.
         */
        public double limite_diario_dinheiro = 50000000D;
        public long limite_diario_tp = 500000000L;
        public boolean lider_sem_limite = true;
        public boolean remover_xp_ao_sacar = true;
    }

    /** Um evento agendado por dias da semana e horário. */
    public static final class EventDef {
        public String id = "";
        public String nome = "";
        public String tipo = "";
        public double valor = 2;
        public List<String> dias = new ArrayList<String>();
        /**
         * Whole hours. GuildPanels shows a window only when the start is above 0 or the end is
         * below 24; 0 to 24 is shown as the whole day.
         */
        public int hora_inicio = 0;
        public int hora_fim = 24;
        public String como_participar = "";
    }

    public static final class EventsConfig {
        public boolean ativado = true;
        public List<EventDef> eventos = new ArrayList<EventDef>();
    }

    /** Uma conquista. */
    public static final class AchievementDef {
        public String id = "";
        public String nome = "";
        public String tipo = "";
        /**
         * The panel caps shown progress at this goal: with meta 10 and a measured value of 25, it
         * shows 10 of 10.
         */
        public long meta = 1;
        public String titulo = "";
        public double bonus_tp;
        public double bonus_dinheiro;
        public double bonus_moedas;
    }

    public static final class AchievementsConfig {
        public boolean ativado = true;
        public List<AchievementDef> conquistas
                = new ArrayList<AchievementDef>();
    }

    // ================================================================
    // Dados de progresso
    // ================================================================

    public static final class DayStats {
        /**
         * One guild's totals for one day, stored in Data.ledger under the day key from
         * GuildSystems.dayKey; the panel reads the last seven of these.
         */
        public double deposit;
        public double withdraw;
        public long tpIn;
        public long tpOut;
        public int wins;
        public int losses;
        public int missions;
    }

    /**
     * Amounts one player has withdrawn on the day named in day. GuildPanels subtracts money and tp
     * from the daily limits to show what is left.
     */
    public static final class Withdrawn {
        public String day = "";
        public double money;
        public long tp;
    }

    public static final class QueueEntry {
        public String guildId = "";
        public int teamSize = 1;
        public String currency = "MONEY";
        public double stake;
        public long joinedAt;
        public String joinedBy = "";
        public int bestOf = 1;
    }

    public static final class HistoryEntry {
        public long at;
        public String challenger = "";
        public String target = "";
        public String winner = "";
        public int teamSize;
        public String stake = "";
        public boolean queue;
    }

    /**
     * The whole progress record, saved as one JSON object. GuildPanels reads the guild-keyed maps
     * (perks, completed, seasonPoints, ledger and others) with faction ids, and withdrawn with the
     * player's UUID string.
     */
    public static final class Data {
        /** Nível de cada melhoria por guilda. */
        public Map<String, Map<String, Integer>> perks
                = new HashMap<String, Map<String, Integer>>();

        public String dailyPeriod = "";
        public String weeklyPeriod = "";
        public List<String> activeDaily = new ArrayList<String>();
        public List<String> activeWeekly = new ArrayList<String>();
        /** Progresso por missão, por guilda. */
        public Map<String, Map<String, Long>> progress
                = new HashMap<String, Map<String, Long>>();
        public Map<String, List<String>> completed
                = new HashMap<String, List<String>>();

        public int season = 1;
        public long seasonEndsAt;
        /**
         * A guild missing from this map is shown by the admin panel as 0 points.
         */
        public Map<String, Integer> seasonPoints
                = new HashMap<String, Integer>();
        public List<String> suffixHolders = new ArrayList<String>();
        public List<String> lastTop = new ArrayList<String>();

        /** Fila da arena. */
        public List<QueueEntry> queue = new ArrayList<QueueEntry>();

        /** Histórico de duelos. */
        public List<HistoryEntry> history = new ArrayList<HistoryEntry>();

        public Map<String, List<String>> pending
                = new HashMap<String, List<String>>();
        /** Guerras criadas pela fila. */
        public List<String> queueWars = new ArrayList<String>();

        public Map<String, String> paidWeek = new HashMap<String, String>();

        /** Formato (melhor de N) de cada guerra. */
        public Map<String, Integer> bestOf = new HashMap<String, Integer>();
        /** Placar das rodadas de cada guerra. */
        public Map<String, int[]> rounds
                = new HashMap<String, int[]>();

        /** Conquistas já liberadas, por guilda. */
        public Map<String, List<String>> achievements
                = new HashMap<String, List<String>>();

        /** Missões concluídas por guilda. */
        public Map<String, Integer> missionsDone
                = new HashMap<String, Integer>();
        /** Semanas no pódio, por guilda. */
        public Map<String, Integer> top3Weeks
                = new HashMap<String, Integer>();
        /** Semanas em primeiro lugar, por guilda. */
        public Map<String, Integer> top1Weeks
                = new HashMap<String, Integer>();

        /** Resumo do dia para o gráfico, por guilda e por dia. */
        public Map<String, Map<String, DayStats>> ledger
                = new HashMap<String, Map<String, DayStats>>();
        /** O que cada jogador já sacou no dia. */
        public Map<String, Withdrawn> withdrawn
                = new HashMap<String, Withdrawn>();
    }

    // ================================================================
    // Estado
    // ================================================================

    private static Data data = new Data();
    /**
     * Each loadConfigs call replaces these references with new objects, so code that keeps an
     * older reference keeps the older rules.
     */
    private static MissionsConfig missions = new MissionsConfig();
    private static SeasonConfig season = new SeasonConfig();
    private static PerksConfig perks = new PerksConfig();
    private static VaultConfig vault = new VaultConfig();
    private static EventsConfig events = new EventsConfig();
    private static AchievementsConfig achievementsCfg
            = new AchievementsConfig();
    /**
     * Null until load runs; saveIfDirty returns at once while it is null.
     */
    private static File dir;
    /**
     * Set by markDirty and cleared after a successful save or a load.
     */
    private static boolean dirty;

    private GuildExtras() {}

    /**
     * Returns the live object, not a copy, so callers must call markDirty for their changes to be
     * saved. load swaps in a new Data, so references held across a load go stale.
     */
    public static Data data() {
        return data;
    }

    public static MissionsConfig missions() {
        return missions;
    }

    public static SeasonConfig season() {
        return season;
    }

    public static PerksConfig perks() {
        return perks;
    }

    public static VaultConfig vault() {
        return vault;
    }

    public static EventsConfig events() {
        return events;
    }

    public static AchievementsConfig achievementsConfig() {
        return achievementsCfg;
    }

    // ================================================================
    // Carga e salvamento
    // ================================================================

    public static synchronized void load(File gameDir) {
        // Stored before loadConfigs because read resolves every rule file against this directory.
        dir = gameDir;
        loadConfigs();

        // Starting from a fresh Data means a missing or unreadable progress file leaves empty
        // state, not whatever the previous load held.
        data = new Data();
        File file = new File(gameDir, "guilda_extras.json");
        if (file.isFile()) {
            try {
                Data loaded = GSON.fromJson(new String(
                        Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8),
                        Data.class);
                // An empty file parses to null, which keeps the fresh empty Data.
                if (loaded != null) {
                    data = fill(loaded);
                }
            } catch (Exception ex) {
                // On a read or parse failure the fresh empty Data stays, and a copy of the bad
                // file is kept beside it. The original is overwritten by the next saveIfDirty.
                FMLLog.log(Level.ERROR, ex, "[NationGuild] guilda_extras.json invalido; copia salva como .corrompido");
                try {
                    Files.copy(file.toPath(),
                            new File(gameDir, "guilda_extras.json.corrompido")
                                    .toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception ignored) {}
            }
        }
        // Cleared so the just-loaded state is not written back until something calls markDirty.
        dirty = false;
    }

    /**
     * Can be called on its own to reload the rules without touching progress. The null checks
     * below run after every read, so later code can iterate these lists and maps directly.
     */
    public static synchronized void loadConfigs() {
        missions = read("missoes.json", MissionsConfig.class,
                new MissionsConfig());
        season = read("temporada.json", SeasonConfig.class,
                new SeasonConfig());
        perks = read("melhorias.json", PerksConfig.class,
                new PerksConfig());
        vault = read("cofre.json", VaultConfig.class,
                new VaultConfig());
        events = read("eventos.json", EventsConfig.class,
                new EventsConfig());
        achievementsCfg = read("conquistas.json", AchievementsConfig.class,
                new AchievementsConfig());

        // Listas e mapas nulos no JSON viram vazios.
        if (events.eventos == null) {
            events.eventos = new ArrayList<EventDef>();
        }
        if (achievementsCfg.conquistas == null) {
            achievementsCfg.conquistas = new ArrayList<AchievementDef>();
        }
        if (missions.comandos_recompensa == null) {
            missions.comandos_recompensa = new ArrayList<String>();
        }
        if (missions.diarias == null) {
            missions.diarias = new ArrayList<MissionDef>();
        }
        if (missions.semanais == null) {
            missions.semanais = new ArrayList<MissionDef>();
        }
        if (season.premios == null) {
            season.premios = new LinkedHashMap<String, SeasonPrize>();
        }
        if (perks.capacidade == null) {
            perks.capacidade = new LinkedHashMap<String, Double>();
        }
        if (perks.melhorias == null) {
            perks.melhorias = new ArrayList<PerkDef>();
        }

        FMLLog.log(Level.INFO, "[NationGuild] Missoes: %d diarias, %d semanais. Melhorias: %d.",
                missions.diarias.size(), missions.semanais.size(),
                perks.melhorias.size());
    }

    /** Completa os campos novos de progressos antigos. */
    private static Data fill(Data d) {
        // Any top-level container left null, for example by an explicit null in the JSON, is
        // replaced with the matching empty container from a new Data. This lets later code call
        // get or add without null checks; nested maps and list entries are left as they are.
        Data fresh = new Data();
        if (d.perks == null) d.perks = fresh.perks;
        if (d.dailyPeriod == null) d.dailyPeriod = "";
        if (d.weeklyPeriod == null) d.weeklyPeriod = "";
        if (d.activeDaily == null) d.activeDaily = fresh.activeDaily;
        if (d.activeWeekly == null) d.activeWeekly = fresh.activeWeekly;
        if (d.progress == null) d.progress = fresh.progress;
        if (d.completed == null) d.completed = fresh.completed;
        if (d.seasonPoints == null) d.seasonPoints = fresh.seasonPoints;
        if (d.suffixHolders == null) d.suffixHolders = fresh.suffixHolders;
        if (d.lastTop == null) d.lastTop = fresh.lastTop;
        if (d.queue == null) d.queue = fresh.queue;
        if (d.history == null) d.history = fresh.history;
        if (d.pending == null) d.pending = fresh.pending;
        if (d.queueWars == null) d.queueWars = fresh.queueWars;
        if (d.paidWeek == null) d.paidWeek = fresh.paidWeek;
        if (d.bestOf == null) d.bestOf = fresh.bestOf;
        if (d.rounds == null) d.rounds = fresh.rounds;
        if (d.achievements == null) d.achievements = fresh.achievements;
        if (d.missionsDone == null) d.missionsDone = fresh.missionsDone;
        if (d.top3Weeks == null) d.top3Weeks = fresh.top3Weeks;
        if (d.top1Weeks == null) d.top1Weeks = fresh.top1Weeks;
        if (d.ledger == null) d.ledger = fresh.ledger;
        if (d.withdrawn == null) d.withdrawn = fresh.withdrawn;
        return d;
    }

    /**
     * Order of attempts: if the file is missing, write the bundled default to disk; parse the
     * file; if parsing yields null, use fallback. Any exception, such as bad JSON or a missing
     * resource, leads to parsing the bundled text instead, and if that also fails, fallback is
     * returned. A user file with a syntax error is therefore left on disk as it is, while the
     * jar's defaults are used in memory.
     */
    private static <T> T read(String name, Class<T> type, T fallback) {
        File file = new File(dir, name);
        try {
            if (!file.isFile()) {
                copyDefault(name, file);
            }
            JsonReader reader = new JsonReader(new StringReader(
                    new String(Files.readAllBytes(file.toPath()),
                            StandardCharsets.UTF_8)));
            // Lenient mode accepts input that strict JSON rejects, such as comment lines, so
            // hand-edited files still parse.
            reader.setLenient(true);
            T value = GSON.fromJson(reader, type);
            return value == null ? fallback : value;
        } catch (Exception ex) {
            FMLLog.log(Level.ERROR, ex, "[NationGuild] %s com erro - usando o padrao", name);
            try {
                JsonReader reader = new JsonReader(new StringReader(
                        defaultText(name)));
                reader.setLenient(true);
                T value = GSON.fromJson(reader, type);
                return value == null ? fallback : value;
            } catch (Exception ignored) {
                return fallback;
            }
        }
    }

    /**
     * Reads /assets/nationfaction/<name> from the classpath in 8192-byte chunks and decodes it as
     * UTF-8. It throws when the resource is absent, which sends read to its next fallback.
     */
    private static String defaultText(String name) throws Exception {
        InputStream input = GuildExtras.class.getResourceAsStream(
                "/assets/nationfaction/" + name);
        if (input == null) {
            throw new IllegalStateException(name + " nao esta no jar");
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
            return new String(bytes.toByteArray(),
                    StandardCharsets.UTF_8);
        } finally {
            // Closed in finally, so the stream is released even when reading throws.
            input.close();
        }
    }

    private static void copyDefault(String name, File target)
            throws Exception {
        // Creates the game directory if it does not exist yet, so the default can be written on a
        // first start.
        target.getParentFile().mkdirs();
        Files.write(target.toPath(),
                defaultText(name).getBytes(
                        StandardCharsets.UTF_8));
    }

    /**
     * Only sets the flag; nothing is written until saveIfDirty runs.
     */
    public static synchronized void markDirty() {
        dirty = true;
    }

    /**
     * Does nothing while the state is clean or before load. The full Data is written to a .tmp
     * file and then moved over the real file, so a failure mid-write leaves the previous file
     * whole. dirty stays true on failure, so the next call tries again.
     */
    public static synchronized void saveIfDirty() {
        if (!dirty || dir == null) {
            return;
        }
        try {
            File file = new File(dir, "guilda_extras.json");
            File tmp = new File(dir, "guilda_extras.json.tmp");
            Files.write(tmp.toPath(), GSON.toJson(data).getBytes(
                    StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            dirty = false;
        } catch (Exception ex) {
            FMLLog.log(Level.ERROR, ex, "[NationGuild] Falha ao salvar guilda_extras.json");
        }
    }

    // ================================================================
    // Acesso simples ao estado
    // ================================================================

    /** Nível atual de uma melhoria. */
    public static int perkLevel(String factionId, String perkId) {
        Map<String, Integer> map = data.perks.get(factionId);
        Integer level = map == null ? null : map.get(perkId);
        // Returns 0 when the guild has no perk entries or lacks this perk.
        return level == null ? 0 : level;
    }

    /** Bônus somado de um tipo de melhoria. */
    public static double perkValue(String factionId, String type) {
        double sum = 0;
        for (PerkDef perk : perks.melhorias) {
            if (!type.equalsIgnoreCase(perk.tipo)) {
                continue;
            }
            int level = perkLevel(factionId, perk.id);
            if (level > 0 && level <= perk.niveis.size()) {
                sum += perk.niveis.get(level - 1).valor;
            }
        }
        return sum;
    }

    /** Melhoria pelo id. */
    public static PerkDef perk(String id) {
        // The id match ignores case and the first match wins. mission and achievement below
        // compare ids with exact case.
        for (PerkDef perk : perks.melhorias) {
            if (perk.id.equalsIgnoreCase(id)) {
                return perk;
            }
        }
        return null;
    }

    /** Missão pelo id, em qualquer uma das duas listas. */
    public static MissionDef mission(String id) {
        // Daily missions are searched first, so an id defined in both lists resolves to the daily
        // definition.
        for (MissionDef def : missions.diarias) {
            if (def.id.equals(id)) {
                return def;
            }
        }
        for (MissionDef def : missions.semanais) {
            if (def.id.equals(id)) {
                return def;
            }
        }
        return null;
    }

    public static AchievementDef achievement(String id) {
        for (AchievementDef def : achievementsCfg.conquistas) {
            if (def.id.equals(id)) {
                return def;
            }
        }
        return null;
    }

    /**
     * Grava um arquivo de regras de forma atomica: escreve num temporario
     * e depois o move sobre o arquivo final.
     *
     * @return mensagem de erro se falhar, ou {@code null} se certo.
     */
    public static synchronized String writeConfig(String name,
            Object value, String intro) {
        try {
            File file = new File(dir, name);
            File tmp = new File(dir, name + ".tmp");
            Files.write(tmp.toPath(), (intro
                    + GSON.toJson(value) + '\n').getBytes(
                    StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return null;
        } catch (Exception ex) {
            FMLLog.log(Level.ERROR, ex, "[NationGuild] Falha ao gravar %s", name);
            return "Nao consegui gravar " + name + ".";
        }
    }

    /**
     * Only the weekly list is checked with an exact match. An id present in both lists counts as
     * weekly here, while mission returns its daily definition.
     */
    public static boolean isWeekly(String missionId) {
        for (MissionDef def : missions.semanais) {
            if (def.id.equals(missionId)) {
                return true;
            }
        }
        return false;
    }
}
