// Stand-in for com.baidu.mapapi.SDKInitializer of the Baidu map SDK (not served by any registry):
// only what this app calls. The stand-in map needs no engine, so this only keeps the context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
