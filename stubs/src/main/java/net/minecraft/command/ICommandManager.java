// Stand-in for Minecraft's ICommandManager (host program, not part of the mod).
package net.minecraft.command;

public interface ICommandManager {
    /** Runs a command line as the sender; returns 1 when it ran, 0 otherwise. */
    int func_71556_a(ICommandSender sender, String command);
}
