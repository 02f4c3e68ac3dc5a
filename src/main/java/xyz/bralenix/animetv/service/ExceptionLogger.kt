/*
 * A shared Play services failure listener that hands every failure to log.
 */
package xyz.bralenix.animetv.service

import unnamed.log
import com.google.android.gms.tasks.OnFailureListener

internal object ExceptionLogger : OnFailureListener {
    override fun onFailure(exception: Exception) {
        log(exception)
    }
}
