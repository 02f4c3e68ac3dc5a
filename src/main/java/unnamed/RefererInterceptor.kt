package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the Referer header to url on requests whose call did not give one.
 */
class RefererInterceptor(private val url: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!request.header("Referer").isNullOrEmpty()) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Referer", url).build())
    }
}
