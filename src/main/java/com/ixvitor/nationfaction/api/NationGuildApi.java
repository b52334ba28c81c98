package com.ixvitor.nationfaction.api;

import com.ixvitor.nationfaction.service.GuildProgress;

public final class NationGuildApi {
    private NationGuildApi() {
    }

    /**
     * Any failure, including a missing class, yields 0 so callers never see an exception.
     */
    public static double tpBonus(String playerName) {
        try {
            return GuildProgress.tpBonus(playerName);
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    /**
     * Same as tpBonus: every error maps to no bonus.
     */
    public static double moneyBonus(String playerName) {
        try {
            return GuildProgress.moneyBonus(playerName);
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }
}
