/*
 * Parcelable episode record whose url and links start empty and stay mutable; data is optional.
 */
package unnamed

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Episode(
    val id: String,
    val title: String,
    var url: String = "",
    var links: MutableList<LinkPlay> = mutableListOf(),
    val data: String? = null
) : Parcelable
