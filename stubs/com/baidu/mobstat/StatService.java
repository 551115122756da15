// Stand-in for com.baidu.mobstat.StatService of the Baidu statistics SDK (not served by any
// registry): only what this app calls. An analytics service: nothing is sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onEvent(Context context, String eventId, String label, int count) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
