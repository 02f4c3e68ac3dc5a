/*
 * Syncs the local anime database with the Drive app folder, in the direction named by the start
 * intent's action. Each start signs in silently, builds a DriveResourceClient from the returned
 * account and then runs a pull or a push. A pull hands the app folder's children to
 * PullSyncContinuation, while a push chains onto a pull and ends by storing its upload time as
 * lastSyncId. The pulling and pushing flags drop a second request of the same kind while one is in
 * flight.
 */
package xyz.bralenix.animetv.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import unnamed.AnimeDatabase
import unnamed.log
import unnamed.DriveFileUploader
import unnamed.GoogleDriveCleaner
import unnamed.ListChildrenFunction
import unnamed.PullSyncContinuation
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.drive.Drive
import com.google.android.gms.drive.DriveResourceClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import unnamed.lastSyncId

class SyncGoogleDriveService : Service() {
    companion object {
        private const val TAG = "SyncGoogleDriveService"
    }

    /**
     * Rebuilt on each successful sign-in, before either sync method runs; both read it, so neither
     * may run before that assignment.
     */
    private lateinit var driveResourceClient: DriveResourceClient
    private var account: GoogleSignInAccount? = null
    /**
     * Each flag is set when its sync starts and cleared by both its success and failure listeners.
     */
    private var pulling: Boolean = false
    private var pushing: Boolean = false
    override fun onBind(intent: Intent?): IBinder? = null


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent skips sign-in and all sync work.
        intent?.let {
            val action = it.action
            // A failed silent sign-in is only logged by ExceptionLogger, so no sync runs and
            // stopSelf is not called.
            getSignInClient().silentSignIn().addOnSuccessListener(object : OnSuccessListener<GoogleSignInAccount> {
                override fun onSuccess(account: GoogleSignInAccount?) {
                    this@SyncGoogleDriveService.account = account
                    driveResourceClient = Drive.getDriveResourceClient(applicationContext, this@SyncGoogleDriveService.account!!)
                    when (action) {
                        "xyz.bralenix.animetv.action.SYNC_FROM_GOOGLE_DRIVE" -> {
                            // Only a successful pull stops the service here.
                            if (!pulling) {
                                syncFromGoogleDrive()
                                        .addOnSuccessListener(object : OnSuccessListener<Void> {
                                            override fun onSuccess(v: Void?) {
                                                stopSelf()
                                            }
                                        })
                            }
                        }
                        "xyz.bralenix.animetv.action.SYNC_TO_GOOGLE_DRIVE" -> {
                            // syncToGoogleDrive calls stopSelf itself once every upload succeeds.
                            if (!pushing) {
                                syncToGoogleDrive()
                            }
                        }
                    }

                }
            }).addOnFailureListener(ExceptionLogger)
        }
        // If the process is killed, the system does not recreate the service until another start
        // intent arrives.
        return START_NOT_STICKY
    }

    private fun syncFromGoogleDrive(): Task<Void> {
        log(TAG, "syncFromGoogleDrive")
        // Set before the chain begins, so a pull request arriving during the pull inside a push is
        // also skipped.
        pulling = true
        // addOnSuccessListener and addOnFailureListener return the same task, so callers get the
        // whole chain and can attach listeners that run alongside the flag reset.
        return driveResourceClient.getAppFolder()
                .continueWithTask(ListChildrenFunction(driveResourceClient))
                .continueWithTask(PullSyncContinuation(this, driveResourceClient))
                .addOnSuccessListener(object : OnSuccessListener<Void> {
                    override fun onSuccess(v: Void?) {
                        pulling = false
                        log(TAG, "finish pull content")
                    }
                })
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(exception: Exception) {
                        pulling = false
                    }
                })
    }

    /**
     * A push first runs a full pull, then the cleaner, then four uploads, each exported once the
     * pull has merged the remote entries.
     */
    private fun syncToGoogleDrive() {
        pushing = true
        AnimeDatabase.getInstance(this).let { db ->
            val uploadTime = System.currentTimeMillis().toString()
            // continueWithTask runs each next step even when the one before it failed, and passes
            // the failed task along to it.
            syncFromGoogleDrive()
                    .continueWithTask(GoogleDriveCleaner(driveResourceClient))
                    .continueWithTask { DriveFileUploader(driveResourceClient, "favourite", db.exportFavourites(), uploadTime).then(it) }
                    .continueWithTask { DriveFileUploader(driveResourceClient, "history", db.exportRecentPlays(), uploadTime).then(it) }
                    .continueWithTask { DriveFileUploader(driveResourceClient, "subscribe", db.exportSubscriptions(), uploadTime).then(it) }
                    .continueWithTask { DriveFileUploader(driveResourceClient, "episode_played", db.exportEpisodePlays(), uploadTime).then(it) }
                    .addOnSuccessListener(object : OnSuccessListener<Void> {
                        override fun onSuccess(v: Void?) {
                            lastSyncId = uploadTime
                            pushing = false
                            log(TAG, "syncToGoogleDrive success")
                            stopSelf()
                        }
                    })
                    .addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(exception: Exception) {
                            // A failed push clears the flag and logs, but leaves the service
                            // running.
                            pushing = false
                            log(exception)
                        }
                    })
        }
    }


    private fun getSignInClient(): GoogleSignInClient {
        // Requests the Drive app-folder scope with email, id and profile on top of the default
        // sign-in options.
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                // Required to access Google Drive.
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build()
        return GoogleSignIn.getClient(this, signInOptions)
    }

    override fun onDestroy() {
        log(TAG, "onDestroy")
        super.onDestroy()
    }
}
