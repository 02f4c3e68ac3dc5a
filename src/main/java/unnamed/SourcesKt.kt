/*
 * Lists the anime sources and maps the current animeSource to its index and to the fragment that
 * shows it.
 */
package unnamed

import androidx.fragment.app.Fragment
import xyz.bralenix.animetv.model.AnimeSource

fun getAllSources(): List<AnimeSource> {
    return mutableListOf<AnimeSource>().apply {
        add(AnimeSource.ANIMEHAY)
        add(AnimeSource.ANIME47)
        add(AnimeSource.VUIGHE)
        add(AnimeSource.BOMTANTV)
    }
}

fun selectedSourceIndex(): Int {
    // Position follows AnimeSource.values() declaration order, not the getAllSources() list.
    return AnimeSource.values().indexOf(animeSource)
}

fun createSourceFragment(): Fragment {
    // ANIME47 and any other unlisted source fall back to the AnimeHay pager.
    return when(animeSource) {
        AnimeSource.ANIMEHAY -> AnimeHayPagerFragment()
        AnimeSource.VUIGHE -> DiscoverTabFragment()
        AnimeSource.BOMTANTV -> BomtanPagerFragment()
        else -> AnimeHayPagerFragment()
    }
}

/**
 * The sources searched until the user picks others: every source that search offers.
 */
fun getDefaultSourceSearch(): List<AnimeSource> = getAllSources()
