/*
 * Builds the settings screen from a preferences XML resource and wires each preference to a
 * dialog, an intent or a package-level setting. onCreatePreferences runs the setup helpers once.
 * The download helper reruns itself after the provider or folder changes, so its summaries and
 * enabled states follow the new values. Choosing a folder goes through the storage permission
 * helpers, which call back into showFolderPicker, runPermissionRequest,
 * showStoragePermissionRationale or showAppSettingsPrompt, depending on whether the permission is
 * granted. Google sign-in starts from the sync switch and finishes in onActivityResult under
 * request code 100.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_AUTO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import permissions.dispatcher.PermissionRequest
import xyz.bralenix.animetv.model.AnimeSource
import androidx.preference.SwitchPreference
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.files.folderChooser
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import java.io.File
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.downloadmanager.wrapper.DownloadProvider
import xyz.bralenix.animetv.service.SyncGoogleDriveService
import xyz.bralenix.animetv.view.GoogleLoginActivity

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept as a field because onActivityResult has to update its summary or uncheck it after the
     * login activity returns. It is set in setupGoogleLoginPreference, so it can only be used
     * after onCreatePreferences.
     */
    private lateinit var preferenceLoginGoogle: SwitchPreference

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Thin drop shadow on top of the preference list
        val shadow = View(context)
        shadow.background = ContextCompat.getDrawable(context!!, R.drawable.toolbar_dropshadow)
        val height = context!!.dpToPx(5f).toInt()
        shadow.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        // The root view is cast to LinearLayout, so any other root layout throws here. Index 0
        // puts the shadow above the list.
        shadow.alpha = 0.2f
        (view as LinearLayout).addView(shadow, 0)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The XML has to be loaded before any setup helper runs, because each helper looks up its
        // preference by key and the !! throws if that key is missing.
        addPreferencesFromResource(R.xml.preferences)
        setupSourcePreference()
        setupGoogleLoginPreference()
        setupThemePreference()
        setupVersionPreference()
        setupRatePreference()
        setupSharePreference()
        setupFeedbackPreference()
        setupDownloadPreferences()
    }

    private fun setupSourcePreference() {
        val preference = preferenceScreen.findPreference<Preference>("anime_source")!!
        updateSourceSummary(preference)
        preference.setOnPreferenceClickListener {
            val animeSources = AnimeSource.values()
            // The labels are 1-based positions, not source names. For example, three enum values
            // give Nguồn 1, Nguồn 2 and Nguồn 3.
            val sources = ArrayList(animeSources.indices.map { "Nguồn ${it + 1}" })
            val currentSourceIndex = selectedSourceIndex()
            // Snapshot taken before any tap. SourceApplyCallback compares against it to decide
            // whether to recreate the activity, and both cancel paths write it back.
            val currentSource = animeSource
            MaterialDialog(context!!).show {
                title(R.string.anime_source)
                // A tap stores the source at once; OK then sees the change and applies it, while
                // Cancel or dismissing the dialog puts back the source it opened with.
                listItemsSingleChoice(items = sources, initialSelection = currentSourceIndex, waitForPositiveButton = false,
                        selection = SourceSelectCallback(this@SettingsFragment, sources, currentSourceIndex, currentSource, animeSources, preference))
                positiveButton(R.string.ok, click = SourceApplyCallback(this@SettingsFragment, sources, currentSourceIndex, currentSource, animeSources, preference))
                negativeButton(R.string.cancel) { animeSource = currentSource }
                onCancel { animeSource = currentSource }
            }
            true
        }
    }

    private fun setupGoogleLoginPreference() {
        // Account
        preferenceLoginGoogle = preferenceScreen.findPreference<SwitchPreference>("sync_drive")!!
        preferenceLoginGoogle.setSummary(emailSyncGoogleDrive)

        // Only turning the switch on starts the login; turning it off just accepts the new value.
        // Returning true lets the switch show its new state before the login result arrives.
        preferenceLoginGoogle.setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener { preference, newValue ->
            if (newValue as Boolean) startGoogleLogin()
            true
        })
    }

    private fun setupThemePreference() {
        val themePreference = preferenceScreen.findPreference<Preference>("ui_mode")!!
        updateThemeSummary(themePreference)


        themePreference.setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
            showThemeDialog(themePreference)
            true
        })
    }

    private fun updateThemeSummary(preference: Preference) {
        // Any value other than MODE_NIGHT_AUTO and MODE_NIGHT_YES, including MODE_NIGHT_NO, shows
        // the light label.
        val theme = when (uiMode) {
            MODE_NIGHT_AUTO -> "Sáng tối tự động theo giờ"
            MODE_NIGHT_YES -> "Tối"
            else -> "Sáng"
        }
        preference.setSummary(theme)
    }

    private fun setupRatePreference() {
        preferenceScreen.findPreference<Preference>("rate_application")!!.setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=${activity!!.packageName}")
            activity!!.startActivity(intent)
            true
        })
    }

    private fun setupSharePreference() {
        preferenceScreen.findPreference<Preference>("share_application")!!.setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${activity!!.packageName}")
            activity!!.startActivity(Intent.createChooser(intent, "Chia sẻ qua"))
            true
        })
    }

    private fun setupFeedbackPreference() {
        preferenceScreen.findPreference<Preference>("feedback_application")!!.setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback - Anime 247")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
            activity!!.startActivity(Intent.createChooser(intent, "Chia sẻ qua"))
            true
        })
    }

    private fun setupVersionPreference() {
        val pref = preferenceScreen.findPreference<Preference>("application_version")!!
        pref.setSummary("1.21")
    }

    private fun setupDownloadPreferences() {
        // Local copy of the package-level downloader, read once per call. The chooser callback
        // below uses unnamed.downloader because this local would still hold the value from before
        // the choice.
        var downloader = downloader
        val chooseDownloadProviderPreference = preferenceScreen.findPreference<Preference>("change_download_provider")!!
        chooseDownloadProviderPreference.setSummary(downloader.toString())
        chooseDownloadProviderPreference.setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
            // After a choice, rerunning this method refreshes the summary and the enabled states.
            // setOnPreferenceClickListener replaces the earlier listeners, so they do not pile up.
            AnimeDownloader.showDownloaderChooser(context!!) {
                setupDownloadPreferences()
                // When ADM is chosen, its availability is checked right away, and onUnavailable
                // runs if the check fails.
                if (unnamed.downloader == DownloadProvider.ADM) {
                    val adm = AdmDownloader(context!!)
                    if (!adm.isAvailable()) adm.onUnavailable()
                }
            }
            true
        })

        val wifiPreference = preferenceScreen.findPreference<Preference>("only_download_over_wifi")!!
        // The Wi-Fi, charging and folder settings are enabled only for DownloadProvider.DEFAULT.
        // For example, choosing ADM greys out all three. The charging setting is also hidden below
        // API 24.
        wifiPreference.setEnabled(downloader == DownloadProvider.DEFAULT)

        val chargingPreference = preferenceScreen.findPreference<Preference>("require_charging_when_download")!!
        chargingPreference.setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        chargingPreference.setEnabled(downloader == DownloadProvider.DEFAULT)

        val preferencesFolderDownload = preferenceScreen.findPreference<Preference>("folder_download")!!
        preferencesFolderDownload.setSummary(PreferenceStore.getFolderDownload(context!!))
        preferencesFolderDownload.setEnabled(downloader == DownloadProvider.DEFAULT)

        preferencesFolderDownload.setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
            // This does not open the picker directly. The permission helper shows it only once
            // storage permission is granted, which may take a system request first.
            requestStoragePermission(this)
            true
        })
    }

    internal fun updateSourceSummary(preference: Preference) {
        // Shows selectedSourceIndex() as a 1-based label; for example, index 0 becomes Nguồn 1.
        preference.setSummary("Nguồn ${selectedSourceIndex() + 1}")
    }

    private fun showThemeDialog(themePreference: Preference) {
        val themeList = arrayListOf("Sáng", "Tối", "Sáng tối tự động theo giờ")
        // Rows are ordered light, dark, auto. MODE_NIGHT_YES preselects row 1, MODE_NIGHT_NO row
        // 0, and any other value, such as MODE_NIGHT_AUTO, row 2.
        val themeIndex = when (uiMode) {
            MODE_NIGHT_YES -> 1
            MODE_NIGHT_NO -> 0
            else -> 2
        }
        MaterialDialog(context!!).show {
            title(R.string.ui_mode)
            // Maps the chosen row back to a mode; for example, row 1 gives MODE_NIGHT_YES. The
            // summary is updated, then the activity is recreated so the new mode takes effect.
            listItemsSingleChoice(items = themeList, initialSelection = themeIndex) { _, index, _ ->
                val mode = when (index) {
                    0 -> MODE_NIGHT_NO
                    1 -> MODE_NIGHT_YES
                    else -> MODE_NIGHT_AUTO
                }
                uiMode = mode
                updateThemeSummary(themePreference)
                getActivity()!!.recreate()
            }
            positiveButton(R.string.ok) { this.dismiss() }
            negativeButton(R.string.cancel) { this.dismiss() }
        }
    }

    fun showFolderPicker() {
        val downloadFolderPath = PreferenceStore.getFolderDownload(getContext()!!)
        val folder = File(downloadFolderPath)
        // mkdirs creates the stored path and any missing parents so the chooser can open inside
        // it. It has no effect if the folder already exists.
        folder.mkdirs()

        MaterialDialog(getContext()!!).show {
            folderChooser(folder, emptyTextRes = R.string.label_empty_folder, allowFolderCreation = true,
                    folderCreationLabel = R.string.label_create_folder) { materialDialog, file ->
                PreferenceStore.setFolderDownload(this.getContext(), file.path)
                // Once the path is stored, the dialog closes and setupDownloadPreferences reruns
                // so the folder summary shows the new path.
                materialDialog.dismiss()
                setupDownloadPreferences()
            }
            positiveButton(R.string.select)
            negativeButton(R.string.cancel)
        }
    }

    fun runPermissionRequest(request: PermissionRequest) {
        // Reached from the storage permission helper when a rationale applies. For a
        // SettingsPermissionRequest, proceed asks the system for storage permission again.
        request.proceed()
    }

    fun showStoragePermissionRationale() {
        // The allow button restarts the whole storage permission check, so if the permission was
        // granted in the meantime, it goes straight to the folder picker.
        showPermissionDialog { requestStoragePermission(this) }
    }

    /**
     * Used when the permission was denied and the system will no longer ask. The allow button
     * opens this app's details page in system settings, addressed by a package URI built from the
     * package name.
     */
    fun showAppSettingsPrompt() {

        showPermissionDialog {
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", requireContext().packageName, null)
            }
            startActivity(intent)

        }
    }

    private fun showPermissionDialog(listener: (MaterialDialog) -> Unit) {
        MaterialDialog(context!!).show {
            title(R.string.title_dialog_need_permission)
            message(R.string.message_dialog_need_permission)
            positiveButton(R.string.positive_allow_permission, click = listener)
            negativeButton(R.string.cancel) { dismiss() }
        }
    }

    override fun onResume() {
        super.onResume()

        // Registered here and removed in onPause, so the fragment receives preference changes only
        // while it is resumed.
        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    private fun startGoogleLogin() { startActivityForResult(Intent(context, GoogleLoginActivity::class.java), 100) }

    private fun startGoogleDriveSync() {
        val intent = Intent(context, SyncGoogleDriveService::class.java)
        intent.action = "xyz.bralenix.animetv.action.SYNC_FROM_GOOGLE_DRIVE"
        context!!.startService(intent)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 100) {
            // On success, the summary is refreshed from emailSyncGoogleDrive and a Drive sync
            // starts. Any other result, such as a back press, unchecks the switch that the change
            // listener had already turned on.
            if (resultCode == Activity.RESULT_OK) {
                preferenceLoginGoogle.setSummary(emailSyncGoogleDrive)
                this.startGoogleDriveSync()
            } else {
                preferenceLoginGoogle.setChecked(false)
            }
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result is forwarded; onStoragePermissionResult ignores request codes other than
        // its storage code.
        onStoragePermissionResult(this, requestCode, grantResults)
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
    }

    companion object

}
