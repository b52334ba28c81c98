/*
 * Tests the life of a guild war in the arena: start order, damage rules, how it ends, and
 * cancellation. readyWar builds two guilds with 1,000,000 in each treasury and takes their war
 * through to the arena countdown. The tests move the war by setting countdownEnd or combatStart to
 * 0 and ticking once, then post Forge events for damage, death and respawn. The checks read war
 * status, dimension, treasury, wins and GuildExtras history, missions and points.
 */
package com.ixvitor.nationfaction.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvitor.nationfaction.HostTest;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.GuildWar;
import com.ixvitor.nationfaction.network.MsgCloseGuildWar;
import com.ixvitor.nationfaction.network.MsgPrepareDimension;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import host.ExampleHost;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import org.junit.Before;
import org.junit.Test;

public class WarTest extends HostTest {
    /**
     * Set up again by readyWar before each test.
     */
    private EntityPlayerMP steve, alex;
    private Faction lobos, ursos;
    private GuildWar war;

    /** Two guilds whose owners challenge, accept, join and get ready; the arena is in dimension 7, centred between the default spawns. */
    @Before
    public void readyWar() {
        second();
        // The admin is built and logged in directly so that it stands in dimension 7 at height 80
        // when the arena command runs.
        EntityPlayerMP admin = new EntityPlayerMP("Admin");
        admin.field_71093_bK = 7;
        admin.field_70163_u = 80D;
        admin.opLevel = 4;
        ExampleHost.server.func_71203_ab().logIn(admin);
        ExampleHost.run(admin, "/guildamin arena centro");
        steve = ExampleHost.logIn("Steve");
        alex = ExampleHost.logIn("Alex");
        lobos = createGuild(steve, "Lobos", "LOB", 1_000_000D);
        ursos = createGuild(alex, "Ursos", "URS", 1_000_000D);
        act(steve, "treasury_deposit", "1000000", "");
        act(alex, "treasury_deposit", "1000000", "");
        // The challenge carries a MONEY stake of 100,000; accept, join and ready from both sides
        // lead to COUNTDOWN.
        act(steve, "war_create", ursos.id, "1\u001FMONEY\u001F100000");
        war = FactionService.activeWar(lobos.id);
        act(alex, "war_accept", war.id, "");
        act(steve, "war_join", war.id, "");
        act(alex, "war_join", war.id, "");
        act(steve, "war_ready", war.id, "");
        act(alex, "war_ready", war.id, "");
        assertEquals("COUNTDOWN", war.status);
        // A countdownEnd of 0 is already past, so one tick moves the war to ARENA_COUNTDOWN with
        // both players in dimension 7.
        war.countdownEnd = 0L;
        ExampleHost.tick(1);
    }

    @Test
    public void theArenaStartSendsTheDimensionFirstAndClosesTheMenus() {
        assertEquals("ARENA_COUNTDOWN", war.status);
        for (EntityPlayerMP player : new EntityPlayerMP[]{steve, alex}) {
            assertEquals(7, player.field_71093_bK);
            int prepare = -1, close = -1;
            // Keeps the last index of each packet kind; the prepare packet for dimension 7 must
            // exist and come before the close packet.
            for (int i = 0; i < player.packets.size(); i++) {
                Object packet = player.packets.get(i);
                if (packet instanceof MsgPrepareDimension && ((MsgPrepareDimension) packet).dimension == 7) prepare = i;
                if (packet instanceof MsgCloseGuildWar) close = i;
            }
            assertTrue(prepare >= 0 && prepare < close);
        }
    }

