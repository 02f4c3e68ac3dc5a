package unnamed

import android.app.AlarmManager
import android.content.Context
import android.content.Intent

import com.evernote.android.job.Job

import xyz.bralenix.animetv.job.CheckNewAnimeService

class AnimeCheckJob : Job() {
    companion object {
        /**
         * INTERVAL_HOUR is 3,600,000 ms, so the interval is 172,800,000 ms (48 hours).
         */
        private val checkIntervalMs = AlarmManager.INTERVAL_HOUR * 48
        fun setRunning(context: Context, started: Boolean) {
        }
    }

    override fun onRunJob(params: Params): Result {
        if (isNetworkAvailable(context)) {
            if (isCheckDue()) {
                context.startService(Intent(context, CheckNewAnimeService::class.java))
                setRunning(context, true)
            } else setRunning(context, false)
        } else setRunning(context, false)

        return Result.SUCCESS
    }

    /**
     * Strictly greater, so exactly 48 hours after lastUsedApp is not yet due.
     */
    private fun isCheckDue() = (System.currentTimeMillis() - lastUsedApp) > checkIntervalMs
}
