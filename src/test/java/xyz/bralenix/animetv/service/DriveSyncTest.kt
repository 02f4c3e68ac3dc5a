/*
 * Runs Google sign-in and the Drive app-folder sync end to end under Robolectric, checking results
 * through AnimeDatabase, the emailSyncGoogleDrive and lastSyncId fields, and the files under the
 * account's app folder. Before each test, newDevice empties the four library tables and
 * lastSyncId. A test signs in through the settings switch or signIn; both go through answer, which
 * plays a chain of for-result activities and hands each result back. sync then runs
 * SyncGoogleDriveService with a push or pull action and waits until the service stops itself.
 * Pushes are checked by the .meta files they leave, and pulls by what an emptied library holds
 * afterwards.
 */
package xyz.bralenix.animetv.service

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.preference.SwitchPreference
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.Anime
import unnamed.AnimeDatabase
import unnamed.SettingsFragment
import unnamed.emailSyncGoogleDrive
import unnamed.lastSyncId
import xyz.bralenix.animetv.idleUntil
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.standin.StandInWeb
import xyz.bralenix.animetv.view.GoogleLoginActivity
import xyz.bralenix.animetv.view.home.MainActivity
import xyz.kicu.animetv.R
import java.io.File

/** Google sign-in (play-services-auth through the stand-in sign-in module) and the Drive app-folder sync. */
@RunWith(RobolectricTestRunner::class)
class DriveSyncTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = AnimeDatabase.getInstance(app)
    /**
     * A getter, so the path is rebuilt from the current app context on each read; the account
     * folder matches the email asserted after sign-in.
     */
    private val appFolder get() = File(app.filesDir, "drive/stand-in@example.com/appfolder")
    /**
     * Its id is the key that isFavourite, isSubscribed and getLastEpisode look up after a pull.
     */
    private val anime = Anime("http://animehay.tv/phim/sky-blade", "Sky Blade", "http://img/sky.png", false, "8.0", "12", 3,
        animeSource = AnimeSource.ANIMEHAY)

    /** the singleton database outlives each test's app: every test starts with an empty library on a new device */
    @Before
    fun newDevice() {
        // Rows are deleted instead of the database file, so the same singleton instance stays
        // usable; the push test also calls this between syncs to act as another device.
        listOf("favourite", "recent_play", "recent_episode_play", "subscribe").forEach { db.writableDatabase.delete(it, null, null) }
        // The third test shows a pull skipping content tagged with the current lastSyncId, so a
        // leftover value could make a new device ignore earlier pushes.
        lastSyncId = ""
    }

    /** runs the activity that [from] started for a result, and the ones it starts in turn, then hands the result back */
    private fun answer(from: Activity) {
        // If nothing was started for result, this yields null and the next line throws.
        val started = shadowOf(from).nextStartedActivityForResult
        // Resolving through the package manager gives the concrete activity class to build.
        val name = app.packageManager.resolveActivity(started.intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, Intent(started.intent)).setup().get()
        // Recursing answers a chain of screens from the innermost out, before this activity's own
        // result is read.
        if (shadowOf(activity).peekNextStartedActivityForResult() != null) answer(activity)
        idleUntil { activity.isFinishing }
        // Delivers the finished activity's result code and intent to the caller's
        // onActivityResult, matched by the original request intent.
        shadowOf(from).receiveResult(started.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }

    private fun sync(action: String) {
        // Only create and onStartCommand (flags 0, start id 1) are driven here; the wait that
        // follows covers any work the command leaves running.
        val service = Robolectric.buildService(SyncGoogleDriveService::class.java, Intent(app, SyncGoogleDriveService::class.java).setAction(action))
            .create().startCommand(0, 1).get()
        idleUntil { shadowOf(service).isStoppedBySelf }
        // Fails the test if the service had not stopped itself by the end of the wait.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /**
     * Starts GoogleLoginActivity from a bare Activity with request code 100, leaving an account
     * that GoogleSignIn.getLastSignedInAccount returns in the third test.
     */
    private fun signIn() = answer(Robolectric.buildActivity(Activity::class.java).setup().get().apply {
        startActivityForResult(Intent(this, GoogleLoginActivity::class.java), 100)
    })

    @Test
    fun turningSyncOnSignsInWithTheStandInAccountAndPulls() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(home).clickMenuItem(R.id.tab_settings)
        // Idling lets the fragment transaction commit before the fragment lookup.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = home.supportFragmentManager.findFragmentById(R.id.content) as SettingsFragment
        val switch = fragment.findPreference<SwitchPreference>("sync_drive")!!
        // The click starts the login screen for result from home, and answer plays it through.
        switch.performClick()
        answer(home)

        assertTrue(switch.isChecked)
        assertEquals("stand-in@example.com", emailSyncGoogleDrive)
        assertEquals("stand-in@example.com", switch.summary.toString())
        // Reads started-service intents until one targets the sync service; Robolectric only
        // records them, and first throws if none matches.
        val pull = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == SyncGoogleDriveService::class.java.name }
        assertEquals("xyz.bralenix.animetv.action.SYNC_FROM_GOOGLE_DRIVE", pull.action)
        sync(pull.action!!)
        // A completed pull leaves the account's app folder on disk.
        assertTrue(appFolder.isDirectory)
    }

    @Test
    fun aPushWritesTheFourExportsWhichAnotherDevicePullsBack() {
        signIn()
        db.setFavourite(anime, true)
        db.setSubscribed(anime, true)
        db.setRecentPlay(anime, "sky-blade-1", true)
        sync("xyz.bralenix.animetv.action.SYNC_TO_GOOGLE_DRIVE")

        // Each export writes a .meta file whose text holds lines such as title=favourite and
        // description=<sync id>.
        val files = appFolder.listFiles { f -> f.name.endsWith(".meta") }!!.map { it.readText() }
        assertEquals(4, files.size)
        listOf("favourite", "history", "subscribe", "episode_played").forEach { title -> assertTrue(files.any { "title=$title\n" in it }) }
        // Every file carries the id this push set, which is what lets a pull on the same device
        // skip it.
        assertTrue(files.all { "description=$lastSyncId\n" in it })

        // Clearing tables and lastSyncId makes the next pull behave as a second device's.
        newDevice()
        sync("xyz.bralenix.animetv.action.SYNC_FROM_GOOGLE_DRIVE")
        assertTrue(db.isFavourite(anime.id))
        assertTrue(db.isSubscribed(anime.id))
        assertEquals("sky-blade-1", db.getLastEpisode(anime.id))

        // that device's own push keeps what it pulled beside what it adds
        val other = anime.copy(id = "http://animehay.tv/phim/iron-harbor", title = "Iron Harbor")
        // The tables are emptied before the new favourite is added, so the first anime can only
        // return from what the app folder already held.
        newDevice()
        db.setFavourite(other, true)
        sync("xyz.bralenix.animetv.action.SYNC_TO_GOOGLE_DRIVE")
        newDevice()
        sync("xyz.bralenix.animetv.action.SYNC_FROM_GOOGLE_DRIVE")
        assertTrue(db.isFavourite(anime.id) && db.isFavourite(other.id))
    }

    @Test
    fun aPullSkipsContentWithTheLastSyncIdAndAPushReplacesTheOldFiles() {
        signIn()
        db.setFavourite(anime, true)
        sync("xyz.bralenix.animetv.action.SYNC_TO_GOOGLE_DRIVE")
        sync("xyz.bralenix.animetv.action.SYNC_TO_GOOGLE_DRIVE")
        // Eight entries is four .meta files plus four others, not sixteen, so the second push
        // replaced the first push's files instead of adding more.
        assertEquals(8, appFolder.list()!!.size)

        db.setFavourite(anime, false)
        // The local unfavourite survives because the pulled files carry this device's lastSyncId.
        sync("xyz.bralenix.animetv.action.SYNC_FROM_GOOGLE_DRIVE")
        assertFalse(db.isFavourite(anime.id))

        // the cleaner fails when an entry cannot be deleted
        File(appFolder, "stuck").mkdirs()
        File(appFolder, "stuck/inside").writeText("x")
        // A Drive resource client for the account signed in at the start of this test.
        val client = com.google.android.gms.drive.Drive.getDriveResourceClient(app,
            com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(app)!!)
        // The cleaner's task is chained with an already completed task, and the combined task's
        // state is what the assertions read.
        val clean = unnamed.GoogleDriveCleaner(client).then(com.google.android.gms.tasks.Tasks.forResult(null))
        idleUntil { clean.isComplete }
        // The wait on isComplete means this reads a settled failure, not a pending task.
        assertFalse(clean.isSuccessful)
    }
}
