/*
 * Shows two Material Dialogs pickers, one for playback speed from a string-array resource and one
 * for search sources. Each reports the choice through its callback only after the positive button
 * is pressed.
 */
package unnamed

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.model.AnimeSource

fun Context.showPlaybackSpeedDialog(
    playbackSpeed: Float,
    onSpeedChanged: (Float) -> Unit
) {
    val speeds = resources.getStringArray(R.array.playbackspeeds)
    // Matches on the Float's toString form, so 1.5f looks for the entry "1.5"; an entry written
    // "1.50" would not match.
    var selectedIndex = speeds.indexOf(playbackSpeed.toString())
    // Falls back to the "1.0" entry; if that is missing too, the index stays -1.
    if (selectedIndex < 0) selectedIndex = speeds.indexOf("1.0")

    MaterialDialog(this).show {
        title(R.string.title_change_playbackspeed)
        listItemsSingleChoice(
            items = speeds.toList(),
            initialSelection = selectedIndex,
            waitForPositiveButton = true
        ) { _, index, _ ->
            onSpeedChanged(speeds[index].toFloat())
        }
        positiveButton(R.string.title_change_playbackspeed)
        negativeButton(R.string.cancel)
    }
}

fun Context.showSourceSearchDialog(onSourcesChanged: () -> Unit) {
    val sources: List<AnimeSource> = getAllSources()
    val items = sources.map { it.animeSourceCode }
    // Positions of the stored search sources within the full list, matched by source code.
    val indices = sourceSearch.map { items.indexOf(it.animeSourceCode) }

    MaterialDialog(this).show {
        title(R.string.title_change_sources_search)
        listItemsMultiChoice(
            items = items,
            initialSelection = indices.toIntArray(),
            waitForPositiveButton = true,
            allowEmptySelection = false
        ) { _, selectedIndices, _ ->
            val selectedSources = selectedIndices.map { getAllSources()[it] }
            // The chosen positions index a fresh getAllSources call, so they assume the same order
            // as the items shown.
            sourceSearch = selectedSources
            // Runs after the new value is stored, so the caller reads the updated sources.
            onSourcesChanged()
        }
        positiveButton(R.string.title_change_sources_search)
        negativeButton(R.string.cancel)
    }
}
