// Stand-in for the Vault plugin with an economy behind it (host plugin, not part of the mod): a
// balance per player name, starting at 0; a withdrawal over the balance fails.
package host;

import java.util.HashMap;
import java.util.Map;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/**
 * Acts as both Vault and its economy, keyed by player name; real Vault only finds an economy that
 * another plugin registers as a Bukkit service.
 */
public class VaultEconomy implements Plugin, Economy {
    private final Map<String, Double> balances = new HashMap<String, Double>();

    @Override public String getName() { return "Vault"; }

    @Override public boolean isEnabled() { return true; }

    @Override public boolean onCommand(CommandSender sender, String line) { return false; }

    /** Host side: sets a player's balance. */
    public synchronized void setBalance(String player, double amount) { balances.put(player, amount); }

    public synchronized double getBalance(String player) {
        Double balance = balances.get(player);
        return balance == null ? 0.0D : balance;
    }

    @Override public double getBalance(OfflinePlayer player) { return getBalance(player.getName()); }

    @Override public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player.getName());
        if (amount < 0) return new EconomyResponse(0, balance, false, "Cannot withdraw negative funds");
        if (amount > balance) return new EconomyResponse(0, balance, false, "Insufficient funds");
        balances.put(player.getName(), balance - amount);
        return new EconomyResponse(amount, balance - amount, true, "");
    }

    @Override public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player.getName());
        if (amount < 0) return new EconomyResponse(0, balance, false, "Cannot deposit negative funds");
        balances.put(player.getName(), balance + amount);
        return new EconomyResponse(amount, balance + amount, true, "");
    }
}
