// Stand-in for the analytics class com.google.a.a.a.l (obfuscated name; not served by any
// registry): only what this app calls. a(Context) gives the one tracker of the process; the app
// keeps it both as an l and as an ak, so the tracker class ak extends l.
package com.google.a.a.a;

import android.content.Context;

public class l {

    private static ak tracker;

    l() {
    }

    public static synchronized ak a(Context context) {
        if (tracker == null) {
            tracker = new ak();
        }
        return tracker;
    }
}
