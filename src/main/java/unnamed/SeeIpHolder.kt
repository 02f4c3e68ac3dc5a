package unnamed

import com.google.gson.JsonObject
import unnamed.Observable
import unnamed.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import unnamed.Retrofit
import unnamed.GET

object SeeIpHolder {
    private lateinit var api: SeeIpService

    /**
     * Synchronized so concurrent first callers build the service only once; later calls return the
     * cached instance.
     */
    @Synchronized
    fun getService(): SeeIpService {
        if (!SeeIpHolder::api.isInitialized) {
            val okHttpClient = OkHttpClient.Builder()
            val logger = HttpLoggingInterceptor()
            // Level NONE keeps the interceptor attached but logs nothing.
            logger.level = HttpLoggingInterceptor.Level.NONE
            okHttpClient.addInterceptor(logger)

            api = Retrofit.Builder()
                .baseUrl("https://ip.seeip.org")
                .addConverterFactory(GsonConverters.create())
                .addCallAdapterFactory(JsonConverters.create())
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
