// Stand-in for Firebase App Indexing (not served): there is no on-device index service here, so
// an update indexes nothing.
package com.google.firebase.appindexing;

public class FirebaseAppIndex {
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public void update(Indexable... items) {
    }
}
