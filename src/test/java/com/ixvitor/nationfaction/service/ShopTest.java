/*
 * Covers the war-coin shop: buying and delivery by command, admin editing and closing, protection
 * of a shop file that failed to load, and the merchant perk discount. Coins are granted from the
 * console and spent through shop_buy. Each test checks the coin balance, the inventory, the chat
 * or loja.json on disk.
 */
package com.ixvitor.nationfaction.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvitor.nationfaction.HostTest;
import host.ExampleHost;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import net.minecraft.entity.player.EntityPlayerMP;
import org.junit.Test;

public class ShopTest extends HostTest {
    @Test
    public void warCoinsBuyAnItemThatIsDeliveredByItsCommand() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        // 12 coins minus a purchase leaves 7, so "diamante" costs 5 in the default shop file. The
        // command puts a diamond in the first slot, and the buy is counted once.
        console("moedasguerra dar Steve 12");
        act(steve, "shop_buy", "diamante", "");
        assertEquals(7L, WarCoins.coins(steve.func_110124_au().toString()));
        assertEquals("minecraft:diamond", steve.inventory.get(0).func_82833_r());
        assertEquals(1, WarCoins.bought(steve.func_110124_au().toString(), "diamante"));
    }

    @Test
    public void anAdminAddsAnItemAndClosesTheShop() throws Exception {
        EntityPlayerMP admin = ExampleHost.logIn("Admin");
        admin.opLevel = 4;
        // The first argument holds id, name, item, price 3 and a last value 0; the second holds
        // the description "Brilha", a command and an empty last field.
        act(admin, "admin_shop_save", "esmeralda\u001FEsmeralda\u001Fminecraft:emerald\u001F3\u001F0", "Brilha\u001Fgive %player% minecraft:emerald 1\u001F");
        assertEquals(3L, GuildShop.item("esmeralda").preco);
        // Once the shop is closed, a purchase fails even with 5 coins, while loja.json still keeps
        // the new item.
        act(admin, "admin_shop_toggle", "false", "");
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        console("moedasguerra dar Steve 5");
        act(steve, "shop_buy", "esmeralda", "");
        assertTrue(lastChat(steve).contains("A loja de guerra esta fechada."));
        assertTrue(read("loja.json").contains("esmeralda"));
    }

    @Test
    public void aShopFileThatFailsToLoadIsNotOverwrittenByThePanel() throws Exception {
        // An extra comma and brace make loja.json unparseable. After the failed reload, a toggle
        // from the panel must leave the file exactly as broken.
        String broken = read("loja.json").replace("\"ativada\": true,", "\"ativada\": true,,}");
        Files.write(dataFile("loja.json").toPath(), broken.getBytes(StandardCharsets.UTF_8));
        console("moedasguerra recarregar");
        EntityPlayerMP admin = ExampleHost.logIn("Admin");
        admin.opLevel = 4;
        act(admin, "admin_shop_toggle", "true", "");
        assertEquals(broken, read("loja.json"));
    }

    @Test
    public void theMerchantPerkDiscountIsThePriceThatIsPaid() {
        EntityPlayerMP steve = ExampleHost.logIn("Steve");
        // Operator level lets Steve save shop items himself.
        steve.opLevel = 4;
        createGuild(steve, "Lobos", "LOB", 5_000_000D);
        act(steve, "treasury_deposit", "5000000", "");
        // The "mercador" perk is paid from the 5,000,000 in the treasury. "diamante" is then
        // priced at 20, and 20 coins end at 1, so 19 is charged.
        act(steve, "perk_buy", "mercador", "");
        act(steve, "admin_shop_save", "diamante\u001FDiamante\u001Fminecraft:diamond\u001F20\u001F0", "\u001Fgive %player% minecraft:diamond 1\u001F");
        console("moedasguerra dar Steve 20");
        act(steve, "shop_buy", "diamante", "");
        assertEquals(1L, WarCoins.coins(steve.func_110124_au().toString()));
        assertEquals("minecraft:diamond", steve.inventory.get(0).func_82833_r());
    }
}
