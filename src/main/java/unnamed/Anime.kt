/*
 * Anime is a Parcelable model of one show, holding its text metadata and nested lists of
 * categories, seasons, episodes, suggested shows and related seasons. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order, because the parcel
 * stores values by position and not by name. Each list is stored as a count followed by its
 * elements, and the nullable related-seasons list has an extra presence flag in front. The class
 * also offers title clean-up for display and search, and a lookup of the provider for animeSource.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

import java.util.Random

import xyz.bralenix.animetv.model.AnimeSource

data class Anime (
    var id: String,
    var title: String,
    var thumb: String,
    var isSingleAnime: Boolean,
    var score: String,
    var totalEpisode: String = "",
    var currentEpisode: Int = 0,
    var duration: String = "",
    var cover: String = "",
    var rate: String = "",
    var rateCount: String = "",
    var year: String = "",
    var views: String = "",
    var release: Boolean = true,
    var description: String = "",
    var urlLoadEpisode: String = "",
    var slug: String = "",
    var categories: MutableList<Category> = ArrayList(),
    val seasons: MutableList<Season> = ArrayList(),
    var commentFacebook: String = "",
    var episodes: MutableList<Episode> = ArrayList(),
    var suggestions: MutableList<Anime> = ArrayList(),
    var animeSource: AnimeSource = AnimeSource.ANIMEHAY,
    var lastChanged: Long = 0,
    var seasonsReleated: MutableList<Anime>? = null
) : Parcelable {

    init {
        // This also runs when an object is rebuilt from a parcel, so a single anime parcelled with
        // currentEpisode 3 comes back with currentEpisode 1.
        if(isSingleAnime) this.currentEpisode = 1
    }

    fun isEpisodesEmpty() = episodes.isEmpty()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order of the writes must match the order of the constructor arguments in
        // createFromParcel, so add or move fields in both places together.
        parcel.apply {
            writeString(this@Anime.id)
            writeString(this@Anime.title)
            writeString(this@Anime.thumb)
            // Booleans are stored as 1 or 0 and read back as != 0.
            writeInt(if(this@Anime.isSingleAnime) 1 else 0)
            writeString(this@Anime.score)
            writeString(this@Anime.totalEpisode)
            writeInt(this@Anime.currentEpisode)
            writeString(this@Anime.duration)
            writeString(this@Anime.cover)
            writeString(this@Anime.rate)
            writeString(this@Anime.rateCount)
            writeString(this@Anime.year)
            writeString(this@Anime.views)
            writeInt(if(this@Anime.release) 1 else 0)
            writeString(this@Anime.description)
            writeString(this@Anime.urlLoadEpisode)
            writeString(this@Anime.slug)
            // The size is written before the elements, so the reader knows how many elements to
            // read.
            writeInt(this@Anime.categories.size)
            this@Anime.categories.forEach { it.writeToParcel(this, 0) }
            writeInt(this@Anime.seasons.size)
            this@Anime.seasons.forEach { it.writeToParcel(this, 0) }
            writeString(this@Anime.commentFacebook)
            writeInt(this@Anime.episodes.size)
            this@Anime.episodes.forEach { it.writeToParcel(this, 0) }
            writeInt(this@Anime.suggestions.size)
            this@Anime.suggestions.forEach { it.writeToParcel(this, 0) }
            // The enum is stored by its name, and valueOf on the read side throws
            // IllegalArgumentException for a name it doesn't know.
            writeString(this@Anime.animeSource.name)
            writeLong(this@Anime.lastChanged)
            // A list of two items writes 1, then 2, then both items, while null writes only 0, so
            // null and an empty list stay distinct.
            this@Anime.seasonsReleated?.run {
                    writeInt(1)
                    writeInt(this.size)
                    this.forEach { it.writeToParcel(parcel, 0) }
            } ?: writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<Anime> {
        override fun createFromParcel(parcel: Parcel): Anime {
            // Each !! throws NullPointerException if the parcel returns a null string at that
            // position.
            return Anime(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                mutableListOf<Category>().apply {
                    // repeat runs zero times for a count of zero or less, so that case gives an
                    // empty list.
                    repeat(parcel.readInt()) {
                        add(creatorOf<Category>().createFromParcel(parcel))
                    }
                },
                mutableListOf<Season>().apply {
                    repeat(parcel.readInt()) {
                        add(creatorOf<Season>().createFromParcel(parcel))
                    }
                },
                parcel.readString()!!,
                mutableListOf<Episode>().apply {
                    repeat(parcel.readInt()) {
                        add(creatorOf<Episode>().createFromParcel(parcel))
                    }
                },
                mutableListOf<Anime>().apply {
                    repeat(parcel.readInt()) {
                        // Reading is recursive, so each suggestion reads its own nested lists
                        // before the outer read continues.
                        add(createFromParcel(parcel))
                    }
                },
                AnimeSource.valueOf(parcel.readString()!!),
                parcel.readLong(),
                if (parcel.readInt() != 0) mutableListOf<Anime>().apply {
                    repeat(parcel.readInt()) {
                        add(Anime.createFromParcel(parcel))
                    }
                } else null
            )
        }

        override fun newArray(size: Int): Array<Anime?> {
            return arrayOfNulls(size)
        }

        // The CREATOR that @Parcelize generates is not visible to Kotlin source in this module.
        @Suppress("UNCHECKED_CAST")
        private inline fun <reified T : Parcelable> creatorOf(): Parcelable.Creator<T> =
            T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>

    }

    fun getSource(): AnimeProvider = AnimeProvider.forSource(this.animeSource)

    /**
     * The category is picked from the argument's list, not from this object's list, and the result
     * is null when that list is empty.
     */
    fun pickRandomCategory(anime: Anime): Category? {
        val categories = anime.categories
        if (categories.isNotEmpty()) return categories[Random().nextInt(categories.size)]
        return null
    }

    /**
     * For example, "Foo: Bar (TV) (2019) [Dub]" loses "(TV)", "(2019)" and "[Dub]", the colon
     * becomes a space, runs of spaces collapse, and trimming gives "Foo Bar". Every "BD" substring
     * is removed as well.
     */
    fun getCleanTitle(): String {
        return this.title.replace("(TV)", "")
            .replace("\\([0-9]+\\)".toRegex(), "")
            .replace("(\\[[A-Za-z]+)\\]".toRegex(), "")
            .replace("\\(Ss\\d+\\)".toRegex(), "")
            .replace("BD", "")
            .replace(")", "")
            .replace("(", "")
            .replace("☆", " ")
            .replace("~", "")
            .replace("-", " ")
            .replace(":", " ")
            .replace(" +".toRegex(), " ").trim()
    }

    /**
     * This uses the same removals as getCleanTitle, but it keeps dashes and colons, does not
     * collapse repeated spaces and does not trim.
     */
    fun getSearchTitle(): String {
        return this.title.replace("(TV)", "")
                .replace("\\([0-9]+\\)".toRegex(), "")
                .replace("(\\[[A-Za-z]+)\\]".toRegex(), "")
                .replace("\\(Ss\\d+\\)".toRegex(), "")
                .replace("BD", "")
                .replace(")", "")
                .replace("(", "")
                .replace("☆", " ")
                .replace("~", "")
    }
}
