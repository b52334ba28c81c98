// Stand-in for Minecraft's ChatComponentText (host program, not part of the mod).
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

public class ChatComponentText implements IChatComponent {
    private final String text;
    private final List<IChatComponent> siblings = new ArrayList<IChatComponent>();

    public ChatComponentText(String text) { this.text = text; }

    @Override public IChatComponent func_150257_a(IChatComponent sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override public String func_150260_c() {
        StringBuilder out = new StringBuilder(text);
        for (IChatComponent sibling : siblings) out.append(sibling.func_150260_c());
        return out.toString();
    }
}
