/*
 * Keeps one entry per image URL, polled each frame through texture(): the first call queues a
 * download on a single background thread, and a later call turns the decoded image into a
 * registered texture and drops the image. Each download checks scheme, host, byte count and
 * dimensions against the rules in the snapshot taken when the download was queued. Any exception
 * marks the entry failed, which failed() reports; a failed entry is never retried while it stays
 * in the map. clear() and prune() free textures through the texture manager, so texture(), clear()
 * and prune() belong on the render thread.
 */
package com.ixvitor.nationfaction.client;

import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.service.FactionService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

/**
 * Guild images downloaded in the background and uploaded as textures on the render thread. The
 * download keeps to the image rules the server sends with every snapshot.
 */
public final class RemoteImageCache {
    /**
     * Five minutes, 5 × 60,000 = 300,000 ms; prune() drops entries whose lastUsed is older than
     * this.
     */
    private static final long UNUSED_MILLIS = 5L * 60_000L;
    /**
     * Keyed by the exact URL string, so two URLs that differ only in their query, such as
     * "logo.png" and "logo.png?public", get separate entries and separate downloads.
     */
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<String, Entry>();
    /**
     * One thread runs the downloads one at a time, in the order they were queued; it is a daemon
     * so a pending download does not keep the JVM alive.
     */
    private static final ExecutorService DOWNLOADS = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "NationGuild image download");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * image and failed are written by the download thread and read by the caller of texture(),
     * hence volatile; texture is only touched on the caller's thread.
     */
    private static final class Entry {
        volatile BufferedImage image;
        volatile boolean failed;
        /**
         * Starts at creation time, so an entry that is never polled again still expires five
         * minutes later.
         */
        volatile long lastUsed = System.currentTimeMillis();
        ResourceLocation texture;
    }

    private RemoteImageCache() {
    }

    /**
     * Called every frame: starts the download on first use and returns the texture once the image
     * is decoded, or null while it loads, after it failed, or before the first snapshot.
     */
    public static ResourceLocation texture(String url) {
        // A revision of 0 is taken as "no snapshot received yet", so there are no image rules to
        // check a download against.
        if (url == null || url.trim().isEmpty() || ClientFactionCache.revision == 0) return null;
        Entry entry = ENTRIES.get(url);
        if (entry == null) {
            // The entry is put in the map before the task is queued, so the next frame finds it
            // and does not queue a second download for the same URL.
            final Entry created = new Entry();
            final String address = url;
            // The rules are captured now: a snapshot that arrives later does not change this
            // download, and a URL that failed under old rules stays failed until it is pruned or
            // cleared.
            final FactionService.Snapshot rules = ClientFactionCache.snapshot;
            ENTRIES.put(url, created);
            DOWNLOADS.execute(new Runnable() {
                @Override public void run() {
                    try {
                        created.image = download(address, rules);
                    } catch (Exception ignored) {
                        // Rule violations, network errors and decoding errors all end here; image
                        // stays null, so texture() keeps returning null for this URL.
                        created.failed = true;
                    }
                }
            });
            return null;
        }
        // Refreshed on every poll, including while loading or after failure, so prune() only
        // removes URLs that nothing has asked for in five minutes.
        entry.lastUsed = System.currentTimeMillis();
        // The texture is built once from the decoded image; the image reference is then cleared so
        // only the GPU texture remains, and the null texture check stops a second registration.
        if (entry.texture == null && entry.image != null) {
            // Uploads the image as a DynamicTexture and registers it with the texture manager
            // under a location generated from the given prefix.
            entry.texture = Minecraft.func_71410_x().func_110434_K().func_110578_a("nationguild_image", new DynamicTexture(entry.image));
            entry.image = null;
        }
        return entry.texture;
    }

    /**
     * Binds the texture and draws one quad from (x, y) to (x + width, y + height) at depth 0, with
     * UVs from 0 to 1 so the whole image is stretched over it; a null texture is not checked here.
     */
    public static void draw(ResourceLocation texture, int x, int y, int width, int height) {
        Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);
        Tessellator tessellator = Tessellator.field_78398_a;
        tessellator.func_78382_b();
        tessellator.func_78374_a(x, y + height, 0.0D, 0.0D, 1.0D);
        tessellator.func_78374_a(x + width, y + height, 0.0D, 1.0D, 1.0D);
        tessellator.func_78374_a(x + width, y, 0.0D, 1.0D, 0.0D);
        tessellator.func_78374_a(x, y, 0.0D, 0.0D, 0.0D);
        tessellator.func_78381_a();
    }

    /** True when the download, the decoding or one of the limits failed. */
    public static boolean failed(String url) {
        // The null check comes first because ConcurrentHashMap rejects null keys.
        Entry entry = url == null ? null : ENTRIES.get(url);
        return entry != null && entry.failed;
    }

    /** On leaving a world: frees every texture and forgets every entry. */
    public static void clear() {
        // A download still running for a cleared entry writes into an Entry the map no longer
        // holds, so a later texture() call for that URL starts a new download.
        for (Entry entry : ENTRIES.values()) release(entry);
        ENTRIES.clear();
    }

    /** Drops the entries not used for five minutes. */
    public static void prune() {
        long oldest = System.currentTimeMillis() - UNUSED_MILLIS;
        // The iterator of a ConcurrentHashMap view supports remove, so entries can be dropped
        // while walking the values.
        for (Iterator<Entry> it = ENTRIES.values().iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if (entry.lastUsed < oldest) {
                release(entry);
                it.remove();
            }
        }
    }

    private static void release(Entry entry) {
        // Asks the texture manager to free the texture; an entry still loading has no texture and
        // only loses its map slot.
        if (entry.texture != null) Minecraft.func_71410_x().func_110434_K().func_147645_c(entry.texture);
        entry.texture = null;
    }

    private static BufferedImage download(String address, FactionService.Snapshot rules) throws Exception {
        // A malformed address throws here and the entry is marked failed.
        URI uri = new URI(address);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        if (!scheme.equals("https") && (rules.imageHttpsOnly || !scheme.equals("http"))) throw new IllegalArgumentException("scheme");
        // The host is checked before any connection is opened.
        if (!hostAllowed(uri.getHost(), rules)) throw new IllegalArgumentException("host");
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        // With redirects off, a 3xx answer fails the status check below instead of leading to a
        // host that hostAllowed did not check.
        connection.setInstanceFollowRedirects(false);
        try {
            // Only a 200 answer is read; 404, 3xx and every other code fail the entry.
            if (connection.getResponseCode() != 200) throw new IllegalStateException("HTTP " + connection.getResponseCode());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
                // The size is checked after each chunk, so reading stops as soon as the body
                // passes the limit; at most one 8192-byte buffer beyond maxImageBytes is held.
                if (bytes.size() > rules.maxImageBytes) throw new IllegalStateException("bytes");
            }
            // ImageIO.read returns null when no installed reader recognises the bytes, which the
            // next check turns into a failure.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
            // Width and height equal to the limits are accepted; only larger images fail.
            if (image == null || image.getWidth() > rules.maxImageWidth || image.getHeight() > rules.maxImageHeight) {
                throw new IllegalStateException("image");
            }
            return image;
        } finally {
            // The connection is closed on success and on every exception alike.
            connection.disconnect();
        }
    }

    /**
     * Any public host ("redes locais continuam bloqueadas": no address of the host may be local),
     * or else a listed host or one of its subdomains.
     */
    private static boolean hostAllowed(String host, FactionService.Snapshot rules) throws Exception {
        // URIs without a host component, such as opaque ones, are rejected.
        if (host == null) return false;
        if (rules.imageAllowAnyPublicHost) {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()
                        || address.isAnyLocalAddress()) return false;
            }
            return true;
        }
        // When any public host is not allowed, the decision is delegated to
        // FactionConfig.hostListed with the snapshot's host list.
        return FactionConfig.hostListed(host, rules.allowedImageHosts);
    }
}
