// Stand-in for Minecraft's ChatComponentTranslation (host program, not part of the mod): knows
// the one key the mod uses, the player chat line.
package net.minecraft.util;

public class ChatComponentTranslation implements IChatComponent {
    private final String key;
    private final Object[] args;
    private final ChatComponentText siblings = new ChatComponentText("");

    public ChatComponentTranslation(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    @Override public IChatComponent func_150257_a(IChatComponent sibling) {
        siblings.func_150257_a(sibling);
        return this;
    }

    @Override public String func_150260_c() {
        Object[] texts = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            texts[i] = args[i] instanceof IChatComponent ? ((IChatComponent) args[i]).func_150260_c() : args[i];
        }
        String format = "chat.type.text".equals(key) ? "<%s> %s" : key;
        return String.format(format, texts) + siblings.func_150260_c();
    }
}
