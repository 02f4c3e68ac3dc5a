package unnamed

import com.google.gson.JsonObject
import unnamed.Observable
import unnamed.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import unnamed.Retrofit
import unnamed.GET

object MyIpHolder {
    private lateinit var api: MyIpService

    /**
     * Synchronized so concurrent first callers build the service only once; later calls return the
     * cached instance.
     */
    @Synchronized
    fun getService(): MyIpService {
        if (!MyIpHolder::api.isInitialized) {
            val okHttpClient = OkHttpClient.Builder()
            val logger = HttpLoggingInterceptor()
            // Level NONE keeps the interceptor attached but logs nothing.
            logger.level = HttpLoggingInterceptor.Level.NONE
            okHttpClient.addInterceptor(logger)

            api = Retrofit.Builder()
                .baseUrl("https://api.myip.com")
                .addConverterFactory(GsonConverters.create())
                .addCallAdapterFactory(JsonConverters.create())
                .client(okHttpClient.build())
                .build()
                .create(MyIpService::class.java)
        }
        return api
    }

    interface MyIpService {
        @GET("/")
        fun fetchInfo(): Observable<JsonObject>
    }
}
