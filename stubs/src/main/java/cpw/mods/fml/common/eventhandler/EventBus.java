// Stand-in for Forge Mod Loader's EventBus (host code, not part of the mod): it finds the
// @SubscribeEvent methods of a registered object and calls them by event type, in priority order.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventBus {
    private static final class Listener {
        final Object target;
        final Method method;
        final EventPriority priority;

        Listener(Object target, Method method, EventPriority priority) {
            this.target = target;
            this.method = method;
            this.priority = priority;
        }
    }

    private final List<Listener> listeners = new ArrayList<Listener>();

    public synchronized void register(Object target) {
        // Registering the same object twice adds its listeners twice; FML's bus ignores a repeat
        // registration.
        for (Method method : target.getClass().getMethods()) {
            SubscribeEvent subscription = method.getAnnotation(SubscribeEvent.class);
            if (subscription == null || method.getParameterTypes().length != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            listeners.add(new Listener(target, method, subscription.priority()));
        }
        Collections.sort(listeners, new Comparator<Listener>() {
            @Override public int compare(Listener a, Listener b) { return a.priority.compareTo(b.priority); }
        });
    }

    /** Host side: a new game in the same process starts with an empty bus. */
    public synchronized void clear() { listeners.clear(); }

    /** Returns true when a cancelable event was cancelled; listeners after the cancel are skipped. */
    public boolean post(Event event) {
        List<Listener> current;
        synchronized (this) {
            current = new ArrayList<Listener>(listeners);
        }
        for (Listener listener : current) {
            // Stops at a cancel; FML still calls listeners marked receiveCanceled.
            if (event.isCanceled()) break;
            if (!listener.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                listener.method.invoke(listener.target, event);
            } catch (InvocationTargetException error) {
                Throwable cause = error.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException error) {
                throw new RuntimeException(error);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }
}
