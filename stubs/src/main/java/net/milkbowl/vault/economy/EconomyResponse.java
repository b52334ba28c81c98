// Stand-in for Vault's EconomyResponse (host plugin, not part of the mod).
package net.milkbowl.vault.economy;

public class EconomyResponse {
    public final double amount;
    public final double balance;
    public final String errorMessage;
    private final boolean success;

    public EconomyResponse(double amount, double balance, boolean success, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() { return success; }
}
