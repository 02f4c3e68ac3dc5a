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
import unnamed.bre
import unnamed.brg
import unnamed.cdd
import unnamed.cdk
import unnamed.hhj
import unnamed.hhk
import unnamed.hhm
import unnamed.setLastSyncId

/**
 * Handles two actions, pull from Drive or push to Drive; pulling and pushing keep a second request
 * of the same kind from starting while one runs.
 */
class SyncGoogleDriveService : Service() {
    companion object {
        private const val TAG = "SyncGoogleDriveService"
    }

    /**
     * Assigned only in the sign-in success callback, so neither sync may run before it.
     */
    private lateinit var driveResourceClient: cdk
    private var account: GoogleSignInAccount? = null
    private var pulling: Boolean = false
    private var pushing: Boolean = false
    override fun onBind(intent: Intent?): IBinder? = null


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent does nothing; START_NOT_STICKY keeps the system from restarting the
        // service after it is killed.
        intent?.let {
            val action = it.action
            getSignInClient().b().a(object : hhk<GoogleSignInAccount> {
                override fun a(account: GoogleSignInAccount?) {
                    this@SyncGoogleDriveService.account = account
                    // The callback has to supply an account; a null one throws here.
                    driveResourceClient = cdd.a(applicationContext, this@SyncGoogleDriveService.account!!)
                    when (action) {
                        "xyz.bralenix.animetv.action.SYNC_FROM_GOOGLE_DRIVE" -> {
                            // A repeated pull while one is running is ignored.
                            if (!pulling) {
                                syncFromGoogleDrive()
                                        .a(object : hhk<Void> {
                                            override fun a(v: Void?) {
                                                // Only a successful pull stops the service.
                                                stopSelf()
                                            }
                                        })
                            }
                        }
                        "xyz.bralenix.animetv.action.SYNC_TO_GOOGLE_DRIVE" -> {
                            if (!pushing) {
                                syncToGoogleDrive()
                            }
                        }
                    }

                }
            }).a(ExceptionLogger)
        }
        return START_NOT_STICKY
    }

    /**
     * Returns the chain so the push can append its steps; pulling is cleared on both success and
     * failure.
     */
    private fun syncFromGoogleDrive(): hhm<Void> {
        log(TAG, "syncFromGoogleDrive")
        pulling = true
        return driveResourceClient.a()
                .a(ListChildrenFunction(driveResourceClient))
                .a(PullSyncContinuation(this, driveResourceClient))
                .a(object : hhk<Void> {
                    override fun a(v: Void?) {
                        pulling = false
                        log(TAG, "finish pull content")
                    }
                })
                .a(object : hhj {
                    override fun a(it: Exception) {
                        pulling = false
                    }
                })
    }

    /**
     * A push first runs a full pull, then the cleaner, then four uploads.
     */
    private fun syncToGoogleDrive() {
        pushing = true
        AnimeDatabase.getInstance(this).let { db ->
            val favourites = db.exportFavourites()
            val history = db.exportRecentPlays()
            val subsList = db.exportSubscriptions()
            val epPlayedList = db.exportEpisodePlays()
            // One timestamp stamps all four uploads and becomes the last sync id.
            val uploadTime = System.currentTimeMillis().toString()
            // This also sets pulling, so a pull request during the push is ignored until the pull
            // step ends.
            syncFromGoogleDrive()
                    .a(GoogleDriveCleaner(driveResourceClient))
                    .a(DriveFileUploader(driveResourceClient, "favourite", favourites, uploadTime))
                    .a(DriveFileUploader(driveResourceClient, "history", history, uploadTime))
                    .a(DriveFileUploader(driveResourceClient, "subscribe", subsList, uploadTime))
                    .a(DriveFileUploader(driveResourceClient, "episode_played", epPlayedList, uploadTime))
                    .a(object : hhk<Void> {
                        override fun a(v: Void?) {
                            // Reached only after every upload has succeeded.
                            setLastSyncId(uploadTime)
                            pushing = false
                            log(TAG, "syncToGoogleDrive success")
                            stopSelf()
                        }
                    })
                    .a(object : hhj {
                        override fun a(it: Exception) {
                            // Clearing the flag lets a later request retry; the service stays
                            // running after a failure.
                            pushing = false
                            log(it)
                        }
                    })
        }
    }


    private fun getSignInClient(): brg {
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.f)
                // Required to access Google Drive.
                .a(cdd.c)
                .b()
                .a()
                .c()
                .d()
        return bre.a(this, signInOptions)
    }

    override fun onDestroy() {
        log(TAG, "onDestroy")
        super.onDestroy()
    }
}
