// Stand-in for the Drive Android API (not served): a file.
package com.google.android.gms.drive;

public interface DriveFile extends DriveResource {
    int MODE_READ_ONLY = 268435456;
}
