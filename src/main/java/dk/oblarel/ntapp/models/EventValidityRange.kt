/*
 * Holds a Start and End string pair that can be passed through an Android Parcel.
 */
package dk.oblarel.ntapp.models

import android.os.Parcel
import android.os.Parcelable

@Suppress("UNUSED")
data class EventValidityRange(
    val Start: String,
    val End: String,
) : Parcelable {
    /**
     * Zero means the parcel carries no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(Start)
        out.writeString(End)
    }

    companion object CREATOR : Parcelable.Creator<EventValidityRange> {
        /**
         * Reads Start then End, the order writeToParcel writes them; a null string read back makes
         * !! throw a NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): EventValidityRange {
            return EventValidityRange(
                Start = parcel.readString()!!,
                End = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<EventValidityRange?> {
            return arrayOfNulls(size)
        }
    }
}
