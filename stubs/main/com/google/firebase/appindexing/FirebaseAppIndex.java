// Stand-in for Firebase App Indexing (not served): there is no on-device index service here, so
// the app index keeps the latest indexable of each url in memory.
package com.google.firebase.appindexing;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseAppIndex {
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();
    final Map<String, Indexable> indexables = new LinkedHashMap<>();

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public void update(Indexable... items) {
        for (Indexable item : items) indexables.put(item.url, item);
    }
}
