/*
 * Displays one news item: its thumbnail, title, view count and HTML body in a WebView. start puts
 * the News in the intent, and onCreate reads it back, sets up the WebView and binds the fields.
 * loadHtmlContent builds a styled page on an io thread and loads it on the main thread. The
 * subscription is held in disposables, which onDestroy disposes so that a late result is not
 * delivered to a destroyed screen. Links in the article that point to vuighe.net open the anime
 * detail screen instead of loading in the WebView.
 */
package xyz.bralenix.animetv.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.content.ContextCompat
import unnamed.Anime
import unnamed.log
import unnamed.loadImage
import unnamed.News
import unnamed.readStream
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import unnamed.matchId
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.view.widget.ImageViewRatio

class ReadNewsActivity : BaseActivity() {


    companion object {
        fun start(context: Context, news: News) {
            val intent = Intent(context, ReadNewsActivity::class.java)
            // The key "news" must match the one onCreate reads with getParcelableExtra.
            intent.putExtra("news", news)
            // When matchId is false, no screen is started.
            if(matchId)
                context.startActivity(intent)
        }
    }

    private val disposables = CompositeDisposable()

    private lateinit var news: News

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be assigned before bindNews, which reads news.
        news = intent.getParcelableExtra("news")

        setContentView(R.layout.activity_read_news)

        setupWebView()

        bindNews()

        Answers.getInstance().logCustom(CustomEvent("ReadNews"))
    }

    private fun setupWebView() {
        findViewById<WebView>(R.id.webview).setBackgroundColor(Color.TRANSPARENT)
        // Whether the page loads its images follows matchId.
        findViewById<WebView>(R.id.webview).settings.setLoadsImagesAutomatically(matchId)
        findViewById<WebView>(R.id.webview).webViewClient = object:WebViewClient() {
            // Links to vuighe.net open the matching anime in the detail screen; other links are ignored
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if(url!!.startsWith("https://vuighe.net") || url.startsWith("http://vuighe.net")) {
                    var slug = url.replace("https://vuighe.net/", "")
                                .replace("http://vuighe.net/", "")
                    val slashIndex = slug.indexOf("/")
                    // With no slash, or a slash at index 0, the whole remainder is kept as the
                    // slug.
                    if(slashIndex > 0) {
                        slug = slug.substring(0, slashIndex)
                    }
                    // Only the slug and the source are filled in; the other fields stay empty.
                    val anime = Anime("", "", "", false, "")
                    anime.slug =slug
                    anime.animeSource = AnimeSource.VUIGHE
                    DetailAnimeActivity.launch(this@ReadNewsActivity, anime, null)
                }
                // Returning true for every URL stops the WebView from loading any link itself.
                return true
            }
        }
    }

    private fun bindNews() {
        findViewById<ImageViewRatio>(R.id.thumb).loadImage(news.thumbnail)

        findViewById<TextView>(R.id.titleNews).text = news.title
        findViewById<TextView>(R.id.views).text = "${news.views} lượt xem"

        loadHtmlContent()
    }

    private fun loadHtmlContent() {
        val disposable = Observable.create(ObservableOnSubscribe<String> {
            // This runs on Schedulers.io, so the asset read and the string building stay off the
            // main thread.
            val stream = assets.open("news.css")
            val css = stream.readStream()
            // ARGB hex without the alpha part
            val colorHex = Integer.toHexString(ContextCompat.getColor(this, R.color.anime_title_normal))
            // Example: 0xFF33AA55 gives ff33aa55, and substring(2, 8) yields #33aa55. The cut
            // needs an eight-digit string, which any colour with alpha 0x10 or more produces.
            val textColor = StringBuilder().append('#')
                    .append(colorHex.substring(2, 8))
                    .toString()
            log("ReadNewsActivity", textColor)
            // news.css holds a {text-color} placeholder that is replaced with the theme colour.
            val newCss = css.replace("{text-color}", textColor)
            // Inline style attributes are removed from the article, so the injected CSS sets its
            // look. The CSS goes straight into head with no wrapper, so news.css must carry its
            // own style tags.
            it.onNext("<html><head>$newCss</head><body>${news.content.replace(Regex("style=\\\"[^\\\"]*\\\""), "")}</body></html>")
            it.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // The base URL makes relative links and images in the article resolve against
                    // tinanime.com.
                    findViewById<WebView>(R.id.webview).loadDataWithBaseURL("https://tinanime.com", it, "text/html", "utf-8", null)
                }, Consumer {
                    // Errors, such as a missing asset, are only logged, and the WebView stays
                    // empty.
                    log(Exception(it))
                })

        disposables.add(disposable)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
