/*
 * Walks a guild through joining, roles, kicks, ownership transfer and disbanding, then edits its
 * profile text and image. Guilds are addressed by id. Members are addressed by their UUID strings.
 * Each refusal is checked through the player's last chat line rather than by an exception. The
 * second test shows the image rules: only HTTPS is taken, an imgur page link is rewritten, and a
 * repeat change is held back by a wait.
 */
package com.ixvitor.nationfaction.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvitor.nationfaction.HostTest;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.FactionRole;
import host.ExampleHost;
import net.minecraft.entity.player.EntityPlayerMP;
import org.junit.Test;

public class MembershipTest extends HostTest {
    @Test
    public void applicationsRolesKickAndDisband() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve"), alex = ExampleHost.logIn("Alex"), bob = ExampleHost.logIn("Bob");
        Faction guild = createGuild(steve, "Lobos", "LOB", 0D);
        act(alex, "apply", guild.id, "");
        // apply takes the guild id, but accept_app, officer, kick and owner take the member's UUID
        // as a string.
        act(steve, "accept_app", alex.func_110124_au().toString(), "");
        act(steve, "officer", alex.func_110124_au().toString(), "");
        assertEquals(FactionRole.OFFICER, guild.member(alex.func_110124_au().toString()).role);
        // With the guild closed, Bob's own application is refused, so the join helper is used to
        // bring him in instead.
        act(steve, "open", "false", "");
        act(bob, "apply", guild.id, "");
        assertTrue(lastChat(bob).contains("A guilda esta fechada, cheia ou nao existe."));
        join(steve, bob);
        // Bob is a plain member after join and may not kick; Alex, now an officer, can kick Bob,
        // who is then left without a guild.
        act(bob, "kick", alex.func_110124_au().toString(), "");
        assertTrue(lastChat(bob).contains("Seu cargo nao permite essa acao."));
        act(alex, "kick", bob.func_110124_au().toString(), "");
        assertNull(FactionService.byPlayer(bob.func_110124_au()));
        act(steve, "owner", alex.func_110124_au().toString(), "");
        assertEquals(FactionRole.OWNER, guild.member(alex.func_110124_au().toString()).role);
        act(alex, "disband", "errado", "");
        assertTrue(lastChat(alex).contains("Digite o nome exato da guilda para confirmar."));
        // "lobos" in lower case is accepted against the name "Lobos" while "errado" is not, so the
        // confirmation match ignores case.
        act(alex, "disband", "lobos", "");
        assertNull(FactionService.byId(guild.id));
    }

    @Test
    public void theProfileTakesADescriptionAndBlocksARepeatedImageChange() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        Faction guild = createGuild(steve, "Lobos", "LOB", 0D);
        act(steve, "description", "Uivamos juntos", "");
        assertEquals("Uivamos juntos", guild.description);
        act(steve, "image", "http://i.imgur.com/a.png", "");
        assertTrue(lastChat(steve).contains("Use uma URL HTTPS."));
        act(steve, "image", "https://imgur.com/abc", "");
        assertEquals("https://i.imgur.com/abc.png", guild.imageUrl);
        // A second change right after the first is refused with a wait message, and imageUrl keeps
        // the earlier value.
        act(steve, "image", "https://i.imgur.com/other.png", "");
        assertTrue(lastChat(steve).contains("A imagem so podera ser alterada novamente em"));
        assertFalse(guild.imageUrl.contains("other"));
    }
}
