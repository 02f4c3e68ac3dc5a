/*
 * Reads the whole stream into one string, because \A matches only at the start of the input.
 */
package unnamed

import java.io.InputStream
import java.util.Scanner

fun InputStream.readStream(): String {
    val s = Scanner(this).useDelimiter("\\A")
    return if (s.hasNext()) {
        s.next()
    } else {
        ""
    }
}
