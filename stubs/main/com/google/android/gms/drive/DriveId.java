// Stand-in for the Drive Android API (not served): the id of a file or folder, which is its name
// in the local folder that stands in for the user's Drive.
package com.google.android.gms.drive;

public class DriveId implements DriveFile, DriveFolder {
    final java.io.File file;

    DriveId(java.io.File file) {
        this.file = file;
    }

    public String getResourceId() {
        return file.getName();
    }

    @Override
    public DriveId getDriveId() {
        return this;
    }

    public DriveFile asDriveFile() {
        return this;
    }

    public DriveResource asDriveResource() {
        return this;
    }
}
