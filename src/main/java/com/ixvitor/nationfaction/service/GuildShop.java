/*
 * Loads the war shop from loja.json, normalizes it and keeps it in one static Config that readers
 * share. Panel edits (upsert, remove, setEnabled) change a deep copy, write it to disk and only
 * then swap it in, so a failed write leaves both the file and the live shop unchanged. rewardFor
 * turns a match mode into coins per winner using that Config. buy checks the shop state, price and
 * limit, debits through WarCoins, runs the item's commands through console and refunds when none
 * of them ran. loadFailed, set by load, blocks every write until a later load succeeds.
 */
package com.ixvitor.nationfaction.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.ixvitor.nationfaction.util.TextUtil;

import cpw.mods.fml.common.FMLLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.Level;

/**
 * Loja de Guerra carregada do {@code loja.json} (com comentarios {@code //}).
 *
 * Alem de ler o arquivo, permite CRIAR/EDITAR/REMOVER itens. Toda mudanca
 * regrava o JSON preservando o cabecalho de comentarios. Se o JSON estiver
 * invalido ao carregar, a loja fica desativada.
 */
public final class GuildShop {
    /**
     * One shop entry as Gson maps it from loja.json; sanitize fills null fields and clamps preco
     * and limite to zero or more, and buy treats limite 0 as no per-player limit.
     */
    public static final class Item {
        public String id = "";
        public String nome = "";
        public List<String> descricao = new ArrayList<>();
        public String icone = "minecraft:paper";
        public long preco;
        public int limite;
        public List<String> comandos = new ArrayList<>();
        public String mensagem = "";
    }

    /**
     * Whole contents of loja.json; field defaults only matter for keys absent from the JSON or for
     * the fallback built when loading fails.
     */
    public static final class Config {
        public boolean ativada = true;
        public String titulo = "Loja de Guerra";
        /** chave = id do modo ("1","2"...); valor = moedas por vencedor. */
        public Map<String, Integer> moedas_por_vitoria = new LinkedHashMap<String, Integer>();
        /** moedas extras por vencedor alem do tamanho base. */
        public int moedas_extra_por_jogador = 1;
        /** minutos de intervalo entre partidas das mesmas guildas. */
        public int intervalo_mesmas_guildas_minutos = 30;
        public List<Item> itens = new ArrayList<Item>();
    }

    /**
     * Plain instance used for parsing and for the JSON round-trip in copy; write builds its own
     * pretty-printing Gson.
     */
    private static final Gson GSON = new Gson();
    /**
     * Live shop state; load and write replace this reference instead of editing the object readers
     * already hold.
     */
    private static Config config = new Config();
    /**
     * Set while loja.json fails to load: the panel then writes nothing, so the empty fallback
     * never replaces the items in the file.
     */
    private static boolean loadFailed;

    private GuildShop() {
    }

    /**
     * Returns the live object, not a copy, so callers see the same instance until the next load or
     * successful write.
     */
    public static synchronized Config config() {
        return config;
    }

    /** Carrega do disco; cria o JSON padrao se nao existir. Nunca quebra o boot. */
    public static synchronized void load(File dataDir) {
        File file = new File(dataDir, "loja.json");
        try {
            // A missing file is first filled from the bundled default and then parsed like any
            // other file.
            if (!file.isFile()) {
                writeDefault(file);
            }
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JsonReader reader = new JsonReader(new StringReader(text));
            // Lenient mode lets the // lines of CABECALHO, and any hand-written ones, parse
            // instead of failing.
            reader.setLenient(true);
            Config loaded = GSON.fromJson(reader, Config.class);
            // An empty file parses to null, which becomes a default Config.
            config = sanitize(loaded == null ? new Config() : loaded);
            // A successful load clears the flag, so panel writes work again after the file is
            // corrected and reloaded.
            loadFailed = false;
            FMLLog.log(Level.INFO, "[NationGuild] Loja carregada: %d item(ns).", config.itens.size());
        } catch (Exception e) {
            FMLLog.log(Level.ERROR, e, "[NationGuild] loja.json com erro - loja desativada ate corrigir e recarregar");
            config = new Config();
            config.ativada = false;
            loadFailed = true;
        }
    }

