/*
 * Client copy of the server's faction snapshot, indexed for fast lookups while rendering. update
 * parses the JSON and builds a lowercase player-name index and a per-faction wealth label map. It
 * then publishes both maps and the snapshot through volatile fields and bumps revision. Readers
 * use whatever maps are currently published, without locking. JSON that fails to parse, or a
 * snapshot without a factions list, leaves the previous state unchanged.
 */
package com.ixvitor.nationfaction.client;

import com.google.gson.Gson;
import com.ixvitor.nationfaction.service.FactionService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ClientFactionCache {
    private static final Gson GSON = new Gson();

    public static volatile FactionService.Snapshot snapshot = new FactionService.Snapshot();
    /**
     * Incremented after each accepted update, so readers can tell a new snapshot arrived by
     * comparing values.
     */
    public static volatile long revision;

    /**
     * Keys are member names lowercased with Locale.ROOT; lookups must lowercase the same way.
     */
    private static volatile Map<String, FactionService.FactionView> players = Collections.emptyMap();
    private static volatile Map<String, String> wealth = Collections.emptyMap();

    private ClientFactionCache() {
    }

    public static void update(String json) {
        try {
            FactionService.Snapshot parsed = GSON.fromJson(json, FactionService.Snapshot.class);
            if (parsed == null || parsed.factions == null) {
                return;
            }

            Map<String, FactionService.FactionView> playerIndex = new HashMap<String, FactionService.FactionView>();
            Map<String, String> wealthIndex = new HashMap<String, String>();

            for (FactionService.FactionView faction : parsed.factions) {
                if (faction == null) {
                    continue;
                }

                // Each faction gets a label, even one with no members list.
                wealthIndex.put(faction.id, "$" + compact(faction.balance));
                if (faction.members == null) {
                    continue;
                }

                for (FactionService.MemberView member : faction.members) {
                    if (member != null && member.name != null) {
                        // A name listed in two factions maps to whichever comes later in the list.
                        playerIndex.put(member.name.toLowerCase(Locale.ROOT), faction);
                    }
                }
            }

            // The index maps are replaced before the snapshot, and each is swapped whole, so
            // readers never see a half-built map.
            players = Collections.unmodifiableMap(playerIndex);
            wealth = Collections.unmodifiableMap(wealthIndex);
            snapshot = parsed;
            revision++;
        } catch (Exception ignored) {
        }
    }

    public static FactionService.FactionView factionForPlayer(String name) {
        return name == null ? null : players.get(name.toLowerCase(Locale.ROOT));
    }

    public static String wealthLabel(FactionService.FactionView faction) {
        String cached = faction == null ? null : wealth.get(faction.id);
        // Factions without a cached label, and null, show "$0".
        return cached == null ? "$0" : cached;
    }

    /**
     * Linear search of the current snapshot for the faction whose id equals ownFactionId; null if
     * none matches.
     */
    public static FactionService.FactionView own() {
        if (snapshot.factions != null) {
            for (FactionService.FactionView faction : snapshot.factions) {
                if (faction != null && faction.id != null
                        && faction.id.equals(snapshot.ownFactionId)) {
                    return faction;
                }
            }
        }
        return null;
    }

    /**
     * One decimal above each threshold; for example, 1500 gives "1.5K" and 2,000,000 gives "2.0M".
     * Values below 1000, including negatives, are rounded to a whole number.
     */
    private static String compact(double value) {
        if (value >= 1_000_000_000D) {
            return String.format(Locale.US, "%.1fB", value / 1_000_000_000D);
        }
        if (value >= 1_000_000D) {
            return String.format(Locale.US, "%.1fM", value / 1_000_000D);
        }
        if (value >= 1_000D) {
            return String.format(Locale.US, "%.1fK", value / 1_000D);
        }
        return String.format(Locale.US, "%.0f", value);
    }
}
