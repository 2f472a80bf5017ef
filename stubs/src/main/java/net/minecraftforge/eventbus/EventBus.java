// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.EventBus (not served by any registry).
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Single-threaded event bus: listeners keyed by the event class they take, called by priority. */
public class EventBus implements IEventBus {

    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {}

    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Class<?>, List<Listener>> byEvent = new ConcurrentHashMap<>();
    /** Listeners added as bare consumers whose event type is learnt on first call; pairs (listener, event class) that do not fit. */
    private final Set<Object> misfits = ConcurrentHashMap.newKeySet();

    @Override
    public synchronized void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Class<?> c = cls; c != null && c != Object.class; c = statics ? null : c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event");
                }
                m.setAccessible(true);
                Object receiver = statics ? null : target;
                add(new Listener(m.getParameterTypes()[0], sub.priority(), sub.receiveCanceled(), e -> invoke(m, receiver, e)));
                found++;
            }
        }
        if (found == 0) {
            throw new IllegalArgumentException(cls + " has no @SubscribeEvent methods, but register was called anyway.");
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
        // The consumer's event type is erased; it is learnt per event class on first delivery (see deliver).
        add(new Listener(null, priority, receiveCanceled, (Consumer<Event>) consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(eventType, priority, receiveCanceled, (Consumer<Event>) consumer));
    }

    private void add(Listener l) {
        listeners.add(l);
        byEvent.clear();
    }

    private synchronized List<Listener> listenersFor(Class<?> eventClass) {
        return byEvent.computeIfAbsent(eventClass, c -> {
            List<Listener> out = new ArrayList<>();
            for (Listener l : listeners) {
                if (l.type() == null || l.type().isAssignableFrom(c)) out.add(l);
            }
            out.sort(Comparator.comparing(Listener::priority)); // stable: registration order within a priority
            return out;
        });
    }

    @Override
    public boolean post(Event event) {
        Class<?> cls = event.getClass();
        for (Listener l : listenersFor(cls)) {
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            if (l.type() != null) {
                l.call().accept(event);
            } else {
                deliver(l, event, cls);
            }
        }
        return event.isCanceled();
    }

    /**
     * A bare consumer (lambda or method reference) casts its argument before running its body; a
     * ClassCastException raised by that cast (top frame: the consumer's class or this method) means
     * the listener takes another event type, and the pair is remembered so it is not tried again.
     */
    private void deliver(Listener l, Event event, Class<?> cls) {
        List<Object> key = List.of(l, cls);
        if (misfits.contains(key)) return;
        try {
            l.call().accept(event);
        } catch (ClassCastException ex) {
            StackTraceElement[] st = ex.getStackTrace();
            String top = st.length == 0 ? "" : st[0].getClassName();
            if (top.equals(l.call().getClass().getName()) || top.equals(EventBus.class.getName())) {
                misfits.add(key);
                return;
            }
            throw ex;
        }
    }
}
