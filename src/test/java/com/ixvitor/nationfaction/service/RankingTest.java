/*
 * Covers what a top guild's members receive: attribute bonuses, a permission, a chat tag,
 * achievements and timed events. After 1,200 host ticks the ranking has run, and the test checks
 * the bonuses and the permission on the JRMCoreH and LuckPerms test doubles. Logging out removes
 * the bonuses. The second test unlocks an achievement through repeated second() calls. It then
 * checks the first configured event against fixed calendar times.
 */
package com.ixvitor.nationfaction.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import JinRyuu.JRMCore.JRMCoreH;
import com.ixvitor.nationfaction.HostTest;
import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.model.Faction;
import host.ExampleHost;
import java.util.Calendar;
import java.util.Map;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import org.junit.Test;

public class RankingTest extends HostTest {
    @Test
    public void theTopGuildGetsBonusesPermissionAndChatPrefixUntilLogout() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        createGuild(steve, "Lobos", "LOB", 5_000_000D);
        // Strength is set to 200 and the other attributes to 100, so the bonus values can be
        // traced back to the attributes.
        JRMCoreH.setAttributes("Steve", 200, 100, 100, 100, 100, 100);
        ExampleHost.tick(1_200);
        Map<String, Integer> bonuses = JRMCoreH.bonuses("Steve");
        // Under the top-1 tag, strength 200 yields 6 and dexterity 100 yields 3; the all-online
        // tag adds 10 to strength.
        assertEquals(bonuses.toString(), Integer.valueOf(6), bonuses.get("strength nationfaction_top1"));
        assertEquals(bonuses.toString(), Integer.valueOf(3), bonuses.get("dexterity nationfaction_top1"));
        assertEquals(bonuses.toString(), Integer.valueOf(10), bonuses.get("strength nationfaction_allonline"));
        assertEquals(Boolean.TRUE, ExampleHost.luckPerms.permissions("Steve").get(FactionConfig.topPermissions[1]));
        ServerChatEvent event = new ServerChatEvent(steve, "oi");
        MinecraftForge.EVENT_BUS.post(event);
        // The line built from the posted event must carry the guild tag in brackets with colour
        // codes and end in the "Steve> oi" form.
        String line = event.component.func_150260_c();
        assertTrue(line, line.contains("[\u00a7cLOB\u00a78]") && line.endsWith("Steve> oi"));
        ExampleHost.server.func_71203_ab().logOut(steve);
        // Once Steve logs out, no bonus entry is left for him.
        assertTrue(JRMCoreH.bonuses("Steve").isEmpty());
    }

    @Test
    public void anAchievementUnlocksOnceAndEventsFollowTheirSchedule() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        Faction guild = createGuild(steve, "Lobos", "LOB", 0D);
        // One war win is enough for "primeira_vitoria"; five second() calls unlock it, announce it
        // in chat and give a 0.1 TP bonus.
        guild.warWins = 1;
        for (int i = 0; i < 5; i++) second();
        assertTrue(GuildProgress.unlocked(guild.id).contains("primeira_vitoria"));
        assertTrue(chat(steve).contains("[CONQUISTA] Primeira Vitoria"));
        assertEquals(0.1D, GuildProgress.tpBonus(steve.func_110124_au().toString()), 1e-9);
        // The first event is active on Saturday 12 December 2026 at 19:00, but not at 22:00 that
        // day nor on Monday the 14th at 19:00.
        GuildExtras.EventDef weekend = GuildExtras.events().eventos.get(0);
        Calendar when = Calendar.getInstance();
        when.set(2026, Calendar.DECEMBER, 12, 19, 0);
        assertTrue(GuildProgress.activeAt(weekend, when));
        when.set(Calendar.HOUR_OF_DAY, 22);
        assertFalse(GuildProgress.activeAt(weekend, when));
        when.set(2026, Calendar.DECEMBER, 14, 19, 0);
        assertFalse(GuildProgress.activeAt(weekend, when));
    }
}
