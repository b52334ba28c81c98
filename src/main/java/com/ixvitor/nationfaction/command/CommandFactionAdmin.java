/*
 * Runs the admin guild command. Player senders must pass FactionService.canViewAdmin, while
 * console senders skip that check. "reload" rereads configuration from NationFaction.configDir,
 * and "arena" subcommands set or show war-arena settings for the calling player. Any other input
 * opens the guild screen in admin mode for players, or prints a reload hint on the console.
 */
package com.ixvitor.nationfaction.command;

import com.ixvitor.nationfaction.NationFaction;
import com.ixvitor.nationfaction.network.NetworkHandler;
import com.ixvitor.nationfaction.service.FactionService;
import com.ixvitor.nationfaction.util.TextUtil;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

public final class CommandFactionAdmin extends CommandBase {
    @Override public String func_71517_b() { return "guildamin"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/guildamin [reload]"; }
    @Override public int func_82362_a() { return 0; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (sender instanceof EntityPlayerMP && !FactionService.canViewAdmin((EntityPlayerMP) sender)) {
            sender.func_145747_a(new ChatComponentText(TextUtil.color("&cSem permissao administrativa.")));
            return;
        }
        // Reload is tested before arena so it works from the console; the arena branch requires an
        // EntityPlayerMP sender and is skipped otherwise.
        if (args.length > 0 && "reload".equalsIgnoreCase(args[0])) {
            FactionService.reloadConfig(NationFaction.configDir);
            sender.func_145747_a(new ChatComponentText(TextUtil.color("&8[&c&lNationGuild&8] &aConfiguracao recarregada.")));
        } else if (args.length > 1 && "arena".equalsIgnoreCase(args[0]) && sender instanceof EntityPlayerMP) {
            EntityPlayerMP player = (EntityPlayerMP) sender;
            // Integer.parseInt failures on the third argument are caught below and turned into
            // usage text, so "spawn1 abc" prints usage instead of raising an error.
            try {
                // The spawn and radius forms need a third argument, and with only two arguments
                // they fall to arenaUsage. The parsed number is passed on as is, without checking
                // it against the ranges shown in the usage text.
                if ("centro".equalsIgnoreCase(args[1])) FactionService.setWarArenaCenter(player);
                else if ("spawn1".equalsIgnoreCase(args[1]) && args.length >= 3) FactionService.setWarArenaSpawn(player, 1, Integer.parseInt(args[2]));
                else if ("spawn2".equalsIgnoreCase(args[1]) && args.length >= 3) FactionService.setWarArenaSpawn(player, 2, Integer.parseInt(args[2]));
                else if ("raio".equalsIgnoreCase(args[1]) && args.length >= 3) FactionService.setWarArenaRadius(player, Integer.parseInt(args[2]));
                else if ("info".equalsIgnoreCase(args[1])) FactionService.warArenaInfo(player);
                else arenaUsage(player);
            } catch (NumberFormatException invalid) {
                arenaUsage(player);
            }
        } else if (sender instanceof EntityPlayerMP) NetworkHandler.open((EntityPlayerMP) sender, true);
        else sender.func_145747_a(new ChatComponentText("Use /guildamin reload no console."));

    }

    /**
     * Every arena misuse path ends here: an unknown second argument, a missing number, or a number
     * that fails to parse.
     */
    private static void arenaUsage(EntityPlayerMP player) {
        TextUtil.message(player, "&7Use /guildamin arena centro|spawn1 <1-4>|spawn2 <1-4>|raio <8-512>|info");
    }
}
