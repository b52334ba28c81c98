/*
 * Buffers per-player work for whoever calls drain, limiting each player to 40 accepted submissions
 * per wall-clock second and the queue to 2048 pending tasks. SIZE is reserved before a task is
 * offered and released after it is polled, so it is never below the real queue length. drain runs
 * at most 128 tasks per call, and RATES keeps one counter per player.
 */
package com.ixvitor.nationfaction.network;

import cpw.mods.fml.common.FMLLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.Level;

public final class ServerTaskQueue {
    private static final int MAX_QUEUED = 2048;
    private static final int MAX_PER_TICK = 128;
    private static final int MAX_ACTIONS_PER_SECOND = 40;
    private static final ConcurrentLinkedQueue<Runnable> TASKS = new ConcurrentLinkedQueue<Runnable>();
    private static final AtomicInteger SIZE = new AtomicInteger();
    private static final Map<String, Rate> RATES = new ConcurrentHashMap<String, Rate>();
    private static volatile long nextErrorLog;

    private ServerTaskQueue() {}

    public static boolean enqueue(String playerUuid, Runnable task) {
        if (task == null || !allow(playerUuid)) return false;
        // The rate check runs first, so a submission refused here because the queue is full still
        // used up one of the player's actions.
        int current = SIZE.incrementAndGet();
        if (current > MAX_QUEUED) {
            SIZE.decrementAndGet();
            return false;
        }
        TASKS.offer(task);
        return true;
    }

    public static void drain() {
        // The bound spreads a backlog over several calls: with 300 pending tasks, the first call
        // runs 128, the second 128 and the third the last 44.
        for (int i = 0; i < MAX_PER_TICK; i++) {
            Runnable task = TASKS.poll();
            if (task == null) break;
            SIZE.decrementAndGet();
            try {
                task.run();
            } catch (Throwable t) {
                logError(t);
            }
        }
        if (RATES.size() > 1024) cleanupRates();
    }

    public static void removePlayer(String uuid) {
        if (uuid != null) RATES.remove(uuid);
    }

    public static void clear() {
        TASKS.clear();
        SIZE.set(0);
        RATES.clear();
    }

    private static boolean allow(String uuid) {
        if (uuid == null) return false;
        // Windows are whole epoch seconds, so requests at 12.9 s and 13.0 s count against
        // different windows.
        long now = System.currentTimeMillis() / 1000L;
        Rate rate = RATES.get(uuid);
        if (rate == null) {
            rate = new Rate(now);
            // putIfAbsent keeps a single Rate per player when two threads create one at once, and
            // the losing thread adopts the stored object.
            Rate previous = RATES.putIfAbsent(uuid, rate);
            if (previous != null) rate = previous;
        }
        synchronized (rate) {
            if (rate.second != now) {
                rate.second = now;
                rate.actions = 0;
            }
            rate.actions++;
            return rate.actions <= MAX_ACTIONS_PER_SECOND;
        }
    }

    private static void cleanupRates() {
        // Counters whose window started more than 60 seconds ago are dropped, and the two-argument
        // remove only removes the entry it inspected.
        long old = System.currentTimeMillis() / 1000L - 60L;
        for (Map.Entry<String, Rate> entry : RATES.entrySet()) {
            if (entry.getValue().second < old) RATES.remove(entry.getKey(), entry.getValue());
        }
    }

    private static void logError(Throwable t) {
        long now = System.currentTimeMillis();
        if (now < nextErrorLog) return;
        nextErrorLog = now + 10000L;
        FMLLog.log("NationGuild", Level.ERROR, t, "Falha protegida ao executar acao de rede; mensagens repetidas serao limitadas");
    }

    private static final class Rate {
        private long second;
        private int actions;

        private Rate(long second) {
            this.second = second;
        }
    }
}
