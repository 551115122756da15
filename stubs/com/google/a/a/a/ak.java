/*
 * Stand-in for the analytics tracker class of the (obfuscated) Google Analytics v3 SDK, as called
 * by analysis/StatsReporter: a(String,String) sets a field, a(Map) sends a hit. Nothing is sent.
 */
package com.google.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class ak {

    private final Map<String, String> fields = new HashMap<String, String>();

    public void a(String key, String value) {
        fields.put(key, value);
    }

    public void a(Map<String, String> hit) {
    }
}
