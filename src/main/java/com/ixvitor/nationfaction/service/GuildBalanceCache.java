/*
 * Every member here throws IllegalStateException with the same message, and so does the static
 * block, so the first use of the class fails during class initialization with
 * ExceptionInInitializerError and later uses fail with NoClassDefFoundError.
 */
package com.ixvitor.nationfaction.service;

import java.util.Map;
import java.util.Set;

public final class GuildBalanceCache {
    private static Map<String, Entry> CACHE;
    private static Set<String> REFRESH;

    public GuildBalanceCache() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    public static double getBalance(String factionId) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    public static void tick() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    public static void clear() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static final class Entry {
        String name;
        double value;
        long updated;

        Entry(String name, double value) {
            throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
        }
    }

    static {
        // The constant condition lets this compile, since Java rejects an initializer that cannot
        // complete normally.
        if (true) {
            throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
        }
    }
}
