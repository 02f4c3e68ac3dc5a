/*
 * Parcelable news item that Gson maps from JSON by each SerializedName key, with published_at kept
 * as a raw string rather than a parsed date.
 */
package unnamed

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class News(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("views")
    val views: Int,
    @SerializedName("thumbnail")
    val thumbnail: String,
    @SerializedName("content")
    val content: String,
    @SerializedName("published_at")
    val published_at: String
) : Parcelable
