/*
 * Parcelable category holding id, title, display colors and a source that defaults to ANIMEHAY.
 */
package unnamed

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import xyz.bralenix.animetv.model.AnimeSource

@Parcelize
data class Category(val id: String, val title: String, val color: ColorCategory, val animeSource: AnimeSource = AnimeSource.ANIMEHAY) : Parcelable
