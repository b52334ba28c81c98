/*
 * Follows the daily deposit mission from a treasury deposit to its rewards, the season point it
 * earns, and the progress lost when money is withdrawn. Each test calls second() before players
 * log in. Rewards go to online members at once and reach offline members at their next login.
 * Mission state is read both from GuildExtras.data() and from the player's snapshot.
 */
package com.ixvitor.nationfaction.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvitor.nationfaction.HostTest;
import com.ixvitor.nationfaction.model.Faction;
import host.ExampleHost;
import net.minecraft.entity.player.EntityPlayerMP;
import org.junit.Test;

public class MissionsTest extends HostTest {
    @Test
    public void aDepositCompletesTheMoneyMissionForEveryOnlineMember() {
        second();
        EntityPlayerMP steve = ExampleHost.logIn("Steve"), alex = ExampleHost.logIn("Alex");
        Faction guild = createGuild(steve, "Lobos", "LOB", 1_000_000D);
        join(steve, alex);
        // Depositing 1,000,000 meets the "Depositar $1M" goal in one step; both online members get
        // 20 experience and the guild gets one season point.
        act(steve, "treasury_deposit", "1000000", "");
        assertEquals(20, steve.experienceTotal);
        assertEquals(20, alex.experienceTotal);
        assertTrue(chat(alex), chat(alex).contains("[MISSAO] Concluida: Depositar $1M no cofre"));
        assertEquals(Integer.valueOf(1), GuildExtras.data().seasonPoints.get(guild.id));
        // missionsDaily follows the order of activeDaily, so the index of "deposito" in
        // activeDaily picks the matching view.
        FactionService.MissionView deposit = lastSnapshot(steve).missionsDaily.get(GuildExtras.data().activeDaily.indexOf("deposito"));
        assertTrue(deposit.done);
        assertEquals(1_000_000L, deposit.progress);
    }

    @Test
    public void anOfflineMemberGetsTheMissionRewardAtLogin() {
        second();
        EntityPlayerMP steve = ExampleHost.logIn("Steve"), alex = ExampleHost.logIn("Alex");
        createGuild(steve, "Lobos", "LOB", 1_000_000D);
        join(steve, alex);
        // Alex is offline during the deposit, so his experience stays 0 until his next logIn. That
        // login delivers the 20 points and the completion line.
        ExampleHost.server.func_71203_ab().logOut(alex);
        act(steve, "treasury_deposit", "1000000", "");
        assertEquals(0, alex.experienceTotal);
        EntityPlayerMP back = ExampleHost.logIn("Alex");
        assertEquals(20, back.experienceTotal);
        assertTrue(chat(back), chat(back).contains("[MISSAO] Concluida"));
    }

    @Test
    public void aWithdrawalTakesBackUnfinishedProgress() {
        second();
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        Faction guild = createGuild(steve, "Lobos", "LOB", 600_000D);
        act(steve, "treasury_deposit", "600000", "");
        // After 600,000 in and 200,000 out, the "deposito" progress reads 400,000: the withdrawal
        // is subtracted from the unfinished mission.
        act(steve, "treasury_withdraw", "200000", "");
        assertEquals(Long.valueOf(400_000L), GuildExtras.data().progress.get(guild.id).get("deposito"));
    }
}
