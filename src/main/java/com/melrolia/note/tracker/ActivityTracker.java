package com.melrolia.note.tracker;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the live note screens (weakly) so the app can finish them all before it exits.
 */
public class ActivityTracker {

    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public synchronized void register(Activity activity) {
        activities.add(new WeakReference<Activity>(activity));
    }

    public synchronized void unregister(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }

    /**
     * Finishes every registered activity that is still alive and forgets them.
     */
    public void finishAll() {
        List<WeakReference<Activity>> copy;
        synchronized (this) {
            copy = new ArrayList<WeakReference<Activity>>(activities);
            activities.clear();
        }
        for (WeakReference<Activity> ref : copy) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
    }

    /**
     * Called before the process is killed: stops tracking and finishes the screens.
     */
    public void shutdown() {
        finishAll();
    }
}
