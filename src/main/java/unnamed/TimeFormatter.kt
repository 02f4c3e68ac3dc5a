/*
 * Formats milliseconds as zero-padded minutes and seconds, without hours and dropping the leftover
 * milliseconds: 3725000 gives "62:05".
 */
package unnamed

fun Long.formatDuration(): String {
    val totalSecs: Long = this / 1000
    val minutes = (totalSecs / 60).toInt()
    val seconds = (totalSecs - minutes * 60).toInt()
    return if (minutes < 10 && seconds < 10) {
        "0" + minutes + ":" + "0" + seconds
    } else if (minutes < 10) {
        "0" + minutes + ":" + seconds
    } else if (seconds < 10) {
        minutes.toString() + ":" + "0" + seconds
    } else {
        minutes.toString() + ":" + seconds
    }
}
