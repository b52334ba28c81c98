/*
 * Holds a FactionData reference and two String-keyed Faction maps, yet every method and the static
 * block throw IllegalStateException, so no lookup ever returns a Faction, not even null.
 */
package com.ixvitor.nationfaction.service;

import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.store.FactionData;

import java.util.Map;

public final class GuildIndex {
    private static FactionData source;
    private static Map<String, Faction> IDS;
    private static Map<String, Faction> MEMBERS;

    public GuildIndex() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static void source(FactionData data) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    /**
     * The data and factionId arguments are never read, because class initialization throws before
     * this body runs.
     */
    public static Faction byId(FactionData data, String factionId) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    public static Faction byPlayer(FactionData data, String playerId) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static {
        if (true) {
            throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
        }
    }
}
