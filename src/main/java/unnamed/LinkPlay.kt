/*
 * Parcelable playback link with quality defaulting to 720, and a file size in megabytes read
 * through a HEAD request.
 */
package unnamed

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

@Parcelize
data class LinkPlay(val link: String, val label: String, var quality: Int = 720, var fileSize: Int = 0) : Parcelable {

    @Throws(IOException::class)
    fun loadFileSize() {
        if (link.startsWith("http")) {
            val size = requestContentLength()
            // contentLength is -1 when the server sends no length, so fileSize keeps its old
            // value.
            if (size > 0) {
                // Integer division to whole MiB: 5,500,000 bytes gives 5, and anything under 1 MiB
                // gives 0.
                fileSize = (size / (1024 * 1024))
            }

            log("fileSize", label)

        }
    }

    @Throws(IOException::class)
    private fun requestContentLength(): Int {
        val url = URL(link)
        val con = url.openConnection() as HttpURLConnection
        con.requestMethod = "HEAD"
        con.connect()

        return con.contentLength
    }
}
