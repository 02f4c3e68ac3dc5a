// Stand-in for Firebase App Indexing (not served): a page of the app that can be offered to
// on-device search, with its name, text and url.
package com.google.firebase.appindexing;

public class Indexable {
    public final String name;
    public final String text;
    public final String url;

    Indexable(String name, String text, String url) {
        this.name = name;
        this.text = text;
        this.url = url;
    }

    public static class Builder {
        private String name;
        private String text;
        private String url;

        public Builder setName(String value) {
            name = value;
            return this;
        }

        public Builder setText(String value) {
            text = value;
            return this;
        }

        public Builder setUrl(String value) {
            url = value;
            return this;
        }

        public Indexable build() {
            return new Indexable(name, text, url);
        }
    }
}
