/*
 * Holds one "other" category (display order, icon index, creation timestamp, icon name and type
 * name) and passes it between Android components as a Parcelable. writeToParcel flattens the
 * fields in a fixed order, and CREATOR rebuilds an object through the Parcel constructor.
 */
package com.velrevio.autoexpense.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**other类型
 */
class OtherType() : Parcelable {
    /**INTEGER */
    var zDISPLAYORDER: Int = 0

    /**INTEGER  */
    var zICONINDEX: Int = 0

    /** TIMESTAMP */
    var zCREATEDATE: Double? = null
    var zICONNAME: String? = null
    var zTYPENAME: String? = null


    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value.
     */
    constructor(source: Parcel) : this() {
        zDISPLAYORDER = source.readInt()
        zICONINDEX = source.readInt()
        // readValue gives back null when null was written, which readDouble could not, so an unset
        // date stays null.
        zCREATEDATE = source.readValue(Double::class.java.classLoader) as Double?
        zICONNAME = source.readString()
        zTYPENAME = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(zDISPLAYORDER)
        dest.writeInt(zICONINDEX)
        dest.writeValue(zCREATEDATE)
        dest.writeString(zICONNAME)
        dest.writeString(zTYPENAME)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OtherType> = object : Parcelable.Creator<OtherType> {
            override fun createFromParcel(source: Parcel): OtherType {
                return OtherType(source)
            }

            override fun newArray(size: Int): Array<OtherType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
