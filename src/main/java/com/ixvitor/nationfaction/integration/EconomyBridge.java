/*
 * Connects to a Vault economy provider through reflection and exposes balance, withdraw and
 * deposit by player name. setupEconomy resolves the provider and its methods once and caches them
 * in static fields. Later calls reuse the cache until a reflective call throws; invalidate then
 * wipes it and lets the next call reconnect immediately. Failed connections are retried at most
 * once per second, and a repeated identical failure message is logged only once. Balance lookups
 * report failure as NaN, transactions as false.
 */
package com.ixvitor.nationfaction.integration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Logger;

import net.minecraft.entity.player.EntityPlayerMP;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class EconomyBridge {
    private static final Logger LOG = Logger.getLogger("NationFaction");
    /**
     * Set only inside setupEconomy; clear() nulls it together with the cached Method handles
     * whenever a connection attempt or call fails.
     */
    private static Object economy;
    private static Class<?> economyApi;
    private static Class<?> responseApi;
    private static Method balanceMethod;
    private static Method withdrawMethod;
    private static Method depositMethod;
    private static Method successMethod;
    private static Field errorMessageField;
    /**
     * Earliest time in milliseconds for the next connection attempt; invalidate resets it to zero
     * to skip the one-second wait.
     */
    private static long nextAttempt;
    /**
     * Last logged failure text; reset to empty on a successful connection so a recurring failure
     * is logged again.
     */
    private static String lastFailure = "";

    private EconomyBridge() {}

    /** Resolves Vault lazily through reflection, retrying at most once per second. */
    public static synchronized boolean setupEconomy() {
        if (economy != null) {
            return true;
        }
        try {
            // Checks for Bukkit without initializing the class and returns before the throttle and
            // logging, so servers without Bukkit fail quietly on every call.
            Class.forName("org.bukkit.Bukkit", false, EconomyBridge.class.getClassLoader());
        } catch (Throwable noBukkit) {
            return false; // Bukkit is not on the classpath
        }
        long now = System.currentTimeMillis();
        if (now < nextAttempt) {
            return false;
        }
        nextAttempt = now + 1000L;
        try {
            Server server = Bukkit.getServer();
            if (server == null) {
                return fail("Servidor Bukkit ainda nao esta pronto.");
            }
            Plugin vault = server.getPluginManager().getPlugin("Vault");
            if (vault == null || !vault.isEnabled()) {
                return fail("Vault nao esta ativo.");
            }
            // The Economy and EconomyResponse types are looked up by name through Vault's class
            // loader, so this class holds no compile-time reference to them.
            ClassLoader loader = vault.getClass().getClassLoader();
            economyApi = Class.forName("net.milkbowl.vault.economy.Economy", true, loader);
            responseApi = Class.forName("net.milkbowl.vault.economy.EconomyResponse", true, loader);
            RegisteredServiceProvider<?> registration = server.getServicesManager().getRegistration(economyApi);
            if (registration == null || registration.getProvider() == null) {
                return fail("Nenhum provider de economia foi registrado no Vault.");
            }
            economy = registration.getProvider();
            balanceMethod = economyApi.getMethod("getBalance", OfflinePlayer.class);
            withdrawMethod = economyApi.getMethod("withdrawPlayer", OfflinePlayer.class, double.class);
            depositMethod = economyApi.getMethod("depositPlayer", OfflinePlayer.class, double.class);
            successMethod = responseApi.getMethod("transactionSuccess");
            try {
                errorMessageField = responseApi.getField("errorMessage");
            } catch (NoSuchFieldException ignored) {
                errorMessageField = null;
            }
            lastFailure = "";
            LOG.info("[NationFaction] Vault conectado: " + economyApi.getMethod("getName").invoke(economy));
            return true;
        } catch (Throwable error) {
            // A failure midway, such as a missing method, wipes any partly cached state;
            // nextAttempt stays set, so the next try waits the full second.
            clear();
            return fail(error.getClass().getSimpleName() + ": " + error.getMessage());
        }
    }

    private static OfflinePlayer offline(String name) {
        return Bukkit.getOfflinePlayer(name);
    }

    public static double getBalance(String name) {
        if (economy == null && !setupEconomy()) {
            return Double.NaN;
        }
        try {
            return ((Number) balanceMethod.invoke(economy, offline(name))).doubleValue();
        } catch (Throwable error) {
            invalidate("consulta de saldo", error);
            return Double.NaN;
        }
    }

    public static double getBalance(EntityPlayerMP player) {
        return getBalance(player.func_70005_c_());
    }

    /**
     * A non-positive amount always passes, even with no economy; an unavailable balance (NaN)
     * never passes.
     */
    public static boolean has(EntityPlayerMP player, double amount) {
        double value = getBalance(player);
        return amount <= 0 || (!Double.isNaN(value) && value >= amount);
    }

    public static boolean withdraw(EntityPlayerMP player, double amount) {
        return transaction(player.func_70005_c_(), amount, "withdrawPlayer");
    }

    public static boolean deposit(EntityPlayerMP player, double amount) {
        return transaction(player.func_70005_c_(), amount, "depositPlayer");
    }

    public static boolean deposit(String name, double amount) {
        return transaction(name, amount, "depositPlayer");
    }

    /**
     * Only the exact name "withdrawPlayer" selects the withdrawal method, and any other name
     * deposits. Non-positive amounts succeed without contacting Vault.
     */
    private static synchronized boolean transaction(String name, double amount, String methodName) {
        if (amount <= 0) {
            return true;
        }
        if (economy == null && !setupEconomy()) {
            return false;
        }
        try {
            Method method = "withdrawPlayer".equals(methodName) ? withdrawMethod : depositMethod;
            Object response = method.invoke(economy, offline(name), amount);
            if (response == null) {
                return false;
            }
            // A refused transaction is logged with the provider's errorMessage when that field
            // exists and is non-null, otherwise with a generic reason.
            boolean ok = Boolean.TRUE.equals(successMethod.invoke(response));
            if (!ok) {
                String reason = "transacao recusada";
                try {
                    Object value = errorMessageField == null ? null : errorMessageField.get(response);
                    if (value != null) {
                        reason = String.valueOf(value);
                    }
                } catch (Throwable ignored) {
                }
                LOG.warning("[NationFaction] " + methodName + " recusado para " + name + ": " + reason);
            }
            return ok;
        } catch (Throwable error) {
            invalidate(methodName, error);
            return false;
        }
    }

    /**
     * Used when a call on a cached handle throws: the cache is dropped and nextAttempt zeroed so
     * the next call reconnects at once.
     */
    private static synchronized void invalidate(String where, Throwable error) {
        clear();
        nextAttempt = 0L;
        fail(where + ": " + error.getMessage());
    }

    private static void clear() {
        economy = null;
        economyApi = null;
        responseApi = null;
        balanceMethod = null;
        withdrawMethod = null;
        depositMethod = null;
        successMethod = null;
        errorMessageField = null;
    }

    /**
     * Always returns false so callers can write return fail(...).
     */
    private static boolean fail(String value) {
        if (!value.equals(lastFailure)) {
            lastFailure = value;
            LOG.severe("[NationFaction] " + value);
        }
        return false;
    }
}
