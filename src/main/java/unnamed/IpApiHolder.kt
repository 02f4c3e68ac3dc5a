package unnamed

import com.google.gson.JsonObject
import unnamed.Observable
import unnamed.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import unnamed.Retrofit
import unnamed.GET

object IpApiHolder {
    private lateinit var api: IpApiService

    @Synchronized
    fun getService(): IpApiService {
        if (!IpApiHolder::api.isInitialized) {
            val okHttpClient = OkHttpClient.Builder()
            val logger = HttpLoggingInterceptor()
            // Level NONE keeps the interceptor attached but logs nothing.
            logger.level = HttpLoggingInterceptor.Level.NONE
            okHttpClient.addInterceptor(logger)
            api = Retrofit.Builder()
                .baseUrl("http://ip-api.com")
                .addConverterFactory(GsonConverters.create())
                .addCallAdapterFactory(JsonConverters.create())
                .client(okHttpClient.build())
                .build()
                .create(IpApiService::class.java)
        }
        return api
    }

    interface IpApiService {
        @GET("/json/")
        fun fetchInfo(): Observable<JsonObject>
    }
}
