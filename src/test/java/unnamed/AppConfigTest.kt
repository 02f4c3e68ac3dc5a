/*
 * Checks how AppConfig stores a JSON config in Hawk: a later call overwrites only the keys it
 * gives, absent keys stay, malformed JSON stores nothing, and the excluded-sources list is parsed
 * into AnimeSource values.
 */
package unnamed

import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.bralenix.animetv.model.AnimeSource

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {

    @Before
    fun setUp() {
        // Hawk must be initialised before any get or put, and deleteAll keeps each test from
        // seeing the keys of the previous one.
        Hawk.init(ApplicationProvider.getApplicationContext()).build()
        Hawk.deleteAll()
    }

    @Test
    fun parseAndSaveOverwritesGivenKeysAndKeepsTheOthers() {
        AppConfig.parseAndSave("""{"hh_key":"k1","current_version":3}""")
        AppConfig.parseAndSave("""{"hh_key":"k2"}""")
        assertEquals("k2", AppConfig.getHhKey())
        assertEquals(3, AppConfig.getCurrentVersion())
        // A key never given reads back as an empty string.
        assertEquals("", AppConfig.getHhValue())
    }

    @Test
    fun malformedJsonStoresNothing() {
        try {
            // The JSON breaks off mid-object; the exception is allowed, and the test only checks
            // that no key was stored.
            AppConfig.parseAndSave("""{"hh_key":"k1", broken""")
        } catch (expected: JSONException) {
        }
        assertFalse(Hawk.contains("hh_key"))
    }

    @Test
    fun excludedSourcesSkipUnknownAndBlankNames() {
        assertTrue(AppConfig.getExcludedSources().isEmpty())
        AppConfig.parseAndSave("""{"exclude_sources":"VUIGHE,NOPE, ANI4U,,ANIVN"}""")
        // From "VUIGHE,NOPE, ANI4U,,ANIVN" the unknown NOPE, the blank entry and " ANI4U" with its
        // leading space are all dropped, leaving VUIGHE and ANIVN in their given order.
        assertEquals(listOf(AnimeSource.VUIGHE, AnimeSource.ANIVN), AppConfig.getExcludedSources())
    }
}
