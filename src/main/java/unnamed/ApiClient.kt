package unnamed

import unnamed.Observable
import unnamed.OkHttpClient
import unnamed.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import unnamed.Call
import unnamed.Retrofit
import unnamed.GET
import retrofit2.http.Header
import unnamed.Url

object ApiClient {

    private var api: Api? = null

    @Synchronized
    fun getApi(): Api {
        if (api == null) {
            val client = OkHttpClient.Builder()
            client.dns(HeaderInterceptor())
            // Every request carries this Referer and Origin regardless of its target.
            client.addNetworkInterceptor(RefererInterceptor("http://animehay.tv"))
            client.addNetworkInterceptor(OriginInterceptor("http://animehay.tv"))
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.NONE
            client.addNetworkInterceptor(interceptor)
            // Retrofit requires a base URL, but each @Url call supplies its own full address.
            api = Retrofit.Builder()
                .baseUrl("http://animehay.tv")
                .addCallAdapterFactory(JsonConverters.callAdapterFactory())
                .client(client.build())
                .build()
                .create<Api>(Api::class.java!!)
        }
        return api!!
    }

    interface Api {

        @GET
        fun getObservable(
            @Url url: String,
            @Header("Referer") referer: String
        ): Observable<ResponseBody>

        @GET
        fun getCall(
            @Url url: String,
            @Header("Referer") referer: String
        ): Call<ResponseBody>
    }

}
