// Stand-in for Minecraft's ResourceLocation (host program, not part of the mod).
package net.minecraft.util;

public class ResourceLocation {
    private final String domain;
    private final String path;

    public ResourceLocation(String domain, String path) {
        this.domain = domain.toLowerCase();
        this.path = path;
    }

    /**
     * Here a leading colon gives an empty domain, where Minecraft uses minecraft.
     */
    public ResourceLocation(String location) {
        this(location.contains(":") ? location.substring(0, location.indexOf(':')) : "minecraft",
                location.contains(":") ? location.substring(location.indexOf(':') + 1) : location);
    }

    public String func_110624_b() { return domain; }

    public String func_110623_a() { return path; }

    @Override public boolean equals(Object other) {
        return other instanceof ResourceLocation && domain.equals(((ResourceLocation) other).domain)
                && path.equals(((ResourceLocation) other).path);
    }

    @Override public int hashCode() { return 31 * domain.hashCode() + path.hashCode(); }

    @Override public String toString() { return domain + ":" + path; }
}
