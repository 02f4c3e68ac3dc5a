/*
 * Job whose run step does no work and returns SUCCESS on every run.
 */
package unnamed

import com.evernote.android.job.Job

class PushNewEpisodeJob : Job() {

    override fun onRunJob(params: Params): Result {
        return Result.SUCCESS
    }

    companion object {
        // 2 hours
        private const val intervalMillis: Long = 7200000
    }
}
