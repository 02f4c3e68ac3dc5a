/*
 * Hands a download to the external app with package com.dv.adm by starting its editor activity
 * with the link, a title and the download folder. Availability depends only on whether that
 * package is installed. When it is missing, a dialog offers to open its store page. The store page
 * is tried first through the market scheme and then through the web listing.
 */
package unnamed

import com.afollestad.materialdialogs.MaterialDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import xyz.kicu.animetv.R

class AdmDownloader(context: Context) : BaseDownloader(context) {
    override fun startDownload(url: String, folder: String, name: String) {
        if (isAdmInstalled()) {
            val admIntent = Intent(Intent.ACTION_VIEW)
            admIntent.setClassName("com.dv.adm", "com.dv.adm.AEditor")
            admIntent.data = Uri.parse(url)
            // Folder and name are joined with an underscore, so folder "Naruto" and name
            // "Ep1_720p_x.mp4" give the title "Naruto_Ep1_720p_x.mp4".
            admIntent.putExtra("title", "${folder}_$name")
            val downloadFolder = PreferenceStore.getFolderDownload(context)
            // The root download folder is passed, not a per-anime subfolder, so the anime name
            // reaches this app only through the title.
            admIntent.putExtra("path", downloadFolder)
            context.startActivity(admIntent)
        } else {
            showInstallDialog()
        }
    }

    override fun isAvailable(): Boolean {
        return isAdmInstalled()
    }

    override fun onUnavailable() {
        showInstallDialog()
    }

    private fun showInstallDialog() {
        val dialog = MaterialDialog(context)
        dialog.show {
            title(R.string.title_dialog_error_adm)
            message(R.string.message_dialog_install_adm)
            positiveButton(R.string.install) {
                openAdmInStore()
                dismiss()
            }
            negativeButton(R.string.cancel) { dismiss() }
        }
    }

    private fun isAdmInstalled(): Boolean {
        val packageName = "com.dv.adm"
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which is
            // what turns this into a false result.
            context.packageManager.getApplicationInfo(packageName, 0)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    private fun openAdmInStore() {
        val packageName = "com.dv.adm"
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (anfe: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }
}
