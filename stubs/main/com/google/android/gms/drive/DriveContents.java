// Stand-in for the Drive Android API (not served): the contents of a file being read or written.
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    final DriveId driveId;
    final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final byte[] read;

    DriveContents(DriveId driveId, byte[] read) {
        this.driveId = driveId;
        this.read = read;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(read);
    }

    public OutputStream getOutputStream() {
        return written;
    }
}
