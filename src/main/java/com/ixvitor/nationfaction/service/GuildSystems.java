package com.ixvitor.nationfaction.service;

import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.GuildWar;

import java.util.List;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Versao stub: todo membro lanca IllegalStateException; precisa do JAR completo.
 */
public final class GuildSystems {
    private static int ticks;
    /**
     * Long arithmetic gives 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes. The L suffixes
     * keep the product in long.
     */
    private static final long QUEUE_TIMEOUT_MS = 30L * 60L * 1000L;
    private static int cleanupSeconds;

    /**
     * Package-visible and non-final, so other classes in the service package can read or replace
     * it.
     */
    static String[] EXTRA_RANKINGS;

    static {
        // The if (true) guard lets the static block compile while always throwing. Touching any
        // GuildSystems member fails class initialization first.
        if (true) {
            throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
        }
    }

    private GuildSystems() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    /**
     * Like every method below, tick() throws IllegalStateException. No period rolling, queue
     * processing or season check runs through this class.
     */
    static void tick() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static void cleanupDeleted(List<Faction> deleted) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    /**
     * dayKey, weekKey, nextDayAt and nextWeekAt take a timestamp in the same long form as
     * QUEUE_TIMEOUT_MS arithmetic. Each one throws.
     */
    static String dayKey(long ts) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static String weekKey(long ts) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static long nextDayAt(long ts) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static long nextWeekAt(long ts) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static long periodStart(boolean weekly, long now) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static void rollPeriods() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static void clearProgress(List<String> keys) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static List<String> pick(List<GuildExtras.MissionDef> pool, int n, String factionId) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static boolean active(String signedAt) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static Map<String, Long> progressOf(String factionId) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static List<String> completedOf(String factionId) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static void addProgress(Faction f, String type, long amount) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static void subtractProgress(Faction f, String type, long amount) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static void evaluateState(Faction f) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static List<String> activeIds() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static void complete(Faction f, GuildExtras.MissionDef m) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static void deliver(String factionId, String tag, String message) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static void addSeasonPoints(Faction f, int amount) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static void checkSeason(List<Faction> all) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static String rankingName(String key) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static double rankingValue(Faction f, String key) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static List<Faction> extraRanking(List<Faction> all, String key) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static void payPrize(Faction f, GuildExtras.SeasonPrize prize, int rank) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static void closeSeason(List<Faction> guildas) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static List<Faction> seasonRanking(List<Faction> rivals) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    /**
     * The war hook throws, so callers must expect an exception rather than progress or
     * season-point updates.
     */
    static void onWarFinished(GuildWar war, Faction attacker, Faction defender, Faction winner) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static void joinQueue(EntityPlayerMP player, String formatId, String band) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static void leaveQueue(EntityPlayerMP player) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static void processQueue() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static void buyPerk(EntityPlayerMP player, String key) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    /**
     * Returns a String, but a call never returns because it always throws.
     */
    static String pay(EntityPlayerMP player, Faction f, double amount) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static double capacityPrice(int level) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static void onLogin(EntityPlayerMP player) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static void fill(FactionService.Snapshot s, EntityPlayerMP player) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static List<String> prizeLines(GuildExtras.SeasonPrize p) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static String prizeText(GuildExtras.SeasonPrize p) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static String compact(double amount) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static FactionService.MissionView view(Faction f, String id) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }
}
