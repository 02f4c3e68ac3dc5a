/*
 * Parcelable user record with id, access token, contact details and point balance.
 */
package unnamed

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class User(
    val id: String,
    val accessToken: String,
    val phoneNumber: String,
    val email: String,
    val point: Int
) : Parcelable
