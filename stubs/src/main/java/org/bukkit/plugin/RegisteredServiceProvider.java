// Stand-in for Bukkit's RegisteredServiceProvider (host program, not part of the mod).
package org.bukkit.plugin;

/**
 * Holds only the provider; Bukkit's also records service, plugin and priority.
 */
public class RegisteredServiceProvider<T> {
    private final T provider;

    public RegisteredServiceProvider(T provider) { this.provider = provider; }

    public T getProvider() { return provider; }
}
