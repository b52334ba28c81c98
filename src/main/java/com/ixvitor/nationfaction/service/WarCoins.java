/*
 * Keeps each player's war-coin account in memory, keyed by uuid string, and saves it to
 * moedas_guerra.json. load must run first because it sets file; until then saveNow writes nothing.
 * Every change marks the ledger dirty and schedules a save SAVE_DELAY_MS after the first unsaved
 * change. tick writes once that deadline has passed, and saveNow writes at once. All public
 * methods synchronize on the class.
 */
package com.ixvitor.nationfaction.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import cpw.mods.fml.common.FMLLog;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Level;

/**
 * Ledger das moedas de guerra (Loja do NationGuild).
 *
 * Persistencia: {@code moedas_guerra.json} como MAPA uuid -> entrada. Salvamento
 * em lote com debounce - um crash perde no maximo alguns segundos dos creditos.
 */
public final class WarCoins {
    /** Uma conta de moedas de guerra. Membros PUBLICOS por uso do Gson. */
    public static final class Entry {
        /**
         * Last non-empty name seen for this uuid; uuidByName searches it.
         */
        public String name = "";
        /** Saldo atual gastavel. */
        public long coins;
        /** Total ja ganho. */
        public long earned;
        /** Total ja gasto em compras. */
        public long spent;
        /** Itens comprados: id do item -> quantas vezes. */
        public Map<String, Integer> bought = new HashMap<String, Integer>();
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final long SAVE_DELAY_MS = 2_000L;

    /**
     * Keys are uuid strings exactly as callers pass them; load replaces the whole map.
     */
    private static Map<String, Entry> players = new HashMap<String, Entry>();
    private static File file;
    /**
     * dirty means memory holds changes not yet on disk; saveAt 0 means no save is scheduled.
     */
    private static boolean dirty;
    private static long saveAt;

    private WarCoins() {
    }

