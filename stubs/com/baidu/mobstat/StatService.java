/*
 * Stand-in for the Baidu Mobile Stats SDK class com.baidu.mobstat.StatService, with only the
 * members this app calls (analysis/StatsReporter). It records nothing and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onEvent(Context context, String eventId, String label, int acc) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
