/*
 * Darkens a colour by scaling its HSV value to 80%; 0 is returned unchanged.
 */
package unnamed

import android.graphics.Color

fun Int.darker(): Int {
    if (this == 0) {
        return this
    }

    val hsv = FloatArray(3)
    Color.colorToHSV(this, hsv)
    hsv[2] *= 0.8f // value component
    return Color.HSVToColor(hsv)
}
