/*
 * Manages war coins. With no arguments a player sees their own balance and earned and spent totals
 * from WarCoins. Every other form needs admin rights (non-player senders always have them) and
 * covers reloading shop and extras configs, closing the season, and viewing, giving or taking
 * coins for a named player. Targets are looked up online first, then by stored name, and an online
 * target's snapshot is refreshed after a change. Output goes through say, which keeps color codes
 * for players and strips them for the console.
 */
package com.ixvitor.nationfaction.command;

import com.ixvitor.nationfaction.NationFaction;
import com.ixvitor.nationfaction.service.FactionService;
import com.ixvitor.nationfaction.service.GuildExtras;
import com.ixvitor.nationfaction.service.GuildShop;
import com.ixvitor.nationfaction.service.WarCoins;
import com.ixvitor.nationfaction.util.TextUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;

public final class CommandWarCoins extends CommandBase {
    @Override public String func_71517_b() { return "moedasguerra"; }
    @Override public List func_71514_a() { return Arrays.asList("mg", "moedas"); }

    @Override public String func_71518_a(ICommandSender sender) {
        return "/moedasguerra [ver|dar|tirar|recarregar|temporada encerrar]";
    }

    @Override public int func_82362_a() { return 0; }
    @Override public boolean func_71519_b(ICommandSender sender) { return true; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (args.length == 0) {
            if (!(sender instanceof EntityPlayerMP)) {
                say(sender, "&eUso: " + func_71518_a(sender));
                return;
            }
            // The player's own entry is keyed by their UUID string, the same key used for other
            // targets below.
            WarCoins.Entry entry = WarCoins.get(((EntityPlayerMP) sender).func_110124_au().toString());
            say(sender, "&6Moedas de guerra: &f" + entry.coins + " &7(ganhas: " + entry.earned + ", gastas: " + entry.spent + ")");
            say(sender, "&7Gaste na aba &fLOJA &7do menu da guilda.");
            return;
        }
        if (!admin(sender)) {
            say(sender, "&cSem permissao.");
            return;
        }
        String sub = args[0].toLowerCase(Locale.ROOT);
        // Shop and extras configs are loaded before FactionService.refreshAllSnapshots, so the
        // refresh runs after both loads have finished.
        if (sub.equals("recarregar") || sub.equals("reload")) {
            GuildShop.load(NationFaction.configDir);
            GuildExtras.loadConfigs();
            FactionService.refreshAllSnapshots();
            say(sender, "&aRecarregado: loja (&f" + GuildShop.config().itens.size() + " &aitens), missoes, temporada e melhorias.");
            return;
        }
        if (sub.equals("temporada") && args.length >= 2 && args[1].equalsIgnoreCase("encerrar")) {
            FactionService.closeSeasonNow();
            say(sender, "&aTemporada encerrada; premios do top 3 entregues.");
            return;
        }
        // Every remaining subcommand names a target player in args[1].
        if (args.length < 2) {
            say(sender, "&eUso: " + func_71518_a(sender));
            return;
        }
        EntityPlayerMP mp = online(args[1]);
        // An offline target falls back to WarCoins.uuidByName, and a null result stops the
        // command; for offline targets the name as typed is used for display.
        String uuid = mp != null ? mp.func_110124_au().toString() : WarCoins.uuidByName(args[1]);
        String name = mp != null ? mp.func_70005_c_() : args[1];
        if (uuid == null) {
            say(sender, "&cJogador nao encontrado (precisa estar online ou ja ter tido moedas).");
            return;
        }
        if (sub.equals("ver")) {
            WarCoins.Entry entry = WarCoins.get(uuid);
            say(sender, "&e" + name + "&7: &6" + entry.coins + " moedas &7(ganhas " + entry.earned + ", gastas " + entry.spent + ")");
            return;
        }
        // Anything other than dar or tirar, or either one without an amount, ends with the usage
        // text.
        if (!(sub.equals("dar") || sub.equals("tirar")) || args.length < 3) {
            say(sender, "&eUso: " + func_71518_a(sender));
            return;
        }
        long amount;
        try { amount = Long.parseLong(args[2]); } catch (NumberFormatException e) {
            say(sender, "&cQuantidade invalida."); return; }
        // Zero and negative amounts are rejected, so "tirar -5" cannot act as a give;
        // Long.parseLong already rejects anything above 9223372036854775807.
        if (amount <= 0) {
            say(sender, "&cQuantidade invalida.");
            return;
        }
        if (sub.equals("dar")) {
            WarCoins.add(uuid, name, amount);
            say(sender, "&aDeu &6" + amount + " moedas &apara &f" + name + "&a.");
            if (mp != null) say(mp, "&aVoce recebeu &6" + amount + " moedas de guerra&a.");
        } else {
            // The message reports the value returned by WarCoins.remove, not the requested amount.
            long removed = WarCoins.remove(uuid, name, amount);
            say(sender, "&aTirou &6" + removed + " moedas &ade &f" + name + "&a.");
        }
        // Only online targets get a snapshot refresh; the same mp check gates the notice sent on
        // dar.
        if (mp != null) FactionService.refreshSnapshot(mp);
    }

    /**
     * Any sender that is not an EntityPlayerMP counts as admin, which is how the console gets full
     * access.
     */
    private static boolean admin(ICommandSender sender) {
        if (!(sender instanceof EntityPlayerMP)) return true;
        return FactionService.canViewAdmin((EntityPlayerMP) sender);
    }

    private static EntityPlayerMP online(String name) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        // Returns null when MinecraftServer has no current instance; otherwise returns the result
        // of the player-list lookup by name.
        return server == null ? null : server.func_71203_ab().func_152612_a(name);
    }

    private static void say(ICommandSender sender, String message) {
        // For the console the regex removes color codes like "&6", so "&6Moedas" prints as
        // "Moedas".
        if (sender instanceof EntityPlayerMP) TextUtil.message((EntityPlayerMP) sender, message);
        else sender.func_145747_a(new ChatComponentText(message.replaceAll("&[0-9a-fk-or]", "")));
    }
}
