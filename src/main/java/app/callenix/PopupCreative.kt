/*
 * Parcelable carrier for one popup creative, so a list of them can travel in the intent that opens
 * the popup activity; the format travels as its ordinal.
 */
package app.callenix

import android.os.Parcel
import android.os.Parcelable
import profile.AdFormat

data class PopupCreative(
    val id: String, val creative: String, val format: AdFormat,
    val callToAction: String    , val destinationURL: String
) : Parcelable {
    /**
     * The write order is id, creative, format ordinal, callToAction, destinationURL, and must
     * match CalleNixCreatorParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(creative)
        parcel.writeInt(format.ordinal)
        parcel.writeString(callToAction)
        parcel.writeString(destinationURL)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "CalleNix(id=$id, creative=$creative, format=$format, callToAction=$callToAction, destinationURL=$destinationURL)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PopupCreative> = CalleNixCreatorParcel()
    }
}
