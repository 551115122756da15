/*
 * Stand-in for the tracker factory of the (obfuscated) Google Analytics v3 SDK: l.a(Context)
 * gives the app's tracker (analysis/StatsReporter).
 */
package com.google.a.a.a;

import android.content.Context;

public class l {

    private static ak tracker;

    public static synchronized ak a(Context context) {
        if (tracker == null) {
            tracker = new ak();
        }
        return tracker;
    }
}
