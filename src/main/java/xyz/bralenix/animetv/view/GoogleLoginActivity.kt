/*
 * Runs a Google sign-in as soon as the screen opens and reports the outcome to the activity that
 * started it. onCreate builds a client that asks for Drive app-folder access plus email, id and
 * profile, then launches its sign-in intent with request code 100. onActivityResult handles only
 * that code: it reads the last signed-in account, stores its email in emailSyncGoogleDrive, sets a
 * result and finishes.
 */
package xyz.bralenix.animetv.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import unnamed.log
import com.google.android.gms.drive.Drive
import unnamed.emailSyncGoogleDrive

class GoogleLoginActivity : BaseActivity() {


    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val signInClient = buildSignInClient()
        val intent = signInClient.signInIntent
        // Request code 100 must match the check in onActivityResult, or the result is ignored and
        // this screen stays open.
        startActivityForResult(intent, 100)
    }

    private fun buildSignInClient(): GoogleSignInClient {
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build()
        return GoogleSignIn.getClient(this, signInOptions)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        log("GoogleLoginActivity", "$requestCode $resultCode")
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // The account comes from the stored last sign-in rather than from data, so a
                // successful result with no stored account goes to the cancelled branch.
                val account = GoogleSignIn.getLastSignedInAccount(this)
                if (account != null) {
                    // The !! throws if the account has no email; requestEmail in buildSignInClient
                    // is what asks for it.
                    emailSyncGoogleDrive = account.email!!
                    setResult(Activity.RESULT_OK)
                } else {
                    setResult(Activity.RESULT_CANCELED)
                }
            }
            // Finishes for any result code under request 100; if the user backs out, no result is
            // set and the caller gets Activity's default, RESULT_CANCELED.
            finish()
        }
    }
}
