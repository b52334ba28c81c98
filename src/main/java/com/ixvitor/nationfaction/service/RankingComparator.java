package com.ixvitor.nationfaction.service;

import com.ixvitor.nationfaction.model.Faction;

import java.util.Comparator;

/**
 * Ranking order for factions by a key. The constructor throws, so no instance exists to sort with.
 */
final class RankingComparator implements Comparator<Faction> {
    String key;

    RankingComparator(String key) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    /**
     * Unreachable through construction. Any sort that uses this comparator fails at new.
     */
    public int compare(Faction a, Faction b) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }
}
