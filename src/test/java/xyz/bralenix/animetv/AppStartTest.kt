/*
 * Checks what AnimeApplication leaves after its start: the bundled config saved into Hawk without
 * the checked or match_id keys, the initial_local flag set, the ad-on-download value readable
 * through AppConfig, and one scheduled job request under the PushNewMovieJob tag.
 */
package xyz.bralenix.animetv

import androidx.test.core.app.ApplicationProvider
import com.evernote.android.job.JobManager
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AppConfig

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startSavesTheBundledConfigAndSchedulesTheNewAnimeCheck() {
        // Robolectric has run AnimeApplication.onCreate for this test.
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is AnimeApplication)
        // The false default makes a missing key fail the assertion rather than throw.
        assertTrue(Hawk.get("initial_local", false))
        assertTrue(Hawk.contains("show_ad_when_download"))
        assertEquals(Hawk.get<Boolean>("show_ad_when_download"), AppConfig.isShowAdWhenDownload())
        assertFalse("the bundled config opens no gate", Hawk.contains("checked") || Hawk.contains("match_id"))
        // Exactly one request: the start must not leave the job scheduled twice.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("PushNewMovieJob").size)
    }
}
