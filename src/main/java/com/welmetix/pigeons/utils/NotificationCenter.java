/*
 * Keeps a process-wide publish/subscribe registry that maps notification names to Runnable
 * callbacks, reached through the lazily created defaultCenter(). Adding, removing and posting all
 * lock the instance, but callbacks run on the poster's thread outside the lock.
 */
package com.welmetix.pigeons.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationCenter {

    private static NotificationCenter defaultCenter;
    private final HashMap<String, ArrayList<Runnable>> functions = new HashMap<>();

    public static synchronized NotificationCenter defaultCenter() {
        if (defaultCenter == null) {
            defaultCenter = new NotificationCenter();
        }
        return defaultCenter;
    }

    public synchronized void addNotificationFunction(String name, Runnable function) {
        if (!functions.containsKey(name)) {
            functions.put(name, new ArrayList<Runnable>());
        }
        functions.get(name).add(function);
    }

    public synchronized void removeNotificationFunction(String name, Runnable function) {
        if (functions.containsKey(name)) {
            functions.get(name).remove(function);
        }
    }

    public void postNotification(String name) {
        ArrayList<Runnable> toRun;
        synchronized (this) {
            // Copying under the lock lets callbacks add or remove listeners, even for this name,
            // without a ConcurrentModificationException, and keeps the lock free while they run.
            toRun = functions.containsKey(name) ? new ArrayList<>(functions.get(name)) : new ArrayList<Runnable>();
        }
        for (Runnable function : toRun) {
            function.run();
        }
    }
}
