// Stand-in for Firebase App Indexing (not served): a page of the app that could be offered to
// on-device search; with no index service here, its name, text and url go nowhere.
package com.google.firebase.appindexing;

public class Indexable {
    public static class Builder {
        public Builder setName(String value) {
            return this;
        }

        public Builder setText(String value) {
            return this;
        }

        public Builder setUrl(String value) {
            return this;
        }

        public Indexable build() {
            return new Indexable();
        }
    }
}
