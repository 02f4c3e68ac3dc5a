/*
 * Continuation that passes the text read from one synced file to an AnimeDatabase import chosen by
 * the file name given at construction. It completes with a null Void once that import returns. The
 * import runs inside Tasks.call, which runs it on the main thread.
 */
package unnamed

import android.content.Context

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class ActionDispatcher(private val context: Context, private val fileName: String) : Continuation<String, Task<Void>> {

    override fun then(task: Task<String>): Task<Void> {

        val json = task.result

        log("SyncGoogleDriveService", fileName)
        // Names are compared exactly, so a file whose name is not one of the three listed cases is
        // imported as episode plays.
        return when {
            fileName == "favourite" -> Tasks.call<Void> {
                AnimeDatabase.getInstance(context).importFavourites(json!!)
                null
            }
            fileName == "subscribe" -> Tasks.call<Void> {
                AnimeDatabase.getInstance(context).importSubscriptions(json!!)
                null
            }
            fileName == "history" -> Tasks.call<Void> {
                AnimeDatabase.getInstance(context).importRecentPlays(json!!)
                null
            }
            else -> Tasks.call<Void> {
                AnimeDatabase.getInstance(context).importEpisodePlays(json!!)
                null
            }
        }
    }

}
