// Stand-in for the Drive Android API (not served): the metadata of a file to create.
package com.google.android.gms.drive;

public class MetadataChangeSet {
    final String title;
    final String description;
    final String mimeType;

    MetadataChangeSet(String title, String description, String mimeType) {
        this.title = title;
        this.description = description;
        this.mimeType = mimeType;
    }

    public static class Builder {
        private String title = "";
        private String description = "";
        private String mimeType = "";

        public Builder setTitle(String value) {
            title = value;
            return this;
        }

        public Builder setDescription(String value) {
            description = value;
            return this;
        }

        public Builder setMimeType(String value) {
            mimeType = value;
            return this;
        }

        /**
         * The flag is ignored here, unlike Drive, which records whether the file is indexable.
         */
        public Builder setIndexable(boolean indexable) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title, description, mimeType);
        }
    }
}
