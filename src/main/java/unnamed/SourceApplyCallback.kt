/*
 * Runs on the source dialog's OK button. If the package-level animeSource differs from the source
 * captured when the dialog opened, it refreshes the summary and recreates the activity; otherwise
 * OK does nothing.
 */
package unnamed

import androidx.preference.Preference
import com.afollestad.materialdialogs.MaterialDialog
import xyz.bralenix.animetv.model.AnimeSource

internal class SourceApplyCallback(
        private val settings: SettingsFragment, private val sources: ArrayList<String>,
        private val currentSourceIndex: Int, private val currentSource: AnimeSource,
        private val animeSources: Array<AnimeSource>, private val preference: Preference
): (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        if (currentSource != animeSource) {
            settings.updateSourceSummary(preference)
            settings.activity!!.recreate()
        }
    }
}
