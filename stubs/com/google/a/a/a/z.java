/*
 * Stand-in for the hit builder of the (obfuscated) Google Analytics v3 SDK, as called by
 * analysis/StatsReporter: z.a(category, action, label, value) builds an event hit, z.b() an
 * app-view hit, and a() returns the hit's fields.
 */
package com.google.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class z {

    private final Map<String, String> fields = new HashMap<String, String>();

    public static z a(String category, String action, String label, Long value) {
        z hit = new z();
        hit.fields.put("&t", "event");
        hit.fields.put("&ec", category);
        hit.fields.put("&ea", action);
        hit.fields.put("&el", label);
        if (value != null) {
            hit.fields.put("&ev", value.toString());
        }
        return hit;
    }

    public static z b() {
        z hit = new z();
        hit.fields.put("&t", "appview");
        return hit;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(fields);
    }
}
