/*
 * Declares two static collections and the static flush and clear methods, but every path throws
 * IllegalStateException. Initializing the class throws, so the first use of any member fails with
 * ExceptionInInitializerError and the fields are never assigned.
 */
package com.ixvitor.nationfaction.service;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Versao stub: todo membro lanca IllegalStateException; precisa do JAR completo.
 */
public final class GuildSync {
    private static LinkedHashSet<String> QUEUE;
    private static Map<String, Long> SENT;

    static {
        // The if (true) guard is needed because Java rejects a static initializer that can never
        // complete normally; at run time the throw still happens on every class load.
        if (true) {
            throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
        }
    }

    public GuildSync() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    public static void flush(List<EntityPlayerMP> players, Set<String> names, boolean force) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    public static void clear() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }
}
