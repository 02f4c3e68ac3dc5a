package xyz.bralenix.animetv.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import unnamed.Anime
import unnamed.AnimeDatabase
import unnamed.AnimeGridAdapter
import unnamed.EpisodeAdapter
import unnamed.AnimeProvider
import unnamed.AppConfig
import unnamed.SeasonAdapter
import unnamed.loadImage
import unnamed.log
import unnamed.matchId
import xyz.bralenix.animetv.ads.BannerWrapper
import xyz.bralenix.animetv.ads.XyzBanner
import xyz.kicu.animetv.R

/**
 * Detail of one anime: its information, episodes, seasons and related titles, loaded from the
 * anime's own source. The anime arrives as the Parcelable extra "anime"; it may carry only a slug
 * and a source, and the detail request fills in the rest.
 */
class DetailAnimeActivity : BaseActivity() {

    private lateinit var anime: Anime
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_anime)
        anime = intent.getParcelableExtra("anime")!!

        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        showAnime()
        setupActions()
        setupBanner()
        loadDetail()
    }

    private fun setupActions() {
        val database = AnimeDatabase.getInstance(this)
        val favourite = findViewById<Button>(R.id.favourite)!!
        val subscribe = findViewById<Button>(R.id.subscribe)!!
        fun refresh() {
            favourite.setText(if (database.isFavourite(anime.id)) R.string.remove_favourite else R.string.favourite)
            subscribe.setText(if (database.isSubscribed(anime.id)) R.string.unsubscribe else R.string.subscribe)
        }
        refresh()
        favourite.setOnClickListener {
            database.setFavourite(anime, !database.isFavourite(anime.id))
            refresh()
        }
        subscribe.setOnClickListener {
            database.setSubscribed(anime, !database.isSubscribed(anime.id))
            refresh()
        }
        findViewById<Button>(R.id.download)!!.setOnClickListener {
            if (anime.episodes.isNotEmpty()) DownloaderActivity.start(this, anime)
        }
        findViewById<Button>(R.id.comment)!!.setOnClickListener { CommentActivity.start(this, anime) }
    }

    private fun setupBanner() {
        val banner = findViewById<XyzBanner>(R.id.banner)!!
        if (AppConfig.isShowBannerInDetail() && matchId) {
            banner.loadConfig(AppConfig.getBannerConfigDetail())
            banner.setSize(BannerWrapper.BannerSize.SMALL)
            banner.loadCurrent()
        } else {
            banner.visibility = View.GONE
        }
    }

    private fun loadDetail() {
        val provider = AnimeProvider.forSource(anime.animeSource)
        disposables.add(provider.observeAnimeDetail(anime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                anime = it
                showAnime()
                loadEpisodes(provider)
                loadRelated(provider)
            }, { log(Exception(it)) }))
    }

    private fun loadEpisodes(provider: AnimeProvider) {
        disposables.add(provider.observeEpisodes(anime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                anime.episodes = it.toMutableList()
                showAnime()
            }, { log(Exception(it)) }))
    }

    private fun loadRelated(provider: AnimeProvider) {
        disposables.add(provider.observeRelated(anime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                findViewById<RecyclerView>(R.id.related)!!.adapter = AnimeGridAdapter(this, it)
            }, { log(Exception(it)) }))
    }

    private fun showAnime() {
        supportActionBar?.title = anime.title
        findViewById<TextView>(R.id.title)!!.text = anime.title
        findViewById<ImageView>(R.id.thumb)!!.loadImage(anime.thumb)
        findViewById<TextView>(R.id.year)!!.text = anime.year
        findViewById<TextView>(R.id.genres)!!.text = anime.categories.joinToString(", ") { it.title }
        // the page's rating with its count where the page gives one, the list card's score otherwise
        findViewById<TextView>(R.id.score)!!.text = when {
            anime.rate.isEmpty() -> anime.score
            anime.rateCount.isEmpty() -> anime.rate
            else -> "${anime.rate} (${anime.rateCount})"
        }
        findViewById<TextView>(R.id.episodeCount)!!.text = getString(R.string.episode_count, anime.episodes.size, when {
            anime.totalEpisode.isNotEmpty() -> anime.totalEpisode
            anime.isSingleAnime -> "1"
            else -> "?"
        })
        findViewById<TextView>(R.id.description)!!.text = anime.description
        findViewById<RecyclerView>(R.id.seasons)!!.let {
            it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = SeasonAdapter(anime.seasonsReleated ?: emptyList())
        }
        findViewById<RecyclerView>(R.id.episodes)!!.let {
            it.layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.number_column_episode_player))
            it.adapter = EpisodeAdapter(this, anime.id, anime.episodes) { position -> AnimePlayer.start(this, anime, position) }
        }
        findViewById<RecyclerView>(R.id.related)!!.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        /**
         * Opens the detail with the card's thumbnail as the shared element of the transition.
         */
        fun launch(activity: Activity, anime: Anime, sharedThumbView: View?) {
            val intent = Intent(activity, DetailAnimeActivity::class.java)
            intent.putExtra("anime", anime)
            if (sharedThumbView != null) {
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedThumbView, "thumb")
                activity.startActivity(intent, options.toBundle())
            } else {
                activity.startActivity(intent)
            }
        }

        /**
         * Works from any context: outside an Activity the detail starts in a new task.
         */
        fun launch(context: Context, anime: Anime) {
            val intent = Intent(context, DetailAnimeActivity::class.java)
            intent.putExtra("anime", anime)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
