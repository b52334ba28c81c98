package com.ixvitor.nationfaction.service;

import com.ixvitor.nationfaction.model.Faction;

import java.util.Comparator;
import java.util.Map;

/**
 * Season ordering backed by the map of season points: more points first, then more war
 * wins, then the smaller id, the same order as the menu's season rank.
 */
final class SeasonComparator implements Comparator<Faction> {
    Map<String, Integer> seasonPoints;

    SeasonComparator(Map<String, Integer> seasonPoints) {
        this.seasonPoints = seasonPoints;
    }

    public int compare(Faction a, Faction b) {
        int byPoints = Integer.compare(points(b), points(a));
        if (byPoints != 0) return byPoints;
        int byWins = Integer.compare(b.warWins, a.warWins);
        return byWins != 0 ? byWins : a.id.compareTo(b.id);
    }

    private int points(Faction f) {
        Integer value = seasonPoints.get(f.id);
        return value != null ? value : 0;
    }
}
