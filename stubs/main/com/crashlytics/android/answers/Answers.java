// Stand-in for Crashlytics Answers (not served): there is no analytics server here, so logged
// events go nowhere.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
    }
}
