package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Gives every request the User-Agent of a mobile browser, unless the call set its own.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("User-Agent") != null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("User-Agent", USER_AGENT).build())
    }

    companion object {
        const val USER_AGENT = "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0 Mobile Safari/537.36"
    }
}