    /**
     * Normalizes in place and returns the same object. Items with a null or blank id are dropped
     * and ids are trimmed and lowercased, so "Espada" followed by " espada " keeps only the first,
     * with a warning.
     */
    private static Config sanitize(Config c) {
        if (c.titulo == null) {
            c.titulo = "Loja de Guerra";
        }
        if (c.moedas_por_vitoria == null) {
            c.moedas_por_vitoria = new LinkedHashMap<String, Integer>();
        }
        if (c.itens == null) {
            c.itens = new ArrayList<Item>();
        }
        List<Item> kept = new ArrayList<Item>();
        Set<String> ids = new HashSet<String>();
        for (Item item : c.itens) {
            if (item == null || item.id == null || item.id.trim().isEmpty()) {
                continue;
            }
            item.id = item.id.trim().toLowerCase(Locale.ROOT);
            if (!ids.add(item.id)) {
                FMLLog.log(Level.WARN, "[NationGuild] loja.json: id repetido '%s' ignorado", item.id);
                continue;
            }
            if (item.nome == null || item.nome.isEmpty()) {
                item.nome = item.id;
            }
            if (item.descricao == null) {
                item.descricao = new ArrayList<String>();
            }
            if (item.icone == null || item.icone.isEmpty()) {
                item.icone = "minecraft:paper";
            }
            if (item.comandos == null) {
                item.comandos = new ArrayList<String>();
            }
            if (item.mensagem == null) {
                item.mensagem = "";
            }
            // Negative numbers from the file are clamped, e.g. preco -5 becomes 0.
            item.preco = Math.max(0L, item.preco);
            item.limite = Math.max(0, item.limite);
            kept.add(item);
        }
        c.itens = kept;
        return c;
    }

    // ---- edicao pelo painel ----------------------------------------------

