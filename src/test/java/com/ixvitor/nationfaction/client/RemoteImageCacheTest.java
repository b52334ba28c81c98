package com.ixvitor.nationfaction.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import host.ExampleHost;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ResourceLocation;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Guild logos served by a local HTTP server; the server's image rules point at this machine. */
public class RemoteImageCacheTest extends ClientTest {
    private HttpServer http;
    private String base;
    private EntityPlayerMP steve;

    @Before
    public void serveLogo() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", png);
        final byte[] logo = png.toByteArray();
        // Port 0 lets the system choose a free port, which is read back to build the base URL.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/logo.png");
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? logo.length : -1);
            if (found) try (OutputStream out = exchange.getResponseBody()) { out.write(logo); }
            exchange.close();
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        steve = ExampleHost.logIn("Steve");
        ExampleHost.connectClient("Steve");
    }

    @After
    public void stopServing() { http.stop(0); }

    private void imageRules(boolean anyPublicHost) throws Exception {
        String config = read("nationfaction.cfg").replace("B:httpsOnly=true", "B:httpsOnly=false")
                .replaceAll("B:allowAnyPublicHost=(true|false)", "B:allowAnyPublicHost=" + anyPublicHost)
                .replace("        i.imgur.com\n", "        127.0.0.1\n        i.imgur.com\n");
        Files.write(dataFile("nationfaction.cfg").toPath(), config.getBytes(StandardCharsets.UTF_8));
        console("guildamin reload");
        // Opening the menu sends a new snapshot, which carries the reloaded image rules to the
        // client cache.
        ExampleHost.run(steve, "/guild");
    }

    /**
     * Polls at most 200 times, 25 ms apart, about five seconds in all, and returns null on failure
     * or timeout.
     */
    private static ResourceLocation await(String url) throws InterruptedException {
        // The first texture() call is what queues the download, so polling continues until
        // failed() turns true.
        for (int i = 0; i < 200 && !RemoteImageCache.failed(url); i++) {
            ResourceLocation texture = RemoteImageCache.texture(url);
            if (texture != null) return texture;
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void aListedHostsImageBecomesATexture() throws Exception {
        imageRules(false);
        ResourceLocation texture = await(base + "logo.png");
        assertNotNull(texture);
        assertTrue(mc().func_110434_K().loaded.containsKey(texture));
        RemoteImageCache.clear();
        assertFalse(mc().func_110434_K().loaded.containsKey(texture));
    }

    @Test
    public void aMissingImageAnUnlistedHostAndALocalHostUnderAnyPublicHostFail() throws Exception {
        imageRules(false);
        assertNull(await(base + "missing.png"));
        assertTrue(RemoteImageCache.failed(base + "missing.png"));
        String unlisted = base.replace("127.0.0.1", "localhost") + "logo.png";
        assertNull(await(unlisted));
        assertTrue(RemoteImageCache.failed(unlisted));
        imageRules(true);
        assertNull(await(base + "logo.png?public"));
        assertTrue(RemoteImageCache.failed(base + "logo.png?public"));
    }
}
