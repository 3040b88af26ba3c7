/*
 * Stands in for org.simple.eventbus.EventBus from AndroidEventBus, which no Maven registry
 * serves. A small replacement written for this project: getDefault, register, unregister and
 * post(event, tag), delivering on the main thread.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers post(event, tag) to every method annotated @Subscriber(tag = tag) on the registered
 * objects whose single parameter accepts the event (private methods included). Delivery happens
 * at once when posting on the main thread, otherwise it is handed to the main looper.
 */
public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event, final String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag);
                }
            });
        }
    }

    private void deliver(Object event, String tag) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            // A subscriber unregistered by an earlier delivery of this event gets nothing.
            synchronized (this) {
                if (!subscribers.contains(target)) {
                    continue;
                }
            }
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Subscriber annotation = method.getAnnotation(Subscriber.class);
                    if (annotation == null || !annotation.tag().equals(tag)
                            || method.getParameterTypes().length != 1
                            || !accepts(method.getParameterTypes()[0], event)) {
                        continue;
                    }
                    invoke(method, target, event);
                }
            }
        }
    }

    private static boolean accepts(Class<?> type, Object event) {
        // boolean is the one primitive parameter a subscriber has (HomeFragment's toggleSwipe)
        if (type == boolean.class) {
            return event instanceof Boolean;
        }
        return event == null || type.isInstance(event);
    }

    private static void invoke(Method method, Object target, Object event) {
        try {
            method.setAccessible(true);
            method.invoke(target, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
    }
}
