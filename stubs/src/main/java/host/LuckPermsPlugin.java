// Stand-in for the LuckPerms plugin (host plugin, not part of the mod): answers
// "lp user <name> permission set <permission> <true|false>" and keeps each user's permissions.
package host;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class LuckPermsPlugin implements Plugin {
    private final Map<String, Map<String, Boolean>> users = new HashMap<String, Map<String, Boolean>>();

    @Override public String getName() { return "LuckPerms"; }

    @Override public boolean isEnabled() { return true; }

    @Override public synchronized boolean onCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        if (words.length != 7 || !words[0].equals("lp") || !words[1].equals("user")
                || !words[3].equals("permission") || !words[4].equals("set")) return false;
        String user = words[2].toLowerCase();
        if (!users.containsKey(user)) users.put(user, new TreeMap<String, Boolean>());
        users.get(user).put(words[5], Boolean.parseBoolean(words[6]));
        return true;
    }

    /** Host side: the permissions set for a user. */
    public synchronized Map<String, Boolean> permissions(String user) {
        Map<String, Boolean> held = users.get(user.toLowerCase());
        return held == null ? new TreeMap<String, Boolean>() : new TreeMap<String, Boolean>(held);
    }
}
