// Stand-in for the JRMCore mod's DBC size helpers (host mod, not part of this mod): a player with
// no DBC form keeps the normal size.
package JinRyuu.JRMCore;

public class JRMCoreHDBC {
    public static float DBCsizeBasedOnCns2(int[] attributes) { return 0.0F; }

    public static float DBCsizeBasedOnRace2(int race, int form, boolean transformed) { return 1.0F; }
}
