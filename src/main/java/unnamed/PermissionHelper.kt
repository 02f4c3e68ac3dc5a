package unnamed

import android.Manifest
import permissions.dispatcher.PermissionUtils

private val STORAGE_PERMISSIONS = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE
)

/**
 * Kept distinct from request code 100, which the fragment uses for the login result.
 */
private const val REQUEST_CODE_STORAGE = 2

fun getStoragePermissions(): Array<String> {
    return STORAGE_PERMISSIONS
}

fun getStorageRequestCode(): Int {
    return REQUEST_CODE_STORAGE
}

/**
 * Already granted: the picker opens at once. Previously denied: the request goes through a request
 * object. Otherwise the system dialog is shown directly.
 */
fun requestStoragePermission(settings: SettingsFragment) {
    val context = settings.requireActivity()
    if (PermissionUtils.hasSelfPermissions(context, *STORAGE_PERMISSIONS)) {
        // Every required permission has been granted, perform operation
        settings.showFolderPicker()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(settings, *STORAGE_PERMISSIONS)) {
        // Permission was denied before; ask again through a request object
        settings.runPermissionRequest(SettingsPermissionRequest(settings))
    } else {
        // Request permission.
        settings.requestPermissions(STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE)
    }
}

fun onStoragePermissionResult(settings: SettingsFragment, requestCode: Int, grantResults: IntArray) {
    if (requestCode == REQUEST_CODE_STORAGE) {
        // Whatever the outcome, the matching next step is triggered here, so the flow resumes
        // without another tap.
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            // Resume operation here
            settings.showFolderPicker()
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(settings, *STORAGE_PERMISSIONS)) {
            // Permission has been denied, and the dialog to ask for permission
            // should no longer be shown. The user needs to manually grant the
            // permission via system settings
            settings.showAppSettingsPrompt()
        } else {
            // Permissions have been denied once, but the dialog to allow the user
            // to accept or deny the permission can still be shown.
            settings.showStoragePermissionRationale()
        }
    }
}
