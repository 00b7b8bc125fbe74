/*
 * Rebuilds a PopupCreative from a Parcel by reading its five fields in the order writeToParcel
 * writes them, turning null strings into empty strings and the format back from its ordinal.
 */
package app.callenix

import android.os.Parcel
import android.os.Parcelable
import profile.AdFormat

internal class CalleNixCreatorParcel : Parcelable.Creator<PopupCreative> {
    override fun createFromParcel(parcel: Parcel): PopupCreative {
        return PopupCreative(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            AdFormat.values()[parcel.readInt()],
            parcel.readString() ?: "",
            parcel.readString() ?: ""
        )
    }

    override fun newArray(size: Int): Array<PopupCreative?> {
        return arrayOfNulls(size)
    }
}
