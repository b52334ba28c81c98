package com.ixvitor.nationfaction.api;

import com.ixvitor.nationfaction.service.GuildProgress;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public final class NationGuildApi {
    private NationGuildApi() {
    }

    /**
     * Any failure, including a missing class, yields 0 so callers never see an exception.
     */
    public static double tpBonus(String playerName) {
        try {
            return GuildProgress.tpBonus(uuid(playerName));
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    /**
     * Same as tpBonus: every error maps to no bonus.
     */
    public static double moneyBonus(String playerName) {
        try {
            return GuildProgress.moneyBonus(uuid(playerName));
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    /**
     * The bonuses are kept by player UUID; the name is resolved through the online player of that
     * name, and an unknown name has none.
     */
    private static String uuid(String playerName) {
        EntityPlayerMP player = MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(playerName);
        return player == null ? null : player.func_110124_au().toString();
    }
}
