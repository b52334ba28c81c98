/*
 * Handles the player-only guild command. With no arguments it opens the guild screen through
 * NetworkHandler in non-admin mode; otherwise it lowercases the first argument and dispatches to a
 * FactionService operation. Numbers for treasury moves are parsed here, and a parse failure
 * becomes a chat error rather than an exception. An unknown subcommand, or a known one missing its
 * required second argument, falls through to the usage message.
 */
package com.ixvitor.nationfaction.command;

import com.ixvitor.nationfaction.network.NetworkHandler;
import com.ixvitor.nationfaction.service.FactionService;
import com.ixvitor.nationfaction.util.TextUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

public final class CommandFaction extends CommandBase {
    @Override public String func_71517_b() { return "guild"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/guild"; }
    @Override public int func_82362_a() { return 0; }
    @Override public List func_71514_a() { return Arrays.asList("guilda", "guildas"); }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Non-player senders are rejected because every branch below needs an EntityPlayerMP to
        // act on or send messages to.
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(new ChatComponentText("Comando exclusivo para jogadores."));
            return;
        }
        EntityPlayerMP p = (EntityPlayerMP) sender;
        if (args.length == 0) {
            // The false flag selects the regular member view; the admin command passes true to the
            // same call.
            NetworkHandler.open(p, false);
            return;
        }
        // Locale.ROOT keeps matching independent of the server's default locale, so "INVITE" and
        // "invite" reach the same branch.
        String sub = args[0].toLowerCase(Locale.ROOT);
        if ("invite".equals(sub) && args.length >= 2) FactionService.invite(p, args[1]);
        else if ("leave".equals(sub)) FactionService.leave(p);
        else if ("upgrade".equals(sub)) FactionService.upgrade(p);
        else if ("deposit".equals(sub) && args.length >= 2) {
            // Double.parseDouble also accepts forms like "1e3" (1000.0); no range check is made
            // here, so zero or negative values reach FactionService exactly as parsed.
            try { FactionService.depositTreasury(p, Double.parseDouble(args[1])); }
            catch (NumberFormatException ex) { TextUtil.message(p, "&cValor invalido."); }
        } else if ("withdraw".equals(sub) && args.length >= 2) {
            try { FactionService.withdrawTreasury(p, Double.parseDouble(args[1])); }
            catch (NumberFormatException ex) { TextUtil.message(p, "&cValor invalido."); }
        } else if ("desafiar".equals(sub)) {
            // Without a target name an empty string is passed, the same value the guerras branch
            // uses, so both forms open the war menu the same way.
            FactionService.openWarMenu(p, args.length >= 2 ? func_82360_a(sender, args, 1) : "");
        } else if ("guerras".equals(sub)) FactionService.openWarMenu(p, "");
        else if ("clearchat".equals(sub)) FactionService.clearGuildChat(p);
        else if ("chat".equals(sub) && args.length >= 2) FactionService.guildChat(p, func_82360_a(sender, args, 1));
        else TextUtil.message(p, "&7Use &f/guild&7, &f/guild desafiar <guilda>&7, &f/guild guerras&7, &f/guild deposit <valor>&7, &f/guild withdraw <valor>&7 ou &f/g <mensagem>&7.");
    }
}
