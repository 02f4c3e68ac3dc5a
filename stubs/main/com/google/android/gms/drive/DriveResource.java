// Stand-in for the Drive Android API (play-services-drive, not served): a file or folder.
package com.google.android.gms.drive;

public interface DriveResource {
    DriveId getDriveId();
}
