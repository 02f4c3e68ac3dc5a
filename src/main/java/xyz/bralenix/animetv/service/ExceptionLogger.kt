package xyz.bralenix.animetv.service

import unnamed.log
import unnamed.hhj

/**
 * A single shared failure listener that forwards exceptions to AppLogger.
 */
internal object ExceptionLogger : hhj {
    override fun a(it: Exception) {
        log(it)
    }
}
