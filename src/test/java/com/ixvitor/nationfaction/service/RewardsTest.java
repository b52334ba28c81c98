/*
 * Checks the timed cash and TP payout to the richest guilds, and the bonus lookup that other mods
 * call by player name. The first test shortens the reward interval in the cfg file and reloads. It
 * then advances one minute of host ticks and reads the balances.
 */
package com.ixvitor.nationfaction.service;

import static org.junit.Assert.assertEquals;

import JinRyuu.JRMCore.JRMCoreH;
import com.ixvitor.nationfaction.HostTest;
import com.ixvitor.nationfaction.api.NationGuildApi;
import com.ixvitor.nationfaction.model.Faction;
import host.ExampleHost;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import net.minecraft.entity.player.EntityPlayerMP;
import org.junit.Test;

public class RewardsTest extends HostTest {
    @Test
    public void theTopThreeGuildsArePaidEveryInterval() throws Exception {
        EntityPlayerMP[] owners = new EntityPlayerMP[4];
        String[] names = {"Steve", "Alex", "Bob", "Carl"};
        for (int i = 0; i < 4; i++) {
            owners[i] = ExampleHost.logIn(names[i]);
            // The last argument is the money each owner starts with: Steve 40M, Alex 30M, Bob 20M
            // and Carl 10M. Tags are G plus the first two letters in upper case.
            createGuild(owners[i], "Guilda " + names[i], "G" + names[i].substring(0, 2).toUpperCase(), (4 - i) * 10_000_000D);
        }
        // The interval drops from 60 to 1 minute, so 1,200 ticks, one minute at 20 ticks a second,
        // reach a payout.
        String config = read("nationfaction.cfg").replace("I:rewardIntervalMinutes=60", "I:rewardIntervalMinutes=1");
        Files.write(dataFile("nationfaction.cfg").toPath(), config.getBytes(StandardCharsets.UTF_8));
        console("guildamin reload");
        ExampleHost.tick(1_200);
        // Steve goes from 40M to 43M plus 30,000 TP. Bob, third, goes from 20M to 21M, and Carl,
        // fourth, stays at 10M.
        assertEquals(43_000_000D, ExampleHost.economy.getBalance("Steve"), 0.001);
        assertEquals(30_000, JRMCoreH.nbt(owners[0], "pres").func_74762_e("jrmcTpint"));
        assertEquals(21_000_000D, ExampleHost.economy.getBalance("Bob"), 0.001);
        assertEquals(10_000_000D, ExampleHost.economy.getBalance("Carl"), 0.001);
    }

    @Test
    public void otherModsReadAMembersBonusByName() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        ExampleHost.logIn("Alex");
        Faction guild = createGuild(steve, "Lobos", "LOB", 0D);
        GuildProgress.unlocked(guild.id).add("primeira_vitoria");
        // The lookup ignores case, so "steve" works. The unlocked achievement gives 0.1 to both TP
        // and money, and Alex, with no guild, gets 0.
        assertEquals(0.1D, NationGuildApi.tpBonus("steve"), 1e-9);
        assertEquals(0.1D, NationGuildApi.moneyBonus("Steve"), 1e-9);
        assertEquals(0D, NationGuildApi.tpBonus("Alex"), 1e-9);
    }
}
