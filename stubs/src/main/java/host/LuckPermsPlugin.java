// Stand-in for the LuckPerms plugin (host plugin, not part of the mod): answers
// "lp user <name> permission set <permission> <true|false>" and
// "lp user <name> meta setsuffix|removesuffix <priority> [\"suffix\"]", and keeps each user's
// permissions and suffixes.
package host;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class LuckPermsPlugin implements Plugin {
    private final Map<String, Map<String, Boolean>> users = new HashMap<String, Map<String, Boolean>>();
    private final Map<String, Map<Integer, String>> suffixes = new HashMap<String, Map<Integer, String>>();

    @Override public String getName() { return "LuckPerms"; }

    @Override public boolean isEnabled() { return true; }

    @Override public synchronized boolean onCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+", 7);
        if (words.length < 6 || !words[0].equals("lp") || !words[1].equals("user")) return false;
        String user = words[2].toLowerCase();
        // Needs an explicit true or false; LuckPerms treats a missing value as true.
        if (words.length == 7 && words[3].equals("permission") && words[4].equals("set")) {
            if (!users.containsKey(user)) users.put(user, new TreeMap<String, Boolean>());
            users.get(user).put(words[5], Boolean.parseBoolean(words[6]));
            return true;
        }
        if (!words[3].equals("meta")) return false;
        if (!suffixes.containsKey(user)) suffixes.put(user, new TreeMap<Integer, String>());
        int priority = Integer.parseInt(words[5]);
        if (words.length == 7 && words[4].equals("setsuffix")) suffixes.get(user).put(priority, words[6].replace("\"", ""));
        else if (words[4].equals("removesuffix")) suffixes.get(user).remove(priority);
        else return false;
        return true;
    }

    /** Host side: the permissions set for a user. */
    public synchronized Map<String, Boolean> permissions(String user) {
        Map<String, Boolean> held = users.get(user.toLowerCase());
        return held == null ? new TreeMap<String, Boolean>() : new TreeMap<String, Boolean>(held);
    }

    /** Host side: a user's suffixes by priority. */
    public synchronized Map<Integer, String> suffixes(String user) {
        Map<Integer, String> held = suffixes.get(user.toLowerCase());
        return held == null ? new TreeMap<Integer, String>() : new TreeMap<Integer, String>(held);
    }
}