    public static synchronized void load(File dataDir) {
        file = new File(dataDir, "moedas_guerra.json");
        // State is reset before reading, so a missing file gives an empty ledger.
        players = new HashMap<String, Entry>();
        dirty = false;
        saveAt = 0L;
        if (!file.isFile()) {
            return;
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Map<String, Entry> loaded = GSON.fromJson(text,
                    new TypeToken<Map<String, Entry>>() {
                    }.getType());
            if (loaded != null) {
                for (Map.Entry<String, Entry> item : loaded.entrySet()) {
                    Entry entry = item.getValue();
                    if (item.getKey() == null || entry == null) {
                        continue;
                    }
                    if (entry.bought == null) {
                        entry.bought = new HashMap<String, Integer>();
                    }
                    if (entry.name == null) {
                        entry.name = "";
                    }
                    // Only the balance is clamped to zero or more; earned and spent are loaded as
                    // stored.
                    entry.coins = Math.max(0, entry.coins);
                    players.put(item.getKey(), entry);
                }
            }
        } catch (Exception e) {
            FMLLog.log(Level.ERROR, e, "[NationGuild] moedas_guerra.json invalido; copia salva como .corrompido");
            try {
                Files.copy(file.toPath(), new File(dataDir, "moedas_guerra.json.corrompido").toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * An unknown uuid gets a fresh Entry that is not stored, so reads never create accounts and
     * changes to it are lost.
     */
    public static synchronized Entry get(String uuid) {
        Entry entry = players.get(uuid);
        return entry == null ? new Entry() : entry;
    }

    public static synchronized long coins(String uuid) {
        return get(uuid).coins;
    }

    /**
     * Creates and stores the account if it is missing; the name is replaced only by a non-empty
     * value.
     */
    private static Entry entry(String uuid, String name) {
        Entry entry = players.get(uuid);
        if (entry == null) {
            entry = new Entry();
            players.put(uuid, entry);
        }
        if (name != null && !name.isEmpty()) {
            entry.name = name;
        }
        return entry;
    }

    /** Credita moedas. Nome opcional (so atualiza se veio nao-vazio). */
    public static synchronized void add(String uuid, String name, long amount) {
        if (uuid == null || amount <= 0) {
            return;
        }
        Entry entry = entry(uuid, name);
        entry.coins = safeAdd(entry.coins, amount);
        entry.earned = safeAdd(entry.earned, amount);
        markDirty();
    }

    /** Tira ate o saldo. Devolve quanto realmente saiu. */
    public static synchronized long remove(String uuid, String name, long amount) {
        if (uuid == null || amount <= 0) {
            return 0L;
        }
        Entry entry = entry(uuid, name);
        long taken = Math.min(entry.coins, amount);
        entry.coins -= taken;
        markDirty();
        return taken;
    }

    /** Debita {@code price} pra comprar {@code itemId}. {@code false} sem sair nada se nao tem saldo. */
    public static synchronized boolean spend(String uuid, String name, long price, String itemId) {
        if (uuid == null || price < 0) {
            return false;
        }
        Entry entry = entry(uuid, name);
        if (entry.coins < price) {
            return false;
        }
        entry.coins -= price;
        entry.spent = safeAdd(entry.spent, price);
        if (itemId != null) {
            Integer count = entry.bought.get(itemId);
            entry.bought.put(itemId, (count == null ? 0 : count) + 1);
        }
        markDirty();
        return true;
    }

    /** Devolve uma compra cuja entrega falhou. */
    public static synchronized void refund(String uuid, long price, String itemId) {
        Entry entry = players.get(uuid);
        if (entry == null) {
            return;
        }
        entry.coins = safeAdd(entry.coins, price);
        entry.spent = Math.max(0, entry.spent - price);
        if (itemId != null) {
            Integer count = entry.bought.get(itemId);
            if (count != null) {
                if (count <= 1) {
                    entry.bought.remove(itemId);
                } else {
                    entry.bought.put(itemId, count - 1);
                }
            }
        }
        markDirty();
    }

    /**
     * Returns 0 for an unknown uuid or an item never bought.
     */
    public static synchronized int bought(String uuid, String itemId) {
        Integer count = get(uuid).bought.get(itemId);
        return count == null ? 0 : count;
    }

    /** UUID de quem tem aquele nick no ledger, ou null. */
    public static synchronized String uuidByName(String name) {
        if (name == null) {
            return null;
        }
        for (Map.Entry<String, Entry> item : players.entrySet()) {
            if (name.equalsIgnoreCase(item.getValue().name)) {
                return item.getKey();
            }
        }
        return null;
    }

    /**
     * Later changes do not push the deadline back, so a steady stream of edits still saves about
     * every two seconds.
     */
    private static void markDirty() {
        dirty = true;
        if (saveAt == 0L) {
            saveAt = System.currentTimeMillis() + SAVE_DELAY_MS;
        }
    }

    /** Grava se houver mudancas e o prazo do debounce ja passou. */
    public static synchronized void tick() {
        // Meant to be called repeatedly; it writes only when there are changes and the deadline
        // has passed.
        if (dirty && saveAt != 0L && System.currentTimeMillis() >= saveAt) {
            saveNow();
        }
    }

    /**
     * Clears the schedule first, so a call with nothing changed leaves no save pending. On success
     * dirty is cleared; on failure dirty stays set and a retry is scheduled 10 seconds later.
     */
    public static synchronized void saveNow() {
        saveAt = 0L;
        if (!dirty || file == null) {
            return;
        }
        try {
            // Writes to a .tmp file beside the ledger and then moves it over moedas_guerra.json.
            File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
            Files.write(tmp.toPath(), GSON.toJson(players).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            dirty = false;
        } catch (Exception e) {
            FMLLog.log(Level.ERROR, e, "[NationGuild] Falha ao salvar moedas_guerra.json");
            saveAt = System.currentTimeMillis() + 10_000L;
        }
    }

    /**
     * Caps positive overflow at Long.MAX_VALUE and floors negative results at zero, e.g. a = 5, b
     * = -8 gives 0.
     */
    private static long safeAdd(long a, long b) {
        if (b > 0 && a > Long.MAX_VALUE - b) {
            return Long.MAX_VALUE;
        }
        return Math.max(0, a + b);
    }
}
