/*
 * Checks that starting the host writes the default config, names the network channel and answers
 * the four commands, and that stopping writes the four data files. A second case checks that an
 * error reply keeps its colour code.
 */
package com.ixvitor.nationfaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvitor.nationfaction.network.MsgOpenFaction;
import com.ixvitor.nationfaction.network.NetworkHandler;
import host.ExampleHost;
import net.minecraft.entity.player.EntityPlayerMP;
import org.junit.Test;

public class ServerStartTest extends HostTest {
    @Test
    public void startRegistersTheCommandsAndStopSavesTheData() throws Exception {
        // The config file exists with its defaults as soon as the host has started.
        assertTrue(read("nationfaction.cfg").contains("I:maxNameLength=15"));
        assertEquals("nationfaction", NetworkHandler.CHANNEL.getName());
        EntityPlayerMP player = ExampleHost.logIn("Steve");
        ExampleHost.run(player, "/guild");
        // A bare "/guild" answers with a packet that opens the menu, not with a chat line.
        assertTrue(player.packets.get(player.packets.size() - 1) instanceof MsgOpenFaction);
        ExampleHost.run(player, "/g oi");
        ExampleHost.run(player, "/guildamin");
        ExampleHost.run(player, "/moedasguerra");
        String said = chat(player);
        assertTrue(said, said.contains("Voce nao pertence a uma guilda."));
        assertTrue(said, said.contains("Sem permissao administrativa."));
        assertTrue(said, said.contains("Moedas de guerra: 0"));
        console("moedasguerra dar Steve 1");
        stop();
        for (String name : new String[]{"factions.json", "moedas_guerra.json", "loja.json", "guilda_extras.json"}) {
            assertTrue(name, dataFile(name).isFile());
        }
    }

    @Test
    public void commandRepliesAreColoured() {
        EntityPlayerMP player = ExampleHost.logIn("Steve");
        ExampleHost.run(player, "/guild deposit abc");
        // lastChat returns the raw line, so the red "§c" prefix is still present.
        assertEquals("\u00a7cValor invalido.", lastChat(player));
    }
}
