// Stand-in for Forge Mod Loader's FMLLog (host code, not part of the mod): formats and prints to
// standard error.
package cpw.mods.fml.common;

import org.apache.logging.log4j.Level;

/**
 * Prints to standard error rather than through log4j like FML; a bad format prints raw instead of
 * throwing.
 */
public class FMLLog {
    public static void log(String logger, Level level, String format, Object... data) {
        print(logger, level, null, format, data);
    }

    public static void log(String logger, Level level, Throwable error, String format, Object... data) {
        print(logger, level, error, format, data);
    }

    public static void log(Level level, String format, Object... data) {
        print("FML", level, null, format, data);
    }

    public static void log(Level level, Throwable error, String format, Object... data) {
        print("FML", level, error, format, data);
    }

    private static void print(String logger, Level level, Throwable error, String format, Object... data) {
        String text;
        try {
            text = String.format(format, data);
        } catch (RuntimeException badFormat) {
            text = format;
        }
        System.err.println("[" + logger + "/" + level + "] " + text);
        if (error != null) error.printStackTrace();
    }
}
