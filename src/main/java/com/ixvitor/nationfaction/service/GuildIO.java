/*
 * Declares writer state (a Gson instance, per-path maps of pending JSON and retry times, and a
 * scheduled executor), but every method, the private constructor and the static block throw
 * IllegalStateException, so nothing is ever saved or copied. Any static call first triggers class
 * initialization, which throws before the method body is reached.
 */
package com.ixvitor.nationfaction.service;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

public final class GuildIO {
    private static Gson JSON;
    private static Map<Path, JsonElement> PENDING;
    private static Map<Path, Long> RETRY_AT;
    private static ScheduledExecutorService WRITER;
    private static boolean scheduled;
    private static long nextLog;
    private static Throwable lastFailure;

    private GuildIO() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    public static boolean save(File file, Object data) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static void drain() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static void write(Path target, JsonElement data) throws IOException {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    /**
     * The declared IOException makes callers handle a checked exception, although the unchecked
     * IllegalStateException is what actually surfaces.
     */
    public static void durableCopy(Path source, Path target) throws IOException {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static void replace(Path source, Path target) throws IOException {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    /**
     * Invoking this initializes the class first, so the initialization failure is raised before
     * the method body runs.
     */
    public static synchronized void flush() {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    private static Thread createWriterThread(Runnable runnable) {
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }

    static {
        // Without the constant condition the block could not complete normally and would not
        // compile.
        if (true) {
            throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
        }
    }
}
