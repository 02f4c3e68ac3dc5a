// Stand-in for Crashlytics Answers (not served): there is no analytics server here, so logged
// events are kept in memory, oldest first.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final Answers INSTANCE = new Answers();
    public final List<CustomEvent> events = new ArrayList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        events.add(event);
    }
}
