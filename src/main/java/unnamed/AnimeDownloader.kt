/*
 * Saves episodes into a subfolder per anime under the configured download folder and uses the
 * downloader chosen through DownloaderFactory. Each request checks that storage is mounted, that
 * the target file does not exist yet and that the downloader is available. If all three hold, it
 * shows a ready interstitial when the config allows, replaces the ad chain, starts the download
 * and logs an Answers event. The companion lets the user change the shared downloader setting that
 * DownloaderFactory reads on every request.
 */
package unnamed

import com.afollestad.materialdialogs.MaterialDialog
import android.content.Context
import android.os.Environment
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import android.widget.Toast
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.downloadmanager.wrapper.DownloadProvider
import java.io.File

/**
 * Downloads episodes into one folder per anime under the download folder, showing a loaded ad first
 * when the config allows it.
 */
class AnimeDownloader(private val context: Context) {
    /**
     * Set once in init from the preference, so a later change of the download folder does not
     * reach an existing instance.
     */
    private lateinit var folderDownloaded: File
    /**
     * Replaced with a newly loaded chain each time one is shown, so every shown ad is followed by
     * a fresh chain.
     */
    private lateinit var interstitial : InterstitialChain

    init {
        // The root folder is made only when storage is mounted here; downloadEpisode checks the
        // storage state again before it uses the folder.
        folderDownloaded = File(PreferenceStore.getFolderDownload(context))
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            if (!folderDownloaded.exists()) {
                folderDownloaded.mkdirs()
            }
        }

        initInterstitialAd()
    }

    private fun initInterstitialAd() {
        interstitial = InterstitialChain(context)
        interstitial.loadConfig(AppConfig.getAdConfigDownload())
        interstitial.loadCurrent()
    }

    fun downloadEpisode(linkPlay: LinkPlay, anime: Anime, episode: Episode) {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // Colons and exclamation marks are removed and hyphens become spaces, so "Re:Zero -
            // Start!" becomes "ReZero   Start", which is used as both the folder name and the
            // folder passed to the downloader.
            val animeTitle = anime.title.replace(":", "").replace("-", " ").replace("!", "")

            val animeDownloadFolder = File(folderDownloaded, animeTitle)
            if (!animeDownloadFolder.exists()) {
                animeDownloadFolder.mkdirs()
            }


            val downloader = DownloaderFactory.create(context)
            // This is the same name handed to download below, and SystemDownloader writes to the
            // same subfolder of the download folder, so this check finds files it has already saved.
            val fileName = "${episode.title}_${linkPlay.quality}_${linkPlay.label}.mp4"
            val episodeFile = File(animeDownloadFolder, fileName)
            if (episodeFile.exists()) {
                MaterialDialog(context).show {
                    message(R.string.alert_file_exists)
                    positiveButton(R.string.ok)
                }
            } else {
                if (downloader.isAvailable()) {
                    // Both conditions must hold; download is called right after showCurrent
                    // returns, and the new chain replaces the one just shown.
                    if (interstitial.isCurrentReady() && AppConfig.isShowAdWhenDownload()) {
                        interstitial.showCurrent()
                        initInterstitialAd()
                    }
                    downloader.download(
                        linkPlay.link,
                        animeTitle,
                        "${episode.title}_${linkPlay.quality}_${linkPlay.label}.mp4"
                    )
                    // Logged as soon as download returns, which includes the case where
                    // BaseDownloader only opened the mobile data dialog.
                    postDownloadEvent()
                } else {
                    // For AdmDownloader this opens the install dialog; the base class does nothing
                    // here.
                    downloader.onUnavailable()
                }
            }
        } else {
            // When storage is not mounted, no folder is made and nothing is queued.
            Toast.makeText(context, R.string.error_external_not_mounted, Toast.LENGTH_SHORT).show()
        }
    }

    private fun postDownloadEvent() {
        val tracker = Answers.getInstance()
        val event = CustomEvent("Download")
        tracker.logCustom(event)
    }

    companion object {
        fun showDownloaderChooser(context: Context, onChangeDownloader: () -> Unit) {
            val curDownloader = downloader
            val downloaders = DownloadProvider.values()
            // Marks the current choice so the list opens with it selected.
            val initialSelection = downloaders.indexOf(curDownloader)

            val titles = mutableListOf<String>()
            for (p in downloaders) {
                titles.add(p.toString())
            }

            MaterialDialog(context).show {
                title(R.string.title_dialog_choose_downloader)
                // With waitForPositiveButton false, the callback runs as soon as an item is
                // tapped, with no confirm step.
                listItemsSingleChoice(
                    items = titles,
                    initialSelection = initialSelection,
                    waitForPositiveButton = false
                ) { _, selectedIndex, _ ->
                    downloader = downloaders[selectedIndex]
                    // Runs after the new choice is stored, so the callback and later
                    // DownloaderFactory calls see it.
                    onChangeDownloader()
                }
            }
        }
    }
}
