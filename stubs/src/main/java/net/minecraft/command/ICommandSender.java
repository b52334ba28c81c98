// Stand-in for Minecraft's ICommandSender (host program, not part of the mod).
package net.minecraft.command;

import net.minecraft.util.IChatComponent;

public interface ICommandSender {
    String func_70005_c_();

    void func_145747_a(IChatComponent message);

    /** Whether the sender may use a command that needs this op level. */
    boolean func_70003_b(int level, String command);
}
