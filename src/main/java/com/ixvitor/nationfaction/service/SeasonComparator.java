package com.ixvitor.nationfaction.service;

import com.ixvitor.nationfaction.model.Faction;

import java.util.Comparator;
import java.util.Map;

/**
 * Season ordering backed by the raw Map sp. The constructor throws, so no instance is ever
 * created.
 */
final class SeasonComparator implements Comparator<Faction> {
    Map sp;

    SeasonComparator(Map sp) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    /**
     * Only reachable on an instance, and none can be built.
     */
    public int compare(Faction a, Faction b) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }
}
