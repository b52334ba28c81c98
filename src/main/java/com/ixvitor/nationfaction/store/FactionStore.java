/*
 * Persists FactionData as pretty-printed UTF-8 JSON in factions.json inside a world directory,
 * with factions.json.bak holding the previous save. Saving writes a temporary file, copies the
 * current main file to the backup, then moves the temporary file into place. Loading falls back to
 * the backup when the main file cannot be parsed, and otherwise returns empty data instead of
 * failing.
 */
package com.ixvitor.nationfaction.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cpw.mods.fml.common.FMLLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.logging.log4j.Level;

public final class FactionStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final File file;
    private final File backup;

    public FactionStore(File worldDirectory) {
        this.file = new File(worldDirectory, "factions.json");
        this.backup = new File(worldDirectory, "factions.json.bak");
    }

    public FactionData load() {
        if (!file.isFile()) return new FactionData();
        try (Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8), 32768)) {
            FactionData data = GSON.fromJson(reader, FactionData.class);
            // Gson yields null for an empty file, which is treated as empty data rather than as
            // corruption.
            if (data == null) data = new FactionData();
            data.normalize();
            return data;
        } catch (Exception exception) {
            // Keep a copy of the unreadable file before trying the backup
            File damaged = new File(file.getParentFile(), "factions-broken-" + System.currentTimeMillis() + ".json");
            try { Files.copy(file.toPath(), damaged.toPath(), StandardCopyOption.REPLACE_EXISTING); } catch (IOException ignored) {}
            if (backup.isFile()) {
                try (Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(backup), StandardCharsets.UTF_8), 32768)) {
                    FactionData data = GSON.fromJson(reader, FactionData.class);
                    if (data != null) {
                        data.normalize();
                        try {
                            // Copying the backup over the main file lets the next load read the
                            // recovered data directly; if the copy fails, the recovered data is
                            // still returned.
                            Files.copy(backup.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException copyError) {
                            FMLLog.log("NationGuild", Level.ERROR, copyError, "Nao foi possivel restaurar o arquivo principal");
                        }
                        FMLLog.log("NationGuild", Level.WARN, exception, "factions.json corrompido; restaurado por factions.json.bak");
                        return data;
                    }
                } catch (Exception backupError) {
                    FMLLog.log("NationGuild", Level.ERROR, backupError, "Backup de dados tambem esta invalido");
                }
            }
            // Reached when there is no backup, the backup parses to null, or reading it fails.
            FMLLog.log("NationGuild", Level.ERROR, exception, "Falha ao carregar factions.json; copia corrompida criada em %s", damaged);
            return new FactionData();
        }
    }

    /**
     * Synchronized so two saves cannot interleave on the shared temporary and backup files; every
     * failure is logged and reported as false.
     */
    public synchronized boolean save(FactionData data) {
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            FMLLog.log("NationGuild", Level.ERROR, "Nao foi possivel criar o diretorio de dados: %s", parent);
            return false;
        }
        // Writing to factions.json.tmp first means a serialization or write error leaves
        // factions.json unchanged.
        File temporary = new File(file.getParentFile(), file.getName() + ".tmp");
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temporary), StandardCharsets.UTF_8), 32768)) {
            GSON.toJson(data, writer);
        } catch (IOException exception) {
            FMLLog.log("NationFaction", Level.ERROR, exception, "Falha ao salvar dados temporarios");
            return false;
        }
        try {
            // The current main file becomes the backup only after the new data is fully written.
            if (file.isFile()) Files.copy(file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            try {
                // An atomic move makes readers see either the old or the new file whole; where the
                // file system cannot do that, a plain replacing move is used.
                Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException exception) {
                Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException exception) {
            FMLLog.log("NationFaction", Level.ERROR, exception, "Falha ao substituir factions.json");
            return false;
        }
    }
}
