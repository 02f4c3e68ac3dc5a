/*
 * Lazily builds one Retrofit client for the /geoip lookup at the base URL, using Gson conversion
 * and RxJava 2 Observables, and caches it in api. getService is synchronized, so concurrent first
 * callers share a single instance.
 */
package unnamed

import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.http.GET

object SeeIpHolder {
    /**
     * getService assigns this on its first call, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var api: SeeIpService

    @Synchronized
    fun getService(): SeeIpService {
        if (!SeeIpHolder::api.isInitialized) {
            val okHttpClient = OkHttpClient.Builder()
            val logger = HttpLoggingInterceptor()
            // With level NONE, the logging interceptor records nothing.
            logger.level = HttpLoggingInterceptor.Level.NONE
            okHttpClient.addInterceptor(logger)

            api = Retrofit.Builder()
                .baseUrl("https://ip.seeip.org")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient.build())
                .build()
                .create(SeeIpService::class.java)
        }
        return api
    }

    interface SeeIpService {
        @GET("/geoip")
        fun fetchInfo(): Observable<JsonObject>
    }
}
