/*
 * Runs a process-wide publish/subscribe bus keyed by integer port. Objects register and unregister
 * under the instance lock. Handlers are found by reflection at each dispatch, not cached at
 * registration, and every dispatch runs on the main looper. A handler is any method annotated
 * @DBusInject in the subscriber's class chain.
 */
package com.lorririx.common.dbus.core;

import android.os.Handler;
import android.os.Looper;

import com.lorririx.common.dbus.annotation.DBusInject;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The app's event bus. post hands an event to each registered object's @DBusInject methods
 * whose port is the event's, on the main thread.
 */
public final class DBus {
    /**
     * The one bus that getBus returns; nothing else creates one.
     */
    private static final DBus bus = new DBus();
    /**
     * Guarded by this; insertion order is dispatch order, and register skips an object already
     * present by equals.
     */
    private final ArrayList<Object> subscribers = new ArrayList<Object>();

    public static DBus getBus() {
        return bus;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unRegister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final DData data) {
        // On the main thread, handlers run before post returns; from any other thread, post
        // returns at once and handlers run later in queue order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(data);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatch(data);
                }
            });
        }
    }

    private void dispatch(DData data) {
        Object[] targets;
        synchronized (this) {
            // A copy taken under the lock lets handlers register or unRegister during dispatch
            // without disturbing this loop; such changes apply from the next post.
            targets = subscribers.toArray();
        }
        for (Object target : targets) {
            // Framework and support classes hold no @DBusInject methods (and FragmentActivity names
            // media-compat classes, which are not on the classpath).
            for (Class<?> c = target.getClass(); c != null && c != Object.class && !c.getName().startsWith("android."); c = c.getSuperclass()) {
                // Declared methods include private ones, which getMethods would miss, so each
                // class up the chain is scanned separately.
                for (Method method : c.getDeclaredMethods()) {
                    DBusInject inject = method.getAnnotation(DBusInject.class);
                    // A DData(10) reaches only handlers declared with port = 10.
                    if (inject != null && inject.port() == data.port) {
                        try {
                            method.setAccessible(true);
                            // The event is the only argument, so an annotated method with any
                            // other parameter list fails here and lands in the catch.
                            method.invoke(target, data);
                        } catch (Exception e) {
                            // A failing handler is logged and the remaining handlers and
                            // subscribers still run.
                            Logger.error("DBus", "port " + data.port + " handler " + method + " failed: " + e);
                        }
                    }
                }
            }
        }
    }
}
