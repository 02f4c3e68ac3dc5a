/*
 * Parcelable season record with id, title and an active flag.
 */
package unnamed

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Season(val id: String, val title: String, val active: Boolean) : Parcelable
