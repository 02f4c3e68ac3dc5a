/*
 * Maps job tags to new Job objects; any tag not listed gives null.
 */
package unnamed

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

class AnimeJobCreator : JobCreator {
    override fun create(tag: String): Job? {
        return when (tag) {
            "PushNewEpisodeJob" -> PushNewEpisodeJob()
            "PushNewMovieJob" -> AnimeCheckJob()
            else -> null
        }
    }
}
