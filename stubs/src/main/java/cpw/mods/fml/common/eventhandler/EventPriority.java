// Stand-in for Forge Mod Loader's EventPriority (host code, not part of the mod).
package cpw.mods.fml.common.eventhandler;

/** Listeners run in this order, HIGHEST first. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
