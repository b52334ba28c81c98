/*
 * Tests the weekly season close and the war matchmaking queue. The season test edits
 * temporada.json so the top reward carries TP and a command, scores points with a deposit, and
 * closes the season from the console. It checks payouts to online and offline members and the
 * reset of season data. The queue tests show that two entries on the same terms become a war on
 * the next second() and that a lone entry expires with a refund.
 */
package com.ixvitor.nationfaction.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import JinRyuu.JRMCore.JRMCoreH;
import com.ixvitor.nationfaction.HostTest;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.GuildWar;
import host.ExampleHost;
import net.minecraft.entity.player.EntityPlayerMP;
import org.junit.Test;

public class SeasonAndQueueTest extends HostTest {
    @Test
    public void closingTheSeasonPaysTheTopGuildAndZeroesThePoints() throws Exception {
        // The first reward in temporada.json is changed to 500 TP and a command that gives a
        // diamond to %player%.
        String rules = read("temporada.json").replace("\"tp\": 0, \"descricao\": \"Campea da semana\", \"comandos\": []",
            "\"tp\": 500, \"descricao\": \"Campea da semana\", \"comandos\": [\"give %player% minecraft:diamond 1\"]");
        java.nio.file.Files.write(dataFile("temporada.json").toPath(), rules.getBytes("UTF-8"));
        console("guildamin reload");
        second();
        EntityPlayerMP steve = ExampleHost.logIn("Steve"), alex = ExampleHost.logIn("Alex"), carl = ExampleHost.logIn("Carl");
        Faction lobos = createGuild(steve, "Lobos", "LOB", 1_000_000D);
        Faction ursos = createGuild(alex, "Ursos", "URS", 0D);
        join(steve, carl);
        // The deposit mission gives Lobos the only season points; Ursos scores none.
        act(steve, "treasury_deposit", "1000000", "");
        // Carl is offline at the close, so his TP and diamond wait until his next logIn and then
        // match Steve's.
        ExampleHost.server.func_71203_ab().logOut(carl);
        console("moedasguerra temporada encerrar");
        assertEquals(500, JRMCoreH.nbt(steve, "pres").func_74762_e("jrmcTpint"));
        assertEquals("minecraft:diamond", steve.inventory.get(0).func_82833_r());
        assertEquals(0, JRMCoreH.nbt(carl, "pres").func_74762_e("jrmcTpint"));
        assertTrue(carl.inventory.isEmpty());
        ExampleHost.server.func_71203_ab().logIn(carl);
        assertEquals(500, JRMCoreH.nbt(carl, "pres").func_74762_e("jrmcTpint"));
        assertEquals("minecraft:diamond", carl.inventory.get(0).func_82833_r());
        // Lobos's owner also gets 30 war coins, 5,000,000 after depositing everything, and the
        // "&6[TOP1]" suffix at priority 200. Alex gets no coins.
        assertEquals(30L, WarCoins.coins(steve.func_110124_au().toString()));
        assertEquals(0L, WarCoins.coins(alex.func_110124_au().toString()));
        assertEquals(5_000_000D, ExampleHost.economy.getBalance("Steve"), 0.001);
        assertEquals("&6[TOP1]", ExampleHost.luckPerms.suffixes("Steve").get(200));
        // The close empties seasonPoints and moves the season to 2. It adds one top-1 week for
        // Lobos and records no top-3 week for Ursos.
        assertTrue(GuildExtras.data().seasonPoints.isEmpty());
        assertEquals(2, GuildExtras.data().season);
        assertEquals(1, (int) GuildExtras.data().top1Weeks.get(lobos.id));
        assertNull(GuildExtras.data().top3Weeks.get(ursos.id));
    }

    @Test
    public void twoGuildsWithTheSameTermsArePairedIntoAWar() {
        configureArena();
        EntityPlayerMP steve = ExampleHost.logIn("Steve"), alex = ExampleHost.logIn("Alex");
        Faction lobos = createGuild(steve, "Lobos", "LOB", 2_000_000D);
        Faction ursos = createGuild(alex, "Ursos", "URS", 2_000_000D);
        act(steve, "treasury_deposit", "2000000", "");
        act(alex, "treasury_deposit", "2000000", "");
        // The second argument is a MONEY stake of 1,000,000 with a final 3 that later shows as
        // best of 3; the stake leaves the treasury at once, 2M to 1M.
        act(steve, "queue_join", "2", "MONEY\u001F1000000\u001F3");
        assertEquals(1_000_000D, lobos.treasury, 0.001);
        assertTrue(lastSnapshot(steve).inQueue);
        act(alex, "queue_join", "2", "MONEY\u001F1000000\u001F3");
        // One second() pairs the two matching entries. The result is a PREPARING war against Ursos
        // whose id goes to queueWars, and the queue is emptied.
        second();
        GuildWar war = FactionService.activeWar(lobos.id);
        assertEquals(ursos.id, war.targetGuildId);
        assertEquals("PREPARING", war.status);
        assertEquals(3, GuildProgress.bestOf(war));
        assertTrue(GuildExtras.data().queue.isEmpty());
        assertTrue(GuildExtras.data().queueWars.contains(war.id));
    }

    @Test
    public void aQueueEntryWithoutRivalIsRefundedAfterThirtyMinutes() {
        configureArena();
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        Faction lobos = createGuild(steve, "Lobos", "LOB", 2_000_000D);
        act(steve, "treasury_deposit", "2000000", "");
        act(steve, "queue_join", "1", "MONEY\u001F500000\u001F1");
        act(steve, "queue_join", "1", "MONEY\u001F500000\u001F1");
        // A second entry from a guild already in the queue is refused.
        assertTrue(lastChat(steve).contains("Sua guilda ja esta na fila."));
        // joinedAt moves 31 minutes back, past the 30-minute limit. The next second() then drops
        // the entry and returns the 500,000 stake, so the treasury is back to 2,000,000.
        GuildExtras.data().queue.get(0).joinedAt -= 31 * 60_000L;
        second();
        assertTrue(GuildExtras.data().queue.isEmpty());
        assertEquals(2_000_000D, lobos.treasury, 0.001);
    }
}
