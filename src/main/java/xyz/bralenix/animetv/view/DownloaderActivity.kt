/*
 * Lists downloadable links for one episode of an Anime and downloads the one the user picks.
 * onCreate reads the anime from the "anime" extra, puts a ChooseEpisodeFragment into the end-side
 * drawer and selects episode 0. Each selection resets loadLinkState and asks AnimeProvider for
 * links from all sources. Each batch of links arrives through onLinksLoaded, which fetches file
 * sizes on a background thread. On the main thread the batch then joins the shared links list, and
 * the adapter receives a new list. A chosen link goes through requestDownloadPermission, and
 * startDownload passes it with the current episode to the AnimeDownloader.
 */
package xyz.bralenix.animetv.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_downloader.*
import unnamed.Anime
import unnamed.AnimeDownloader
import unnamed.AnimeProvider
import unnamed.log
import unnamed.ChooseEpisodeFragment
import unnamed.DownloadEpisodeAdapter
import unnamed.LinkCallback
import unnamed.LinkPlay
import unnamed.LoadLinkState
import com.afollestad.materialdialogs.MaterialDialog
import unnamed.OnChoseDownloadItemListener
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import permissions.dispatcher.PermissionRequest
import unnamed.onRequestPermissionsResult
import unnamed.requestDownloadPermission
import xyz.kicu.animetv.R

class DownloaderActivity : BaseActivity(), LinkCallback, OnChoseDownloadItemListener,
    ChooseEpisodeFragment.EpisodeSelectionListener {

  /**
   * This is an index into anime.episodes, set by onEpisodeSelected. updateSubtitle and
   * startDownload both read it, so it must stay within the episode list.
   */
  private var position = 0
  private lateinit var anime: Anime
  private lateinit var downloader: AnimeDownloader
  private val adapter = DownloadEpisodeAdapter()

  private val links = ArrayList<LinkPlay>()

  /**
   * Holds the provider's load together with the file-size subscriptions of the current episode.
   * loadLinks disposes it and then replaces it with the provider's new disposable.
   */
  private var loadDisposable = CompositeDisposable()
  private val loadLinkState = LoadLinkState()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    anime = intent.getParcelableExtra("anime")

    setContentView(R.layout.activity_downloader)
    setupToolbar()
    setupRecyclerView()
    showNavigationFragment()
    // This loads the first episode's links immediately, before downloader is assigned on the next
    // line.
    onEpisodeSelected(0)

    downloader = AnimeDownloader(this)
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    val inflater = menuInflater
    inflater.inflate(R.menu.menu_downloader, menu)
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item!!.itemId) {
      android.R.id.home -> onBackPressed()
      R.id.episodes -> openDrawer()
    }
    return super.onOptionsItemSelected(item)
  }

  private fun setupToolbar() {
    // set support action bar to display home as up
    setSupportActionBar(toolbar)
    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
  }

  private fun setupRecyclerView() {
    adapter.setOnChoseDownloadItemListener(this)
    val recyclerView = list
    recyclerView.adapter = adapter
    recyclerView.layoutManager = LinearLayoutManager(this)
  }

  private fun showNavigationFragment() {
    val fragment = ChooseEpisodeFragment.newInstance(anime)
    supportFragmentManager.beginTransaction().replace(R.id.navigation, fragment).commit()
  }

  private fun updateSubtitle() {
    supportActionBar!!.setTitle(anime.title)
    // The subtitle is a fixed label followed by the episode title, read from anime.episodes at the
    // current position.
    toolbar.subtitle = "Tập " + anime.episodes[position].title
  }

  private fun openDrawer() {
    drawer.openDrawer(GravityCompat.END)
  }

  private fun closeDrawer() {
    drawer.closeDrawer(GravityCompat.END)
  }

  private fun isDrawerOpen(): Boolean {
    return drawer.isDrawerOpen(GravityCompat.END)
  }

  override fun onEpisodeSelected(position: Int) {
    this.position = position
    updateSubtitle()

    // The state is reset before loadLinks calls updateAdapter, so the spinner check there sees the
    // new episode's state rather than the previous one's.
    loadLinkState.reset()
    loadLinks()

    closeDrawer()
  }

  private fun loadLinks() {
    // Disposing first stops earlier loads and pending file-size lookups from adding the old
    // episode's links. A disposed CompositeDisposable also disposes anything added to it, which is
    // why a new one is assigned below.
    loadDisposable.dispose()
    progressBar.visibility = View.VISIBLE
    links.clear()
    updateAdapter()
    loadDisposable = AnimeProvider.loadLinksFromAllSources(anime, position, this)
  }

  private fun updateAdapter() {
    // The adapter gets a new list rather than the links list itself.
    val items = ArrayList<LinkPlay>()
    items.addAll(links)
    adapter.setItems(items)
    // The spinner hides only when loadLinkState reports that every source has finished.
    progressBar.visibility = if (loadLinkState.isAllLoaded()) View.GONE else View.VISIBLE
  }

  override fun onLinksLoaded(newLinks: List<LinkPlay>) {
    // look up the file size of every new link, then add them to the list
    val disposable = Observable.create(ObservableOnSubscribe<Boolean> { ob ->
      for (e in newLinks) {
        // A failed size lookup is printed and skipped, so the batch still emits once.
        try {
          e.loadFileSize()
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      ob.onNext(true)
      ob.onComplete()
    }).subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<Boolean> {
          // The batch is counted and added on the main thread only after all its sizes are looked
          // up, so it appears in the list all at once.
          loadLinkState.increment()
          links.addAll(newLinks)
          updateAdapter()
        }, Consumer<Throwable> {
          log(Exception(it))
        })
    loadDisposable.add(disposable)
  }

  override fun onChose(link: LinkPlay) {
    // The download does not start here. The chosen link is passed to requestDownloadPermission
    // instead.
    requestDownloadPermission(link)
  }

  fun startDownload(link: LinkPlay) {
    // The download uses the current position, which is the episode whose links are listed.
    downloader.downloadEpisode(link, anime, anime.episodes[position])
  }

  fun showRationale(permissionRequest: PermissionRequest) {
    // This proceeds straight to the permission request without showing an explanation.
    permissionRequest.proceed()
  }

  fun onPermissionDenied() {
    val dialog = MaterialDialog(this)
    dialog.message(R.string.alert_need_permissions)
    dialog.positiveButton(R.string.allow)
    dialog.show()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
      grantResults: IntArray) {
    // The request code and grant results go to the imported permission helper before the default
    // handling runs.
    this.onRequestPermissionsResult(requestCode, grantResults)
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  override fun onBackPressed() {
    // Back closes the open episode drawer first. Only a press while the drawer is closed leaves
    // the activity.
    if (isDrawerOpen()) {
      closeDrawer()
    } else {
      super.onBackPressed()
    }
  }

  override fun onDestroy() {
    loadDisposable.dispose()
    super.onDestroy()
  }

  fun onNeverAskAgain() {
  }

  companion object {

    /**
     * The anime is stored under the "anime" key that onCreate reads back.
     */
    fun start(context: Context, anime: Anime) {
      val starter = Intent(context, DownloaderActivity::class.java)
      starter.putExtra("anime", anime)
      context.startActivity(starter)
    }
  }
}
