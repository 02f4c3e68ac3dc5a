/*
 * Stores cookie strings in Hawk under the key with "cookie_" prefixed; getCookie returns an empty
 * string when nothing is stored.
 */
package unnamed

import com.orhanobut.hawk.Hawk

class CookieStore {
    companion object {
        fun setCookie(cookie: String, key: String) {
            Hawk.put("cookie_" + key, cookie)
        }

        fun getCookie(key: String): String {
            return Hawk.get("cookie_" + key, "")
        }

    }
}
