/*
 * Shows the system download manager's entries in a list and refreshes them once a second. onCreate
 * gets the DownloadManager service and sets the status filter. onViewCreated wires the
 * RecyclerView and starts refreshRunnable on the Handler, which queries, passes the rows to the
 * adapter, toggles the empty label and reposts itself until onDestroyView removes it. The
 * permission methods form a loop with checkStoragePermission and handlePermissionResult: a denial
 * with a rationale reopens the dialog, otherwise the dialog leads to the app settings screen.
 */
package unnamed

import permissions.dispatcher.PermissionRequest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import xyz.kicu.animetv.R
import android.widget.TextView

class DownloadManagerFragment : BaseFragment() {

    private val query = DownloadManager.Query()
    private val adapter = DownloadInfoAdapter()
    /**
     * Each run reposts itself 1000 ms later, so polling goes on until the callback is removed,
     * which must happen before the view is gone because showItems needs it.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {

            val list = queryDownloads()
            showItems(list)
            handler.postDelayed(this, 1000)
        }
    }
    private lateinit var downloadManager: DownloadManager
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        downloadManager = context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The filter ORs all five status flags, so pending, running, paused, failed and finished
        // downloads are all listed.
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING or
                DownloadManager.STATUS_FAILED or
                DownloadManager.STATUS_PAUSED or
                DownloadManager.STATUS_PENDING or
                DownloadManager.STATUS_SUCCESSFUL)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context)

        // The first refresh runs on the handler's next turn instead of after a one-second wait.
        handler.post(refreshRunnable)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_download_manager
    }

    private fun queryDownloads(): List<DownloadInfo> {
        val list = ArrayList<DownloadInfo>()

        val cursor = downloadManager.query(query)
        // With a null cursor the list stays empty and the empty label shows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
                val path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                val description = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION))
                val sizeDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val sizeTotal = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                val title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE))
                val state = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))

                // A download with no local file yet has a null local URI; it is stored as an empty
                // path.
                list.add(DownloadInfo(id, path ?: "", title, description, sizeDownloaded, sizeTotal, state))
            }
            cursor.close()
        }

        return list
    }

    private fun showItems(list: List<DownloadInfo>) {
        adapter.setItems(list)
        requireView().findViewById<TextView>(R.id.noFile).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlePermissionResult(this, requestCode, grantResults)
    }

    fun onPermissionGranted() {
    }

    fun launchPermissionRequest(request: PermissionRequest) {
        request.proceed()
    }

    fun requestStoragePermission() {
        // The allow button runs checkStoragePermission, which reports success, goes through
        // WeakPermissionRequest, or asks the system directly.
        showPermissionDialog { checkStoragePermission(this) }
    }

    fun openAppSettings() {
        showPermissionDialog {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // A package-scheme URI with this app's package name opens this app's details page in
            // settings.
            intent.data = Uri.fromParts("package", requireContext().packageName, null)
            startActivity(intent)
        }
    }

    private fun showPermissionDialog(click: (MaterialDialog) -> Unit) {
        val dialog = MaterialDialog(context!!)
        dialog.title(R.string.title_dialog_need_permission)
        dialog.message(R.string.message_dialog_need_permission)
        dialog.positiveButton(R.string.positive_allow_permission, click = click)
        dialog.negativeButton(R.string.cancel, click = { it.dismiss() })
        dialog.show()
    }

    override fun onDestroyView() {
        // Removed first, so no later tick calls requireView on a destroyed view.
        handler.removeCallbacks(refreshRunnable)
        super.onDestroyView()
    }
}
