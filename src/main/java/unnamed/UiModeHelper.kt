package unnamed

import androidx.appcompat.app.AppCompatDelegate

/**
 * Applies the theme choice stored in settings; the values are AppCompatDelegate night modes.
 */
object UiModeHelper {
    fun applyMode(uiMode: Int) {
        AppCompatDelegate.setDefaultNightMode(uiMode)
    }
}
