package unnamed

import android.Manifest
import androidx.fragment.app.Fragment
import permissions.dispatcher.PermissionUtils

/** The permissions requested by [DownloadManagerFragment]  */
private val PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun getPermissions(): Array<String> {
    return PERMISSIONS
}

/** Request code to use when launching the runtime permissions dialog  */
private const val REQUEST_CODE = 0

fun getRequestCode(): Int {
    return REQUEST_CODE
}

/**
 * Already granted calls onPermissionGranted at once; both other branches end in requestPermissions
 * with REQUEST_CODE, one of them through WeakPermissionRequest.
 */
fun checkStoragePermission(fragment: DownloadManagerFragment) {
    val context = fragment.requireActivity()
    if (PermissionUtils.hasSelfPermissions(context, *PERMISSIONS)) {
        fragment.onPermissionGranted()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment as Fragment, *PERMISSIONS)) {
        fragment.launchPermissionRequest(WeakPermissionRequest(fragment))
    } else {
        fragment.requestPermissions(PERMISSIONS, REQUEST_CODE)
    }
}

fun handlePermissionResult(
    fragment: DownloadManagerFragment,
    requestCode: Int,
    grantResults: IntArray
) {
    // Results for any other request code are ignored.
    if (requestCode == REQUEST_CODE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {

            // PERMISSION HAS BEEN GRANTED, PERFORM THE ACTION
            fragment.onPermissionGranted()

        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, *PERMISSIONS)) {
            // Asks again through the dialog; the last branch sends the user to app settings
            // instead.
            fragment.requestStoragePermission()

        } else {
            // PERMISSION HAS BEEN DENIED, SHOW A DIALOG
            fragment.openAppSettings()
        }

    }
}
