// Stand-in for Minecraft's CommandBase (host program, not part of the mod).
package net.minecraft.command;

import java.util.List;

public abstract class CommandBase {
    public abstract String func_71517_b();

    public abstract String func_71518_a(ICommandSender sender);

    public abstract void func_71515_b(ICommandSender sender, String[] args);

    /** The op level the command needs. */
    public int func_82362_a() { return 4; }

    /** Other names of the command, or null. */
    public List func_71514_a() { return null; }

    public boolean func_71519_b(ICommandSender sender) { return sender.func_70003_b(func_82362_a(), func_71517_b()); }

    /** The arguments from index start on, joined with spaces. */
    public static String func_82360_a(ICommandSender sender, String[] args, int start) {
        StringBuilder out = new StringBuilder();
        for (int i = start; i < args.length; i++) {
            if (i > start) out.append(' ');
            out.append(args[i]);
        }
        return out.toString();
    }
}
