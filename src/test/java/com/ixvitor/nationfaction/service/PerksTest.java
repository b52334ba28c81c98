/*
 * Checks who pays for a perk and that the capacity price shown in the menu is the price charged.
 * The first test shows a purchase is taken from the guild treasury when it can cover it and
 * otherwise from the player's balance. The second rewrites melhorias.json and reloads before
 * opening the menu, so the new price is in force for both the display and the charge.
 */
package com.ixvitor.nationfaction.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvitor.nationfaction.HostTest;
import com.ixvitor.nationfaction.model.Faction;
import host.ExampleHost;
import net.minecraft.entity.player.EntityPlayerMP;
import org.junit.Test;

public class PerksTest extends HostTest {
    @Test
    public void aPerkIsPaidByTheTreasuryAndElseByThePlayer() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        Faction guild = createGuild(steve, "Lobos", "LOB", 5_000_000D);
        act(steve, "treasury_deposit", "5000000", "");
        // All 5,000,000 is deposited, and the first "cofre" level leaves the treasury at 0, so
        // that level costs 5,000,000 here.
        act(steve, "perk_buy", "cofre", "");
        assertEquals(1, GuildExtras.perkLevel(guild.id, "cofre"));
        assertEquals(0D, guild.treasury, 0.001);
        // With the treasury empty, the player's 15,000,000 pays for level 2 and the balance drops
        // to 0.
        ExampleHost.economy.setBalance("Steve", 15_000_000D);
        act(steve, "perk_buy", "cofre", "");
        assertEquals(2, GuildExtras.perkLevel(guild.id, "cofre"));
        assertEquals(0D, ExampleHost.economy.getBalance("Steve"), 0.001);
        // With both sources empty the third purchase is refused, and level 2 holds in the service
        // and in the snapshot's first perk.
        act(steve, "perk_buy", "cofre", "");
        assertTrue(lastChat(steve), lastChat(steve).contains("Nem o cofre nem voce tem"));
        assertEquals(2, GuildExtras.perkLevel(guild.id, "cofre"));
        assertEquals(2, lastSnapshot(steve).perks.get(0).level);
    }

    @Test
    public void theMenuShowsTheCapacityPriceThatTheUpgradeCharges() throws Exception {
        // Gives capacity 6 a price of 2,000,000 in the rules file; the reload must come before the
        // menu is opened.
        String rules = read("melhorias.json").replace("\"capacidade\": {}", "\"capacidade\": {\"6\": 2000000}");
        java.nio.file.Files.write(dataFile("melhorias.json").toPath(), rules.getBytes("UTF-8"));
        console("guildamin reload");
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        Faction guild = createGuild(steve, "Lobos", "LOB", 0D);
        ExampleHost.economy.setBalance("Steve", 2_000_000D);
        ExampleHost.run(steve, "/guild");
        // The menu's nextMoney equals the 2,000,000 the upgrade then takes, leaving capacity 6 and
        // a zero balance.
        assertEquals(2_000_000D, lastSnapshot(steve).nextMoney, 0.001);
        act(steve, "upgrade", "", "");
        assertEquals(6, guild.capacity);
        assertEquals(0D, ExampleHost.economy.getBalance("Steve"), 0.001);
    }
}
