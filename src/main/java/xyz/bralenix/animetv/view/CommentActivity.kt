/*
 * Shows a comments page for one Anime in a WebView. onCreate reads the anime from the "anime"
 * extra and builds the page only when the anime's id is non-empty. To build it, a background
 * thread reads the comments.html asset and replaces its {id} placeholder with a URL derived from
 * the id. The main thread then loads the resulting text into the web view. The subscription is
 * kept in a composite disposable that onDestroy disposes, so a page still being built at that
 * point is never loaded. With a null or empty id, the layout shows with neither toolbar setup nor
 * a page.
 */
package xyz.bralenix.animetv.view

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.android.synthetic.main.activity_comment.*
import unnamed.Anime
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import xyz.kicu.animetv.R

class CommentActivity : BaseActivity() {

  private lateinit var anime: Anime
  private val disposables = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    anime = intent.getParcelableExtra("anime")

    setContentView(R.layout.activity_comment)
    if (!anime.id.isNullOrEmpty()) {
      setupTopBanner()

      // build the comments page from the assets template and load it into the web view
      val disposable = Observable.create(ObservableOnSubscribe<String> { ob ->
        try {
          // Lines are appended without separators, so the asset's line breaks are dropped from the
          // page.
          val reader = BufferedReader(InputStreamReader(assets.open("comments.html")))
          var line = reader.readLine()
          val sb = StringBuilder()
          while (line != null) {
            sb.append(line)
            line = reader.readLine()
          }
          reader.close()
          val message = sb.toString()

          ob.onNext(
              message.replace("{id}", "http://app.example/" + anime.id.hashCode()))
          ob.onComplete()
        } catch (e: IOException) {
          e.printStackTrace()
        }
      })
          .subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(Consumer<String> {
            loadHtml(it)
          }, Consumer<Throwable> {
            it.printStackTrace()
          })

      disposables.add(disposable)
    }
  }

  private fun setupTopBanner() {
    toolbar.title = anime.title

    // set support action bar to display home as up
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> onBackPressed()
    }
    return super.onOptionsItemSelected(item)
  }

  private fun loadHtml(html: String) {
    val webView = webview
    val webSettings = webView.settings
    // JavaScript is enabled before anything is loaded, so scripts in the template can run.
    webSettings.javaScriptEnabled = true

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
      val cookieManager = CookieManager.getInstance()
      cookieManager.setAcceptThirdPartyCookies(webView, true)
    }

    // Both overrides load the URL in this same web view and return true, so links stay inside it.
    // The request-based variant loads only on Lollipop and above.
    webView.webViewClient = object : WebViewClient() {

      // force open links in webview
      override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        webView.loadUrl(url)
        return true
      }

      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      override fun shouldOverrideUrlLoading(view: WebView,
          request: WebResourceRequest): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          webView.loadUrl(request.url.toString())
        }
        return true
      }
    }

    // The base URL uses the same host as the {id} replacement, and relative URLs in the template
    // resolve against it.
    webView.loadDataWithBaseURL("http://app.example", html, "text/html", "utf-8", null)
  }

  override fun onDestroy() {
    // Disposing before super.onDestroy stops a pending result from reaching loadHtml once the
    // activity is gone.
    disposables.dispose()
    super.onDestroy()
  }

  companion object {
    fun start(context: Context, anime: Anime) {
      val intent = Intent(context, CommentActivity::class.java)
      intent.putExtra("anime", anime)
      context.startActivity(intent)
    }
  }
}
