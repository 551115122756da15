// Stand-in for the analytics tracker class com.google.analytics.tracking.android.Tracker (Google
// Analytics v3 for Android, not served by any registry): only what this app calls. set(String, String)
// keeps a field for later hits; send(Map) sends a hit. An analytics service: nothing is sent.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker() {
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> hit) {
    }
}
