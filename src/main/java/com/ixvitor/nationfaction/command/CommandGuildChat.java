/*
 * Gives players a short guild chat command. The arguments are joined through func_82360_a and sent
 * to FactionService.guildChat, and an empty argument list is still forwarded as an empty string.
 */
package com.ixvitor.nationfaction.command;

import com.ixvitor.nationfaction.service.FactionService;

import java.util.Arrays;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;

public final class CommandGuildChat extends CommandBase {
    @Override public String func_71517_b() { return "g"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/g <mensagem>"; }
    @Override public int func_82362_a() { return 0; }
    @Override public List func_71514_a() { return Arrays.asList("gc", "guildchat"); }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Non-player senders are ignored silently, with no reply.
        if (!(sender instanceof EntityPlayerMP)) return;
        FactionService.guildChat((EntityPlayerMP) sender, args.length == 0 ? "" : func_82360_a(sender, args, 0));
    }
}
