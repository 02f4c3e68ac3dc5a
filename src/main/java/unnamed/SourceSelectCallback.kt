/*
 * Runs on each tap in the source dialog. It writes the tapped source to the package-level
 * animeSource unless it equals the source captured at open; for example, tapping index 2 stores
 * animeSources[2].
 */
package unnamed

import androidx.preference.Preference
import com.afollestad.materialdialogs.MaterialDialog
import xyz.bralenix.animetv.model.AnimeSource

internal class SourceSelectCallback(
        private val settings: SettingsFragment, private val sources: ArrayList<String>,
        private val currentSourceIndex: Int, private val currentSource: AnimeSource,
        private val animeSources: Array<AnimeSource>, private val preference: Preference
) : (MaterialDialog, Int, CharSequence) -> Unit {
    override fun invoke(dialog: MaterialDialog, index: Int, _text: CharSequence) {
        if (currentSource != animeSources[index])
            animeSource = animeSources[index]
    }
}
