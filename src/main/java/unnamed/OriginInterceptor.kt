package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the Origin header to url on requests whose call did not give one.
 */
class OriginInterceptor(private val url: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!request.header("Origin").isNullOrEmpty()) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Origin", url).build())
    }
}
