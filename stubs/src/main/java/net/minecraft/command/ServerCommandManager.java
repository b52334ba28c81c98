// Stand-in for Minecraft's ServerCommandManager (host program, not part of the mod): maps names
// and aliases to commands, checks the sender's permission and runs them. It knows vanilla's
// "give" and "xp" commands.
package net.minecraft.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;

public class ServerCommandManager implements ICommandManager {
    private final Map<String, CommandBase> commands = new HashMap<String, CommandBase>();

    public ServerCommandManager() {
        func_71560_a(new CommandGive());
        func_71560_a(new CommandXp());
    }

    public CommandBase func_71560_a(CommandBase command) {
        commands.put(command.func_71517_b(), command);
        if (command.func_71514_a() != null) {
            for (Object alias : command.func_71514_a()) {
                if (!commands.containsKey(alias)) commands.put((String) alias, command);
            }
        }
        return command;
    }

    @Override
    public int func_71556_a(ICommandSender sender, String line) {
        line = line.trim();
        if (line.startsWith("/")) line = line.substring(1);
        String[] words = line.split(" ");
        CommandBase command = commands.get(words[0]);
        if (command == null) {
            sender.func_145747_a(new ChatComponentText("\u00a7cUnknown command. Try /help for a list of commands"));
            return 0;
        }
        if (!command.func_71519_b(sender)) {
            sender.func_145747_a(new ChatComponentText("\u00a7cYou do not have permission to use this command."));
            return 0;
        }
        try {
            command.func_71515_b(sender, Arrays.copyOfRange(words, 1, words.length));
            return 1;
        } catch (RuntimeException error) {
            // Wrong usage and bad numbers also end here with this generic message; Minecraft shows
            // the usage line or a number error instead.
            sender.func_145747_a(new ChatComponentText("\u00a7cAn error occurred while attempting to perform this command"));
            error.printStackTrace();
            return 0;
        }
    }

    /** give <player> <item> [count]: puts the items into the player's inventory. */
    private static final class CommandGive extends CommandBase {
        @Override public String func_71517_b() { return "give"; }

        @Override public int func_82362_a() { return 2; }

        @Override public String func_71518_a(ICommandSender sender) { return "/give <player> <item> [amount]"; }

        @Override
        public void func_71515_b(ICommandSender sender, String[] args) {
            if (args.length < 2) throw new IllegalArgumentException(func_71518_a(sender));
            EntityPlayerMP player = MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(args[0]);
            Item item = args[1].matches("\\d+") ? Item.func_150899_d(Integer.parseInt(args[1]))
                    : (Item) Item.field_150901_e.func_82594_a(args[1].contains(":") ? args[1] : "minecraft:" + args[1]);
            if (player == null || item == null) {
                sender.func_145747_a(new ChatComponentText("\u00a7cNo such player or item: " + args[0] + " " + args[1]));
                return;
            }
            int count = args.length > 2 ? Integer.parseInt(args[2]) : 1;
            // Goes straight into the inventory with any count; Minecraft clamps the amount to 1 to
            // 64 and drops the item at the player.
            player.inventory.add(new ItemStack(item, count, 0));
            sender.func_145747_a(new ChatComponentText("Given " + item + " * " + count + " to " + player.func_70005_c_()));
        }
    }

    /** xp <amount> <player>: adds experience points to the player. */
    private static final class CommandXp extends CommandBase {
        @Override public String func_71517_b() { return "xp"; }

        @Override public int func_82362_a() { return 2; }

        @Override public String func_71518_a(ICommandSender sender) { return "/xp <amount> <player>"; }

        @Override
        public void func_71515_b(ICommandSender sender, String[] args) {
            if (args.length < 2) throw new IllegalArgumentException(func_71518_a(sender));
            EntityPlayerMP player = MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(args[1]);
            if (player == null) {
                sender.func_145747_a(new ChatComponentText("\u00a7cThat player cannot be found"));
                return;
            }
            // Adds only to the point total, leaving levels alone; Minecraft's xp also takes an L
            // suffix for levels and defaults the player to the sender.
            player.experienceTotal += Integer.parseInt(args[0]);
            sender.func_145747_a(new ChatComponentText("Given " + args[0] + " experience to " + player.func_70005_c_()));
        }
    }
}
