/*
 * Parcelable pair of background and text color ints.
 */
package unnamed

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ColorCategory(val bgColor: Int, val textColor: Int) : Parcelable
