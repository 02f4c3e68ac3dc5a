/*
 * Starts the app under Robolectric with native graphics on a 360 by 640 dp screen, keeps running
 * the main looper for a set time so data can load, then draws the launcher activity's window into
 * a bitmap and writes it out as a PNG file.
 */
package xyz.bralenix.animetv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import xyz.bralenix.animetv.standin.StandInWeb
import xyz.bralenix.animetv.view.home.MainActivity
import java.io.File

/**
 * The app's start under Robolectric, against the site stand-ins (stubs/server): the Application,
 * then the launcher activity, whose screen is written to target/screenshots/main.png. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        StandInWeb.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The run time comes from the system property start.seconds, 5 by default; a value that is
        // not a number makes toLong throw.
        val deadline = System.currentTimeMillis() + (System.getProperty("start.seconds", "5").toLong() * 1000)
        while (System.currentTimeMillis() < deadline) {
            // idle runs every due main-looper task; the sleep gives background work time to post
            // results between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        val view = activity.window.decorView
        // The bitmap takes the laid-out decor view's size; a zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshots/main.png")
        // mkdirs creates target/screenshots when missing; its result is not checked.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("StartApp: screenshot written to ${file.absolutePath}")
    }
}
