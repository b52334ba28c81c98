// Stand-in for Forge Mod Loader's Loader (host code, not part of the mod). Besides isModLoaded it
// builds a @Mod class as FML does and hands it the lifecycle events.
package cpw.mods.fml.common;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Loader {
    /** The mods this host has loaded: the DBC core the mod requires, and the mod itself. */
    private static final Set<String> LOADED = new HashSet<String>(Arrays.asList("jinryuujrmcore", "nationfaction"));

    public static boolean isModLoaded(String modid) { return LOADED.contains(modid); }

    /** Host side: builds the mod, injects @Mod.Instance and the @SidedProxy of the current side. */
    public static Object construct(Class<?> modClass) throws Exception {
        Object mod = modClass.getConstructor().newInstance();
        boolean client = FMLCommonHandler.instance().getSide().isClient();
        for (Field field : modClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            // Ignores the annotation's value, which FML reads as a mod id.
            if (field.isAnnotationPresent(Mod.Instance.class)) field.set(null, mod);
            SidedProxy proxy = field.getAnnotation(SidedProxy.class);
            if (proxy != null) {
                String name = client ? proxy.clientSide() : proxy.serverSide();
                field.set(null, Class.forName(name).getConstructor().newInstance());
            }
        }
        return mod;
    }

    /** Host side: calls the mod's @Mod.EventHandler methods that take this event's type. */
    public static void fire(Object mod, Object event) throws Exception {
        for (Method method : mod.getClass().getMethods()) {
            if (!method.isAnnotationPresent(Mod.EventHandler.class)) continue;
            Class<?>[] types = method.getParameterTypes();
            if (types.length != 1 || !types[0].isInstance(event)) continue;
            try {
                method.invoke(mod, event);
            } catch (InvocationTargetException error) {
                if (error.getCause() instanceof Exception) throw (Exception) error.getCause();
                throw error;
            }
        }
    }
}
