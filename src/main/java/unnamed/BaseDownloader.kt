/*
 * Base class for downloaders. download asks the user before starting when mobile data is
 * connected; otherwise it calls startDownload at once. Subclasses supply startDownload and may
 * override isAvailable and onUnavailable, which default to true and to doing nothing.
 */
package unnamed

import com.afollestad.materialdialogs.MaterialDialog
import android.content.Context
import xyz.kicu.animetv.R

abstract class BaseDownloader(protected val context: Context) {
    fun download(url: String, folder: String, name: String) {
        if (isMobileDataConnected) {
            showMobileDataDialog {
                startDownload(url, folder, name)
                // The dialog is dismissed only after startDownload returns.
                it.dismiss()
            }
        } else {
            startDownload(url, folder, name)
        }
    }

    protected abstract fun startDownload(url: String, folder: String, name: String)

    open fun isAvailable() : Boolean {
        return true
    }

    open fun onUnavailable() {

    }

    /**
     * Read again on every access, so each download sees the current connection.
     */
    private val isMobileDataConnected: Boolean
        get() = context.isMobileDataConnected()

    private fun showMobileDataDialog(clickDownload: (dialog: MaterialDialog) -> Unit) {
        MaterialDialog(context).show {
            title(R.string.title_dialog_alert_use_mobile_data)
            message(R.string.message_dialog_alert_use_mobile_data)

            positiveButton(R.string.download) {
                clickDownload.invoke(it)
            }

            negativeButton(R.string.cancel) {
                it.dismiss()
            }
        }
    }
}
