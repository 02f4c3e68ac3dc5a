/*
 * Gives one lazily created client for the tinanime.com news endpoint. getNews returns an
 * Observable of the JSON page parsed by Gson, and the request is sent only when the Observable is
 * subscribed. Only the User-Agent interceptor is applied; no Referer or Origin is set.
 */
package unnamed

import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The anime news service: pages of news, newest first, as JSON with a "data" array of News.
 */
class TinanimeClient private constructor() {
    private val api: NewsApi = Retrofit.Builder()
        .baseUrl("https://tinanime.com")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(OkHttpClient.Builder().addInterceptor(HeaderInterceptor()).build())
        .build()
        .create(NewsApi::class.java)

    fun getNews(page: Int): Observable<JsonObject> = api.getNews(page)

    interface NewsApi {
        @GET("/api/news")
        fun getNews(@Query("page") page: Int): Observable<JsonObject>
    }

    companion object {
        private var instance: TinanimeClient? = null

        @Synchronized
        fun getInstance(): TinanimeClient {
            // This runs under the companion's lock, so concurrent first calls share one instance
            // and one Retrofit client.
            if (instance == null) instance = TinanimeClient()
            return instance!!
        }
    }
}
