/*
 * Carries one repair category (display order, creation timestamp and type name) across Android
 * components as a Parcelable. The Parcel constructor reads the three fields back in the order
 * writeToParcel writes them.
 */
package com.velrevio.autoexpense.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**维修类型
 */
class RepairType() : Parcelable {
    /**INTEGER */
    var zDISPLAYORDER: Int = 0

    /** TIMESTAMP */
    var zCREATEDATE: Double? = null
    var zTYPENAME: String? = null

    constructor(source: Parcel) : this() {
        zDISPLAYORDER = source.readInt()
        // Paired with writeValue in writeToParcel, so a null creation date survives the round
        // trip.
        zCREATEDATE = source.readValue(Double::class.java.classLoader) as Double?
        zTYPENAME = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(zDISPLAYORDER)
        dest.writeValue(zCREATEDATE)
        dest.writeString(zTYPENAME)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RepairType> = object : Parcelable.Creator<RepairType> {
            override fun createFromParcel(source: Parcel): RepairType {
                return RepairType(source)
            }

            override fun newArray(size: Int): Array<RepairType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
