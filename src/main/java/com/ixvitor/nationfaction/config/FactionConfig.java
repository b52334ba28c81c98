/*
 * Reads the mod's settings from a Forge configuration file into public static fields that the rest
 * of the program reads directly, and offers a host check for guild image URLs. load must run
 * before any field is used; until then the fields hold Java defaults such as zero, false or null.
 * load reads each entry with its default (and bounds where given), creates missing entries, and
 * then passes the unbounded doubles through the private sanitizers before saving the file if
 * anything was added. hostAllowed and hostListed depend on imageAllowAnyPublicHost and
 * allowedImageHosts, which load fills.
 */
package com.ixvitor.nationfaction.config;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraftforge.common.config.Configuration;

public final class FactionConfig {
    /**
     * Replaced on every load call and kept afterwards; it always points at the file most recently
     * loaded.
     */
    public static Configuration raw;
    /**
     * Every int read with getInt is clamped by Forge into the min and max given at its call, so
     * these never leave those ranges.
     */
    public static int maxNameLength, initialCapacity, maxCapacity, inviteSeconds, applicationSeconds;
    public static int chatMaxMessages, chatRetainedMessages, chatBurstMessages, chatBurstWindowSeconds, chatBurstCooldownSeconds;
    public static int auditMaxEntries, backupMaxEntries;
    public static int guildMaxLevel, guildBaseXp, guildTpPerXp, treasuryInterestIntervalMinutes, treasuryMaxOfflineCycles, withdrawalRequestHours;
    public static double guildMoneyPerXp, treasuryBaseInterestPercent, treasuryInterestPerLevelPercent, treasuryMinimumBalance,
            treasuryMaxInterestPerCycle, withdrawalApprovalThreshold;
    public static boolean treasuryInterestEnabled;
    public static int minTagLength, maxTagLength, creationTp, rankingIntervalTicks, autosaveIntervalTicks;
    public static int maxImageWidth, maxImageHeight, maxImageBytes, imageChangeCooldownHours, nameplateDistance;
    public static boolean imageHttpsOnly, imageAllowAnyPublicHost, renderNameplate, chatPrefix, allOnlineBonusEnabled, warArenaConfigured;
    public static int warChallengeSeconds, warPreparationSeconds, warArenaDimension, warArenaRadius;
    public static double warCenterX, warCenterY, warCenterZ;
    /**
     * Indexed as [team][slot] for two teams of four spawn points; the arrays are final but their
     * contents are rewritten on each load.
     */
    public static final double[][] warSpawnX = new double[2][4], warSpawnY = new double[2][4], warSpawnZ = new double[2][4];
    public static double creationMoney, allOnlineStrPercent;
    /**
     * Sized so a member count (6 to 10) or a rank (1 to 3) indexes directly; load never writes
     * upgrade indices 0 to 5 or top index 0, so they stay at 0.
     */
    public static double[] upgradeMoney = new double[11], topStatusPercent = new double[4], topMoneyReward = new double[4];
    public static int[] upgradeTp = new int[11], topTpReward = new int[4];
    public static int rewardIntervalMinutes;
    public static String[] topPermissions = new String[4], topPrefixes = new String[4];
    public static String defaultImageUrl;
    public static String[] allowedImageHosts, blockedWords;

    private FactionConfig() {
    }

