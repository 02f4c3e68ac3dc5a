// Stand-in for the Drive Android API (not served): the user's Drive is a local folder of this
// machine, one per signed-in account.
package com.google.android.gms.drive;

import android.content.Context;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import java.io.File;

public class Drive {
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        String owner = account.getEmail() != null ? account.getEmail() : String.valueOf(account.getId());
        return new DriveResourceClient(new File(new File(context.getFilesDir(), "drive"), owner));
    }
}
