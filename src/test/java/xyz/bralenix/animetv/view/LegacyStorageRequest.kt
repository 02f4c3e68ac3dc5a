package xyz.bralenix.animetv.view

import android.app.DownloadManager
import android.content.Context
import android.os.Build
import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDownloadManager

/**
 * Robolectric's request shadow refuses every folder outside the standard public ones on Android 10
 * and later; the framework refuses them only for apps that target Android 10 or run with scoped
 * storage, and makes the folder itself otherwise. This shadow takes the framework's branch.
 */
@Implements(DownloadManager.Request::class)
class LegacyStorageRequest : ShadowDownloadManager.ShadowRequest() {
    @RealObject
    private lateinit var request: DownloadManager.Request

    @Implementation
    override fun setDestinationInExternalPublicDir(dirType: String, subPath: String): DownloadManager.Request {
        val target = ApplicationProvider.getApplicationContext<Context>().applicationInfo.targetSdkVersion
        if (target >= Build.VERSION_CODES.Q || !Environment.isExternalStorageLegacy()) {
            return super.setDestinationInExternalPublicDir(dirType, subPath)
        }
        val folder = Environment.getExternalStoragePublicDirectory(dirType)
        check(folder.isDirectory || folder.mkdirs()) { "Unable to create directory: $folder" }
        setDestinationFromBase(folder, subPath)
        return request
    }
}