    @Test
    public void nobodyIsHurtDuringTheCountdownAndRivalsAreOnceTheFightStarts() {
        // post returns true when the event is cancelled, so damage is blocked during the
        // countdown.
        assertTrue(MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(alex, new DamageSource("player", steve), 4F)));
        war.combatStart = 0L;
        ExampleHost.tick(1);
        assertEquals("ACTIVE", war.status);
        // Once the war is ACTIVE, a rival's hit goes through, but a hit from Bob, who is outside
        // the war, is still blocked.
        assertFalse(MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(alex, new DamageSource("player", steve), 4F)));
        assertTrue(MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(alex, new DamageSource("player", ExampleHost.logIn("Bob")), 4F)));
    }

    @Test
    public void theLastOneStandingWinsThePotAndTheFallenReturnsOnRespawn() {
        war.combatStart = 0L;
        ExampleHost.tick(1);
        // Health 0 plus a death event ends this single-round war. Lobos ends 100,000 above its
        // 1,000,000 deposit and records one win.
        alex.func_70606_j(0F);
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(alex, new DamageSource("player", steve)));
        ExampleHost.tick(1);
        // Alex stays in dimension 7 until his respawn event, while Steve is already back in
        // dimension 0.
        assertEquals(7, alex.field_71093_bK);
        assertNull(FactionService.activeWar(lobos.id));
        assertEquals(1_100_000D, lobos.treasury, 0.001);
        assertEquals(1, lobos.warWins);
        assertEquals(0, steve.field_71093_bK);
        alex.func_70606_j(20F);
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerRespawnEvent(alex));
        assertEquals(0, alex.field_71093_bK);
        GuildExtras.HistoryEntry last = GuildExtras.data().history.get(0);
        assertEquals("Lobos", last.winner);
        // Only the winner completes the "vencer" mission.
        assertTrue(GuildExtras.data().completed.get(lobos.id).contains("vencer"));
        assertFalse(GuildExtras.data().completed.get(ursos.id).contains("vencer"));
        // The deposit mission and the war played; the winner also has the win and the weekly mission.
        assertEquals(Integer.valueOf(2), GuildExtras.data().seasonPoints.get(ursos.id));
        assertEquals(Integer.valueOf(10), GuildExtras.data().seasonPoints.get(lobos.id));
    }

    @Test
    public void aFighterWhoLogsOutIsSentBackAndLoses() {
        war.combatStart = 0L;
        ExampleHost.tick(1);
        // A fighter who logs out during combat is sent to dimension 0 at once. The next tick gives
        // Lobos the win.
        ExampleHost.server.func_71203_ab().logOut(alex);
        assertEquals(0, alex.field_71093_bK);
        ExampleHost.tick(1);
        assertEquals(1, lobos.warWins);
        // Clearing packets makes lastSnapshot read the one sent at this login, which still shows
        // Ursos as Alex's guild.
        alex.packets.clear();
        ExampleHost.server.func_71203_ab().logIn(alex);
        assertTrue(lastSnapshot(alex).ownFactionId.equals(ursos.id));
    }

    @Test
    public void aFighterWhoLeavesTheArenaEndsTheWarOnce() {
        war.combatStart = 0L;
        ExampleHost.tick(1);
        // Moving Alex 100 blocks along x takes him out of the arena. The war then ends just once:
        // one win, one payout and one history entry.
        alex.field_70165_t += 100D;
        ExampleHost.tick(1);
        assertEquals(1, lobos.warWins);
        assertEquals(1_100_000D, lobos.treasury, 0.001);
        assertEquals(1, GuildExtras.data().history.size());
    }

    @Test
    public void aWinnerOfflineBetweenRoundsReturnsAtLoginWhenTheWarIsCancelled() {
        // With best of 3, the first death leads to ROUND_BREAK rather than an end.
        GuildProgress.setBestOf(war, 3);
        war.combatStart = 0L;
        ExampleHost.tick(1);
        alex.func_70606_j(0F);
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(alex, new DamageSource("player", steve)));
        assertEquals("ROUND_BREAK", war.status);
        ExampleHost.server.func_71203_ab().logOut(steve);
        // Steve, the round winner, logs out during the break and stays in dimension 7 until the
        // war is gone.
        assertEquals(7, steve.field_71093_bK);
        EntityPlayerMP admin = ExampleHost.server.func_71203_ab().func_152612_a("Admin");
        // Deleting Ursos cancels the war, so Steve's next login returns him to dimension 0.
        act(admin, "admin_delete_guild", ursos.id, "");
        assertNull(FactionService.activeWar(lobos.id));
        ExampleHost.server.func_71203_ab().logIn(steve);
        assertEquals(0, steve.field_71093_bK);
    }

    @Test
    public void aCancelledTpChallengeLeavesTheTpRankingAsItWas() {
        EntityPlayerMP bob = ExampleHost.logIn("Bob"), carl = ExampleHost.logIn("Carl");
        Faction corvos = createGuild(bob, "Corvos", "COR", 0D);
        Faction gatos = createGuild(carl, "Gatos", "GAT", 0D);
        console("jrmctp 8000 Bob");
        // 8,000 TP goes into the Corvos treasury, and totalTp is read before the challenge for
        // comparison.
        act(bob, "treasury_tp", "8000", "");
        long totalTp = corvos.totalTp;
        // A TP stake of 5,000 is challenged and then cancelled. Afterwards the treasury TP and
        // totalTp must be as they were before the challenge.
        act(bob, "war_create", gatos.id, "1\u001FTP\u001F5000");
        act(bob, "war_cancel", FactionService.activeWar(corvos.id).id, "");
        assertNull(FactionService.activeWar(corvos.id));
        assertEquals(8_000L, corvos.treasuryTp);
        assertEquals(totalTp, corvos.totalTp);
    }
}
