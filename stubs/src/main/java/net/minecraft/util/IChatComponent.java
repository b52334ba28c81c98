// Stand-in for Minecraft's IChatComponent (host program, not part of the mod).
package net.minecraft.util;

public interface IChatComponent {
    IChatComponent func_150257_a(IChatComponent sibling);

    /** The whole text, siblings included, with its section-sign codes. */
    String func_150260_c();
}
