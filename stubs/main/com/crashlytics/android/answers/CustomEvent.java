// Stand-in for Crashlytics Answers (not served): a named event with attributes, which nothing here
// sends anywhere.
package com.crashlytics.android.answers;

public class CustomEvent {
    public CustomEvent(String eventName) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        return this;
    }
}
