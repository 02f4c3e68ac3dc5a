/*
 * Plays the episodes of one anime full-screen, gathering playable links for each episode, choosing
 * a quality and recording how far the viewer got. onCreate wires the views and listeners, then
 * playWithStartAd may show a start ad before checkRecentAndPlay offers to resume the last watched
 * episode. prepareEpisode resets the controls and starts loading links, onLinksLoaded collects
 * them, playCurrentLink hands one to the video view, and onPrepared enables the controls and seeks
 * to the saved position. These steps share episodeIndex, currentEpisode, selectedQualityIndex,
 * savedPosition and duration. A Handler drives the one-second progress ticks and the delayed
 * hiding of the controls, and end ads are shown from onDestroy.
 */
package xyz.bralenix.animetv.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Rational
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener
import com.devbrackets.android.exomedia.listener.OnCompletionListener
import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.Indexable
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus

import java.lang.ref.WeakReference

import unnamed.AnimeDatabase
import unnamed.AnimeProvider
import unnamed.formatDuration
import unnamed.getNavigationBarHeight
import unnamed.getStatusBarHeight
import unnamed.isTelevision
import unnamed.Anime
import unnamed.AppConfig
import unnamed.log
import unnamed.AdUnit
import unnamed.ChooseEpisodeFragment
import unnamed.Episode
import unnamed.InterstitialChain
import unnamed.LinkCallback
import unnamed.LinkPlay
import unnamed.LoadLinkState
import unnamed.NoOpAnalyticsListener
import unnamed.PreferenceStore
import unnamed.RewardedAdManager
import unnamed.UserAgentProvider
import unnamed.matchId
import unnamed.showPlaybackSpeedDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice as singleChoiceItems
import com.afollestad.materialdialogs.callbacks.onShow as onDialogShow
import com.afollestad.materialdialogs.callbacks.onDismiss as onDialogDismiss

import xyz.kicu.animetv.R
import xyz.bralenix.animetv.ads.BannerWrapper
import xyz.bralenix.animetv.ads.XyzBanner
import xyz.bralenix.animetv.bus.BusEvent
import xyz.bralenix.animetv.utils.ScreenOrientationPlayer
import xyz.bralenix.animetv.view.widget.HandleGesturePlayer
import xyz.bralenix.animetv.view.widget.SquareButton