    /**
     * Synchronized so two concurrent loads cannot interleave their writes to the shared static
     * fields; each call builds a fresh Configuration from the file.
     */
    public static synchronized void load(File dir) {
        raw = new Configuration(new File(dir, "nationfaction.cfg"));
        raw.load();
        maxNameLength = raw.getInt("maxNameLength", "faction", 15, 3, 15, "Maximo de caracteres no nome.");
        initialCapacity = raw.getInt("initialCapacity", "faction", 5, 2, 10, "Limite inicial de membros.");
        // The lower bound is the initialCapacity just read, so this line must stay after it; with
        // initialCapacity 7, a stored maxCapacity of 5 comes back as 7.
        maxCapacity = raw.getInt("maxCapacity", "faction", 10, initialCapacity, 10, "Limite absoluto.");
        inviteSeconds = raw.getInt("inviteExpirationSeconds", "faction", 300, 30, 86400, "Validade de convites.");
        applicationSeconds = raw.getInt("applicationExpirationSeconds", "faction", 86400, 60, 604800, "Validade de solicitacoes.");
        minTagLength = raw.getInt("minTagLength", "creation", 3, 2, 5, "Minimo de caracteres da tag.");
        // Bounded below by minTagLength, read on the line before, so the maximum can never be
        // smaller than the minimum.
        maxTagLength = raw.getInt("maxTagLength", "creation", 5, minTagLength, 6, "Maximo de caracteres da tag.");
        // raw.get takes the category first and applies no bounds, unlike getInt; the value is
        // checked later by safeMoney.
        creationMoney = raw.get("creation", "moneyCost", 10_000_000D, "Custo Vault para criar uma guilda.").getDouble(10_000_000D);
        creationTp = raw.getInt("tpCost", "creation", 25_000, 0, 1_000_000_000, "Custo de TP para criar uma guilda.");
        blockedWords = raw.getStringList("blockedWords", "creation", new String[]{"admin", "staff", "moderador"}, "Palavras proibidas em nomes e tags.");
        rankingIntervalTicks = raw.getInt("rankingIntervalTicks", "performance", 600, 200, 12000, "Intervalo do ranking e consultas Vault; 20 ticks = 1 segundo.");
        autosaveIntervalTicks = raw.getInt("autosaveIntervalTicks", "performance", 1200, 200, 12000, "Intervalo de salvamento.");
        nameplateDistance = raw.getInt("nameplateDistance", "client", 32, 8, 96, "Distancia maxima do HUD acima da cabeca.");
        renderNameplate = raw.getBoolean("renderNameplate", "client", true, "Renderiza imagem, guilda e patrimonio.");
        chatPrefix = raw.getBoolean("chatPrefix", "chat", true, "Adiciona prefixo do top e da guilda no chat Forge.");
        chatMaxMessages = raw.getInt("maxMessages", "chat", 100, 20, 500, "Ao ultrapassar este total, o historico antigo e limpo.");
        // The upper bound is chatMaxMessages, so with a maximum of 50 a stored 60 comes back as 50
        // and cleanup never keeps more than it allows.
        chatRetainedMessages = raw.getInt("retainedMessagesAfterCleanup", "chat", 60, 10, chatMaxMessages, "Mensagens recentes preservadas apos a limpeza automatica.");
        chatBurstMessages = raw.getInt("burstMessages", "chat", 3, 2, 10, "Quantidade de mensagens rapidas permitidas antes do cooldown.");
        chatBurstWindowSeconds = raw.getInt("burstWindowSeconds", "chat", 2, 1, 10, "Janela usada para detectar mensagens enviadas de uma vez.");
        chatBurstCooldownSeconds = raw.getInt("burstCooldownSeconds", "chat", 3, 1, 60, "Cooldown aplicado depois de atingir o limite de mensagens rapidas.");
        auditMaxEntries = raw.getInt("maxEntries", "administration", 1000, 100, 10000, "Quantidade maxima de registros administrativos.");
        backupMaxEntries = raw.getInt("maxDeletedGuildBackups", "administration", 50, 5, 500, "Backups restauraveis de guildas excluidas.");
        guildMaxLevel = raw.getInt("maxLevel", "progression", 10, 1, 100, "Nivel maximo da guilda.");
        guildBaseXp = raw.getInt("baseXpPerLevel", "progression", 1000, 10, 100_000_000, "XP base multiplicado pelo nivel atual.");
        guildMoneyPerXp = raw.get("progression", "moneyPerXp", 100_000D, "Dinheiro depositado no tesouro para receber 1 XP.").getDouble(100_000D);
        guildTpPerXp = raw.getInt("tpPerXp", "progression", 1_000, 1, 100_000_000, "TP contribuido para receber 1 XP de guilda.");
        treasuryInterestEnabled = raw.getBoolean("enabled", "treasury_interest", true, "Ativa rendimento automatico do dinheiro guardado.");
        treasuryInterestIntervalMinutes = raw.getInt("intervalMinutes", "treasury_interest", 60, 1, 10_080, "Intervalo entre rendimentos.");
        // getFloat returns a float, widened here to double; the 0 to 100 bound is applied again by
        // safePercent below.
        treasuryBaseInterestPercent = raw.getFloat("basePercent", "treasury_interest", 0.5F, 0F, 100F, "Percentual por intervalo no nivel 1.");
        treasuryInterestPerLevelPercent = raw.getFloat("percentPerLevel", "treasury_interest", 0.1F, 0F, 100F, "Percentual adicional por nivel acima do primeiro.");
        treasuryMinimumBalance = raw.get("treasury_interest", "minimumBalance", 1_000_000D, "Saldo minimo elegivel para render.").getDouble(1_000_000D);
        treasuryMaxInterestPerCycle = raw.get("treasury_interest", "maxPerCycle", 50_000_000D, "Limite de dinheiro gerado por ciclo.").getDouble(50_000_000D);
        treasuryMaxOfflineCycles = raw.getInt("maxOfflineCycles", "treasury_interest", 24, 1, 168, "Maximo de ciclos processados depois de tempo offline.");
        withdrawalApprovalThreshold = raw.get("treasury_withdrawals", "leaderApprovalAbove", 10_000_000D,
                "Saques de co-lider acima deste valor exigem aprovacao do lider.").getDouble(10_000_000D);
        withdrawalRequestHours = raw.getInt("requestExpirationHours", "treasury_withdrawals", 24, 1, 168, "Validade de uma solicitacao de saque.");
        warChallengeSeconds = raw.getInt("challengeExpirationSeconds", "guild_wars", 300, 30, 3600, "Validade de um desafio ainda nao aceito.");
        warPreparationSeconds = raw.getInt("preparationTimeoutSeconds", "guild_wars", 300, 30, 1800, "Tempo maximo para montar as equipes.");
        warArenaDimension = raw.getInt("dimension", "guild_war_arena", 0, -1000, 1000, "Dimensao da arena.");
        warArenaConfigured = raw.getBoolean("configured", "guild_war_arena", false, "Defina o centro e os spawns antes de ativar guerras.");
        warArenaRadius = raw.getInt("radius", "guild_war_arena", 45, 8, 512, "Distancia maxima permitida a partir do centro.");
        // The arena center is read with no bounds and is not passed through any sanitizer.
        warCenterX = raw.get("guild_war_arena", "centerX", 0D).getDouble();
        warCenterY = raw.get("guild_war_arena", "centerY", 80D).getDouble();
        warCenterZ = raw.get("guild_war_arena", "centerZ", 0D).getDouble();
        // Builds keys such as team1Slot1X. By default team 1 stands at x = -8 and team 2 at x = 8,
        // and z = (slot - 1.5) * 3 spreads the four slots to -4.5, -1.5, 1.5 and 4.5.
        for (int team = 0; team < 2; team++) for (int slot = 0; slot < 4; slot++) {
            String key = "team" + (team + 1) + "Slot" + (slot + 1);
            warSpawnX[team][slot] = raw.get("guild_war_arena", key + "X", team == 0 ? -8D : 8D).getDouble();
            warSpawnY[team][slot] = raw.get("guild_war_arena", key + "Y", 80D).getDouble();
            warSpawnZ[team][slot] = raw.get("guild_war_arena", key + "Z", (slot - 1.5D) * 3D).getDouble();
        }

        maxImageWidth = raw.getInt("maxWidth", "images", 512, 32, 2048, "Largura maxima da imagem original.");
        maxImageHeight = raw.getInt("maxHeight", "images", 512, 32, 2048, "Altura maxima da imagem original.");
        maxImageBytes = raw.getInt("maxBytes", "images", 2_097_152, 32_768, 8_388_608, "Tamanho maximo do download.");
        imageChangeCooldownHours = raw.getInt("imageChangeCooldownHours", "images", 24, 1, 720, "Horas entre alteracoes da imagem da guilda.");
        imageHttpsOnly = raw.getBoolean("httpsOnly", "images", true, "Bloqueia HTTP sem TLS.");
        imageAllowAnyPublicHost = raw.getBoolean("allowAnyPublicHost", "images", true,
                "Aceita qualquer site publico; redes locais continuam bloqueadas.");
        defaultImageUrl = raw.getString("defaultUrl", "images", "", "Imagem usada quando nenhuma URL foi definida.");
        allowedImageHosts = raw.getStringList("allowedHosts", "images", new String[]{"i.imgur.com", "imgur.com"}, "Hosts permitidos. Subdominios tambem sao aceitos.");

        allOnlineBonusEnabled = raw.getBoolean("enabled", "all_online_bonus", true, "Ativa bonus quando todos os membros estao online.");
        allOnlineStrPercent = raw.getFloat("strengthPercent", "all_online_bonus", 5F, 0F, 100F, "Percentual de STR.");
        rewardIntervalMinutes = raw.getInt("rewardIntervalMinutes", "top_rewards", 60, 1, 1440, "Intervalo dos premios de dinheiro e TP.");

        // Indexed by member count; only entries 6 to 10 are read, so the leading zeros never reach
        // the config.
        final double[] defaultMoney = {0D, 0D, 0D, 0D, 0D, 0D, 50_000_000D, 125_000_000D, 300_000_000D, 750_000_000D, 2_000_000_000D};
        final int[] defaultTp = {0, 0, 0, 0, 0, 0, 100_000, 250_000, 600_000, 1_500_000, 4_000_000};
        // Capacities 6 to 10 each get a money key and a TP key, for example capacity8Money and
        // capacity8Tp.
        for (int i = 6; i <= 10; i++) {
            upgradeMoney[i] = raw.get("upgrades", "capacity" + i + "Money", defaultMoney[i], "Custo Vault para liberar " + i + " membros.").getDouble(defaultMoney[i]);
            upgradeTp[i] = raw.getInt("capacity" + i + "Tp", "upgrades", defaultTp[i], 0, 1_000_000_000, "Custo de TP para liberar " + i + " membros.");
        }

        final String[] defaultPrefixes = {"", "&8[&6&lTOP 1 GUILD&8]", "&8[&f&lTOP 2 GUILD&8]", "&8[&c&lTOP 3 GUILD&8]"};
        for (int i = 1; i <= 3; i++) {
            // Defaults scale as 4 - i, so rank 1 gets 3%, 3,000,000 money and 30,000 TP, while
            // rank 3 gets 1%, 1,000,000 and 10,000.
            topStatusPercent[i] = raw.getFloat("rank" + i + "StatusPercent", "top_rewards", 4 - i, 0F, 100F, "Bonus percentual em STR/DEX/CON/WIL/SPI.");
            // getDouble with no argument and no bounds on get, so invalid values are only caught
            // by safeMoney further down.
            topMoneyReward[i] = raw.get("top_rewards", "rank" + i + "Money", (4 - i) * 1_000_000D, "Pagamento por intervalo para cada membro.").getDouble();
            topTpReward[i] = raw.getInt("rank" + i + "Tp", "top_rewards", (4 - i) * 10_000, 0, 1_000_000_000, "TP por intervalo para cada membro.");
            topPermissions[i] = raw.getString("rank" + i + "Permission", "luckperms", "nationfaction.top." + i, "Permissao temporaria do ranking.");
            topPrefixes[i] = raw.getString("rank" + i + "Prefix", "chat", defaultPrefixes[i], "Prefixo exibido no chat.");
        }

        // Values read without bounds are sanitized before use.
        creationMoney = safeMoney(creationMoney, 10_000_000D);
        // Must be strictly above zero; a stored 0, a negative value or NaN falls back to 100,000.
        guildMoneyPerXp = safePositive(guildMoneyPerXp, 100_000D);
        treasuryMinimumBalance = safeMoney(treasuryMinimumBalance, 1_000_000D);
        treasuryMaxInterestPerCycle = safeMoney(treasuryMaxInterestPerCycle, 50_000_000D);
        withdrawalApprovalThreshold = safeMoney(withdrawalApprovalThreshold, 10_000_000D);
        treasuryBaseInterestPercent = safePercent(treasuryBaseInterestPercent);
        treasuryInterestPerLevelPercent = safePercent(treasuryInterestPerLevelPercent);
        // The fallback here is 0, so an out-of-range capacity cost becomes 0 rather than the
        // default from defaultMoney.
        for (int i = 6; i <= 10; i++) {
            upgradeMoney[i] = safeMoney(upgradeMoney[i], 0D);
        }
        for (int i = 1; i <= 3; i++) {
            topMoneyReward[i] = safeMoney(topMoneyReward[i], 0D);
            topStatusPercent[i] = safePercent(topStatusPercent[i]);
        }

        // The file is written only when entries were created or changed during this load, which
        // puts the defaults and comments on disk the first time.
        if (raw.hasChanged()) raw.save();
    }

