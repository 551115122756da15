// Stand-in for the analytics hit builder com.google.a.a.a.z (obfuscated name; not served by any
// registry): only what this app calls. The static a(...) and b() start a hit, a() returns its
// fields. The keys are this stand-in's own, named after the app's arguments.
package com.google.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class z {

    private final Map<String, String> fields = new HashMap<String, String>();

    private z() {
    }

    /** A hit with a category, an action, a label and an optional value. */
    public static z a(String category, String action, String label, Long value) {
        z hit = new z();
        hit.fields.put("category", category);
        hit.fields.put("action", action);
        hit.fields.put("label", label);
        if (value != null) {
            hit.fields.put("value", value.toString());
        }
        return hit;
    }

    /** A hit with no fields of its own. */
    public static z b() {
        return new z();
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(fields);
    }
}
