/*
 * Fires the overlay and world-render events on the client and reads back every string the font
 * renderer recorded. The war title and a toast must appear over the game. A member's guild plate
 * must appear only within the nameplate distance that the server put in the snapshot, not the one
 * in the client's own config.
 */
package com.ixvitor.nationfaction.client;

import static org.junit.Assert.assertTrue;

import com.ixvitor.nationfaction.config.FactionConfig;
import com.ixvitor.nationfaction.network.NetworkHandler;
import host.ExampleHost;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.Test;

public class HudTest extends ClientTest {
    /**
     * Posts the post-render overlay event for all elements at the window's size; the handlers
     * registered on the Forge bus draw into the recording font renderer.
     */
    private static String overlay() {
        mc().field_71466_p.drawn.clear();
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(0F,
                new ScaledResolution(mc(), mc().field_71443_c, mc().field_71440_d), RenderGameOverlayEvent.ElementType.ALL));
        return String.join("\n", mc().field_71466_p.drawn);
    }

    @Test
    public void theWarTitleAndTheToastsAreDrawnOverTheGame() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        second();
        createGuild(steve, "Lobos", "LOB", 1_000_000D);
        ExampleHost.connectClient("Steve");
        NetworkHandler.warOverlay(steve, "LUTE!", "A GUERRA COMECOU", 40);
        // This treasury deposit is what produces the "MISSAO CONCLUIDA" toast checked below.
        act(steve, "treasury_deposit", "1000000", "");
        String shown = overlay();
        assertTrue(shown, shown.contains("LUTE!") && shown.contains("A GUERRA COMECOU"));
        assertTrue(shown, shown.contains("MISSAO CONCLUIDA"));
    }

    @Test
    public void aGuildPlateIsDrawnOverMembersWithinTheServersDistance() {
        EntityPlayerMP alex = ExampleHost.logIn("Alex");
        createGuild(alex, "Ursos", "URS", 2_500_000D);
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        ExampleHost.connectClient("Steve");
        // Client and server share FactionConfig here: the server's distance goes out in the
        // snapshot, then the client's own config says 32.
        FactionConfig.nameplateDistance = 8;
        ExampleHost.run(steve, "/guild");
        FactionConfig.nameplateDistance = 32;
        // Alex stands 3 blocks away, inside the server's distance of 8.
        EntityClientPlayerMP alexOnClient = new EntityClientPlayerMP("Alex");
        alexOnClient.func_70634_a(3, 0, 0);
        mc().field_71441_e.field_73010_i.add(alexOnClient);
        mc().field_71466_p.drawn.clear();
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(0F));
        String shown = String.join("\n", mc().field_71466_p.drawn);
        assertTrue(shown, shown.contains("Ursos"));
        // At 20 blocks Alex is beyond 8 but within the client's 32, and nothing is drawn, so the
        // snapshot's distance is the one used.
        alexOnClient.func_70634_a(20, 0, 0);
        mc().field_71466_p.drawn.clear();
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(0F));
        assertTrue(mc().field_71466_p.drawn.isEmpty());
    }
}
