/*
 * Package-private Faction comparator that never yields an ordering: constructing it or comparing
 * with it throws IllegalStateException.
 */
package com.ixvitor.nationfaction.service;

import com.ixvitor.nationfaction.model.Faction;

import java.util.Comparator;

final class FactionComparator3 implements Comparator<Faction> {
    FactionComparator3() {
        // Because construction always throws, no instance can exist and compare below cannot be
        // reached.
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    @Override
    public int compare(Faction a, Faction b) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }
}