    /** Cria ou substitui um item pelo id e regrava o JSON. {@code null} se ok. */
    public static synchronized String upsert(File dataDir, Item item) {
        // Checks the trimmed id before lowercasing, so " Kit_1 " passes and is stored as "kit_1",
        // while a space inside the id or a 33-character id is rejected.
        if (item.id == null || !item.id.trim().matches("[A-Za-z0-9_\\-]{1,32}")) {
            return "Id invalido: use letras, numeros, _ ou - (ate 32).";
        }
        // Edits happen on a copy, so a failed write leaves the live config as it was.
        Config copy = sanitize(copy(config));
        item.id = item.id.trim().toLowerCase(Locale.ROOT);
        boolean replaced = false;
        for (int i = 0; i < copy.itens.size(); i++) {
            if (copy.itens.get(i).id.equals(item.id)) {
                // A replaced item keeps its position in the list and in the rewritten file.
                copy.itens.set(i, item);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            copy.itens.add(item);
        }
        // The second sanitize fills any null fields of the new item; the result is null on success
        // or the error text from write.
        return write(dataDir, sanitize(copy));
    }

    /**
     * Deletes every item with the normalized id and rewrites the file; returns null on success or
     * an error text.
     */
    public static synchronized String remove(File dataDir, String itemId) {
        Config copy = copy(config);
        // A null id becomes "", which matches nothing because sanitize drops blank ids, giving
        // "Item nao encontrado.".
        String id = itemId == null ? "" : itemId.trim().toLowerCase(Locale.ROOT);
        boolean removed = false;
        Iterator<Item> it = copy.itens.iterator();
        while (it.hasNext()) {
            if (it.next().id.equals(id)) {
                it.remove();
                removed = true;
            }
        }
        if (!removed) {
            return "Item nao encontrado.";
        }
        return write(dataDir, copy);
    }

    /**
     * Persists the on/off switch; while loadFailed is set, write refuses and nothing changes.
     */
    public static synchronized String setEnabled(File dataDir, boolean enabled) {
        Config copy = copy(config);
        copy.ativada = enabled;
        return write(dataDir, copy);
    }

    /**
     * Deep copy through a JSON round-trip, so editing the copy's items never touches the live
     * ones.
     */
    private static Config copy(Config c) {
        return GSON.fromJson(GSON.toJson(c), Config.class);
    }

    /**
     * Prepended to every rewrite; since write regenerates the whole file, only these comment lines
     * survive a panel edit.
     */
    private static final String CABECALHO =
              "// NationGuild - Loja de Guerra. Editada pelo /guildamin (aba LOJA).\n"
            + "// Pode editar a mao tambem e usar /moedasguerra recarregar.\n"
            + "// moedas_por_vitoria: \"1\" = 1v1, \"2\" = 2v2... moedas para CADA vencedor.\n"
            + "// itens: comandos rodam pelo console, %player% = nick. limite 0 = sem limite.\n";

    /** Regrava o loja.json (pretty-printed) preservando o cabecalho. */
    private static String write(File dataDir, Config c) {
        // Keeps the empty fallback Config from overwriting the items still in the broken file.
        if (loadFailed) {
            return "O loja.json esta com erro: corrija e use /moedasguerra recarregar.";
        }
        try {
            File file = new File(dataDir, "loja.json");
            File tmp = new File(dataDir, "loja.json.tmp");
            String json = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(c);
            // The full text goes to loja.json.tmp first and is then moved over loja.json; config
            // is swapped only after both steps succeed.
            Files.write(tmp.toPath(), (CABECALHO + json + "\n").getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            config = c;
            return null;
        } catch (Exception e) {
            FMLLog.log(Level.ERROR, e, "[NationGuild] Falha ao gravar loja.json");
            return "Nao consegui gravar o loja.json.";
        }
    }

    // ---- ponte venceu -> moedas ------------------------------------------

    /**
     * Moedas por vencedor no modo {@code modeAccepted} (1, 2, 3...).
     * Usa a chave exata de {@code moedas_por_vitoria}; senao a maior chave abaixo
     * do modo mais {@code moedas_extra_por_jogador} por jogador a mais. Sem chave
     * aplicavel (ou tabela vazia) cai em {@code Math.max(1, modeAccepted)}.
     */
    public static synchronized long rewardFor(int modeAccepted) {
        // Example with table {"1":2,"3":5} and extra 1: mode 3 hits the exact key and gives 5;
        // mode 5 uses key 3, so 5 + 2*1 = 7; mode 2 uses key 1, giving 3; mode 0 finds no key and
        // gives max(1, 0) = 1.
        Map<String, Integer> table = config.moedas_por_vitoria;
        Integer exact = table.get(String.valueOf(modeAccepted));
        if (exact != null) {
            // A negative configured value pays 0.
            return Math.max(0, exact);
        }
        if (table.isEmpty()) {
            return Math.max(1, modeAccepted);
        }
        int bestKey = 0;
        int bestValue = 0;
        for (Map.Entry<String, Integer> entry : table.entrySet()) {
            try {
                // Keys that are not numbers are skipped and never chosen.
                int key = Integer.parseInt(entry.getKey().trim());
                if (key > bestKey && key <= modeAccepted) {
                    bestKey = key;
                    // A null value in the table counts as 0 coins.
                    bestValue = entry.getValue() == null ? 0 : entry.getValue();
                }
            } catch (NumberFormatException ignored) {
            }
        }
        if (bestKey == 0) {
            return Math.max(1, modeAccepted);
        }
        // The difference is widened to long before multiplying, so the product is computed in 64
        // bits.
        long extraPlayers = modeAccepted - bestKey;
        long extra = extraPlayers * (long) Math.max(0, config.moedas_extra_por_jogador);
        return Math.max(0L, bestValue + extra);
    }

    // ---- compra -----------------------------------------------------------

    public static synchronized Item item(String itemId) {
        if (itemId == null) {
            return null;
        }
        String id = itemId.trim().toLowerCase(Locale.ROOT);
        for (Item item : config.itens) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Checks run in order: shop open, item exists, price, limit, then debit. Everything before
     * WarCoins.spend returns false without touching the balance. price is the value the caller saw
     * when the purchase was shown.
     */
    public static boolean buy(EntityPlayerMP player, String itemId, long price) {
        String uuid = player.func_110124_au().toString();
        String name = player.func_70005_c_();
        if (!config().ativada) {
            msg(player, "&cA loja de guerra esta fechada.");
            return false;
        }
        Item item = item(itemId);
        if (item == null) {
            msg(player, "&cEsse item nao existe mais na loja.");
            return false;
        }
        long current = FactionService.shopPriceFor(player, item);
        // A price that no longer matches the one recomputed by FactionService.shopPriceFor aborts
        // the purchase, so the player is never charged an amount they did not see.
        if (price != current) {
            msg(player, "&cO preco deste item mudou (&f" + current + " moedas de guerra&c). Abra a loja de novo.");
            return false;
        }
        // Counts come from WarCoins.spend and are lowered again by refund, so refunded purchases
        // do not use up the limit.
        if (item.limite > 0 && WarCoins.bought(uuid, item.id) >= item.limite) {
            msg(player, "&cVoce ja comprou o limite deste item (" + item.limite + ").");
            return false;
        }
        // spend debits and counts the purchase together, and returns false without debiting when
        // the balance is short.
        if (!WarCoins.spend(uuid, name, price, item.id)) {
            msg(player, "&cVoce precisa de &f" + price + " moedas de guerra&c (tem &f" + WarCoins.coins(uuid) + "&c).");
            return false;
        }
        int executed = 0;
        for (String command : item.comandos) {
            if (command == null || command.trim().isEmpty()) {
                continue;
            }
            // Fills %player% and %uuid% and strips one leading slash, e.g. "/give %player% 1"
            // becomes "give Steve 1".
            String cmd = command.trim().replace("%player%", name).replace("%uuid%", uuid);
            if (cmd.startsWith("/")) {
                cmd = cmd.substring(1);
            }
            if (console(cmd)) {
                executed++;
            }
        }
        // Refunds only when every command failed; if at least one ran, the purchase stands. An
        // item with no commands is charged and succeeds.
        if (executed == 0 && !item.comandos.isEmpty()) {
            WarCoins.refund(uuid, price, item.id);
            msg(player, "&cNao foi possivel entregar o item. Suas moedas foram devolvidas.");
            FMLLog.log(Level.WARN, "[NationGuild] Loja: nenhum comando do item '%s' rodou para %s", item.id, name);
            return false;
        }
        msg(player, "&aVoce comprou &f" + item.nome + "&a por &6" + price + " moedas de guerra&a.");
        // Only %player% is replaced here; %uuid% stays as written.
        if (!item.mensagem.isEmpty()) {
            msg(player, item.mensagem.replace("%player%", name));
        }
        FMLLog.log(Level.INFO, "[NationGuild] Loja: %s comprou '%s' por %d moedas", name, item.id, price);
        return true;
    }

    // ---- helpers ----------------------------------------------------------

    /** Executa comando pelo console (Bukkit se existir, senao o do servidor). */
    static boolean console(String command) {
        try {
            Class<?> bukkit = Class.forName("org.bukkit.Bukkit");
            Object consoleSender = bukkit.getMethod("getConsoleSender").invoke(null);
            Class<?> commandSender = Class.forName("org.bukkit.command.CommandSender");
            java.lang.reflect.Method dispatch = bukkit.getMethod("dispatchCommand", commandSender, String.class);
            return Boolean.TRUE.equals(dispatch.invoke(null, consoleSender, command));
        } catch (ClassNotFoundException noBukkit) {
            try {
                MinecraftServer server = MinecraftServer.func_71276_C();
                // With no server instance the command counts as not run.
                if (server == null) {
                    return false;
                }
                return server.func_71187_D().func_71556_a(server, command) > 0;
            } catch (Throwable t) {
                FMLLog.log(Level.WARN, t, "[NationGuild] Loja: comando falhou: %s", command);
                return false;
            }
        } catch (Throwable t) {
            FMLLog.log(Level.WARN, t, "[NationGuild] Loja: comando falhou: %s", command);
            return false;
        }
    }

    private static void msg(EntityPlayerMP player, String text) {
        TextUtil.message(player, text);
    }

    /**
     * Copies the bundled default into file, creating parent folders; a missing resource throws,
     * and load catches it.
     */
    private static void writeDefault(File file) throws Exception {
        InputStream in = GuildShop.class.getResourceAsStream("/assets/nationfaction/loja_padrao.json");
        if (in == null) {
            throw new IllegalStateException("loja_padrao.json nao esta no jar");
        }
        try {
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int read;
            // Reads the whole resource into memory before writing, so file is written in a single
            // Files.write call.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), out.toByteArray());
        } finally {
            in.close();
        }
    }
}
