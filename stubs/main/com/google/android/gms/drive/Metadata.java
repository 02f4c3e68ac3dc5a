// Stand-in for the Drive Android API (not served): a file's title and description.
package com.google.android.gms.drive;

public class Metadata {
    private final DriveId driveId;
    private final String title;
    private final String description;

    Metadata(DriveId driveId, String title, String description) {
        this.driveId = driveId;
        this.title = title;
        this.description = description;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
