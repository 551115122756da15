// Stand-in for the analytics hit builder com.google.analytics.tracking.android.MapBuilder (Google
// Analytics v3 for Android, not served by any registry): only what this app calls. createEvent and
// createAppView start a hit, build() returns its fields. The keys are this stand-in's own, named
// after the app's arguments.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> fields = new HashMap<String, String>();

    private MapBuilder() {
    }

    /** A hit with a category, an action, a label and an optional value. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder hit = new MapBuilder();
        hit.fields.put("category", category);
        hit.fields.put("action", action);
        hit.fields.put("label", label);
        if (value != null) {
            hit.fields.put("value", value.toString());
        }
        return hit;
    }

    /** A hit with no fields of its own. */
    public static MapBuilder createAppView() {
        return new MapBuilder();
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(fields);
    }
}
