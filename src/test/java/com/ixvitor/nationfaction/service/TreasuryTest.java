/*
 * Tests treasury rules for withdrawals, TP and interest. A new member must wait before
 * withdrawing. A large withdrawal by a co-owner becomes a request the owner approves, and the
 * approved sum counts toward the daily limit. The second test moves TP in and out and pushes the
 * interest time into the past so the next host minute pays interest.
 */
package com.ixvitor.nationfaction.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import JinRyuu.JRMCore.JRMCoreH;
import com.ixvitor.nationfaction.HostTest;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.FactionMember;
import host.ExampleHost;
import net.minecraft.entity.player.EntityPlayerMP;
import org.junit.Test;

public class TreasuryTest extends HostTest {
    @Test
    public void aNewMemberWaitsAndABigCoOwnerWithdrawalNeedsTheOwnerAndCountsForTheDay() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve"), alex = ExampleHost.logIn("Alex");
        Faction guild = createGuild(steve, "Lobos", "LOB", 60_000_000D);
        join(steve, alex);
        act(steve, "treasury_deposit", "60000000", "");
        act(alex, "treasury_withdraw", "1000", "");
        // Alex has just joined, so the withdrawal is refused with the 3-day wait; joinedAt is then
        // moved back 4 days.
        assertTrue(lastChat(alex), lastChat(alex).contains("Voce precisa estar ha 3 dia(s) na guilda para sacar"));
        FactionMember member = guild.member(alex.func_110124_au().toString());
        member.joinedAt -= 4 * 86_400_000L;
        act(steve, "co_owner", member.uuid, "");
        // Even as co-owner, the 45,000,000 withdrawal only queues a request and the treasury stays
        // at 60,000,000.
        act(alex, "treasury_withdraw", "45000000", "");
        assertEquals(60_000_000D, guild.treasury, 0.001);
        assertEquals(1, guild.withdrawalRequests.size());
        long xp = guild.experience;
        // The owner's approval pays Alex 45,000,000, removes the request and lowers the guild's
        // experience.
        act(steve, "treasury_approve", guild.withdrawalRequests.get(0).id, "");
        assertEquals(15_000_000D, guild.treasury, 0.001);
        assertEquals(45_000_000D, ExampleHost.economy.getBalance("Alex"), 0.001);
        assertTrue(guild.withdrawalRequests.isEmpty());
        assertTrue(guild.experience < xp);
        // Another 10,000,000 is refused by the daily limit, which counts the approved 45,000,000.
        act(alex, "treasury_withdraw", "10000000", "");
        assertTrue(lastChat(alex), lastChat(alex).contains("Limite diario de saque"));
        assertEquals(15_000_000D, guild.treasury, 0.001);
    }

    @Test
    public void tpGoesInAndOutAndMoneyThatWaitedACycleEarnsInterest() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        Faction guild = createGuild(steve, "Lobos", "LOB", 10_000_000D);
        console("jrmctp 10000 Steve");
        // 10,000 TP goes in and 4,000 comes back, leaving 6,000 in the treasury and 4,000 on the
        // player.
        act(steve, "treasury_tp", "10000", "");
        act(steve, "treasury_withdraw_tp", "4000", "");
        assertEquals(6_000L, guild.treasuryTp);
        assertEquals(4_000, JRMCoreH.nbt(steve, "pres").func_74762_e("jrmcTpint"));
        act(steve, "treasury_deposit", "10000000", "");
        // With nextInterestAt two hours past, the next 1,200 ticks add interest to the 10,000,000.
        // The whole gain must equal totalInterestEarned.
        guild.nextInterestAt = System.currentTimeMillis() - 2 * 3_600_000L;
        ExampleHost.tick(1_200);
        assertTrue(String.valueOf(guild.treasury), guild.treasury > 10_000_000D);
        assertEquals(guild.treasury - 10_000_000D, guild.totalInterestEarned, 0.001);
    }
}
