// Stand-in for the analytics class com.google.analytics.tracking.android.EasyTracker (Google
// Analytics v3 for Android, not served by any registry): only what this app calls. getInstance(Context)
// gives the one tracker of the process.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker tracker;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (tracker == null) {
            tracker = new EasyTracker();
        }
        return tracker;
    }
}
