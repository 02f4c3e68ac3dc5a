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

object ApiClient2{
    private lateinit var api:VuigheWebApi

    @Synchronized
    public fun getOrCreateApi():VuigheWebApi{
        if(::api.isInitialized.not()){
            val httpClientBuilder=OkHttpClient.Builder()
            httpClientBuilder.cookieJar(HeaderInterceptor())
            // Referer runs as an application interceptor and Origin as a network interceptor, so
            // Origin also applies to redirects.
            httpClientBuilder.addInterceptor(RefererInterceptor("https://vuighe.net/anime/"))
            httpClientBuilder.addNetworkInterceptor(OriginInterceptor("https://vuighe.net/anime/"))
            httpClientBuilder.addInterceptor(HttpLoggingInterceptor().apply { setLevel(HttpLoggingInterceptor.Level.NONE) })
            api=Retrofit.Builder()
                .baseUrl("https://vuighe.net/anime/")
                .addCallAdapterFactory(JsonConverters.create())
                .client(httpClientBuilder.build())
                .build()
                .create(VuigheWebApi::class.java)
        }
        return api
    }

    interface VuigheWebApi{
        @GET("")
        fun fetchPageRx(@Url url:String,@Header("Referer") referer:String):Observable<ResponseBody>
        @GET("")
        fun fetchPage(@Url url:String,@Header("Referer") referer:String):Call<ResponseBody>
    }

}
