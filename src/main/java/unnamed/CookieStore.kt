package unnamed

class CookieStore {
    companion object {
        /**
         * Stored under "cookie_" + key. getCookie uses "" as the fallback when nothing is stored.
         */
        fun setCookie(cookie: String, key: String) {
            PreferenceStore.put("cookie_" + key, cookie)
        }

        fun getCookie(key: String): String {
            return PreferenceStore.get("cookie_" + key, "") as String
        }

    }
}
