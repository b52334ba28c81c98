// Stand-in for the JRMCore mod's config (host mod, not part of this mod).
package JinRyuu.JRMCore;

public class JRMCoreConfig {
    /** Whether attribute bonuses (jrmcabonus) are on. */
    public static boolean JRMCABonusOn = true;
}
