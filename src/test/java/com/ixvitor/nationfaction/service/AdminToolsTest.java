/*
 * Checks that panel actions from an operator change both the live configuration and the saved
 * file, and that a deleted guild can be brought back from a backup. Each test logs players into
 * the example host and drives actions through act. It then checks static service state, chat
 * lines, snapshots or files read back from disk. Operator level 4 is set before any admin action
 * that must succeed. The first call shows the same action without it is refused.
 */
package com.ixvitor.nationfaction.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvitor.nationfaction.HostTest;
import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.model.Faction;
import host.ExampleHost;
import net.minecraft.entity.player.EntityPlayerMP;
import org.junit.Test;

public class AdminToolsTest extends HostTest {
    @Test
    public void settingsAndPricesAreWrittenToTheConfig() throws Exception {
        EntityPlayerMP admin = ExampleHost.logIn("Admin");
        // The nine settings values are joined by the U+001F unit separator character; only the
        // first is checked, as creationMoney.
        act(admin, "admin_settings", "5000000\u001F100\u001F100\u001F60\u001F3\u001F512\u001F512\u001F32\u001F24", "");
        assertTrue(lastChat(admin).contains("Sem permissao para alterar configuracoes."));
        admin.opLevel = 4;
        act(admin, "admin_settings", "5000000\u001F100\u001F100\u001F60\u001F3\u001F512\u001F512\u001F32\u001F24", "");
        // Capacity index 7 gets the price text "2000000|0"; the value before the bar ends up both
        // in upgradeMoney[7] and in the cfg key capacity7Money.
        act(admin, "admin_upgrade", "7", "2000000|0");
        assertEquals(5_000_000D, FactionConfig.creationMoney, 0.001);
        assertEquals(2_000_000D, FactionConfig.upgradeMoney[7], 0.001);
        assertTrue(read("nationfaction.cfg").contains("D:capacity7Money=2000000.0"));
    }

    @Test
    public void aDeletedGuildComesBackFromItsBackupAndChatsAreModerated() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve"), admin = ExampleHost.logIn("Admin");
        admin.opLevel = 4;
        Faction guild = createGuild(steve, "Lobos", "LOB", 0D);
        ExampleHost.run(steve, "/g palavra feia");
        // chat.get(0) is the message Steve just sent with /g, so its id removes exactly that entry
        // and leaves the chat empty.
        act(admin, "admin_delete_message", guild.id, guild.chat.get(0).id);
        assertTrue(guild.chat.isEmpty());
        act(admin, "admin_delete_guild", guild.id, "");
        assertNull(FactionService.byPlayer(steve.func_110124_au()));
        // The backup id is read from the admin's latest snapshot, which is taken after the
        // deletion; restoring it gives Steve back a guild named Lobos.
        act(admin, "admin_restore_backup", lastSnapshot(admin).backups.get(0).id, "");
        Faction restored = FactionService.byPlayer(steve.func_110124_au());
        assertNotNull(restored);
        assertEquals("Lobos", restored.name);
    }
}
