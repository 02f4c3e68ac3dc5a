package unnamed

import android.app.AlarmManager
import android.content.Context
import android.content.Intent

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest

import xyz.bralenix.animetv.job.CheckNewAnimeService

class AnimeCheckJob : Job() {
    companion object {
        /**
         * INTERVAL_HOUR is 3,600,000 ms, so the interval is 172,800,000 ms (48 hours).
         */
        private val checkIntervalMs = AlarmManager.INTERVAL_HOUR * 48
        private const val TAG = "PushNewMovieJob"

        /**
         * Schedules the next check one interval from now, replacing any pending one, so the check
         * runs only after the app has gone unused that long. started tells whether this run
         * started the service.
         */
        fun schedule(context: Context, started: Boolean) {
            log(TAG, "schedule after started=$started")
            JobRequest.Builder(TAG)
                    .setExecutionWindow(checkIntervalMs, checkIntervalMs + AlarmManager.INTERVAL_HOUR)
                    .setUpdateCurrent(true)
                    .build()
                    .schedule()
        }
    }

    override fun onRunJob(params: Params): Result {
        if (context.isNetworkAvailable()) {
            if (isCheckDue()) {
                context.startService(Intent(context, CheckNewAnimeService::class.java))
                schedule(context, true)
            } else schedule(context, false)
        } else schedule(context, false)

        return Result.SUCCESS
    }

    /**
     * Strictly greater, so exactly 48 hours after lastUsedApp is not yet due.
     */
    private fun isCheckDue() = (System.currentTimeMillis() - getLastUsedApp()) > checkIntervalMs
}
