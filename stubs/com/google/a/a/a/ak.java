// Stand-in for the analytics tracker class com.google.a.a.a.ak (obfuscated name; not served by any
// registry): only what this app calls. a(String, String) keeps a field for later hits; a(Map)
// sends a hit. An analytics service: nothing is sent.
package com.google.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class ak extends l {

    private final Map<String, String> fields = new HashMap<String, String>();

    ak() {
    }

    public void a(String key, String value) {
        fields.put(key, value);
    }

    public void a(Map<String, String> hit) {
    }
}
