/*
 * Wraps calls into the JRMCore mod behind a loaded-mod check and catch-all handlers, so each
 * method falls back to a fixed result (-1, false, zeros, or doing nothing) when the mod is absent
 * or a call throws. TP is read and written directly through JRMCoreH.nbt, while granting TP and
 * attribute bonuses goes through server console commands sent by the private command helper.
 * setPercentBonus always clears an id's bonuses with removeBonus before adding new ones, so
 * re-applying a buff replaces it instead of stacking.
 */
package com.ixvitor.nationfaction.integration;

import JinRyuu.JRMCore.JRMCoreConfig;
import JinRyuu.JRMCore.JRMCoreH;

import cpw.mods.fml.common.Loader;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public final class DbcBridge {
    private DbcBridge() {}

    public static boolean available() {
        return Loader.isModLoaded("jinryuujrmcore");
    }

    /**
     * Needs both the loaded mod and the JRMCABonusOn config flag; reading the flag is guarded as
     * well, so any error reads as disabled.
     */
    public static boolean bonusesAvailable() {
        if (!available()) {
            return false;
        }
        try {
            return JRMCoreConfig.JRMCABonusOn;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static int getTp(EntityPlayerMP player) {
        if (!available()) {
            return -1;
        }
        try {
            return JRMCoreH.nbt(player, "pres").func_74762_e("jrmcTpint");
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Returns true without touching anything for a non-positive amount; otherwise it fails when
     * getTp reports less than amount, which includes the -1 fallback. Example: 50 TP minus 20
     * writes back 30.
     */
    public static boolean takeTp(EntityPlayerMP player, int amount) {
        if (amount <= 0) {
            return true;
        }
        int current = getTp(player);
        if (current < amount) {
            return false;
        }
        try {
            JRMCoreH.nbt(player, "pres").func_74768_a("jrmcTpint", current - amount);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void giveTp(String player, int amount) {
        if (available() && amount > 0) {
            command("jrmctp " + amount + " " + player);
        }
    }

    /**
     * Falls back to six zeros so callers indexing positions 0 to 5 always get an array of that
     * size.
     */
    public static int[] attributes(EntityPlayerMP player) {
        if (!available()) {
            return new int[]{0, 0, 0, 0, 0, 0};
        }
        try {
            return JRMCoreH.PlyrAttrbts(player);
        } catch (Throwable ignored) {
            return new int[]{0, 0, 0, 0, 0, 0};
        }
    }

    /** Applies a percentage DBC buff through jrmcabonus; the mind attribute is skipped. */
    public static void setPercentBonus(EntityPlayerMP player, String id, double percent, boolean strengthOnly) {
        if (!bonusesAvailable()) {
            return;
        }
        removeBonus(player, id);
        if (percent <= 0D) {
            return;
        }
        int[] values = attributes(player);
        String[] attributes = {"strength", "dexterity", "constitution", "willpower", "mind", "spirit"};
        for (int i = 0; i < values.length && i < attributes.length; i++) {
            if (i != 4 && (!strengthOnly || i == 0)) {
                // Floors the percentage share but never goes below 1, so 200 strength at 15
                // percent adds 30, and 5 at 10 percent (0.5) still adds 1.
                int bonus = (int) Math.max(1, Math.floor(values[i] * percent / 100D));
                command("jrmcabonus add " + attributes[i] + " " + id + " +" + bonus + " false " + player.func_70005_c_());
            }
        }
    }

    public static void removeBonus(EntityPlayerMP player, String id) {
        if (!bonusesAvailable()) {
            return;
        }
        // Mind is left out here to match setPercentBonus, which never adds a mind bonus.
        String[] attributes = {"strength", "dexterity", "constitution", "willpower", "spirit"};
        for (String attribute : attributes) {
            command("jrmcabonus remove " + attribute + " " + id + " " + player.func_70005_c_());
        }
    }

    private static void command(String value) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        // Without a server instance the command is dropped silently.
        if (server != null) {
            server.func_71187_D().func_71556_a(server, value);
        }
    }
}
