// Stand-in for Crashlytics Answers (not served): a named event with attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {
    public final String name;
    public final Map<String, Object> attributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        name = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        attributes.put(key, value);
        return this;
    }
}
