/*
 * Top-level Paper helpers that store a value under the MD5 hex digest of the caller's key. A
 * second entry holds the write time in milliseconds, so isExpired can tell how old a value is.
 */
package unnamed

import io.paperdb.Paper

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun <T> put(key: String, value: T) {
    val hashKey = hashKey(key)
    val hashTimestampKey = hashKey(timestampKey(key))
    Paper.book().write(hashKey, value)
    Paper.book().write(hashTimestampKey, System.currentTimeMillis())
}

fun <T> get(key: String, defaultValue: T): T {
    return try {
        val hashKey = hashKey(key)
        return Paper.book().read(hashKey, defaultValue) as T
    } catch (e: Exception) {
        log(e)
        defaultValue
    }
}

fun isExpired(key: String, expiredTime: Long): Boolean {
    // A key never written reads timestamp 0 and so counts as expired; written at 1000, checked at
    // 5000 with limit 3000, the age 4000 exceeds 3000 and gives true.
    return System.currentTimeMillis() - get(timestampKey(key), 0L) > expiredTime
}

private fun timestampKey(key: String) = "${key}_at"

private fun hashKey(key: String) = md5(key)

private fun md5(text: String): String {
    try {
        val digest = MessageDigest.getInstance("MD5")
        val bytes = digest.digest(text.toByteArray())
        val sb = StringBuilder()
        for (i in bytes.indices) {
            // Masking with 0xff maps a negative byte into 0..255, so -1 becomes "ff", and padding
            // turns 10 into "0a", giving exactly two characters per byte.
            var hex = Integer.toHexString(0xff and bytes[i].toInt())
            while (hex.length < 2) {
                hex = "0" + hex
            }
            sb.append(hex)
        }
        return sb.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }

    return ""
}
