// Stand-in for the Drive Android API (not served): a folder.
package com.google.android.gms.drive;

public interface DriveFolder extends DriveResource {
}
