/*
 * Counts finished sources against the number of AnimeSource values; isAllLoaded holds only at
 * exact equality, so counting past the total makes it false until reset.
 */
package unnamed

import xyz.bralenix.animetv.model.AnimeSource

class LoadLinkState {
    private val totalSources: Int
    private var loadedCount: Int = 0

    fun isAllLoaded(): Boolean {
        return this.loadedCount == this.totalSources
    }

    fun increment() {
        this.loadedCount++
        log("LoadLinkPlayState", this.loadedCount.toString())
    }

    fun reset() {
        this.loadedCount = 0
    }

    init {
        this.totalSources = AnimeSource.values().size
    }
}