    /**
     * A null host is always rejected; when imageAllowAnyPublicHost is true, every other host
     * passes this check and the list is not consulted.
     */
    public static boolean hostAllowed(String host) {
        if (host == null) return false;
        if (imageAllowAnyPublicHost) return true;
        return hostListed(host, allowedImageHosts);
    }

    /**
     * Whether the host is in the list, or a subdomain of a listed host. The client checks the
     * server's list with it too.
     */
    public static boolean hostListed(String host, String[] allowedHosts) {
        // Both sides are lower-cased, so the match ignores case; the Set drops duplicate list
        // entries before the loop.
        final String candidate = host.toLowerCase();
        Set<String> hosts = new HashSet<>(Arrays.asList(allowedHosts));
        for (String allowed : hosts) {
            allowed = allowed.trim().toLowerCase();
            // The "." prefix makes a subdomain match but not a lookalike: "cdn.i.imgur.com"
            // matches "i.imgur.com", while "evilimgur.com" does not match "imgur.com". Blank
            // entries are skipped after trimming.
            if (!allowed.isEmpty() && (candidate.equals(allowed) || candidate.endsWith("." + allowed))) return true;
        }
        return false;
    }

    private static double safeMoney(double value, double fallback) {
        // Money must be finite and within 0 to 10^15; anything else returns the fallback, not a
        // clamped value.
        return Double.isFinite(value) && value >= 0D && value <= 1_000_000_000_000_000D ? value : fallback;
    }

    /**
     * Unlike safeMoney there is no upper limit: 5.0 stays 5.0, while 0, -3 or infinity return the
     * fallback.
     */
    private static double safePositive(double value, double fallback) {
        return Double.isFinite(value) && value > 0D ? value : fallback;
    }

    /**
     * Clamps rather than falling back: 150 becomes 100, -5 becomes 0, and only a non-finite value
     * such as NaN becomes 0 outright.
     */
    private static double safePercent(double value) {
        return Double.isFinite(value) ? Math.max(0D, Math.min(100D, value)) : 0D;
    }
}