class AnimePlayer : BaseActivity(), OnPreparedListener, OnCompletionListener, OnBufferUpdateListener,
    LinkCallback, ChooseEpisodeFragment.EpisodeSelectionListener,
        HandleGesturePlayer.GestureListener {

    // Message 0 refreshes the playback progress, message 1 hides the controls.
    @SuppressLint("HandlerLeak")
    class PlayerHandler(weakReference: WeakReference<AnimePlayer>) : Handler() {
        private val weakReference: WeakReference<AnimePlayer> = weakReference
        override fun handleMessage(message: Message) {
            // get() returns null once the activity has been collected, and then both branches do
            // nothing.
            val animePlayer = weakReference.get()
            when {
                message.what == 0 -> {
                    if (animePlayer != null) {
                        animePlayer.updateProgress()
                    }
                }
                message.what == 1 -> if (animePlayer != null) {
                    animePlayer.hideSystemUi()
                    animePlayer.animateHideControls()
                }
            }

        }
    }

    companion object Launcher {
        /**
         * The extras are read back under the same keys "anime" and "position_episode" by
         * loadAnimeFromIntent and onNewIntent, so the keys must stay in step.
         */
        fun start(context: Context, anime: Anime, position: Int) {
            val intent = Intent(context, AnimePlayer::class.java)
            intent.putExtra("anime", anime)
            intent.putExtra("position_episode", position)
            context.startActivity(intent)
        }
    }

    /**
     * Index into currentEpisode.links. prepareEpisode resets it to 0, onPlayerError advances it,
     * and the quality dialog or findDefaultQuality sets it.
     */
    private var selectedQualityIndex = 0
    /**
     * Position in milliseconds that onPrepared seeks to. It comes from the database in
     * prepareEpisode, or from the current position when the quality is switched.
     */
    private var savedPosition = 0L
    /**
     * Length of the media in milliseconds, taken in onPrepared. It stays 0 until then, and
     * updateProgress relies on that.
     */
    private var duration: Long = 0
    /**
     * Index into anime.episodes of the episode being played.
     */
    private var episodeIndex: Int = 0
    private lateinit var anime: Anime
    private lateinit var currentEpisode: Episode
    private lateinit var animeDb: AnimeDatabase
    private lateinit var gestureHandler: HandleGesturePlayer
    private lateinit var delayHandler: PlayerHandler
    /**
     * Reported by onVideoSizeChanged. They give the picture-in-picture aspect ratio and decide
     * whether the picture-in-picture menu item shows.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Flags chosen in setupSystemUi for the current API level. On levels below 17 they stay 0.
     */
    private var systemUiFlags: Int = 0
    private lateinit var pipParamsBuilder: PictureInPictureParams.Builder
    private var resumeOnStart = false
    /**
     * Copied from isTelevision. It lengthens messageDelay and changes how onKeyDown treats key
     * presses.
     */
    private var isTablet: Boolean = false
    private lateinit var rewardedAdStartPlayer: RewardedAdManager
    private lateinit var rewardedAdEndPlayer: RewardedAdManager
    private lateinit var interstitialStartPlayer: InterstitialChain
    private lateinit var interstitialEndPlayer: InterstitialChain
    /**
     * Milliseconds before message 1 hides the controls: 10,000 by default and 15,000 when isTablet
     * is set.
     */
    var messageDelay: Long = 10000
        private set

    /**
     * Holds the running link load. prepareEpisode disposes it and replaces it with a new one for
     * each episode, and onDestroy disposes it.
     */
    private var disposables = CompositeDisposable()

    /**
     * Counts the link batches through increment. It is reset when another episode or intent is
     * chosen.
     */
    private val loadLinkState = LoadLinkState()

    override fun onNewIntent(intent: Intent?) {
        // Reads the same extras that Launcher.start writes.
        val newAnime = intent?.getParcelableExtra<Anime>("anime")
        val newPosition = intent?.getIntExtra("position_episode", 0)
        // Returns early when the intent carries the same anime id and the same episode index, so
        // playback goes on. Example: id 5 episode 2 while playing id 5 episode 2 returns, but id 5
        // episode 3 reloads.
        if (newAnime?.id == anime.id && (newAnime!!.id != anime.id || episodeIndex == newPosition)) {
            return
        }

        // The old media is paused before anime and episodeIndex are replaced.
        findViewById<VideoView>(R.id.videoView).pause()
        anime = newAnime!!
        episodeIndex = newPosition!!
        loadLinkState.reset()
        // The drawer is rebuilt for the new anime's episode list, fresh start ads are loaded, and
        // the start-ad flow runs again as it does in onCreate.
        setupDrawer()
        setupEpisodesButton()
        initStartAds()
        playWithStartAd()
    }

    /**
     * The order matters. The anime is read before setupToolbar and setupEpisodesButton use it,
     * delayHandler exists before any listener posts to it, setContentView runs before any
     * findViewById, and initStartAds runs before playWithStartAd reads the ad managers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyStatusBarColor(Color.parseColor("#90000000"))

        setupSystemUi()

        loadAnimeFromIntent()

        animeDb = AnimeDatabase.getInstance(this)

        delayHandler = PlayerHandler(WeakReference(this))

        setContentView(R.layout.player)

        setupOrientation()

        readDeviceFlags()

        setupToolbar()

        setupEpisodesButton()

        setupVideoListeners()

        setupGestures()

        setupControls()

        setupPipParams()

        setupDrawer()

        setupBanner()

        initStartAds()

        playWithStartAd()
    }

    override fun onStop() {
        log("AnimePlayer", "onStop")
        // resumeOnStart records the state of isPlaying() when the activity stops, so onStart acts only if
        // isPlaying() was true at that point.
        if (findViewById<VideoView>(R.id.videoView).isPlaying()) {
            resumeOnStart = true
            findViewById<VideoView>(R.id.videoView).pause()
        }
        super.onStop()
    }

    /**
     * Resumes only the playback that onStop paused. The flag is cleared so later starts do not
     * restart a video the user paused.
     */
    override fun onStart() {
        if (resumeOnStart) {
            findViewById<VideoView>(R.id.videoView).start()
            resumeOnStart = false
        }
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // The app index entry is updated again on each resume.
        shareLink()
    }

    private fun loadAnimeFromIntent() {
        // Uses the keys written by Launcher.start. A missing episode index defaults to 0.
        anime = intent.getParcelableExtra("anime")
        episodeIndex = intent.getIntExtra("position_episode", 0)
    }

    @SuppressLint("NewApi")
    private fun setupSystemUi() {
        if (Build.VERSION.SDK_INT >= 19) {
            systemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else if (Build.VERSION.SDK_INT >= 17) {
            systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        window.decorView.systemUiVisibility = systemUiFlags

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        if (Build.VERSION.SDK_INT < 19) {
            // Below API 19 the controls follow the system bars. When the visibility is exactly
            // fullscreen plus hidden navigation the controls are hidden, and any other value shows
            // them.
            window.decorView
                .setOnSystemUiVisibilityChangeListener { visibility ->
                    if (visibility == View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                        animateHideControls()
                    } else {
                        animateShowControls()
                    }
                }
        }
    }

    private fun setupOrientation() {
        // Landscape locks to sensor landscape and pads the drawer container on the right by the
        // navigation bar height. Portrait locks to portrait and pads only the top by the status
        // bar height.
        val screenOrientation = PreferenceStore.getScreenOrientationPlayer(this)
        if (screenOrientation == ScreenOrientationPlayer.LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            findViewById<FrameLayout>(R.id.navigation)
                .setPadding(0, getStatusBarHeight(),
                    getNavigationBarHeight(), 0)
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            findViewById<FrameLayout>(R.id.navigation)
                .setPadding(0, getStatusBarHeight(),
                    0, 0)
        }

        // The icon drawn is the lock for the other orientation from the one now stored.
        findViewById<ImageButton>(R.id.screenOrientation).setImageResource(
                if (screenOrientation == ScreenOrientationPlayer.LANDSCAPE)
                R.drawable.ic_screen_lock_portrait_white_24dp
            else R.drawable.ic_screen_lock_landscape_white_24dp)
    }

    private fun initStartAds() {
        // New managers are built on each call, so onNewIntent gets fresh ones. Both load the
        // start-play config, and playWithStartAd checks isCurrentReady right after, so an ad not
        // yet ready is passed over.
        rewardedAdStartPlayer = RewardedAdManager(this)
        rewardedAdStartPlayer.loadNetworks(AppConfig.getAdConfigStartPlay())
        rewardedAdStartPlayer.loadCurrent()

        interstitialStartPlayer = InterstitialChain(this)
        interstitialStartPlayer.loadConfig(AppConfig.getAdConfigStartPlay())
        interstitialStartPlayer.loadCurrent()

        log("AnimePlayer", "initRewardedAdStartPlayer ${AppConfig.getAdConfigStartPlay()}")
    }

    private fun initEndAds() {
        // Called from checkRecentAndPlay. onBackPressed and onDestroy read these managers.
        rewardedAdEndPlayer = RewardedAdManager(this)
        rewardedAdEndPlayer.loadNetworks(AppConfig.getAdConfigEndPlay())
        rewardedAdEndPlayer.loadCurrent()

        interstitialEndPlayer = InterstitialChain(this)
        interstitialEndPlayer.loadConfig(AppConfig.getAdConfigEndPlay())
        interstitialEndPlayer.loadCurrent()

        log("AnimePlayer", "initRewardedAdEndPlayer ${AppConfig.getAdConfigEndPlay()}")
    }

    private fun readDeviceFlags() {
        isTablet = isTelevision
        // For example, with isTelevision true the controls stay up 15 seconds instead of 10.
        if (isTablet) messageDelay = 15000
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(Color.WHITE)
        findViewById<Toolbar>(R.id.toolbar).setSubtitleTextColor(Color.WHITE)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp)
        toolbar.title = anime.title
        setSupportActionBar(toolbar)
        // With home-as-up enabled, the arrow arrives in onOptionsItemSelected as android.R.id.home
        // and goes to onBackPressed.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupEpisodesButton() {
        val episodes = findViewById<Button>(R.id.episodes)
        // Hidden for a single anime, since there is no other episode to pick.
        episodes.visibility = if (anime.isSingleAnime) View.GONE else View.VISIBLE
    }

    private fun setupVideoListeners() {
        // The activity itself receives the buffer, prepared and completion callbacks.
        findViewById<VideoView>(R.id.videoView).setOnBufferUpdateListener(this)
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener(this)
        findViewById<VideoView>(R.id.videoView).setOnCompletionListener(this)

        findViewById<VideoView>(R.id.videoView).setAnalyticsListener(object : NoOpAnalyticsListener() {
            override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
                // 2 = buffering, 3 = ready
                when (playbackState) {
                    2 -> findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                    3 -> {
                        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        if (playWhenReady) {
                            findViewById<ImageButton>(R.id.play).setImageResource(R.drawable.ic_pause_white_24dp)
                            // Starts the tick chain. updateProgress posts message 0 again every
                            // second until removeMessages(0) stops it when playback is not wanted.
                            delayHandler.sendEmptyMessage(0)
                        } else {
                            findViewById<ImageButton>(R.id.play).setImageResource(R.drawable.ic_play_arrow_white_24dp)
                            delayHandler.removeMessages(0)
                        }
                        // Saves on each move to ready, so resuming, seeking or switching quality
                        // records the position.
                        saveProgress()
                        EventBus.getDefault().post(BusEvent.CHANGED_CURRENT_EPISODE)
                    }
                    else -> {}
                }
            }

            override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: ExoPlaybackException) {
                // Falls through to the next link when playback fails. Example: with 3 links an
                // error at index 0 plays 1, then 2, and an error at 2 plays nothing further.
                if (selectedQualityIndex < currentEpisode.links.size - 1) {
                    selectedQualityIndex += 1
                    playCurrentLink()
                }
            }

            override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, surface: Surface?) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }

            override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
                videoWidth = width
                videoHeight = height
                // Makes onPrepareOptionsMenu run again, so the picture-in-picture item can appear
                // now that a width is known.
                invalidateOptionsMenu()
            }
        })
    }

    private fun setupGestures() {
        // Touches reach gestureHandler only on API 18 and up. Returning true consumes every touch,
        // and releasing a finger hides the swipe overlay.
        gestureHandler = HandleGesturePlayer(this, findViewById(R.id.videoView), this)
        findViewById<VideoView>(R.id.videoView).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    findViewById<TextView>(R.id.infoSwipe).visibility = View.GONE
                }

                if (Build.VERSION.SDK_INT >= 18) {
                    gestureHandler.handleTouch(event)
                }
                return true
            }

        })
    }

    private fun setupControls() {
        findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        // The bar runs from 0 to 100 percent. Example: duration 1,200,000 ms and
                        // progress 25 seeks to 300,000 ms. Updates made by updateProgress have
                        // fromUser false, so they do not seek.
                        val position = duration * progress / 100
                        findViewById<VideoView>(R.id.videoView).seekTo(position)
                    }
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    // The hide timer is cancelled while the thumb is dragged and started again on
                    // release.
                    delayHandler.removeMessages(1)
                }
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    delayHandler.sendEmptyMessageDelayed(1, messageDelay)
                }
            })

        findViewById<Button>(R.id.quality).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val builder = MaterialDialog(this@AnimePlayer)
                if (currentEpisode.links.isNotEmpty()) {
                    // Items are built in link order, so the chosen index lines up with
                    // currentEpisode.links and with selectedQualityIndex.
                    val items = ArrayList<String>()
                    for (link in currentEpisode.links) {
                        items.add("${link.quality} - ${link.label}")
                    }

                    builder.title(R.string.choose_qualities, null)
                            .singleChoiceItems(null, items, null, selectedQualityIndex, true) { _, which, text ->
                                log("AnimePlayer", "$which $text")
                                // Picking the current quality again does nothing. Otherwise the
                                // current position is saved so that onPrepared() seeks the new link back to
                                // it.
                                if (which != selectedQualityIndex) {
                                    selectedQualityIndex = which
                                    savedPosition = findViewById<VideoView>(R.id.videoView).getCurrentPosition()
                                    playCurrentLink()
                                }
                            }
                            .positiveButton(R.string.play, null, null)
                            .negativeButton(R.string.cancel)
                            .onDialogDismiss {
                                // Closing the dialog in any way resumes playback and restarts the
                                // hide timer.
                                findViewById<VideoView>(R.id.videoView).start()
                                scheduleHideControls()
                            }
                            .onDialogShow { _ ->
                                findViewById<VideoView>(R.id.videoView).pause()
                                // Opening the dialog pauses playback and stops the controls from
                                // hiding under it.
                                delayHandler.removeMessages(1)
                            }
                }
                builder.show()
            }
        })

        findViewById<ImageButton>(R.id.play).setOnClickListener {
            // Only toggles playback. The icon is updated later by the analytics state callback.
            if (findViewById<VideoView>(R.id.videoView).isPlaying()) {
                findViewById<VideoView>(R.id.videoView).pause()
            } else {
                findViewById<VideoView>(R.id.videoView).start()
            }
        }

        findViewById<ImageButton>(R.id.screenOrientation).setOnClickListener {
            val newOrientation: ScreenOrientationPlayer
            val screenOrientation = PreferenceStore.getScreenOrientationPlayer(this)
            if (screenOrientation == ScreenOrientationPlayer.LANDSCAPE) {
                newOrientation = ScreenOrientationPlayer.PORTRAIT
                findViewById<ImageButton>(R.id.screenOrientation).setImageResource(R.drawable.ic_screen_lock_portrait_white_24dp)
            } else {
                newOrientation = ScreenOrientationPlayer.LANDSCAPE
                findViewById<ImageButton>(R.id.screenOrientation).setImageResource(R.drawable.ic_screen_lock_landscape_white_24dp)
            }
            // Flips the stored preference, then setupOrientation applies the new lock, padding and
            // icon.
            PreferenceStore.setScreenOrientationPlayer(this, newOrientation)
            setupOrientation()
        }

        findViewById<ImageButton>(R.id.foward10).setOnClickListener {
            val videoView = findViewById<VideoView>(R.id.videoView)
            // Skips 10 seconds, clamped to the duration. Example: 1,195,000 ms of 1,200,000 ms
            // seeks to 1,200,000 ms.
            var forwardTo = videoView.getCurrentPosition() + 10000
            if (forwardTo > videoView.getDuration()) {
                forwardTo = videoView.getDuration()
            }

            findViewById<VideoView>(R.id.videoView).seekTo(forwardTo)
        }

        findViewById<ImageButton>(R.id.rewind10).setOnClickListener {
            val videoView = findViewById<VideoView>(R.id.videoView)
            // Goes back 10 seconds, clamped at 0. Example: 4,000 ms seeks to 0.
            var rewindTo = videoView.getCurrentPosition() - 10000

            if (rewindTo < 0) rewindTo = 0

            findViewById<VideoView>(R.id.videoView).seekTo(rewindTo)
        }

        findViewById<SquareButton>(R.id.playbackSpeed).setOnClickListener {
            val videoView = findViewById<VideoView>(R.id.videoView)
            showPlaybackSpeedDialog(
                videoView.getPlaybackSpeed()
            ) {
                videoView.setPlaybackSpeed(it)
                // The label shows the chosen speed with an X, for example 1.5X.
                findViewById<SquareButton>(R.id.playbackSpeed).text = "${it}X"
            }
        }
    }

    private fun updatePlaybackSpeedLabel() {
        // Called from onPrepared, after prepareEpisode has reset the speed to 1.
        findViewById<SquareButton>(R.id.playbackSpeed).text = "${findViewById<VideoView>(
            R.id.videoView).getPlaybackSpeed()}X"
    }

    private fun setupDrawer() {
        try {
            // Puts an episode list for the current anime into the navigation container, replacing
            // any list already there. Any exception is printed and the rest of the setup is
            // skipped.
            val newInstance = ChooseEpisodeFragment.newInstance(anime)
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.navigation, newInstance).commit()

            findViewById<Button>(R.id.episodes).setOnClickListener {
                // The episodes button opens the drawer from the end edge.
                findViewById<DrawerLayout>(R.id.drawer).openDrawer(Gravity.END)
            }
            findViewById<DrawerLayout>(R.id.drawer).addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                }

                override fun onDrawerClosed(drawerView: View) {
                    // Closing starts the hide timer and opening cancels it, so the controls are not
                    // hidden while the drawer is used.
                    delayHandler.sendEmptyMessageDelayed(1, messageDelay)
                }

                override fun onDrawerOpened(drawerView: View) {
                    delayHandler.removeMessages(1)
                }

                override fun onDrawerStateChanged(newState: Int) {
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupBanner() {
        // The banner loads only when the config allows it and matchId holds. Otherwise it is
        // removed from the layout.
        if (AppConfig.isShowBannerInPlayer() && matchId) {
            findViewById<XyzBanner>(R.id.banner).loadConfig(AppConfig.getBannerConfigPlayer())
            findViewById<XyzBanner>(R.id.banner).setSize(BannerWrapper.BannerSize.SMALL)
            findViewById<XyzBanner>(R.id.banner).loadCurrent()
        } else findViewById<XyzBanner>(R.id.banner).visibility = View.GONE
    }

    @TargetApi(26)
    private fun setupPipParams() {
        // The builder is created only when picture-in-picture is supported. enterPictureInPicture
        // and the menu item use the same check before touching it.
        if (isPipSupported()) {
            pipParamsBuilder = PictureInPictureParams.Builder()
        }
    }

    fun updateProgress() {
        // Skipped until onPrepared() has set duration, which avoids dividing by zero. Example: position
        // 360,000 ms of 1,440,000 ms sets the bar to 25.
        if (duration > 0) {
            val position = findViewById<VideoView>(R.id.videoView).getCurrentPosition()
            findViewById<TextView>(R.id.current).text = position.formatDuration()
            findViewById<SeekBar>(R.id.seekbar).progress = (position * 100 / duration).toInt()
        }

        // Posts itself again, so one message 0 keeps the display updating each second until the
        // message is removed.
        delayHandler.sendEmptyMessageDelayed(0, 1000)
    }

    override fun onPrepared() {
        // Turns back on the controls that prepareEpisode disabled.
        findViewById<ImageButton>(R.id.play).isEnabled = true
        findViewById<ImageButton>(R.id.foward10).isEnabled = true
        findViewById<ImageButton>(R.id.rewind10).isEnabled = true
        findViewById<SeekBar>(R.id.seekbar).isEnabled = true
        findViewById<SquareButton>(R.id.playbackSpeed).isEnabled = true

        duration = findViewById<VideoView>(R.id.videoView).getDuration()
        findViewById<TextView>(R.id.total).text = duration.formatDuration()
        animateHideControls()
        hideSystemUi()
        updatePlaybackSpeedLabel()
        // Seeks only when the saved position is strictly between 0 and the duration. Example: 0
        // (never watched) or 1,440,000 of a 1,440,000 ms episode plays from the start.
        if (savedPosition in 1 until duration) {
            findViewById<VideoView>(R.id.videoView).seekTo(savedPosition)
        }
    }

    override fun onCompletion() {
        log("AnimePlayer", "onCompletion")
        // Saves the finished episode, then moves to the next one. With 12 episodes, finishing
        // index 11 stops there.
        saveProgress()
        if (episodeIndex < anime.episodes.size - 1) {
            episodeIndex++
            currentEpisode = anime.episodes[episodeIndex]
            prepareEpisode()
        }
    }

    override fun onBufferingUpdate(percent: Int) {
        // ExoMedia reports a 0 to 100 percentage, which matches the seek bar range directly.
        findViewById<SeekBar>(R.id.seekbar).secondaryProgress = percent
    }

    override fun onBrightnessChanged(value: Int) {
        // The overlay appears only when the matching preference is on, and it shows the raw value
        // from the gesture handler. onTouch hides it on release.
        if (PreferenceStore.isEnableSwipeChangeBrightness(this)) {
            findViewById<TextView>(R.id.infoSwipe).visibility = View.VISIBLE
            findViewById<TextView>(R.id.infoSwipe)
                .setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this,
                    R.drawable.ic_brightness_high_white_96dp), null, null, null)

            findViewById<TextView>(R.id.infoSwipe).text = value.toString()
        }
    }

    override fun onVolumeChanged(value: Int) {
        // Same overlay as for brightness, with a volume icon and the volume preference.
        if (PreferenceStore.isEnableSwipeChangeVolume(this)) {
            findViewById<TextView>(R.id.infoSwipe).visibility = View.VISIBLE
            findViewById<TextView>(R.id.infoSwipe)
                .setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this,
                    R.drawable.ic_volume_up_white_96dp), null, null, null)

            findViewById<TextView>(R.id.infoSwipe).text = value.toString()
        }
    }

    override fun onSeekEnd() {
        // Hides the seek overlay that onSeeking shows.
        findViewById<TextView>(R.id.time_seek).visibility = View.GONE
    }

    override fun onSeeking(seekDelta: Long, seekPosition: Int) {
        findViewById<TextView>(R.id.time_seek).visibility = View.VISIBLE
        // Shows the target position followed by the delta in brackets with any plus removed.
        // Example: seekPosition 95,000 and delta 15,000 give "+01 : 35(00 : 15)". A negative delta
        // keeps its minus.
        findViewById<TextView>(R.id.time_seek).text = formatTime(seekPosition.toLong()) + "(" + formatTime(
            seekDelta).replace("+", "") + ")"
    }

    private fun formatTime(millis: Long): String {
        // Prefixes + or - and does not wrap into hours. Example: 3,725,000 ms is 3,725 s, giving
        // 62 minutes and 5 seconds, shown as "+62 : 05".
        val isNegative = millis < 0
        val totalSeconds = (Math.abs(millis) / 1000).toInt()
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60
        val secondsText: String = if (seconds < 10) "0$seconds" else seconds.toString() + ""
        val minutesText = if (minutes < 10) "0$minutes" else "" + minutes.toString()
        val sb = StringBuilder()
        sb.append(if (isNegative) "-" else "+")
        sb.append(minutesText)
        sb.append(" : ")
        sb.append(secondsText)
        return sb.toString()
    }

    override fun onSingleTap() {
        // animateHideControls moves the toolbar up by its height, so a negative translation means
        // the controls are off screen. In that case hideControls brings them back, and otherwise
        // showControls hides them.
        if (findViewById<Toolbar>(R.id.toolbar).getTranslationY() < 0) {
            hideControls()
        } else {
            showControls()
        }
    }

    private fun isControlsVisible(): Boolean {
        // A translation of 0 means animateShowControls has put the toolbar back.
        return findViewById<Toolbar>(R.id.toolbar).getTranslationY()  >= 0
    }

    private fun hideControls() {
        // Reveals the system bars and the controls, then starts the timer that hides them again.
        showSystemUi()
        animateShowControls()
        scheduleHideControls()
    }

    private fun showControls() {
        // Hides the system bars and slides the controls away at once.
        hideSystemUi()
        animateHideControls()
    }

    override fun onEpisodeSelected(position: Int) {
        log("AnimePlayer", "onChangedEpisode $position")
        episodeIndex = position
        // The tracker is cleared before prepareEpisode disposes the old link load and starts
        // loading links for the new episode.
        loadLinkState.reset()
        prepareEpisode()
        // The drawer is closed after the new episode has started loading.
        findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
    }

    private fun playWithStartAd() {
        log("AnimePlayer", anime.episodes.toString())
        if (AppConfig.isShowAdWhenStartPlay()) {
            // One listener serves both ad types. Only onAdClosed moves on to playback.
            val listener = object : AdUnit.AdListener {
                override fun onAdLoaded() {
                }

                override fun onAdImpression() {
                }

                override fun onAdClicked() {
                }

                override fun onAdOpened() {
                }

                override fun onAdClosed() {
                    log("AnimePlayer", "onAdClosed")
                    checkRecentAndPlay()
                }

                override fun onAdFailed() {
                }

            }
            rewardedAdStartPlayer.setListener(listener)
            interstitialStartPlayer.setListener(listener)

            // A rewarded ad is preferred to an interstitial. When neither is ready, playback
            // starts at once.
            if (rewardedAdStartPlayer.isCurrentReady()) {
                rewardedAdStartPlayer.showCurrent()
            } else {
                if (interstitialStartPlayer.isCurrentReady()) {
                    interstitialStartPlayer.showCurrent()
                } else {
                    checkRecentAndPlay()
                }
            }
        } else {
            checkRecentAndPlay()
        }
    }

    private fun checkRecentAndPlay() {
        // End ads are loaded here, once the start ad is over or was skipped.
        initEndAds()
        findViewById<Toolbar>(R.id.toolbar).title = anime.title
        findViewById<VideoView>(R.id.videoView).pause()

        if (animeDb.isRecentPlay(anime.id)) {
            // The stored value is compared with episode ids. The loop turns it into an index,
            // keeping the last match, and it stays 0 when none matches.
            val lastEpIndex = animeDb.getLastEpisode(anime.id)
            var lastEpPosition = 0

            for ((index, ep) in anime.episodes.withIndex()) {
                if (ep.id == lastEpIndex) {
                    lastEpPosition = index
                }
            }

            // Asks only when the stored episode differs from the requested one. The dialog cannot
            // be cancelled, so one of the two buttons decides which episode plays.
            if (lastEpPosition != episodeIndex) {
                val builder = MaterialDialog(this)
                builder
                    .cancelable(false)
                    .message(null, "Bạn đang xem dở Tập ${anime.episodes.get(lastEpPosition).title}. Bạn có muốn xem tiếp tập này?")
                    .positiveButton(R.string.play_continue, null) {
                        episodeIndex = lastEpPosition
                        prepareEpisode()
                        builder.dismiss()
                    }
                    .negativeButton(R.string.play_over, null) {
                        prepareEpisode()
                        builder.dismiss()
                    }
                    .show()
            } else {
                prepareEpisode()
            }
        } else {
            prepareEpisode()
        }
    }

    override fun onLinksLoaded(links: List<LinkPlay>) {
        log("AnimePlayer", "${currentEpisode.links.size} ${links.size} ${links}")
        // Several sources can report for one episode, so links are appended, not replaced.
        currentEpisode.links += links
        loadLinkState.increment()
        // The quality button appears once any link exists.
        findViewById<Button>(R.id.quality).visibility = if (currentEpisode.links.isNotEmpty()) View.VISIBLE else View.GONE
        // Playback is started from this batch only when isPlaying() is false. Later batches just extend
        // the quality list.
        if (!findViewById<VideoView>(R.id.videoView).isPlaying()) {
            if (PreferenceStore.isStartPlayMaxQuality(this)) {
                // With the max-quality preference set, the first link of 720 or more is picked.
                selectedQualityIndex = findDefaultQuality()
            }
            playCurrentLink()
        }
    }

    private fun findDefaultQuality(): Int {
        // Returns the first link in list order whose quality is 720 or more, or the current index
        // otherwise. Example: qualities [360, 720, 1080] give index 1.
        for ((index, link) in currentEpisode.links.withIndex()) {
            if (link.quality >= 720) return index
        }
        return selectedQualityIndex
    }

    private fun prepareEpisode() {
        log("AnimePlayer", "$episodeIndex ${anime.episodes.size}")
        // An index past the end of the episode list shows the error dialog and loads nothing.
        if (episodeIndex < anime.episodes.size) {
            // The controls stay disabled until onPrepared() runs for the new media.
            findViewById<ImageButton>(R.id.play).isEnabled = false
            findViewById<SeekBar>(R.id.seekbar).isEnabled = false
            findViewById<ImageButton>(R.id.rewind10).isEnabled = false
            findViewById<ImageButton>(R.id.foward10).isEnabled = false
            findViewById<SquareButton>(R.id.playbackSpeed).isEnabled = false
            findViewById<SeekBar>(R.id.seekbar).isEnabled = false
            findViewById<SeekBar>(R.id.seekbar).secondaryProgress = 0
            findViewById<SeekBar>(R.id.seekbar).progress = 0
            findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            // Each new episode starts at normal speed, and onPrepared updates the label to match.
            findViewById<VideoView>(R.id.videoView).setPlaybackSpeed(1f)
            findViewById<VideoView>(R.id.videoView).pause()
            currentEpisode = anime.episodes[episodeIndex]
            // Links are gathered afresh, so an episode played again does not list them twice.
            currentEpisode.links.clear()
            // Quality choice starts again from the first link of the new list.
            selectedQualityIndex = 0
            findViewById<Toolbar>(R.id.toolbar).subtitle = "Tập ${currentEpisode.title}"
            findViewById<Button>(R.id.episodes).text = "Tập ${currentEpisode.title}"

            // Read here and applied in onPrepared() once the duration is known.
            savedPosition = animeDb.getEpisodePosition(currentEpisode)
            // A load still running for the episode before is disposed, so its links are not
            // added to this one.
            disposables.dispose()
            // The returned CompositeDisposable is kept so the next episode or onDestroy can stop
            // it. Results arrive through onLinksLoaded.
            disposables = AnimeProvider.loadLinksFromAllSources(anime, episodeIndex, this)
        } else {
            showPlayError()
        }
    }

    private fun playCurrentLink() {
        // An index past the end of the list does nothing. A link with an empty URL shows the error
        // dialog.
        if (selectedQualityIndex < currentEpisode.links.size) {
            val link = currentEpisode.links[selectedQualityIndex]
            if (link.link.isNotEmpty()) {
                findViewById<VideoView>(R.id.videoView).setVideoURI(Uri.parse(link.link), buildMediaSource(link.link))
                // The quality button shows the quality number of the link now playing.
                findViewById<Button>(R.id.quality).text = "${link.quality}"
                findViewById<VideoView>(R.id.videoView).requestFocus()
                findViewById<VideoView>(R.id.videoView).start()
            } else {
                showPlayError()
            }
        }
    }

    private fun showPlayError() {
        MaterialDialog(this)
                .title(R.string.title_dialog_error_play, null)
                .message(R.string.warning_error_play, null)
                .negativeButton(R.string.ok)
                .show()
    }

    private fun buildMediaSource(url: String): MediaSource {
        // Uses the shared user agent, 8,000 ms connect and read timeouts, and allows redirects
        // across protocols.
        val dataSourceFactory = DefaultHttpDataSourceFactory(UserAgentProvider.getUserAgent(), null, 8000, 8000, true)
        return when {
            // Any URL containing "m3u8" is read as HLS. All other URLs go to the extractor source
            // for single files.
            url.contains("m3u8") -> HlsMediaSource.Factory(DataSource.Factory { dataSourceFactory.createDataSource() }).createMediaSource(Uri.parse(url))
            else -> ExtractorMediaSource.Factory(DataSource.Factory { dataSourceFactory.createDataSource() }).createMediaSource(Uri.parse(url))
        }
    }

    private fun showSystemUi() {
        // XOR flips the fullscreen, hide-navigation and layout-stable bits of the current value.
        // Starting from hideSystemUi's flags, where all three are set, this clears them and keeps
        // LAYOUT_HIDE_NAVIGATION, so the bars reappear.
        var flags = (window.decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_FULLSCREEN xor
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) xor View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (Build.VERSION.SDK_INT >= 19) {
            flags = flags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        window.decorView.systemUiVisibility = flags
    }

    @SuppressLint("NewApi")
    private fun hideSystemUi() {
        // Sets the full set of hide flags, adding sticky immersive on API 19 and up.
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if (Build.VERSION.SDK_INT >= 19) {
            flags = flags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            flags = flags or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        window.decorView.systemUiVisibility = flags
    }

    private fun scheduleHideControls() {
        // When the message arrives, PlayerHandler hides the system bars and the controls.
        delayHandler.sendEmptyMessageDelayed(1, messageDelay)
    }

    private fun animateHideControls() {
        // The toolbar slides up by its own height, the bottom bar slides down by its own height,
        // and the banner slides up by its margin plus its height. The drawer is closed as well.
        findViewById<Toolbar>(R.id.toolbar).animate().translationY(-findViewById<Toolbar>(R.id.toolbar).getHeight().toFloat()).start()
        findViewById<LinearLayout>(R.id.bottom).animate().translationY(findViewById<LinearLayout>(R.id.bottom).getHeight().toFloat()).start()
        findViewById<XyzBanner>(R.id.banner).animate().translationY(-resources.getDimensionPixelOffset(R.dimen.margin_top_banner_player).toFloat() - resources.getDimensionPixelOffset(R.dimen.banner_height)).start()
        findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
    }

    private fun animateShowControls() {
        // Any pending hide is cancelled before the controls slide back to 0.
        delayHandler.removeMessages(1)
        findViewById<Toolbar>(R.id.toolbar).animate().translationY(0f).start()
        findViewById<LinearLayout>(R.id.bottom).animate().translationY(0f).start()
        findViewById<XyzBanner>(R.id.banner).animate().translationY(0f).start()
    }

    private fun saveProgress() {
        // Marks the anime as recently played with the current episode id, then stores the position
        // and length read from the video view, not from the duration field. A bus event tells
        // other screens to refresh.
        val db = AnimeDatabase.getInstance(this)
        db.setRecentPlay(anime.copy(), currentEpisode.id, true)
        val currentPosition = findViewById<VideoView>(R.id.videoView).getCurrentPosition()
        val duration = findViewById<VideoView>(R.id.videoView).getDuration()
        db.saveEpisodePosition(anime, currentEpisode, currentPosition, duration)
        EventBus.getDefault().post(BusEvent.UPDATE_PROGRESS_PLAY_EPISODES)
    }

    private fun enterPictureInPicture() {
        if (isPipSupported()) {
            // Hides the controls, then enters picture-in-picture with the video's aspect ratio.
            if (findViewById<VideoView>(R.id.videoView) == null) return
            animateHideControls()
            try {
                val rectangle = Rational(videoWidth, videoHeight)
                pipParamsBuilder.setAspectRatio(rectangle).build()
                enterPictureInPictureMode(pipParamsBuilder.build())
            } catch (e: Exception) {
                e.printStackTrace()
                val rectangle = Rational(16, 9)
                pipParamsBuilder.setAspectRatio(rectangle).build()
                enterPictureInPictureMode(pipParamsBuilder.build())
            }

        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // The controls are hidden in picture-in-picture. On leaving it they return and the hide
        // timer starts.
        if (isInPictureInPictureMode) {
            animateHideControls()
        } else {
            animateShowControls()
            delayHandler.sendEmptyMessageDelayed(1, messageDelay)
        }
    }

    private fun isPipSupported(): Boolean {
        // Needs API 26 and a device that declares the picture-in-picture feature.
        return Build.VERSION.SDK_INT >= 26 && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.player, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Stays hidden until a video size has been reported and the device supports
        // picture-in-picture.
        menu?.findItem(R.id.pip)?.isVisible = videoWidth > 0 && isPipSupported()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
        } else if (id == R.id.pip) {
            // Progress is saved before the window shrinks.
            saveProgress()
            enterPictureInPicture()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showConfirmExitDialog() {
        // Pauses playback and stops the controls from hiding while the dialog is up. The dialog
        // cannot be cancelled, and choosing to stay resumes playback and restarts the hide timer.
        findViewById<VideoView>(R.id.videoView).pause()
        delayHandler.removeMessages(1)
        val builder = MaterialDialog(this)
        builder.message(R.string.confirm_exit_play, null)
                .cancelable(false)
                .positiveButton(R.string.exit, null) {
                    finish()
                }
                .negativeButton(R.string.cancel, null) {
                    findViewById<VideoView>(R.id.videoView).start()
                    delayHandler.sendEmptyMessageDelayed(1, messageDelay)
                    builder.dismiss()
                }
                .show()
    }

    override fun finish() {
        // Every exit path reports RESULT_OK to the caller.
        setResult(RESULT_OK)
        super.finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // When isTablet is set and the controls are hidden, the first key press only brings them
        // back and is consumed.
        if (isTablet && !isControlsVisible()) {
            hideControls()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent?): Boolean {
        return super.onKeyMultiple(keyCode, repeatCount, event)
    }

    private fun shareLink() {
        // Builds an index entry with a fixed name, text and URL and submits it to Firebase App
        // Indexing.
        val shortLink = Indexable.Builder().setName("Cartoon Box - Xem hoat hinh mien phi, anime vietsub")
            .setText("Xem anime voi Cartoon Box - Xem hoat hinh mien phi, anime vietsub")
            .setUrl("https://share.example/player")
            .build()
        FirebaseAppIndex.getInstance().update(shortLink)
    }

    override fun onBackPressed() {
        // The back press is handled in order: close the drawer first, then ask for confirmation
        // when isPlaying() is true, and otherwise log the event and leave.
        if (findViewById<DrawerLayout>(R.id.drawer).isDrawerOpen(Gravity.END)) {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
        }
        else if (findViewById<VideoView>(R.id.videoView).isPlaying()) {
            showConfirmExitDialog()
        } else {
            // Records whether end ads are enabled and whether either end ad is ready.
            Answers.getInstance().logCustom(CustomEvent("PressBackPlayer")
                    .putCustomAttribute("ShowAdsEndPlayer", AppConfig.isShowAdWhenEndPlay().toString())
                    .putCustomAttribute("CanShowAdsEndPlayer", ((rewardedAdEndPlayer.isCurrentReady() or interstitialEndPlayer.isCurrentReady())).toString()))
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Shows an end ad when the config allows it, matchId holds and the current episode has
        // links. A ready rewarded ad is preferred to the interstitial.
        if (AppConfig.isShowAdWhenEndPlay() && matchId && hasCurrentLinks()) {
            if (rewardedAdEndPlayer.isCurrentReady()) {
                rewardedAdEndPlayer.showCurrent()
            } else interstitialEndPlayer.showCurrent()
        }

        // Stops any link load still running, then frees the player and the banner.
        disposables.dispose()
        findViewById<VideoView>(R.id.videoView).release()
        findViewById<XyzBanner>(R.id.banner).destroy()
        super.onDestroy()
    }

    private fun hasCurrentLinks(): Boolean {
        // currentEpisode is set only in prepareEpisode and onCompletion(), so before the first prepare it is
        // not initialized.
        return this::currentEpisode.isInitialized && currentEpisode.links.isNotEmpty()
    }
}
