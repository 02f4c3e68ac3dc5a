/*
 * Builds a fixed palette of six background and text color pairs and picks one at random;
 * parseColor wraps Android's hex color parsing.
 */
package unnamed

import android.graphics.Color
import java.util.Random

/**
 * Builds a new list on each call, so changing the result does not affect later calls.
 */
fun getColors(): MutableList<ColorCategory> {
    val result = mutableListOf<ColorCategory>()
    result.add(ColorCategory(parseColor("#fcd230"), Color.BLACK))
    result.add(ColorCategory(parseColor("#27e5fd"), Color.BLACK))
    result.add(ColorCategory(parseColor("#4768fd"), Color.WHITE))
    result.add(ColorCategory(parseColor("#202124"), Color.WHITE))
    result.add(ColorCategory(parseColor("#e6e6e6"), Color.BLACK))
    result.add(ColorCategory(parseColor("#31e7b6"), Color.BLACK))

    return result
}

fun randomColor(): ColorCategory {
    val listColors = getColors()
    // nextInt(size) yields 0 to 5 for six entries, so the index always stays in range.
    val index = Random().nextInt(listColors.size)

    return listColors[index]
}

fun parseColor(colorCode: String): Int {
    return Color.parseColor(colorCode)
}
