package com.ixvitor.nationfaction.service;

import com.ixvitor.nationfaction.model.Faction;

import java.util.Comparator;

/**
 * Ranking order for factions by a key: the larger ranking value first, then the smaller id.
 */
final class RankingComparator implements Comparator<Faction> {
    String key;

    RankingComparator(String key) {
        this.key = key;
    }

    public int compare(Faction a, Faction b) {
        int byValue = Double.compare(GuildSystems.rankingValue(b, key), GuildSystems.rankingValue(a, key));
        return byValue != 0 ? byValue : a.id.compareTo(b.id);
    }
}
