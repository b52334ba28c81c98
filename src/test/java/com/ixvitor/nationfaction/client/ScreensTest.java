/*
 * Drives the guild, admin and war screens on the client by clicking buttons by id and typing into
 * named text fields. After each step it checks the server's guild state, the client's snapshot or
 * the strings the screen draws. The admin's screen size is set through the game settings, and the
 * war flow runs from challenge through acceptance and joining to the server closing the menu.
 */
package com.ixvitor.nationfaction.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvitor.nationfaction.client.gui.GuiFaction;
import com.ixvitor.nationfaction.client.gui.GuiGuildAdmin;
import com.ixvitor.nationfaction.client.gui.GuiGuildWar;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.network.NetworkHandler;
import com.ixvitor.nationfaction.service.FactionService;
import host.ExampleHost;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.ThreadDownloadImageData;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ResourceLocation;
import org.junit.Test;

public class ScreensTest extends ClientTest {
    @Test
    public void theGuildMenuCreatesAGuildInTheChosenColour() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        ExampleHost.connectClient("Steve");
        // Money and points are given as HostTest.createGuild does, but the guild is then created
        // through the menu's buttons.
        ExampleHost.economy.setBalance("Steve", 10_000_000D);
        console("jrmctp 25000 Steve");
        ExampleHost.run(steve, "/guild");
        GuiScreen screen = mc().field_71462_r;
        assertTrue(screen instanceof GuiFaction);
        click(screen, 11);
        fill(screen, "first", "Lobos da Noite");
        // The tag typed in lower case is stored upper case.
        fill(screen, "second", "ldn");
        // The colour button clicked here is the one that leaves the guild's tag colour as "6".
        click(screen, 106);
        click(screen, 100);
        // One tick lets the server run the action that the create button sent.
        ExampleHost.tick(1);
        Faction guild = FactionService.byPlayer(steve.func_110124_au());
        assertEquals("Lobos da Noite", guild.name);
        assertEquals("LDN", guild.tag);
        assertEquals("6", guild.tagColor);
        assertTrue(draw(screen).contains("Lobos da Noite"));
    }

    @Test
    public void theBrowseSearchTakesANameOfTwoWords() {
        createGuild(ExampleHost.logIn("Steve"), "Lobos da Noite", "LDN", 0D);
        createGuild(ExampleHost.logIn("Alex"), "Lobos", "LOB", 0D);
        EntityPlayerMP bob = ExampleHost.logIn("Bob");
        ExampleHost.connectClient("Bob");
        ExampleHost.run(bob, "/guild");
        GuiScreen screen = mc().field_71462_r;
        // The two-word query "lobos d" must match "Lobos da Noite" while leaving out the guild
        // named just "Lobos".
        fill(screen, "first", "lobos d");
        String drawn = draw(screen);
        assertTrue(drawn, drawn.contains("Lobos da Noite"));
        assertFalse(drawn.contains("Lobos [LOB]"));
    }

    @Test
    public void theAdminScreenReloadsAndRemovesAGuildImage() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        Faction guild = createGuild(steve, "Lobos", "LOB", 0D);
        act(steve, "image", "https://i.imgur.com/abc123.png", "");
        assertEquals("https://i.imgur.com/abc123.png", guild.imageUrl);
        EntityPlayerMP admin = ExampleHost.logIn("Admin");
        admin.opLevel = 4;
        ExampleHost.connectClient("Admin");
        ExampleHost.run(admin, "/guildamin");
        GuiScreen screen = mc().field_71462_r;
        assertTrue(screen instanceof GuiGuildAdmin);
        // Button 912 reloads the config, 902 opens the view that shows the image URL, and 1500
        // removes the image, which takes effect after a tick.
        click(screen, 912);
        assertTrue(chat(admin), chat(admin).contains("Configuracao recarregada."));
        click(screen, 902);
        assertTrue(draw(screen).contains("https://i.imgur.com/abc123.png"));
        click(screen, 1500);
        ExampleHost.tick(1);
        assertEquals("", guild.imageUrl);
    }

    @Test
    public void theAdminWeekTabListsEveryGuildInANarrowWindow() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve"), alex = ExampleHost.logIn("Alex");
        createGuild(steve, "Lobos", "LOB", 1000D);
        createGuild(alex, "Ursos", "URS", 1000D);
        act(steve, "treasury_deposit", "1000", "");
        act(alex, "treasury_deposit", "1000", "");
        EntityPlayerMP admin = ExampleHost.logIn("Admin");
        admin.opLevel = 4;
        ExampleHost.connectClient("Admin");
        // The settings value is set to 0 for this case, which gives the screen a height of 240 as
        // asserted, and is restored to 1 in finally.
        mc().field_71474_y.field_74335_Z = 0;
        try {
            ExampleHost.run(admin, "/guildamin");
            GuiScreen screen = mc().field_71462_r;
            assertEquals(240, screen.field_146295_m);
            click(screen, 908);
            String drawn = draw(screen);
            assertTrue(drawn, drawn.contains("Lobos") && drawn.contains("Ursos"));
        } finally {
            mc().field_71474_y.field_74335_Z = 1;
        }
    }

    @Test
    public void theWarScreenSendsAChallengeAndClosesOnRequest() {
        configureArena();
        EntityPlayerMP steve = ExampleHost.logIn("Steve"), alex = ExampleHost.logIn("Alex");
        Faction lobos = createGuild(steve, "Lobos", "LOB", 1_000_000D);
        Faction ursos = createGuild(alex, "Ursos", "URS", 1_000_000D);
        // Each treasury gets 1,000,000, more than the 250,000 stake typed below.
        act(steve, "treasury_deposit", "1000000", "");
        act(alex, "treasury_deposit", "1000000", "");
        ExampleHost.connectClient("Steve");
        ExampleHost.run(steve, "/guild desafiar Ursos");
        GuiScreen screen = mc().field_71462_r;
        assertTrue(screen instanceof GuiGuildWar);
        fill(screen, "amount", "250000");
        // The challenge button's action runs on the next tick, after which the first war in the
        // client's snapshot is the one checked.
        click(screen, 1012);
        ExampleHost.tick(1);
        FactionService.WarView war = ClientFactionCache.snapshot.wars.get(0);
        assertEquals(lobos.id, war.challengerGuildId);
        assertEquals(ursos.id, war.targetGuildId);
        assertEquals(250_000D, war.stake, 0.001);
        act(alex, "war_accept", war.id, "");
        act(steve, "war_join", war.id, "");
        screen = mc().field_71462_r;
        draw(screen);
        // After joining, the clicked view lists Steve and has his skin location registered as a
        // downloading texture.
        click(screen, 1001);
        assertTrue(draw(screen).contains("Steve"));
        assertTrue(mc().func_110434_K().loaded.get(new ResourceLocation("skins/Steve")) instanceof ThreadDownloadImageData);
        // When the server closes the war menu, the client ends up with no screen open.
        NetworkHandler.closeWarMenu(steve);
        assertNull(mc().field_71462_r);
    }
}
