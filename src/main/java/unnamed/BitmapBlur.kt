/*
 * Blurs a copy scaled to 30% per side, with a radius of 25; for example, 1000×500 becomes 300×150.
 */
package unnamed

import android.graphics.Bitmap
import com.commit451.nativestackblur.NativeStackBlur

fun Bitmap.blur(): Bitmap {
    val inputBitmap = Bitmap.createScaledBitmap(this, Math.round(width*0.3F), Math.round(height*0.3F), false)
    return NativeStackBlur.process(inputBitmap, 25)
}
