/*
 * Drives the guild, guild chat and war-coin commands as logged-in players type them on the
 * dedicated-server host. It checks the outcome in FactionService, WarCoins and the Faction object,
 * and in the chat lines each player received. Each test gets a fresh host from HostTest.
 */
package com.ixvitor.nationfaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.service.FactionService;
import com.ixvitor.nationfaction.service.WarCoins;
import host.ExampleHost;
import java.util.Locale;
import net.minecraft.entity.player.EntityPlayerMP;
import org.junit.Test;

public class CommandsTest extends HostTest {
    @Test
    public void guildSubcommandsInviteDepositChatAndLeave() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve"), alex = ExampleHost.logIn("Alex");
        // The 3,000 in extra money is exactly what the later "/guild deposit 3000" moves into the
        // treasury.
        Faction guild = createGuild(steve, "Lobos", "LOB", 3_000D);
        Locale before = Locale.getDefault();
        // Under the Turkish locale, lower-casing "INVITE" yields a dotless ı, so the invite only
        // works if the subcommand is matched without the default locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            ExampleHost.run(steve, "/guild INVITE Alex");
        } finally {
            // Restored in finally so the changed default locale cannot leak into later steps.
            Locale.setDefault(before);
        }
        // Alex accepts through the menu's network action, not through a command.
        act(alex, "accept_invite", guild.id, "");
        ExampleHost.run(steve, "/guild deposit 3000");
        assertEquals(3_000D, guild.treasury, 0.001);
        ExampleHost.run(steve, "/guild chat ola pessoal");
        assertTrue(chat(alex), chat(alex).contains("[LOB] Steve: ola pessoal"));
        ExampleHost.run(alex, "/guild leave");
        assertNull(FactionService.byPlayer(alex.func_110124_au()));
        ExampleHost.run(steve, "/guild desafiar Ninguem");
        assertTrue(lastChat(steve).contains("Guilda adversaria nao encontrada."));
    }

    @Test
    public void guildChatHoldsFloodsAndMutedMembers() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve"), alex = ExampleHost.logIn("Alex");
        Faction guild = createGuild(steve, "Lobos", "LOB", 0D);
        join(steve, alex);
        // Four messages sent back to back: the first three reach Steve and the fourth is held,
        // with a wait notice sent to Alex.
        for (int i = 1; i <= 4; i++) ExampleHost.run(alex, "/g mensagem " + i);
        assertTrue(chat(steve).contains("Alex: mensagem 3"));
        assertFalse(chat(steve).contains("Alex: mensagem 4"));
        assertTrue(lastChat(alex).contains("para enviar outra mensagem na guilda"));
        EntityPlayerMP admin = ExampleHost.logIn("Admin");
        admin.opLevel = 4;
        // The admin mutes the owner himself, by his UUID string, through the menu action.
        act(admin, "admin_toggle_mute", guild.id, steve.func_110124_au().toString());
        ExampleHost.run(steve, "/g oi");
        assertTrue(lastChat(steve).contains("Voce esta silenciado no chat da guilda."));
    }

    @Test
    public void warCoinsAreGivenTakenAndShownByAdmins() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve"), admin = ExampleHost.logIn("Admin");
        // Steve is not an operator, so the first grant is refused.
        ExampleHost.run(steve, "/moedasguerra dar Steve 10");
        assertTrue(lastChat(steve).contains("Sem permissao."));
        admin.opLevel = 4;
        ExampleHost.run(admin, "/moedasguerra dar Steve 10");
        // Taking 25 from a balance of 10 leaves 0, and the reply reports the 10 actually taken.
        ExampleHost.run(admin, "/moedasguerra tirar Steve 25");
        assertEquals(0L, WarCoins.coins(steve.func_110124_au().toString()));
        assertTrue(chat(admin), chat(admin).contains("Tirou 10 moedas de Steve."));
        ExampleHost.run(admin, "/moedasguerra recarregar");
        assertTrue(chat(admin), chat(admin).contains("Recarregado: loja (1 itens)"));
    }

    @Test
    public void creationCleansTheNameAndRefusesSymbolsAndDuplicates() throws Exception {
        EntityPlayerMP steve = ExampleHost.logIn("Steve"), alex = ExampleHost.logIn("Alex");
        // A name without any letter or digit is refused, so no guild exists and null comes back.
        assertNull(createGuild(steve, "!! ?? !!", "AAA", 0D));
        assertTrue(lastChat(steve).contains("O nome precisa conter letras ou numeros."));
        // Extra spaces are collapsed and trimmed, and the characters "&a" are dropped, so "&ada"
        // becomes "da".
        assertEquals("Lobos da Noite", createGuild(alex, "  Lobos   &ada Noite ", "LDN", 0D).name);
        // "lobos da noite!" matches the existing name regardless of case and trailing symbol, and
        // is refused even with a new tag.
        assertNull(createGuild(steve, "lobos da noite!", "OUT", 0D));
        assertTrue(lastChat(steve).contains("Ja existe uma guilda com esse nome ou tag."));
        // Stopping the host saves the data, so the file holds the cleaned name.
        stop();
        assertTrue(read("factions.json").contains("\"name\": \"Lobos da Noite\""));
    }
}
